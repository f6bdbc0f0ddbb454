/*
 * Builds a horizontally scrolling row of link buttons. parseNode turns each child element of the
 * component's node into a HorizontalItem. Each setting of an item comes from its own properties or
 * falls back to the component's. getView then builds one RelativeLayout per item in order, holding
 * a stretched background image and optional bold text, wires its click to ActivityManager.openUrl
 * and appends it to the scroll container. A selected item gets the active image and, unless it is
 * the first button, makes the scroll view jump to it once it has been laid out.
 */
package rs.wm.appbuilder.library.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import rs.wm.appbuilder.library.utils.ImageLoadingUtils;
import rs.wm.appbuilder.library.utils.ImageUtils;
import rs.wm.appbuilder.library.utils.NumericUtils;

public class HorizontalNavigationComponent extends Component {

    private static final String COMPONENT_NAME = "horizontalnavigation";
    /**
     * Horizontal padding for the button text, computed once when the class loads from the value 10
     * by NumericUtils.getPixelSize.
     */
    private static final int PADDING_SIZE_PX = NumericUtils.getPixelSize(10);

    /**
     * Component-wide background colour. When it is set, it paints every button container, and it
     * is the colour passed when loading images for unselected items.
     */
    private Integer bgColor;

    /**
     * Filled by parseNode in child order, and getView lays the buttons out in that same order.
     */
    private List<HorizontalItem> items = new ArrayList<>();

