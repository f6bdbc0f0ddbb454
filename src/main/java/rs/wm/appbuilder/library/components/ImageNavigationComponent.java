/*
 * Renders a group of tappable image tiles, one for each element child of the component's node,
 * each with an optional title and description. parseNode turns every element child into an
 * ImageItem and appends it to items in document order. getView then inflates one tile per item
 * into the holder LinearLayout, loads the image with Glide, and gives the tile a listener that
 * opens the item's URL. Each parseNode call adds to the existing list, so the tiles show every
 * item parsed so far.
 */
package rs.wm.appbuilder.library.components;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.managers.ActivityManager;
import rs.wm.appbuilder.library.page.PageAttrs;
import rs.wm.appbuilder.library.page.PageProperties;
import rs.wm.appbuilder.library.theme.ThemeAttr;
import rs.wm.appbuilder.library.utils.IOUtils;
import rs.wm.appbuilder.library.utils.ImageUtils;

public class ImageNavigationComponent extends Component {
    private static final String COMPONENT_NAME = "imagenavigation";
    /**
     * Display order follows the order of the XML children.
     */
    private List<ImageItem> items = new ArrayList<>();

    public ImageNavigationComponent(String tagName) {
        super(tagName);
    }

    @Override
    public void onCreate(Context context) {

    }

    @Override
    public int numberOfViews(Context context) {
        return 1;
    }

    @Override
    public void parseNode(Context context, Element root) {
        // If an exception occurs, it is printed and parsing stops; items added before it remain.
        try {
            NodeList childNodes = root.getChildNodes();
            for (int i = 0; i < childNodes.getLength(); i++) {
                Node child = childNodes.item(i);
                // Any element name is accepted as an item; text and comment nodes are skipped.
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    Element xmlNode = (Element) child;
                    items.add(new ImageItem(IOUtils.getProperties(xmlNode)));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private class ImageItem {
        public String src = null;
        public String url = null;
        public String urlType = null;
        public String title = null;
        public String description = null;
        public Typeface font = null;
        public int titleFontSize = 0;
        public int descriptionFontSize = 0;
        public int textColor;
        public int textColorDescription;

        public ImageItem(PageProperties properties) {
            src = ImageUtils.getImageLoaderUrl(properties.getString(PageAttrs.SRC));
            url = properties.getString(PageAttrs.URL);
            urlType = properties.getString(PageAttrs.URL_TYPE);
            // Missing title or description become empty strings, which getView treats as "hide
            // this view".
            title = properties.getString(PageAttrs.TITLE, "");
            description = properties.getString(PageAttrs.DESCRIPTION, "");
            // The font comes from the component's own properties, not the item's, so every tile
            // shares one typeface.
            font = getProperties().getTypeface(PageAttrs.FONT, Typeface.DEFAULT);
            // Both colours fall back to the theme's image-navigation text colour.
            textColor = properties.getColor(PageAttrs.TEXT_COLOR, ThemeAttr.IMAGE_NAVIGATION_TEXT_COLOR);
            textColorDescription = properties.getColor(PageAttrs.TEXT_COLOR_DESCRIPTION, ThemeAttr.IMAGE_NAVIGATION_TEXT_COLOR);
            titleFontSize = properties.getFontSize(PageAttrs.FONT_SIZE_TEXT, ThemeAttr.FONT_SIZE);
            descriptionFontSize = properties.getFontSize(PageAttrs.FONT_SIZE_DESCRIPTION, ThemeAttr.FONT_SIZE);
        }
    }

    @Override
    public View getView(Context context, LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
        View container = inflater.inflate(R.layout.component_image_navigation, parent, false);

        LinearLayout imageContainer = (LinearLayout) container.findViewById(R.id.imagenavigationslide_holder);

        // Tiles are inflated fresh on each getView call, and convertView is ignored.
        for (ImageItem item : items) {
            View viewContainer = inflater.inflate(R.layout.imagenavigation_item, imageContainer, false);

            ImageView imageView = (ImageView) viewContainer.findViewById(R.id.imagenavigation_image);
            TextView title = (TextView) viewContainer.findViewById(R.id.imagenavigation_title);
            TextView description = (TextView) viewContainer.findViewById(R.id.imagenavigation_description);

            Glide.with(context).load(item.src).into(imageView);

            if (!TextUtils.isEmpty(item.title)) {
                title.setVisibility(View.VISIBLE);
                title.setText(item.title);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleFontSize);
                // The title uses the bold style of the shared font; the description uses its
                // normal style.
                title.setTypeface(item.font, Typeface.BOLD);
                // A colour of 0 leaves the layout's own text colour in place.
                if (item.textColor != 0) {
                    title.setTextColor(item.textColor);
                }
            } else {
                title.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(item.description)) {
                description.setVisibility(View.VISIBLE);
                description.setText(item.description);
                description.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.descriptionFontSize);
                description.setTypeface(item.font);
                if (item.textColorDescription != 0) {
                    description.setTextColor(item.textColorDescription);
                }
            } else {
                description.setVisibility(View.GONE);
            }

            // Every tile is made clickable and gets a listener, including items whose url is null.
            viewContainer.setClickable(true);
            addClickAction(viewContainer, item.url, item.urlType);

            imageContainer.addView(viewContainer);
        }

        return container;
    }

    /**
     * url and type are captured as finals, so each tile keeps the values of its own item.
     */
    private void addClickAction(View view, final String url, final String type) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityManager.getManager().openUrl(url, type);
            }
        });
    }

    @Override
    public String getName() {
        return COMPONENT_NAME;
    }
}
