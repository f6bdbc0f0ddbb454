/*
 * Shows a single footer view: a background image or colour, with an optional text line styled from
 * the page properties and theme defaults. `parseNode` reads all settings once, and `getView`
 * inflates a new footer from them on each call.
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

import org.w3c.dom.Element;

import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.page.PageAttrs;
import rs.wm.appbuilder.library.theme.ThemeAttr;
import rs.wm.appbuilder.library.utils.ImageLoadingUtils;
import rs.wm.appbuilder.library.utils.ImageUtils;

public class FooterComponent extends Component {

    /** Component tag name. */
    private static final String COMPONENT_NAME = "footer";

    /**
     * Read from the `BG_IMAGE_DEFAULT` key and converted with `getImageLoaderUrl`; a bundled
     * footer image and `bgColor` serve as fallbacks when it is loaded.
     */
    private String backgroundUrl;

    /* Variables. */
    private Integer bgColor;
    private String text;
    private int textColor;
    private Typeface font;
    private int fontSize;
    private int align;

    public FooterComponent(String moduleName) {
        super(moduleName);
    }

    @Override
    public void onCreate(Context context) {

    }

    @Override
    public int numberOfViews(Context context) {
        // Always one view; `getView` ignores `convertView` and inflates a new footer each time.
        return 1;
    }

    @Override
    public void parseNode(Context context, Element element) {
        /* Get component attributes from properties. */
        text = getProperties().getString(PageAttrs.TEXT);
        textColor = getProperties().getColor(PageAttrs.TEXT_COLOR, ThemeAttr.TEXT_COLOR);
        // The text is bold unless the properties name another font.
        font = getProperties().getTypeface(PageAttrs.FONT, Typeface.DEFAULT_BOLD);
        fontSize = getProperties().getFontSize(PageAttrs.FONT_SIZE, ThemeAttr.FOOTER_FONT_SIZE);
        align = getProperties().getAlign(PageAttrs.ALIGN, Gravity.CENTER);
        // No theme fallback is given here, so this may be null when it is passed to the image
        // loader.
        bgColor = getProperties().getColor(PageAttrs.BG_COLOR);
        backgroundUrl = ImageUtils.getImageLoaderUrl(getProperties().getString(PageAttrs.BG_IMAGE_DEFAULT));
    }

    @Override
    public View getView(Context context, LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
        /* Inflate layout. */
        View view = inflater.inflate(R.layout.component_footer, parent, false);
        TextView textView = (TextView) view.findViewById(R.id.footer_text);
        ImageView backgroundView = (ImageView) view.findViewById(R.id.footer_background);

        /* Load background. */
        ImageLoadingUtils.loadImage(context, backgroundView, backgroundUrl, "default_footerbackground.png",
                bgColor);

        // With no text, the text view keeps whatever the layout defines, and none of the styling
        // is applied.
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
            textView.setTextColor(textColor);
            textView.setTypeface(font);
            textView.setGravity(align);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        }

        return view;
    }

    @Override
    public String getName() {
        return COMPONENT_NAME;
    }
}
