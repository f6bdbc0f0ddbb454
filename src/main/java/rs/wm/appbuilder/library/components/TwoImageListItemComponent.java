/*
 * Renders a list item made of two side-by-side blocks. Each block can show an image, a title, a
 * subtitle and HTML text, and can act as a tap target. Static items take their values in
 * parseNode, from the root's attributes and from named child elements. Dynamic items take them in
 * handleDynamicResponse from a JSON object, where one colour, size and font serve both sides.
 * getView inflates the layout and fills a ViewHolder, and populateViews copies the stored fields
 * onto those views. Because populateViews reads the holder, it runs only after getView: at
 * inflation for static items, or when the dynamic response arrives. onDestroy drops the holder.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.json.JSONException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import rs.wm.appbuilder.library.MainApplication;
import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.managers.ActivityManager;
import rs.wm.appbuilder.library.page.PageAttrs;
import rs.wm.appbuilder.library.page.PageJsonProperties;
import rs.wm.appbuilder.library.page.PageProperties;
import rs.wm.appbuilder.library.text.TextHtmlParseTask;
import rs.wm.appbuilder.library.theme.Theme;
import rs.wm.appbuilder.library.theme.ThemeAttr;
import rs.wm.appbuilder.library.utils.ALog;
import rs.wm.appbuilder.library.utils.IOUtils;
import rs.wm.appbuilder.library.utils.ImageUtils;

/**
 * Display state is kept in plain fields. Left and right values are filled independently from XML,
 * but from JSON the right-side styling is copied from the left.
 */
@SuppressWarnings("rawtypes")
public class TwoImageListItemComponent extends DynamicComponent {

    /**
     * Identifier returned by getName.
     */
    private static final String COMPONENT_NAME = "twoimagelistitem";

    /**
     * Targets opened when a block is tapped. A null URL means populateViews attaches no listener
     * to that block.
     */
    private String leftUrl;
    private String rightUrl;

    /**
     * Passed unchanged to ActivityManager.openUrl together with the matching URL.
     */
    private String leftUrlType;
    private String rightUrlType;

    /**
     * Boxed so that null can mean "not given". In that case populateViews leaves the blocks'
     * background as the layout defines it.
     */
    private Integer bgColor;

    private String titleLeftText;
    private String titleRightText;
    private int titleLeftColor;
    private int titleRightColor;
    private int titleLeftFontSize;
    private int titleRightFontSize;
    private Typeface titleLeftFont;
    private Typeface titleRightFont;

    /**
     * Despite the name, these hold the string produced by ImageUtils.getImageLoaderUrl, which is
     * handed to Glide as the load model. Null counts toward the "block is empty" test in
     * populateViews.
     */
    private String imageLeftDrawable;
    private String imageRightDrawable;

    private String subTitleLeftText;
    private String subTitleRightText;
    private int subTitleLeftColor;
    private int subTitleRightColor;
    private int subTitleLeftFontSize;
    private int subTitleRightFontSize;
    private Typeface subTitleLeftFont;
    private Typeface subTitleRightFont;

    /**
     * HTML source for the body text. In XML it comes from a CDATA section, and it is rendered
     * through TextHtmlParseTask.
     */
    private String textLeft;
    private String textRight;
    private int textLeftColor;
    private int textRightColor;
    private int textLeftFontSize;
    private int textRightFontSize;
    private Typeface textLeftFont;
    private Typeface textRightFont;

    /**
     * Gravity constant, defaulting to Gravity.LEFT, applied to all six text views.
     */
    private int align;

    /**
     * Created by getView and cleared by onDestroy. populateViews dereferences it, so it must be
     * non-null whenever that method runs.
     */
    private ViewHolder viewHolder;

    public TwoImageListItemComponent(final String tagName) {
        super(tagName);
    }

    @Override
    public int numberOfViews(final Context context) {
        // The whole item, both blocks included, is one adapter view.
        return 1;
    }

