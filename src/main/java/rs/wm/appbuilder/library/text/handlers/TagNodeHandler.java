package rs.wm.appbuilder.library.text.handlers;

import android.text.SpannableStringBuilder;

import org.htmlcleaner.TagNode;

/**
 * Styles the text of one HTML tag. HtmlSpanner calls it after the tag's children were appended,
 * with the range they take in the builder.
 */
public abstract class TagNodeHandler {

	public abstract void handleTagNode(TagNode node, SpannableStringBuilder builder, int start, int end);
}
