/*
 * Renders a heading whose text comes from the CDATA of its XML node and whose styling comes from
 * page properties. parseNode reads colour, font, size, padding, background and alignment, with
 * theme fallbacks, and keeps the text. getView inflates the layout and applies these values. When
 * a URL property is set, the whole view becomes clickable and opens the URL through
 * ActivityManager.
 */
package rs.wm.appbuilder.library.components;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.managers.ActivityManager;
import rs.wm.appbuilder.library.page.PageAttrs;
import rs.wm.appbuilder.library.text.TextHtmlParseTask;
import rs.wm.appbuilder.library.theme.ThemeAttr;

public class HeadingComponent extends Component implements OnClickListener {

	private static final String COMPONENT_NAME = "h";

	private String text = null;

	private int textColor = 0;

	private Typeface font = Typeface.DEFAULT;

	private int fontSize = 0;

	/**
	 * Boxed so that it can hold null, which is what getColor(BG_COLOR) may return in parseNode.
	 * When it is null, getView keeps the layout's own background.
	 */
	private Integer bgColor = 0;

	private int padding = 0;

	private int align = Gravity.LEFT;

	public HeadingComponent(String name) {
		super(name);
	}

	@Override
	public void onCreate(final Context context) {
	}

	@Override
	public int numberOfViews(final Context context) {
		return 1;
	}

	@Override
	public void parseNode(final Context context, final Element tagNode) {
		textColor = getProperties().getColor(PageAttrs.TEXT_COLOR, ThemeAttr.TEXT_COLOR);
		font = getProperties().getTypeface(PageAttrs.FONT, Typeface.DEFAULT);
		fontSize = getProperties().getFontSize(PageAttrs.FONT_SIZE, ThemeAttr.HEADING_FONT_SIZE);
		padding = getProperties().getPadding(PageAttrs.PADDING, ThemeAttr.HEADING_PADDING);
		bgColor = getProperties().getColor(PageAttrs.BG_COLOR);
		// The parsed default adds vertical centering to LEFT, unlike the field's initial plain
		// LEFT.
		align = getProperties().getAlign(PageAttrs.ALIGN, Gravity.LEFT | Gravity.CENTER_VERTICAL);

		try {
			NodeList children = tagNode.getChildNodes();
			// Only CDATA children count, and when there are several the last one wins. Plain text
			// children are ignored, so a heading written without CDATA keeps text null, and
			// getView then skips all text styling.
			for (int i = 0; i < children.getLength(); i++) {
				Node node = children.item(i);
				if (node.getNodeType() == Node.CDATA_SECTION_NODE) {
					text = node.getNodeValue();
				}
			}
		} catch (Throwable e) {
			// Any error is printed and parsing stops, but the property values read above are kept.
			e.printStackTrace();
		}
	}

	@Override
	public View getView(final Context context, final LayoutInflater inflater, final int position, final View convertView, ViewGroup container) {
		View view = inflater.inflate(R.layout.component_heading, container, false);
		TextView heading = (TextView) view.findViewById(R.id.heading);

		if (bgColor != null) {
			view.setBackgroundColor(bgColor);
		}

		if (!TextUtils.isEmpty(text)) {
			// The raw text goes to TextHtmlParseTask for the TextView, while the styling below is
			// applied to the view straight away. When text is empty, the heading keeps the
			// layout's default look.
			new TextHtmlParseTask(heading).execute(text);
			heading.setTextColor(textColor);
			heading.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			heading.setPadding(padding, padding, padding, padding);
			heading.setGravity(align);
			// BOLD is always requested on top of the configured font.
			heading.setTypeface(font, Typeface.BOLD);
		}

		// The URL is read from the properties on each getView call, and onClick reads URL and
		// URL_TYPE again at click time.
		if (!TextUtils.isEmpty(getProperties().getString(PageAttrs.URL))) {
			view.setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		ActivityManager.getManager().openUrl(getProperties().getString(PageAttrs.URL), getProperties().getString(PageAttrs.URL_TYPE));
	}

	@Override
	public String getName() {
		return COMPONENT_NAME;
	}

}