    @Override
    public void parseNode(final Context context, final Element root) {
        // The base parse runs first so that getProperties() and isDynamic() reflect this root
        // before anything is read from them.
        super.parseNode(context, root);
        try {
            final NodeList childNodes = root.getChildNodes();

            // Dynamic items ignore the XML content here; their fields are filled later by
            // handleDynamicResponse.
            if (!this.isDynamic()) {
                this.leftUrl = this.getProperties().getString(PageAttrs.LEFT_URL);
                this.rightUrl = this.getProperties().getString(PageAttrs.RIGHT_URL);

                this.leftUrlType = this.getProperties().getString(PageAttrs.LEFT_URL_TYPE);
                this.rightUrlType = this.getProperties().getString(PageAttrs.RIGHT_URL_TYPE);

                this.bgColor = this.getProperties().getColor(PageAttrs.BG_COLOR);

                this.align = this.getProperties().getAlign(PageAttrs.ALIGN, Gravity.LEFT);

                // Only element children are examined, so whitespace and comment nodes between them
                // are skipped.
                for (int i = 0; i < childNodes.getLength(); i++) {
                    final Node child = childNodes.item(i);

                    if (child.getNodeType() == Node.ELEMENT_NODE) {
                        final Element xmlNode = (Element) child;

                        // The child's tag name picks the side and the part. Unknown names are
                        // ignored, and a repeated name overwrites the values from its earlier
                        // occurrence.
                        if (xmlNode.getNodeName().equals("twoimagelistitemtitleleft")) {
                            final PageProperties titleLeftProp = IOUtils.getProperties(xmlNode);
                            this.titleLeftText = titleLeftProp.getString(PageAttrs.TEXT);
                            this.titleLeftColor = titleLeftProp.getColor(PageAttrs.TEXT_COLOR, ThemeAttr.TEXT_COLOR);
                            // Titles default to the theme's two-image title size and a bold
                            // typeface.
                            this.titleLeftFontSize = titleLeftProp.getFontSize(PageAttrs.FONT_SIZE, ThemeAttr.TWO_IMAGE_LIST_ITEM_TITLE_SIZE);
                            this.titleLeftFont = titleLeftProp.getTypeface(PageAttrs.FONT, Typeface.DEFAULT_BOLD);
                        }// title property

                        if (xmlNode.getNodeName().equals("twoimagelistitemimageleft")) {
                            final PageProperties imageLeftProp = IOUtils.getProperties(xmlNode);
                            // The image's src attribute is converted into a loader URL before it
                            // is stored.
                            this.imageLeftDrawable = ImageUtils.getImageLoaderUrl(imageLeftProp.getString(PageAttrs.SRC));
                        }// image property

                        if (xmlNode.getNodeName().equals("twoimagelistitemsubtitleleft")) {
                            final PageProperties subTitleLeftProp = IOUtils.getProperties(xmlNode);
                            this.subTitleLeftText = subTitleLeftProp.getString(PageAttrs.TEXT);
                            this.subTitleLeftColor = subTitleLeftProp.getColor(PageAttrs.TEXT_COLOR, ThemeAttr.TEXT_COLOR);
                            // Subtitles fall back to the general theme font size rather than the
                            // title size, but keep the bold default.
                            this.subTitleLeftFontSize = subTitleLeftProp.getFontSize(PageAttrs.FONT_SIZE, ThemeAttr.FONT_SIZE);
                            this.subTitleLeftFont = subTitleLeftProp.getTypeface(PageAttrs.FONT, Typeface.DEFAULT_BOLD);
                        }// subtitle property

                        if (xmlNode.getNodeName().equals("twoimagelistitemtextleft")) {
                            final PageProperties textLeftProp = IOUtils.getProperties(xmlNode);
                            // Body text defaults to the theme's RSS description colour, the
                            // two-image text size and the regular typeface.
                            this.textLeftColor = textLeftProp.getColor(PageAttrs.TEXT_COLOR, ThemeAttr.RSS_DESCRIPTION_COLOR);
                            this.textLeftFontSize = textLeftProp.getFontSize(PageAttrs.FONT_SIZE, ThemeAttr.TWO_IMAGE_LIST_ITEM_TEXT_SIZE);
                            this.textLeftFont = textLeftProp.getTypeface(PageAttrs.FONT, Typeface.DEFAULT);

                            // Only CDATA children are read, and the last one found wins. Plain
                            // text content without CDATA leaves textLeft null, and the text view
                            // is then hidden.
                            final NodeList childTextLeft = xmlNode.getChildNodes();
                            for (int j = 0; j < childTextLeft.getLength(); j++) {
                                final Node textNode = childTextLeft.item(j);
                                if (textNode.getNodeType() == Node.CDATA_SECTION_NODE) {
                                    this.textLeft = textNode.getNodeValue();
                                }
                            }
                        } //text property

                        if (xmlNode.getNodeName().equals("twoimagelistitemtitleright")) {
                            final PageProperties titleRightProp = IOUtils.getProperties(xmlNode);
                            this.titleRightText = titleRightProp.getString(PageAttrs.TEXT);
                            this.titleRightColor = titleRightProp.getColor(PageAttrs.TEXT_COLOR, ThemeAttr.TEXT_COLOR);
                            // Right-side titles use the same defaults as the left, but they are
                            // read from their own element, so both sides can differ.
                            this.titleRightFontSize = titleRightProp.getFontSize(PageAttrs.FONT_SIZE, ThemeAttr.TWO_IMAGE_LIST_ITEM_TITLE_SIZE);
                            this.titleRightFont = titleRightProp.getTypeface(PageAttrs.FONT, Typeface.DEFAULT_BOLD);
                        }// right title property

                        if (xmlNode.getNodeName().equals("twoimagelistitemimageright")) {
                            final PageProperties imageRightProp = IOUtils.getProperties(xmlNode);
                            // Same conversion as the left image.
                            this.imageRightDrawable = ImageUtils.getImageLoaderUrl(imageRightProp.getString(PageAttrs.SRC));
                        }// image property

                        if (xmlNode.getNodeName().equals("twoimagelistitemsubtitleright")) {
                            final PageProperties subTitleRightProp = IOUtils.getProperties(xmlNode);
                            this.subTitleRightText = subTitleRightProp.getString(PageAttrs.TEXT);
                            this.subTitleRightColor = subTitleRightProp.getColor(PageAttrs.TEXT_COLOR, ThemeAttr.TEXT_COLOR);
                            // Same defaults as the left subtitle.
                            this.subTitleRightFontSize = subTitleRightProp.getFontSize(PageAttrs.FONT_SIZE, ThemeAttr.FONT_SIZE);
                            this.subTitleRightFont = subTitleRightProp.getTypeface(PageAttrs.FONT, Typeface.DEFAULT_BOLD);
                        }// subtitle property

                        if (xmlNode.getNodeName().equals("twoimagelistitemtextright")) {
                            final PageProperties textRightProp = IOUtils.getProperties(xmlNode);
                            this.textRightColor = textRightProp.getColor(PageAttrs.TEXT_COLOR, ThemeAttr.RSS_DESCRIPTION_COLOR);
                            // Same defaults as the left text.
                            this.textRightFontSize = textRightProp.getFontSize(PageAttrs.FONT_SIZE, ThemeAttr.TWO_IMAGE_LIST_ITEM_TEXT_SIZE);
                            this.textRightFont = textRightProp.getTypeface(PageAttrs.FONT, Typeface.DEFAULT);

                            // Same CDATA rule as the left side: the last section wins and plain
                            // text is ignored.
                            final NodeList childTextRight = xmlNode.getChildNodes();
                            for (int j = 0; j < childTextRight.getLength(); j++) {
                                final Node textNode = childTextRight.item(j);
                                if (textNode.getNodeType() == Node.CDATA_SECTION_NODE) {
                                    this.textRight = textNode.getNodeValue();
                                }
                            }
                        } //text right property
                    }
                }
            }
        } catch (final Throwable e) {
            // Any failure is logged and swallowed. Fields set before the failure keep their new
            // values, and the rest keep whatever they held before.
            ALog.e(e);
        }
    }

