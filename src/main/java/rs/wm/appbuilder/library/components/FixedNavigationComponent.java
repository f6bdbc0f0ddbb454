/*
 * Builds a fixed navigation bar from a page element. `parseNode` reads the bar's colours,
 * background image, font and alignment. It also makes one `Item` per element child, up to five.
 * `getView` inflates the bar, sizes it to a tenth of the screen height and adds one equal-width
 * entry per item. Each entry shows an icon and/or label, is highlighted when selected, and opens
 * its URL when tapped.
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
import rs.wm.appbuilder.library.theme.Theme;
import rs.wm.appbuilder.library.theme.ThemeAttr;
import rs.wm.appbuilder.library.utils.IOUtils;
import rs.wm.appbuilder.library.utils.ImageLoadingUtils;
import rs.wm.appbuilder.library.utils.ImageUtils;

public class FixedNavigationComponent extends Component{

    /** Component tag name. */
    private static final String COMPONENT_NAME = "fixednavigation";

    /**
     * Used as a divisor: bar height = screen height / 10, so a 1920 px tall screen gives a 192 px
     * bar.
     */
    private static final int DISPLAY_HEIGHT_PERCENTAGE = 10;

    private List<Item> items;
    private Integer bgColor;
    private int align;
    private int textColor;
    private String bgImage;
    private Typeface font;
    private int fontSize;

    public FixedNavigationComponent(String moduleName) {
        super(moduleName);
    }

    @Override
    public int numberOfViews(Context context) {
        return 1;
    }

    @Override
    public void parseNode(Context context, Element element) {
        bgImage = ImageUtils.getImageLoaderUrl(getProperties().getString(PageAttrs.BG_IMAGE));
        // No theme fallback is given, so this may be null; it is passed on to
        // `loadBackgroundImage` together with the default image.
        bgColor = getProperties().getColor(PageAttrs.BG_COLOR);
        textColor = getProperties().getColor(PageAttrs.TEXT_COLOR, ThemeAttr.TEXT_COLOR);
        fontSize = getProperties().getFontSize(PageAttrs.FONT_SIZE, ThemeAttr.FIX_NAVIGATION_FONT_SIZE);
        font = getProperties().getTypeface(PageAttrs.FONT, Typeface.DEFAULT);
        // Gravity applied to each label; it defaults to centred.
        align = getProperties().getAlign(PageAttrs.ALIGN, Gravity.CENTER);

        // Any exception while reading children is printed, and the items added before it are kept.
        try {
            NodeList childList = element.getChildNodes();

            items = new ArrayList<>();
            for (int i = 0; i < childList.getLength(); i++) {
                // The limit counts only added items; text and other non-element children are
                // skipped first, so up to five element children are used.
                if (items.size() >= 5) { // Remove extra items
                    break;
                }
                Node childNode = childList.item(i);
                if (childNode.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                Element childElement = (Element) childNode;
                // Each child element supplies its own properties, read by the `Item` constructor.
                PageProperties properties = IOUtils.getProperties(childElement);
                items.add(new Item(properties));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Context context) {

    }

    @Override
    public View getView(Context context, LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
        // A fresh bar is inflated on every call; `convertView` is ignored, and `numberOfViews`
        // always reports one view.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.component_fixed_navigation, parent, false);
        view.getLayoutParams().height = Theme.getTheme().getHeightPixels() / DISPLAY_HEIGHT_PERCENTAGE;
        ImageLoadingUtils.loadBackgroundImage(context, view, bgImage, "default_fixed_navigation_background.png", bgColor);

        for (Item item : items) {
            /* Create view for item and inflate it with data. */
            View itemView = inflater.inflate(R.layout.fixed_navigation_item, view, false);
            LinearLayout.LayoutParams itemParams = (LinearLayout.LayoutParams) itemView.getLayoutParams();
            // Weight 1 on every entry makes all entries share the bar's width equally; for
            // example, four items each take a quarter.
            itemParams.weight = 1f;
            TextView textView = (TextView) itemView.findViewById(R.id.fixed_nav_text);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.fixed_nav_image);
            if (item.icon != null) {
                Glide.with(context).load(item.icon).into(imageView);
            } else {
                imageView.setVisibility(View.GONE);
            }
            // Bar-wide text styling is applied only to entries that have a label; an entry without
            // text hides its label, as one without an icon hides its image.
            if (!TextUtils.isEmpty(item.text)) {
                textView.setText(item.text);
                textView.setTextColor(textColor);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                textView.setTypeface(font);
                textView.setGravity(align);
            } else {
                textView.setVisibility(View.GONE);
            }
            // A selected entry gets a highlight drawable behind its icon; others keep the layout's
            // own background.
            if (item.selected) {
                imageView.setBackgroundResource(R.drawable.active_shine);
            }
            /* Add click action and add view to container. */
            addClickAction(itemView, item.url, item.urlType);
            view.addView(itemView);
        }


        return view;
    }

    /**
     * Adds open view action to component.
     */
    private void addClickAction(View view, final String url, final String urlType) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityManager.getManager().openUrl(url, urlType);
            }
        });
    }

    @Override
    public String getName() {
        return COMPONENT_NAME;
    }

    /**
     * Holds one navigation entry read from a child element's properties; the icon path is
     * converted with `getImageLoaderUrl` before use.
     */
    private static class Item {
        public String url;
        public String urlType;
        public String text;
        public String icon;
        public boolean selected;

        public Item(PageProperties properties) {
            url = properties.getString(PageAttrs.URL);
            urlType = properties.getString(PageAttrs.URL_TYPE);
            text = properties.getString(PageAttrs.TEXT);
            icon = ImageUtils.getImageLoaderUrl(properties.getString(PageAttrs.ICON));
            selected = properties.getBoolean(PageAttrs.SELECTED, false);
        }
    }
}