    public HorizontalNavigationComponent(String name) {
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
        bgColor = getProperties().getColor(PageAttrs.BG_COLOR);
        try {
            NodeList children = tagNode.getChildNodes();
            Element xmlNode;
            for (int i = 0; i < children.getLength(); i++) {
                Node node = children.item(i);
                // Only element children become items, so text, whitespace and comment nodes
                // between them are skipped. An exception stops the loop, and the items added
                // before it are kept.
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    xmlNode = (Element) node;
                    items.add(new HorizontalItem(IOUtils.getProperties(xmlNode)));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public View getView(final Context context, final LayoutInflater inflater, final int position, final View convertView, ViewGroup container) {
        View view = inflater.inflate(R.layout.component_horizontal_navigation, container, false);
        final HorizontalScrollView horizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.navigation_scroll_view);
        LinearLayout navigationContainer = (LinearLayout) view.findViewById(R.id.navigation_container);
        // Counts buttons so that a selected first button, already at the scroll start, does not
        // schedule a scroll.
        int itemPosition = 0;
        for (final HorizontalItem item : items) {
            RelativeLayout buttonContainer = new RelativeLayout(context);
            ImageView imageView = new ImageView(context);
            // FIT_XY together with MATCH_PARENT stretches the image to the container's full size,
            // whatever its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            if (bgColor != null) {
                buttonContainer.setBackgroundColor(bgColor);
            }
            buttonContainer.addView(imageView);
            if (item.selected) {
                // The default image is used only when there is no active image. Examples: default
                // "a" with no active gives "a"; default "a" with active "b" gives "b"; both
                // missing gives null, which falls back to the asset name.
                // Loaded at the bitmap's own size: the button takes its width from the image, so
                // a load that waits for the view's width never ends.
                ImageLoadingUtils.loadStateImage(context, imageView, (item.bgImageDefault != null && item.bgImageActive == null) ? item.bgImageDefault : item.bgImageActive,
                        "default_horizontal_navigation_background_active.png", null, null, item.bgColor);
                if (itemPosition != 0) {
                    scrollToSelectedItem(buttonContainer, horizontalScrollView);
                }
            } else {
                // Unselected items pass both the default and the active image with their asset
                // fallbacks, plus the component's bgColor. The selected branch above instead
                // passes one image and the item's own bgColor.
                ImageLoadingUtils.loadStateImage(context, imageView, item.bgImageDefault, "default_horizontal_navigation_background.png", item.bgImageActive,
                        "default_horizontal_navigation_background_active.png", bgColor);
            }
            // text defaults to "", so an item without text gets no TextView and is an image-only
            // button.
            if (!TextUtils.isEmpty(item.text)) {
                TextView textView = new TextView(context);
                textView.setText(item.text);
                textView.setTextColor(item.textColor);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.fontSize);
                textView.setGravity(item.align);
                // Bold is forced on top of the item's font, which itself defaults to DEFAULT_BOLD.
                textView.setTypeface(item.font, Typeface.BOLD);
                textView.setPadding(PADDING_SIZE_PX, 0, PADDING_SIZE_PX, 0);
                textView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                buttonContainer.addView(textView);
            }
            addClickAction(buttonContainer, item.url, item.urlType);
            // WRAP_CONTENT width means each button is as wide as its content, that is, the image
            // and the padded text.
            navigationContainer.addView(buttonContainer, new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            itemPosition++;
        }
        return view;
    }

    @SuppressLint("NewApi")
    public void scrollToSelectedItem(final RelativeLayout buttonContainer, final HorizontalScrollView horizontalScrollView) {
        if (Build.VERSION.SDK_INT >= 11) {
            buttonContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (left > 0) {
                        horizontalScrollView.scrollTo(left, 0);
                    }
                }
            });
        } else {
            buttonContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    horizontalScrollView.scrollTo(buttonContainer.getLeft(), 0);
                }
            }, 1000);
        }
    }


    /**
     * The listener is attached even when url is null or empty, and url and urlType are fixed when
     * the button is built.
     */
    public void addClickAction(View view, final String url, final String urlType) {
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
     * Not static, so both the constructor and setting() reach the enclosing component's
     * getProperties(). For example, if an item sets FONT_SIZE but not ALIGN, its size comes from
     * the item and its alignment from the component. If neither sets ALIGN, the default
     * Gravity.CENTER is used.
     */
    private class HorizontalItem {

        public String url;
        public String urlType;
        public String text;
        public boolean selected;
        public Typeface font;
        public int align;
        public int textColor;
        public int fontSize;
        public Integer bgColor;
        public String bgImageDefault;
        public String bgImageActive;

        /**
         * url, urlType, text and selected come from the item's own properties. Font, alignment,
         * colors, size and background images come from the item where it sets them, else from
         * getProperties(), the component's properties.
         */
        public HorizontalItem(PageProperties properties) {
            url = properties.getString(PageAttrs.URL);
            urlType = properties.getString(PageAttrs.URL_TYPE);
            text = properties.getString(PageAttrs.TEXT, "");
            selected = properties.getBoolean(PageAttrs.SELECTED, false);
            font = setting(properties, PageAttrs.FONT).getTypeface(PageAttrs.FONT, Typeface.DEFAULT_BOLD);
            // The component's colour is read as a raw string and passed as the middle fallback
            // below.
            String parentColor = getProperties().getString(PageAttrs.TEXT_COLOR);
            align = setting(properties, PageAttrs.ALIGN).getAlign(PageAttrs.ALIGN, Gravity.CENTER);
            // The item's colour, else the component's, else the theme's.
            textColor = properties.getColor(PageAttrs.TEXT_COLOR, parentColor, ThemeAttr.TEXT_COLOR);
            fontSize = setting(properties, PageAttrs.FONT_SIZE).getFontSize(PageAttrs.FONT_SIZE, ThemeAttr.NAVIGATION_FONT_SIZE);
            // Whether it comes from the item or the component, this is only used when loading the
            // image of a selected item.
            bgColor = setting(properties, PageAttrs.BG_COLOR).getColor(PageAttrs.BG_COLOR);
            // The image names are passed through ImageUtils.getImageLoaderUrl before being stored,
            // whichever property set they came from.
            bgImageDefault = ImageUtils.getImageLoaderUrl(setting(properties, PageAttrs.BG_IMAGE_DEFAULT).getString(PageAttrs.BG_IMAGE_DEFAULT));
            bgImageActive = ImageUtils.getImageLoaderUrl(setting(properties, PageAttrs.BG_IMAGE_ACTIVE).getString(PageAttrs.BG_IMAGE_ACTIVE));
        }

        /** The item's properties where it sets the key, else the component's. */
        private PageProperties setting(PageProperties properties, PageAttrs key) {
            return properties.isSet(key) ? properties : getProperties();
        }
    }
}