    @Override
    public void handleDynamicResponse(final PageJsonProperties amlJson) throws JSONException {
        // Unlike the XML path, everything is read from flat keys on one JSON object.
        this.leftUrl = amlJson.getString(PageAttrs.LEFT_URL);
        this.rightUrl = amlJson.getString(PageAttrs.RIGHT_URL);

        this.leftUrlType = amlJson.getString(PageAttrs.LEFT_URL_TYPE);
        this.rightUrlType = amlJson.getString(PageAttrs.RIGHT_URL_TYPE);

        // The background colour stays null when the key gives none, just as in the XML path.
        this.bgColor = amlJson.getColor(PageAttrs.BG_COLOR);

        // The default alignment matches the XML path.
        this.align = amlJson.getAlign(PageAttrs.ALIGN, Gravity.LEFT);

        // title properties
        this.titleLeftText = amlJson.getString(PageAttrs.LEFT_TITLE);
        // Only the texts come in left/right pairs; the styling keys below are shared.
        this.titleRightText = amlJson.getString(PageAttrs.RIGHT_TITLE);

        this.titleLeftColor = amlJson.getColor(PageAttrs.TITLE_COLOR, ThemeAttr.TEXT_COLOR);
        // There is a single title colour key, so the right side mirrors the left.
        this.titleRightColor = this.titleLeftColor;

        this.titleLeftFontSize = amlJson.getFontSize(PageAttrs.TITLE_FONT_SIZE, ThemeAttr.TWO_IMAGE_LIST_ITEM_TITLE_SIZE);
        // One title size serves both sides.
        this.titleRightFontSize = this.titleLeftFontSize;

        // The same FONT key also feeds the subtitle and text fonts below. Only the fallback
        // differs: bold here and for subtitles, regular for body text.
        this.titleLeftFont = amlJson.getTypeface(PageAttrs.FONT, Typeface.DEFAULT_BOLD);
        this.titleRightFont = this.titleLeftFont;

        // image properties
        this.imageLeftDrawable = ImageUtils.getImageLoaderUrl(amlJson.getString(PageAttrs.LEFT_IMAGE));
        // Both images go through the same loader-URL conversion as in the XML path.
        this.imageRightDrawable = ImageUtils.getImageLoaderUrl(amlJson.getString(PageAttrs.RIGHT_IMAGE));

        // subtitle properties
        this.subTitleLeftText = amlJson.getString(PageAttrs.LEFT_SUBTITLE);
        this.subTitleRightText = amlJson.getString(PageAttrs.RIGHT_SUBTITLE);

        this.subTitleLeftColor = amlJson.getColor(PageAttrs.SUBTITLE_COLOR, ThemeAttr.TEXT_COLOR);
        // One subtitle colour serves both sides.
        this.subTitleRightColor = this.subTitleLeftColor;

        this.subTitleLeftFontSize = amlJson.getFontSize(PageAttrs.SUBTITLE_FONT_SIZE, ThemeAttr.FONT_SIZE);
        // One subtitle size, falling back to the general theme font size.
        this.subTitleRightFontSize = this.subTitleLeftFontSize;

        this.subTitleLeftFont = amlJson.getTypeface(PageAttrs.FONT, Typeface.DEFAULT_BOLD);
        // Reads the same FONT key as the titles, with the same bold fallback.
        this.subTitleRightFont = this.subTitleLeftFont;

        // text properties
        this.textLeft = amlJson.getString(PageAttrs.LEFT_TEXT);
        this.textRight = amlJson.getString(PageAttrs.RIGHT_TEXT);
        // Body text colour falls back to the RSS description colour and is shared by both sides.
        this.textLeftColor = amlJson.getColor(PageAttrs.TEXT_COLOR, ThemeAttr.RSS_DESCRIPTION_COLOR);
        this.textRightColor = this.textLeftColor;

        this.textLeftFontSize = amlJson.getFontSize(PageAttrs.TEXT_FONT_SIZE, ThemeAttr.TWO_IMAGE_LIST_ITEM_TEXT_SIZE);
        // One body text size serves both sides.
        this.textRightFontSize = this.textLeftFontSize;

        this.textLeftFont = amlJson.getTypeface(PageAttrs.FONT, Typeface.DEFAULT);
        // Same FONT key again, with the regular typeface as fallback.
        this.textRightFont = this.textLeftFont;

        // Fills the views at once, which relies on getView having already created viewHolder for
        // this instance.
        this.populateViews();
    }

