/*
 * Shows one paragraph of text in a single TextView, styled from the component's properties. A
 * static component reads its style and url in parseNode, takes its text from the XML node's CDATA,
 * and fills the view as soon as getView inflates it. A dynamic component gets its text and style
 * from handleDynamicResponse, which refills the view that getView last created, so getView has to
 * run before a response arrives. A click opens the stored url through ActivityManager.
 */
package rs.wm.appbuilder.library.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.managers.ActivityManager;
import rs.wm.appbuilder.library.page.PageAttrs;
import rs.wm.appbuilder.library.page.PageJsonProperties;
import rs.wm.appbuilder.library.text.TextHtmlParseTask;
import rs.wm.appbuilder.library.theme.ThemeAttr;
import rs.wm.appbuilder.library.utils.ALog;
import rs.wm.appbuilder.library.utils.NumericUtils;

/**
 * Always produces exactly one view, and the textView field holds the latest one.
 */
public class TextComponent extends DynamicComponent implements View.OnClickListener {

    private static final String COMPONENT_NAME = "p";
    private String text = null;
    private int textColor = Color.BLACK;
    private Typeface font = Typeface.DEFAULT;
    /**
     * Size in sp, because populateView passes it with COMPLEX_UNIT_SP.
     */
    private int fontSize = 14;
    /**
     * Boxed so it can be null; populateView sets a background only when it is non-null.
     */
    private Integer bgColor = Color.TRANSPARENT;
    private int align = Gravity.LEFT;
    /**
     * In dp; populateView converts it to pixels, and at zero the padding from the layout is left
     * alone.
     */
    private int padding = 0;
    private String url;
    private String urlType;
    private TextView textView = null;

    public TextComponent(String name) {
        super(name);
    }

    @Override
    public int numberOfViews(Context context) {
        return 1;
    }

    @Override
    public void parseNode(Context context, Element xmlNode) {
        super.parseNode(context, xmlNode);

        // Dynamic components skip this block, so their fields keep the defaults above until
        // handleDynamicResponse sets them.
        if (!isDynamic()) {
            //populate static values again
            url = getProperties().getString(PageAttrs.URL);
            this.urlType = getProperties().getString(PageAttrs.URL_TYPE);

            textColor = getProperties().getColor(PageAttrs.TEXT_COLOR, ThemeAttr.TEXT_COLOR);
            font = getProperties().getTypeface(PageAttrs.FONT, Typeface.DEFAULT);
            fontSize = getProperties().getFontSize(PageAttrs.FONT_SIZE, ThemeAttr.FONT_SIZE);
            bgColor = getProperties().getColor(PageAttrs.BG_COLOR);
            align = getProperties().getAlign(PageAttrs.ALIGN, Gravity.CENTER_VERTICAL | Gravity.LEFT);
            padding = getProperties().getPadding(PageAttrs.PADDING, ThemeAttr.HEADING_PADDING);

            // Any failure here is only logged, so text may stay null, and populateView then leaves
            // the view unstyled.
            try {
                NodeList childNodes = xmlNode.getChildNodes();
                // Each CDATA child overwrites text, so with several the last one wins; with none,
                // text stays null.
                for (int i = 0; i < childNodes.getLength(); i++) {
                    Node child = childNodes.item(i);
                    if (child.getNodeType() == Node.CDATA_SECTION_NODE) {
                        text = child.getNodeValue();
                    }
                }
            } catch (Throwable e) {
                ALog.e("Error while parsing text properties");
            }
        }

    }

    @Override
    public void handleDynamicResponse(PageJsonProperties amlJson) throws JSONException {
        //refresh properties
        textColor = amlJson.getColor(PageAttrs.TEXT_COLOR, ThemeAttr.TEXT_COLOR);
        font = amlJson.getTypeface(PageAttrs.FONT, Typeface.DEFAULT);
        fontSize = amlJson.getFontSize(PageAttrs.FONT_SIZE, ThemeAttr.FONT_SIZE);
        bgColor = amlJson.getColor(PageAttrs.BG_COLOR);
        align = amlJson.getAlign(PageAttrs.ALIGN, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        padding = amlJson.getPadding(PageAttrs.PADDING, ThemeAttr.HEADING_PADDING);

        url = amlJson.getString(PageAttrs.URL);
        this.urlType = amlJson.getString(PageAttrs.URL_TYPE);

        // A null text makes populateView skip every step, and the view keeps its previous content.
        text = amlJson.getString(PageAttrs.TEXT);

        // populateView and the listener below both use textView, which exists only after getView
        // has run.
        populateView();
        if (!TextUtils.isEmpty(url)) {
            textView.setOnClickListener(this);
        }
    }

    @Override
    public View getView(Context context, LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
        super.getView(context, inflater, position, convertView, parent);

        // A new view is inflated on each call and convertView is not reused, so textView always
        // points at the newest view.
        textView = (TextView) inflater.inflate(R.layout.component_text, parent, false);

        //if dynamic, populate view later
        if (!isDynamic())
            populateView();

        //set onclick if url defined
        if (!TextUtils.isEmpty(url)) {
            // A url that arrives later through handleDynamicResponse attaches it there
            textView.setOnClickListener(this);
        }
        return textView;
    }

    private void populateView() {
        // A null text skips every style step, including colour, font and padding.
        if (text != null) {
            // The raw text goes to TextHtmlParseTask together with the view; the style setters
            // below are applied here directly.
            new TextHtmlParseTask(textView).execute(text);

            textView.setTextColor(textColor);
            textView.setTypeface(font);

            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            textView.setGravity(align);
            // LinkMovementMethod makes links in the text respond to taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());

            if (bgColor != null)
                textView.setBackgroundColor(bgColor);

            //set padding
            if (padding != 0) {
                // The dp value is converted by NumericUtils.dpiToPx, cut to an int, and then used
                // for all four sides.
                int paddingPx = (int) NumericUtils.dpiToPx(padding);
                textView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
            }
        }
    }

    @Override
    public void onDestroy(Context context) {
        // Only drops the view reference; text and style fields stay, so a later getView can
        // rebuild the view.
        textView = null;
    }

    @Override
    public void onClick(View v) {
        // This listener is attached only when url is non-empty, and urlType is passed along with
        // it.
        ActivityManager.getManager().openUrl(url, urlType);
    }

    @Override
    public String getName() {
        return COMPONENT_NAME;
    }
}
