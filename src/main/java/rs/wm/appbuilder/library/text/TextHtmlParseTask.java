/*
 * Parses an HTML string into styled text with HtmlSpanner on a background thread, then sets it on
 * a TextView. The view is held weakly, so a view that is gone by then is skipped and not kept
 * alive.
 */
package rs.wm.appbuilder.library.text;

import android.os.AsyncTask;
import android.text.Spanned;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class TextHtmlParseTask extends AsyncTask<String, String, Spanned>{

	private WeakReference<TextView> textReference;
	
	public TextHtmlParseTask(TextView textView) {
		textReference = new WeakReference<TextView>(textView);
	}
	
	@Override
	protected Spanned doInBackground(String... m) {
		// Only the first argument is parsed.
		return new HtmlSpanner().fromHtml(m[0]);
	}

	@Override
	protected void onPostExecute(Spanned result) {
		final TextView textView = textReference.get();
		if (textView != null) {
			textView.setText(result, TextView.BufferType.SPANNABLE);
		}
		super.onPostExecute(result);
	}
}