    @Override
    public View getView(final Context context, final LayoutInflater inflater, final int position, final View convertView, final ViewGroup parent) {
        // The superclass call runs for its side effects; its return value is not used.
        super.getView(context, inflater, position, convertView, parent);
        // A fresh layout is inflated on every call and convertView is not reused. attachToRoot is
        // false so the caller can add the view to the parent itself.
        View itemLayout = inflater.inflate(R.layout.component_twoimagelistitem, parent, false);
        // Each call replaces the holder, so later populateViews calls update only the most
        // recently inflated layout.
        this.viewHolder = new ViewHolder();
        this.viewHolder.leftBlock = (LinearLayout) itemLayout.findViewById(R.id.twoimagelistitem_leftblock);
        this.viewHolder.rightBlock = (LinearLayout) itemLayout.findViewById(R.id.twoimagelistitem_rightblock);
        this.viewHolder.titleLeft = (TextView) itemLayout.findViewById(R.id.twoimagelistitem_title_left);
        this.viewHolder.titleRight = (TextView) itemLayout.findViewById(R.id.twoimagelistitem_title_right);
        this.viewHolder.imageLeft = (ImageView) itemLayout.findViewById(R.id.twoimagelistitem_image_left);
        this.viewHolder.imageRight = (ImageView) itemLayout.findViewById(R.id.twoimagelistitem_image_right);
        this.viewHolder.subTitleLeft = (TextView) itemLayout.findViewById(R.id.twoimagelistitem_subtitle_left);
        this.viewHolder.subTitleRight = (TextView) itemLayout.findViewById(R.id.twoimagelistitem_subtitle_right);
        this.viewHolder.textLeft = (TextView) itemLayout.findViewById(R.id.twoimagelistitem_text_left);
        this.viewHolder.textRight = (TextView) itemLayout.findViewById(R.id.twoimagelistitem_text_right);

        // Static items already have their data from parseNode. Dynamic items stay blank until
        // handleDynamicResponse calls populateViews.
        if (!this.isDynamic()) {
            this.populateViews();
        }

        return itemLayout;
    }

