/*
 * Builds a vertical stack of tappable navigation rows from the element children of a page node.
 * parseNode reads shared styling (font, alignment, text color and size, background color, and
 * default and active background image URLs) and turns each element child into a VerticalItem.
 * getView then draws every item into one LinearLayout, which is why numberOfViews reports a single
 * view. Each row puts a cropped background image under an optional centered label, and a tap opens
 * the item's URL through ActivityManager. getView draws only what parseNode has stored.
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
import android.widget.Button;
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

public class VerticalNavigationComponent extends Component {

    private static final String COMPONENT_NAME = "verticalnavigation";

    public Typeface font;

    public int align;

    public int textColor;

    public int fontSize;

    public Integer bgColor;

    public String bgImageDefault;

    public String bgImageActive;

    /**
     * parseNode fills this in document order and only appends, never clears, so each parse adds
     * its rows to those already present.
     */
    private List<VerticalItem> items = new ArrayList<>();

    public VerticalNavigationComponent(String name) {
        super(name);
    }

    @Override
    public void onCreate(Context context) { }

    @Override
    public int numberOfViews(Context context) {
        // All items are drawn inside one container, so the host sees one view whatever the item
        // count.
        return 1;
    }

    @Override
    public void parseNode(Context context, Element parent) {

        font = getProperties().getTypeface(PageAttrs.FONT, Typeface.DEFAULT_BOLD);
        align = getProperties().getAlign(PageAttrs.ALIGN, Gravity.CENTER);
        textColor = getProperties().getColor(PageAttrs.TEXT_COLOR, ThemeAttr.TEXT_COLOR);
        fontSize = getProperties().getFontSize(PageAttrs.FONT_SIZE, ThemeAttr.NAVIGATION_FONT_SIZE);
        // There is no default here, so bgColor may stay null. When it is null, rows get no
        // background color and null is handed on to the image loaders.
        bgColor = getProperties().getColor(PageAttrs.BG_COLOR);

        bgImageDefault = ImageUtils.getImageLoaderUrl(getProperties().getString(PageAttrs.BG_IMAGE_DEFAULT));
        bgImageActive = ImageUtils.getImageLoaderUrl(getProperties().getString(PageAttrs.BG_IMAGE_ACTIVE));

        // A failure while walking the children is printed and swallowed. Items parsed before the
        // failure are kept.
        try {
            NodeList itemNodes = parent.getChildNodes();
            for (int n = 0; n < itemNodes.getLength(); ++n) {
                Node node = itemNodes.item(n);

                // Text, comment and whitespace nodes are skipped, so only element children become
                // rows, each read through IOUtils.getProperties.
                if(node.getNodeType() == Node.ELEMENT_NODE) {
                    Element child = (Element) node;
                    items.add(new VerticalItem(IOUtils.getProperties(child)));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public View getView(Context context, LayoutInflater inflater, int index, View current, ViewGroup parent) {
        // A recycled view is reused as the container instead of inflating a new one.
        if (current == null)
            current = inflater.inflate(R.layout.component_vertical_navigation, parent, false);

        LinearLayout container = (LinearLayout) current;
        // Without this, every rebind of a recycled view would append another copy of all rows.
        container.removeAllViews();

        for (final VerticalItem item : items) {
            RelativeLayout itemContainer = new RelativeLayout(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemContainer.setLayoutParams(params);
            if (bgColor != null) {
                itemContainer.setBackgroundColor(bgColor);
            }

            ImageView imageView = new ImageView(context);
            RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            imageView.setLayoutParams(imgParams);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setAdjustViewBounds(true);
            itemContainer.addView(imageView, imgParams);
            // The selected row uses the active image. It falls back to the default image only when
            // a default is set and no active one is. For example, default set and active null
            // gives the default; both null gives null, leaving the bundled active asset name as
            // the fallback.
            if (item.selected) {
                ImageLoadingUtils.loadImage(context, imageView,
                        (bgImageDefault!=null && bgImageActive == null) ? bgImageDefault : bgImageActive, "default_verticalbackground_active.png", bgColor);
            } else {
                // Unselected rows pass both URLs, each with its own bundled fallback name, to
                // loadStateImage.
                ImageLoadingUtils.loadStateImage(context, imageView, bgImageDefault, "default_verticalbackground.png", 
                bgImageActive, "default_verticalbackground_active.png", bgColor);
            }

            // Rows with null or empty text show only the background image.
            if (!TextUtils.isEmpty(item.text)) {
                TextView textView = new TextView(context);
                textView.setText(item.text);
                textView.setTextColor(textColor);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                textView.setGravity(align);
                // The bold style is requested on top of the configured typeface, whose default is
                // already DEFAULT_BOLD.
                textView.setTypeface(font, Typeface.BOLD);

                RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // The label fills the row and is centered over the image. The configured align
                // then positions the text inside it.
                textParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                textView.setLayoutParams(textParams);
                itemContainer.addView(textView);
            }
            // The listener is on the row container, so taps on the label or the image both open
            // the item.
            addClickAction(itemContainer, item.url, item.urlType);
            container.addView(itemContainer, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return current;
    }

    /**
     * url and urlType are captured when the row is bound and passed unchanged to openUrl,
     * including null.
     */
    public void addClickAction(View view, final String url, final String urlType) {
        view.setOnClickListener(new Button.OnClickListener() {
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
     * Holds one row: target URL, URL type, label text and a selected flag read from one child
     * element's properties. selected defaults to false.
     */
    private class VerticalItem {
        public String url;
        public String urlType;
        public String text;
        public boolean selected;

        public VerticalItem(PageProperties props) {
            url = props.getString(PageAttrs.URL);
            urlType = props.getString(PageAttrs.URL_TYPE);
            text = props.getString(PageAttrs.TEXT);
            selected = props.getBoolean(PageAttrs.SELECTED, false);
        }
    }
}
