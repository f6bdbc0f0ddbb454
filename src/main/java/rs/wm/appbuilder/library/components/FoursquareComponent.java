/*
 * Shows a tappable check-in tile whose click hands a list of venue ids, read from page XML, to a
 * FoursquareApp. parseNode fills the styling fields and adds the id of each venue child; onCreate
 * then builds the FoursquareApp from that list. getView renders the tile with a state image and an
 * optional label, and registers the component itself as the click listener. A tap calls init on
 * the FoursquareApp made in onCreate, so onCreate has to run before any tap.
 */
package rs.wm.appbuilder.library.components;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.components.foursquare.FoursquareApp;
import rs.wm.appbuilder.library.page.PageAttrs;
import rs.wm.appbuilder.library.theme.ThemeAttr;
import rs.wm.appbuilder.library.utils.IOUtils;
import rs.wm.appbuilder.library.utils.ImageLoadingUtils;
import rs.wm.appbuilder.library.utils.ImageUtils;

public class FoursquareComponent extends Component implements View.OnClickListener {

	private static final String COMPONENT_NAME = "foursquarecheckin";

	/**
	 * Set up when the component is created and only added to by parseNode; handed to FoursquareApp
	 * in onCreate.
	 */
	private ArrayList<String> venues = new ArrayList<String>();

	private String bgImageDefault;

	private String bgImageActive;

	private Integer bgColor;

	private int textColor;

	private Typeface font;

	private int fontSize;

	private String text;

	private int align;

	/**
	 * Created in onCreate and used by onClick.
	 */
	private FoursquareApp foursquareApp;

	public FoursquareComponent(String tagName) {
		super(tagName);
	}

	@Override
	public int numberOfViews(Context context) {
		return 1;
	}

	@Override
	public void parseNode(Context context, Element root) {
		try {
			NodeList childNodes = root.getChildNodes();
			textColor = this.getProperties().getColor(PageAttrs.TEXT_COLOR, ThemeAttr.TEXT_COLOR);
			font = this.getProperties().getTypeface(PageAttrs.FONT, Typeface.DEFAULT);
			// Font size falls back to the theme's button font size rather than the plain text
			// size, and alignment defaults to centred.
			fontSize = this.getProperties().getFontSize(PageAttrs.FONT_SIZE, ThemeAttr.BUTTON_FONT_SIZE);
			align = this.getProperties().getAlign(PageAttrs.ALIGN, Gravity.CENTER);

			bgImageDefault = ImageUtils.getImageLoaderUrl(this.getProperties().getString(PageAttrs.BG_IMAGE_DEFAULT));
			bgImageActive = ImageUtils.getImageLoaderUrl(this.getProperties().getString(PageAttrs.BG_IMAGE_ACTIVE));
			bgColor = this.getProperties().getColor(PageAttrs.BG_COLOR);
			text = this.getProperties().getString(PageAttrs.TEXT);
			for (int i = 0; i < childNodes.getLength(); i++) {
				Node child = childNodes.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					Element xmlNode = (Element) child;
					if (xmlNode.getNodeName().equals("venue")) {
						// Each venue child adds its id attribute; two venue children give a
						// two-entry list in document order.
						venues.add(IOUtils.getProperties(xmlNode).getString(PageAttrs.ID));
					}

				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Context context) {
		foursquareApp = new FoursquareApp(context, venues);
	}

	@Override
	public View getView(Context context, LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
		View container = inflater.inflate(R.layout.component_foursquare, parent, false);

		ImageView checkInImage = (ImageView) container.findViewById(R.id.foursquare_image);
		TextView checkInText = (TextView) container.findViewById(R.id.foursquare_text);

		// The two file names are the fallback images used when no default or active image is set;
		// bgColor is passed along as well.
		ImageLoadingUtils.loadStateImage(context, checkInImage, bgImageDefault,
				"default_foursquarebackground.png", bgImageActive,
				"default_foursquarebackground_active.png", bgColor);

		// A null or empty label hides the TextView with GONE so it takes no space, leaving only
		// the image.
		if (!TextUtils.isEmpty(text)) {
			checkInText.setText(text);
			checkInText.setTextColor(textColor);
			checkInText.setTypeface(font);
			// Size is applied in scaled pixels, so it follows the user's font-size setting.
			checkInText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			checkInText.setGravity(align);
		} else {
			checkInText.setVisibility(View.GONE);
		}

		// The whole tile, image and label, responds to a tap through this component's onClick.
		container.setOnClickListener(this);

		if (bgColor != null) {
			container.setBackgroundColor(bgColor);
		}
		return container;
	}

	@Override
	public void onClick(View view) {
		// Relies on onCreate having already built foursquareApp from the parsed venues.
		foursquareApp.init();
	}

	@Override
	public String getName() {
		return COMPONENT_NAME;
	}

}
