/*
 * Underlines a handled tag's text range. The UnderlineSpan is exclusive at both ends, so text
 * inserted at its edges stays plain.
 */
package rs.wm.appbuilder.library.text.handlers;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.UnderlineSpan;

import org.htmlcleaner.TagNode;

public class UnderlineHandler extends TagNodeHandler {

	@Override
	public void handleTagNode(TagNode node, SpannableStringBuilder builder, int start, int end) {
		builder.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
}
