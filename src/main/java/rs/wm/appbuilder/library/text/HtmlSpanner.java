/*
 * Converts an HTML string into a Spannable by letting HtmlCleaner build a tree and walking it
 * depth-first into one builder. Text nodes are unescaped and appended with collapsed white space.
 * Each tag first gets any line break or bullet it needs, then its children, then spans over the
 * range those children filled, and last its closing line breaks. Tags without special handling add
 * no style but still pass their children's text through.
 */
package rs.wm.appbuilder.library.text;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;

import org.htmlcleaner.ContentNode;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;

import java.util.HashMap;
import java.util.Map;

import rs.wm.appbuilder.library.text.handlers.ItalicHandler;
import rs.wm.appbuilder.library.text.handlers.SpanHandler;
import rs.wm.appbuilder.library.text.handlers.TagNodeHandler;
import rs.wm.appbuilder.library.text.handlers.UnderlineHandler;
import rs.wm.appbuilder.library.text.spans.CenterSpan;
import rs.wm.appbuilder.library.utils.StringEscapeUtils;

/**
 * Turns HTML into styled text: the registered handlers style i, em, u, span and center; bold,
 * links, line breaks, paragraphs, headings and list items are handled here.
 */
public class HtmlSpanner {

	/**
	 * Indexed by heading level minus one: h1 is 1.5 times the normal size, and h6 stays at 1.
	 */
	private static final float[] HEADING_SIZES = {1.5f, 1.4f, 1.3f, 1.2f, 1.1f, 1f};

	private final HtmlCleaner cleaner = new HtmlCleaner();
	/**
	 * Keyed by tag name; a handler runs after any built-in span for the same tag.
	 */
	private final Map<String, TagNodeHandler> handlers = new HashMap<String, TagNodeHandler>();

	public HtmlSpanner() {
		cleaner.getProperties().setOmitComments(true);
		TagNodeHandler italic = new ItalicHandler();
		handlers.put("i", italic);
		handlers.put("em", italic);
		handlers.put("u", new UnderlineHandler());
		handlers.put("span", new SpanHandler());
		handlers.put("center", new TagNodeHandler() {
			@Override
			public void handleTagNode(TagNode node, SpannableStringBuilder builder, int start, int end) {
				builder.setSpan(new CenterSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		});
	}

	public Spannable fromHtml(String html) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		if (html != null) {
			handleNode(cleaner.clean(html), builder);
		}
		// Paragraph ends leave line breaks behind the last text
		int end = builder.length();
		// For example "<p>Hi</p>" leaves "Hi\n\n", which is cut back to "Hi".
		while (end > 0 && builder.charAt(end - 1) == '\n') {
			end--;
		}
		builder.delete(end, builder.length());
		return builder;
	}

	private void handleNode(Object node, SpannableStringBuilder builder) {
		if (node instanceof ContentNode) {
			appendText(StringEscapeUtils.unescapeHtml(((ContentNode) node).getContent()), builder);
			return;
		}
		if (!(node instanceof TagNode)) {
			return;
		}
		TagNode tag = (TagNode) node;
		String name = tag.getName();
		if ("br".equals(name)) {
			builder.append('\n');
			return;
		}
		// These tags are dropped with all their content, so script and style text never shows.
		if ("head".equals(name) || "script".equals(name) || "style".equals(name)) {
			return;
		}
		boolean block = isBlock(name);
		if (block || "li".equals(name)) {
			appendNewLine(builder);
		}
		if ("li".equals(name)) {
			builder.append("\u2022 ");
		}
		// Taken after any bullet, so the bullet lies outside the range the spans below cover.
		int start = builder.length();
		for (Object child : tag.getAllChildren()) {
			handleNode(child, builder);
		}
		int end = builder.length();
		if ("b".equals(name) || "strong".equals(name)) {
			setSpan(builder, new StyleSpan(Typeface.BOLD), start, end);
		} else if ("a".equals(name) && tag.getAttributeByName("href") != null) {
			setSpan(builder, new URLSpan(tag.getAttributeByName("href")), start, end);
		} else if (name.length() == 2 && name.charAt(0) == 'h' && name.charAt(1) >= '1' && name.charAt(1) <= '6') {
			// The level digit picks the size: for h3, '3' minus '1' gives index 2, so 1.3.
			setSpan(builder, new RelativeSizeSpan(HEADING_SIZES[name.charAt(1) - '1']), start, end);
			setSpan(builder, new StyleSpan(Typeface.BOLD), start, end);
		}
		TagNodeHandler handler = handlers.get(name);
		// Skipped for tags that produced no text, so a handler never gets an empty range.
		if (handler != null && end > start) {
			handler.handleTagNode(tag, builder, start, end);
		}
		if (block) {
			appendNewLine(builder);
			// Paragraphs, headings and center get a blank line after them, while a div gets only a
			// line end.
			if (!"div".equals(name)) {
				builder.append('\n');
			}
		} else if ("li".equals(name)) {
			appendNewLine(builder);
		}
	}

	private static boolean isBlock(String name) {
		return "p".equals(name) || "div".equals(name) || "center".equals(name)
				|| (name.length() == 2 && name.charAt(0) == 'h' && name.charAt(1) >= '1' && name.charAt(1) <= '6');
	}

	/**
	 * White space is collapsed to single spaces, and none starts a line.
	 */
	private static void appendText(String text, SpannableStringBuilder builder) {
		String collapsed = text.replaceAll("\\s+", " ");
		int length = builder.length();
		// A leading space is dropped at the start, after a line break or after a space, so "a <b>
		// b</b>" gives "a b", not "a  b".
		if (collapsed.startsWith(" ") && (length == 0 || builder.charAt(length - 1) == '\n' || builder.charAt(length - 1) == ' ')) {
			collapsed = collapsed.substring(1);
		}
		builder.append(collapsed);
	}

	private static void appendNewLine(SpannableStringBuilder builder) {
		// Adds a line end only when text exists and does not already end in one, so a block
		// opening right after another block's line end adds nothing.
		if (builder.length() > 0 && builder.charAt(builder.length() - 1) != '\n') {
			builder.append('\n');
		}
	}

	private static void setSpan(SpannableStringBuilder builder, Object span, int start, int end) {
		if (end > start) {
			builder.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
}