    /**
     * Applies the stored fields to the holder's views, left block first, then right. Each side
     * runs the same steps: hide everything if the side has no content, otherwise size and load the
     * image, then set up each text view, then attach the tap target.
     */
    private void populateViews() {
        //set background color
        if (this.bgColor != null) {
            // The same colour is applied to both blocks.
            this.viewHolder.leftBlock.setBackgroundColor(this.bgColor);
            this.viewHolder.rightBlock.setBackgroundColor(this.bgColor);
        }

        // LEFT BLOCK

        // If no data is set hide all views of the left block
        if ((this.titleLeftText == null) && (this.subTitleLeftText == null) && (this.textLeft == null) && (this.imageLeftDrawable == null)) {
            // The test checks only for null. A side whose strings are empty but not null skips
            // this branch, and the per-field checks below then hide its text views one by one.
            this.viewHolder.titleLeft.setVisibility(View.GONE);
            this.viewHolder.subTitleLeft.setVisibility(View.GONE);
            this.viewHolder.textLeft.setVisibility(View.GONE);
            this.viewHolder.imageLeft.setVisibility(View.GONE);
        } else {

            // set image - left
            this.viewHolder.imageLeft.setMaxWidth((Theme.getTheme().getWidthPixels()) / 2 - 15);
            // Both the width and the height limit are half the screen width minus 15 pixels;
            // division binds first, so a 1080 px wide screen gives 540 - 15 = 525 px.
            this.viewHolder.imageLeft.setMaxHeight((Theme.getTheme().getWidthPixels()) / 2 - 15);

            // Glide is given the application context, so the request is tied to the application's
            // lifecycle rather than to an Activity's.
            Glide.with(MainApplication.getApp()).load(this.imageLeftDrawable).into(this.viewHolder.imageLeft);

            // if IMAGE is aligned to LEFT or RIGHT
            RelativeLayout.LayoutParams paramsLeft = (RelativeLayout.LayoutParams) this.viewHolder.imageLeft.getLayoutParams();
            // The alignment is read from the component's base properties, not from the JSON, with
            // ALIGN_PARENT_LEFT as the fallback. The rule is added to the image's existing
            // RelativeLayout params.
            paramsLeft.addRule(this.getProperties().getRelativeAlign(PageAttrs.ALIGN, RelativeLayout.ALIGN_PARENT_LEFT));
        }

        // set title - left
        if (!TextUtils.isEmpty(this.titleLeftText)) {
            // Text is set only when non-empty; null or "" hides the view instead.
            this.viewHolder.titleLeft.setText(this.titleLeftText);
        } else {
            this.viewHolder.titleLeft.setVisibility(View.GONE);
        }
        // Colour, size, typeface and gravity are applied even when the view has just been hidden.
        // Size is given in sp units.
        this.viewHolder.titleLeft.setTextColor(this.titleLeftColor);
        this.viewHolder.titleLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.titleLeftFontSize);
        this.viewHolder.titleLeft.setTypeface(this.titleLeftFont);
        this.viewHolder.titleLeft.setGravity(this.align);

