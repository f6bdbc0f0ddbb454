/*
 * Builds one list row with an image, an optional title and an optional HTML description. A static
 * component gathers its values from child XML elements in parseNode, and getView fills the row
 * with them. A dynamic component gets an empty row from getView and fills it later in
 * handleDynamicResponse. Because that later step goes through the view holder, getView must run
 * before handleDynamicResponse. When the component's URL property is non-empty, tapping the row
 * opens that URL. onDestroy drops the view holder.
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
import rs.wm.appbuilder.library.utils.ImageLoadingUtils;
import rs.wm.appbuilder.library.utils.ImageUtils;

public class ImageListItemComponent extends DynamicComponent implements View.OnClickListener {

    private static final String COMPONENT_NAME = "imagelistitem";

    private String image;
    private String textTitle;
    private String description;
    /**
     * Boxed so that null can mean "no colour given": both background steps skip it when null, and
     * it is also passed to the image loader.
     */
    private Integer bgColor;
    /**
     * Views of the most recent row from getView; each getView call replaces it, so populateView
     * and handleDynamicResponse only touch that row.
     */
    private ViewHolder viewHolder;
    private Typeface titleFont;
    private Typeface descriptionFont;
    /**
     * Gravity shared by title and description, assigned only in the static branch of parseNode
     * (default Gravity.LEFT); dynamic components keep the int default of 0.
     */
    private int align;
    private int titleFontSize;
    private int descriptionFontSize;
    private int titleColor;
    private int descriptionTextColor;

    private static class ViewHolder {
        ImageView imageItem;
        TextView titleItem;
        TextView descriptionItem;
    }

    public ImageListItemComponent(String tagName) {
        super(tagName);
    }

    @Override
    public void onCreate(Context context) {

    }

    @Override
    public int numberOfViews(Context context) {
        // The whole component renders as a single row.
        return 1;
    }

    @Override
    public void parseNode(Context context, Element root) {
        super.parseNode(context, root);

        if (!isDynamic()) {
            //static components
            try {
                bgColor = getProperties().getColor(PageAttrs.BG_COLOR);
                align = getProperties().getAlign(PageAttrs.ALIGN, Gravity.LEFT);
                NodeList childList = root.getChildNodes();
                // Non-element children such as whitespace text are skipped, elements with other
                // names are ignored, and a repeated element overwrites values set by an earlier
                // one of the same name.
                for (int index = 0; index < childList.getLength(); index++) {
                    Node child = childList.item(index);
                    if (child.getNodeType() == Node.ELEMENT_NODE) {
                        Element xmlNode = (Element) child;
                        if (xmlNode.getNodeName().equals("imagelistitemimage")) {
                            PageProperties propertiesImage = IOUtils.getProperties(xmlNode);
                            image =  ImageUtils.getImageLoaderUrl(propertiesImage.getString(PageAttrs.SRC));
                        } else if (xmlNode.getNodeName().equals("imagelistitemtitle")) {
                            PageProperties propertiesTitle = IOUtils.getProperties(xmlNode);
                            textTitle = propertiesTitle.getString(PageAttrs.TEXT);
                            titleColor = propertiesTitle.getColor(PageAttrs.TEXT_COLOR, ThemeAttr.TEXT_COLOR);
                            titleFontSize = propertiesTitle.getFontSize(PageAttrs.FONT_SIZE, ThemeAttr.FONT_SIZE);
                            // The title falls back to a bold font, while the description below
                            // falls back to the plain default.
                            titleFont = propertiesTitle.getTypeface(PageAttrs.FONT, Typeface.DEFAULT_BOLD);
                        } else if (xmlNode.getNodeName().equals("imagelistitemdescription")) {
                            PageProperties propertiesDescription = IOUtils.getProperties(xmlNode);
                            descriptionTextColor = propertiesDescription.getColor(PageAttrs.TEXT_COLOR, ThemeAttr.TEXT_COLOR);
                            descriptionFontSize = propertiesDescription.getFontSize(PageAttrs.FONT_SIZE, ThemeAttr.FONT_SIZE);
                            descriptionFont = propertiesDescription.getTypeface(PageAttrs.FONT,  Typeface.DEFAULT);
                            NodeList childDescription = xmlNode.getChildNodes();
                            // Only CDATA children become the description, and with several CDATA
                            // sections the last one wins; plain text children are ignored.
                            for (int j = 0; j < childDescription.getLength(); j++) {
                                Node childDesc = childDescription.item(j);
                                if (childDesc.getNodeType() == Node.CDATA_SECTION_NODE) {
                                    description = childDesc.getNodeValue();
                                }
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                // Any failure is only logged, so fields set before it keep their new values and
                // the rest keep their old ones.
                ALog.e(e);
            }
        }
    }

    @Override
    public void handleDynamicResponse(PageJsonProperties amlJson) throws JSONException {
        // The JSON keys differ from the static path: the title comes from TITLE, the description
        // from TEXT, and the sizes from TITLE_FONT_SIZE and TEXT_FONT_SIZE.
        bgColor = amlJson.getColor(PageAttrs.BG_COLOR);
        image = ImageUtils.getImageLoaderUrl(amlJson.getString(PageAttrs.IMAGE));
        textTitle = amlJson.getString(PageAttrs.TITLE);
        titleColor = amlJson.getColor(PageAttrs.TITLE_TEXT_COLOR, ThemeAttr.TEXT_COLOR);
        titleFontSize = amlJson.getFontSize(PageAttrs.TITLE_FONT_SIZE, ThemeAttr.FONT_SIZE);
        titleFont = amlJson.getTypeface(PageAttrs.FONT, Typeface.DEFAULT_BOLD);
        description = amlJson.getString(PageAttrs.TEXT);
        descriptionTextColor = amlJson.getColor(PageAttrs.TEXT_COLOR, ThemeAttr.TEXT_COLOR);
        descriptionFontSize = amlJson.getFontSize(PageAttrs.TEXT_FONT_SIZE, ThemeAttr.FONT_SIZE);
        // The description reuses the title font, so both are bold unless FONT gives another
        // typeface.
        descriptionFont = titleFont;

        // Needs the view holder from getView; after onDestroy, or before any getView call, this
        // dereferences null.
        populateView();
        // getView set the row's background before the colour came
        if (bgColor != null) {
            ((View) viewHolder.imageItem.getParent()).setBackgroundColor(bgColor);
        }
    }

    @Override
    public View getView(Context context, LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
        super.getView(context, inflater, position, convertView, parent);

        // A new layout is inflated on every call and convertView is not reused.
        View container = inflater.inflate(R.layout.component_imagelistitem, parent, false);

        viewHolder = new ViewHolder();
        viewHolder.imageItem = (ImageView) container.findViewById(R.id.image_list_item_image);
        viewHolder.titleItem = (TextView) container.findViewById(R.id.image_list_item_title);
        viewHolder.descriptionItem = (TextView) container.findViewById(R.id.image_list_item_description);

        // Dynamic rows stay empty here until handleDynamicResponse fills them.
        if (!isDynamic()) {
            populateView();
        }

        if (bgColor != null) {
            container.setBackgroundColor(bgColor);
        }

        // The click listener is attached only for a non-empty URL, so rows without one don't react
        // to taps.
        if (!TextUtils.isEmpty(getProperties().getString(PageAttrs.URL))) {
            container.setOnClickListener(this);
        }

        return container;
    }

    private void populateView(){

        // Caps both sides at a third of the theme width; for example, 1080 px gives a maximum of
        // 360 × 360.
        viewHolder.imageItem.setMaxWidth(Theme.getTheme().getWidthPixels()/3);
        viewHolder.imageItem.setMaxHeight(Theme.getTheme().getWidthPixels()/3);

        ImageLoadingUtils.loadImage(MainApplication.getApp(), viewHolder.imageItem, image, "null_image.jpg", bgColor);

        // A null or empty title hides the view, and its styling is applied only when it is shown.
        if (!TextUtils.isEmpty(textTitle)) {
            viewHolder.titleItem.setText(textTitle);
            viewHolder.titleItem.setTextColor(titleColor);
            viewHolder.titleItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleFontSize);
            viewHolder.titleItem.setTypeface(titleFont);
            viewHolder.titleItem.setGravity(align);
        } else {
            viewHolder.titleItem.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(description)) {
            // The description text is set by TextHtmlParseTask rather than directly, while colour,
            // size, typeface and gravity are applied right away.
            new TextHtmlParseTask(viewHolder.descriptionItem).execute(description);
            viewHolder.descriptionItem.setTextColor(descriptionTextColor);
            viewHolder.descriptionItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, descriptionFontSize);
            viewHolder.descriptionItem.setTypeface(descriptionFont);
            viewHolder.descriptionItem.setGravity(align);
        } else {
            viewHolder.descriptionItem.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy(Context context) {
        // Any later handleDynamicResponse would need a new getView first.
        viewHolder = null;
    }

    @Override
    public void onClick(View view) {
        ActivityManager.getManager().openUrl(
                getProperties().getString(PageAttrs.URL),
                getProperties().getString(PageAttrs.URL_TYPE));
    }

    @Override
    public String getName() {
        return COMPONENT_NAME;
    }
}
