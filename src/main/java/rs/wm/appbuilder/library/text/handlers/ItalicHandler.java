/*
 * Makes a handled tag's text range italic. The StyleSpan is exclusive at both ends, so text later
 * inserted at either edge stays upright.
 */
package rs.wm.appbuilder.library.text.handlers;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;

import org.htmlcleaner.TagNode;

public class ItalicHandler extends TagNodeHandler {

	@Override
	public void handleTagNode(TagNode node, SpannableStringBuilder builder, int start, int end) {
		builder.setSpan(new StyleSpan(Typeface.ITALIC), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
}