        // set subtitle - left
        if (!TextUtils.isEmpty(this.subTitleLeftText)) {
            // Same show-or-hide rule as the title.
            this.viewHolder.subTitleLeft.setText(this.subTitleLeftText);
        } else {
            this.viewHolder.subTitleLeft.setVisibility(View.GONE);
        }
        this.viewHolder.subTitleLeft.setTextColor(this.subTitleLeftColor);
        this.viewHolder.subTitleLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.subTitleLeftFontSize);
        this.viewHolder.subTitleLeft.setTypeface(this.subTitleLeftFont);
        this.viewHolder.subTitleLeft.setGravity(this.align);

        // set text - left
        if (!TextUtils.isEmpty(this.textLeft)) {
            // The HTML string is handed to TextHtmlParseTask together with the target view, and
            // the task sets the text on that view. The styling lines below are applied directly.
            new TextHtmlParseTask(this.viewHolder.textLeft).execute(this.textLeft);
        } else {
            this.viewHolder.textLeft.setVisibility(View.GONE);
        }
        this.viewHolder.textLeft.setTextColor(this.textLeftColor);
        this.viewHolder.textLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.textLeftFontSize);
        this.viewHolder.textLeft.setTypeface(this.textLeftFont);
        this.viewHolder.textLeft.setGravity(this.align);

        // The listener goes on the whole left block, so a tap anywhere on it opens the URL.
        if (this.leftUrl != null) {
            setClickAction(this.leftUrl, this.leftUrlType, this.viewHolder.leftBlock);
        }

        // RIGHT BLOCK

        // If no data is set hide all views of the right block
        if ((this.titleRightText == null) && (this.subTitleRightText == null) && (this.textRight == null) && (this.imageRightDrawable == null)) {
            // Mirrors the left-block rule: the right side is hidden only when all four of its
            // values are null.
            this.viewHolder.titleRight.setVisibility(View.GONE);
            this.viewHolder.subTitleRight.setVisibility(View.GONE);
            this.viewHolder.textRight.setVisibility(View.GONE);
            this.viewHolder.imageRight.setVisibility(View.GONE);
        } else {

            // set image - right
            this.viewHolder.imageRight.setMaxWidth((Theme.getTheme().getWidthPixels()) / 2 - 15);
            // Uses the same 525 px bound as the left image on a 1080 px wide screen.
            this.viewHolder.imageRight.setMaxHeight((Theme.getTheme().getWidthPixels()) / 2 - 15);
            //noinspection unchecked
            Glide.with(MainApplication.getApp()).load(this.imageRightDrawable).into(this.viewHolder.imageRight);

            // if IMAGE is aligned to LEFT or RIGHT
            RelativeLayout.LayoutParams paramsRight = (RelativeLayout.LayoutParams) this.viewHolder.imageRight.getLayoutParams();
            // The same ALIGN attribute and fallback as the left image, so both images get the same
            // rule.
            paramsRight.addRule(this.getProperties().getRelativeAlign(PageAttrs.ALIGN, RelativeLayout.ALIGN_PARENT_LEFT));
        }

        // set title - right
        if (!TextUtils.isEmpty(this.titleRightText)) {
            // Empty or null right titles are hidden, as on the left.
            this.viewHolder.titleRight.setText(this.titleRightText);
        } else {
            this.viewHolder.titleRight.setVisibility(View.GONE);
        }
        this.viewHolder.titleRight.setTextColor(this.titleRightColor);
        this.viewHolder.titleRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.titleRightFontSize);
        this.viewHolder.titleRight.setTypeface(this.titleRightFont);
        // Both sides share the single align value.
        this.viewHolder.titleRight.setGravity(align);

        // set subtitle - right
        if (!TextUtils.isEmpty(this.subTitleRightText)) {
            // Same show-or-hide rule as the left subtitle.
            this.viewHolder.subTitleRight.setText(this.subTitleRightText);
        } else {
            this.viewHolder.subTitleRight.setVisibility(View.GONE);
        }
        this.viewHolder.subTitleRight.setTextColor(this.subTitleRightColor);
        this.viewHolder.subTitleRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.subTitleRightFontSize);
        this.viewHolder.subTitleRight.setTypeface(this.subTitleRightFont);
        this.viewHolder.subTitleRight.setGravity(align);

        // set text - right
        if (!TextUtils.isEmpty(this.textRight)) {
            // Same HTML handling as the left text.
            new TextHtmlParseTask(this.viewHolder.textRight).execute(this.textRight);
        } else {
            this.viewHolder.textRight.setVisibility(View.GONE);
        }
        this.viewHolder.textRight.setTextColor(this.textRightColor);
        this.viewHolder.textRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.textRightFontSize);
        this.viewHolder.textRight.setTypeface(this.textRightFont);
        this.viewHolder.textRight.setGravity(align);

        // Without a right URL, the right block gets no listener.
        if (this.rightUrl != null) {
            setClickAction(this.rightUrl, this.rightUrlType, this.viewHolder.rightBlock);
        }
    }

    @Override
    public void onDestroy(final Context context) {
        // After this, populateViews must not run until getView builds a new holder.
        this.viewHolder = null;
    }

    /**
     * Attaches a listener that captures url and urlType. Setting it replaces any listener the
     * block already had.
     */
    private void setClickAction(final String url, final String urlType, final LinearLayout itemView) {
        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                // Both values are forwarded unchanged; how they are opened is left to the
                // ActivityManager singleton.
                ActivityManager.getManager().openUrl(url, urlType);
            }
        });
    }

    @Override
    public String getName() {
        // Returns the constant, whichever tag name was passed to the constructor.
        return TwoImageListItemComponent.COMPONENT_NAME;
    }

    /**
     * Holds the view references that getView finds by id; it has no logic of its own.
     */
    private static class ViewHolder {

        /**
         * The clickable left and right blocks.
         */
        LinearLayout leftBlock;
        LinearLayout rightBlock;

        /**
         * The views inside the blocks.
         */
        TextView titleLeft;
        TextView titleRight;
        /**
         * Image targets for the Glide loads in populateViews.
         */
        ImageView imageLeft;
        ImageView imageRight;
        TextView subTitleLeft;
        TextView subTitleRight;
        TextView textLeft;
        TextView textRight;
    }

}
