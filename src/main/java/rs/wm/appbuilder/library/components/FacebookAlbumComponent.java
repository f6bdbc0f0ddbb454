/*
 * Shows a Facebook album preview card, with a camera button added when the tag is
 * "facebookcamera". For that tag, parseNode reads two child elements, one for the button's style
 * and one for the album data; any other tag reads the album data from the component's own
 * properties. getView inflates one layout, loads the cover with Glide and hides the spinner when
 * the image arrives, styles the title and photo count, and wires album and camera taps to
 * ActivityManager with the album value. getName reports which kind of tag this is.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.managers.ActivityManager;
import rs.wm.appbuilder.library.page.PageAttrs;
import rs.wm.appbuilder.library.page.PageProperties;
import rs.wm.appbuilder.library.theme.ThemeAttr;
import rs.wm.appbuilder.library.utils.ALog;
import rs.wm.appbuilder.library.utils.IOUtils;
import rs.wm.appbuilder.library.utils.ImageLoadingUtils;
import rs.wm.appbuilder.library.utils.ImageUtils;

/**
 * Component for supporting previews and links for Facebook albums. Component
 * shows a Facebook image album preview inside application, optionally with a
 * camera button.
 * 
 * Clicking on the album preview opens the Facebook album.
 */
public class FacebookAlbumComponent extends Component {

    /**
     * Passed as-is both to openFacebookAlbum and to openCameraActivity.
     */
    private String album;
    private Integer bgColor;
    private String imageAlbumDefault;
    private String imageAlbumActive;
    private String name;
    private String cover;
    /**
     * Defaults to "" so the count line never shows "null" after its label.
     */
    private String count;

    private int titleColor;
    private int titleFontSize;
    private Typeface font;

    private int buttonFontSize;
    private Typeface buttonFont;
    private int buttonTextColor;
    private String imageButtonDefault;
    private String imageButtonActive;
    private String buttonText;
    private int buttonAlign;
    private Integer buttonBgColor;
    /**
     * Set once, in the constructor; it chooses the parse path, whether the camera part is shown,
     * and the name getName returns.
     */
    private boolean showCameraButton;

    public FacebookAlbumComponent(String tagName) {
        super(tagName);
        // Calling equals on the literal makes a null tagName give false, so such a component is
        // treated as album-only.
        showCameraButton = "facebookcamera".equals(tagName);
    }

    @Override
    public void parseNode(Context context, Element root) {
        try {
            if (showCameraButton) {
                // Only element children are read; text and comment nodes and elements with other
                // names are skipped. If a name repeats, the later element overwrites the earlier
                // values, and without a "facebookcameraalbum" child the album fields stay null.
                NodeList childs = root.getChildNodes();
                for (int i = 0; i < childs.getLength(); i++) {
                    Node child = childs.item(i);
                    if (child.getNodeType() == Node.ELEMENT_NODE) {
                        Element xmlNode = (Element) child;

                        if (xmlNode.getNodeName().equals("facebookcamerabutton")) {
                            parseCamera(IOUtils.getProperties(xmlNode));
                        } else if (xmlNode.getNodeName().equals("facebookcameraalbum")) {
                            parseAlbum(IOUtils.getProperties(xmlNode));
                        }
                    }
                }
            } else {
                parseAlbum(getProperties());
            }
        } catch (Exception e) {
            ALog.e("Error while parsing facebook album/camera:", e);
        }
    }

    /**
     * Used by both parse paths, so a camera tag and a plain album tag fill the same album fields.
     */
    public void parseAlbum(PageProperties albumProperties) {
        album = albumProperties.getString(PageAttrs.ALBUM);
        name = albumProperties.getString(PageAttrs.NAME);
        cover = albumProperties.getString(PageAttrs.COVER);
        count = albumProperties.getString(PageAttrs.COUNT, "");
        imageAlbumActive = ImageUtils.getImageLoaderUrl(albumProperties.getString(PageAttrs.BG_IMAGE_ACTIVE));
        imageAlbumDefault = ImageUtils.getImageLoaderUrl(albumProperties.getString(PageAttrs.BG_IMAGE_DEFAULT));
        bgColor = albumProperties.getColor(PageAttrs.BG_COLOR);
        titleColor = albumProperties.getColor(PageAttrs.TITLE_COLOR, ThemeAttr.TEXT_COLOR);
        titleFontSize = albumProperties.getFontSize(PageAttrs.TITLE_FONT_SIZE, ThemeAttr.FONT_SIZE);
        font = albumProperties.getTypeface(PageAttrs.FONT, Typeface.DEFAULT);
    }

    /**
     * Fills only the button fields; the album fields come from parseAlbum.
     */
    public void parseCamera(PageProperties cameraProperties) {
        imageButtonActive = ImageUtils.getImageLoaderUrl(cameraProperties.getString(PageAttrs.BG_IMAGE_ACTIVE));
        imageButtonDefault = ImageUtils.getImageLoaderUrl(cameraProperties.getString(PageAttrs.BG_IMAGE_DEFAULT));
        buttonText = cameraProperties.getString(PageAttrs.TEXT);
        buttonTextColor = cameraProperties.getColor(PageAttrs.TEXT_COLOR, ThemeAttr.TEXT_COLOR);
        buttonFontSize = cameraProperties.getFontSize(PageAttrs.FONT_SIZE, ThemeAttr.BUTTON_FONT_SIZE);
        buttonFont = cameraProperties.getTypeface(PageAttrs.FONT, Typeface.DEFAULT);
        buttonAlign = cameraProperties.getAlign(PageAttrs.ALIGN, Gravity.CENTER);
        buttonBgColor = cameraProperties.getColor(PageAttrs.BG_COLOR);
    }

    @Override
    public void onCreate(Context context) {
    }

    @Override
    public int numberOfViews(Context context) {
        // The component always renders exactly one row.
        return 1;
    }

    @Override
    public View getView(Context context, LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
        // A fresh layout is inflated on each call and convertView is not reused.
        View container = inflater.inflate(R.layout.component_facebook, parent, false);

        LinearLayout albumContainer = (LinearLayout) container.findViewById(R.id.facebook_album_container);
        RelativeLayout cameraContainer = (RelativeLayout) container.findViewById(R.id.facebookcamera_container);

        ImageView imageView = (ImageView) container.findViewById(R.id.gallery_thumb);
        final ProgressBar progressBar = (ProgressBar) container.findViewById(R.id.gallery_image_progress);

        TextView textTitle = (TextView) container.findViewById(R.id.gallery_title);
        TextView textCount = (TextView) container.findViewById(R.id.gallery_count);

        // The spinner is hidden only in onResourceReady, so it stays visible when no cover image
        // arrives.
        Glide.with(context).load(cover).into(new GlideDrawableImageViewTarget(imageView) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                super.onResourceReady(resource, animation);
                progressBar.setVisibility(View.GONE);
            }
        });

        // set text settings
        textTitle.setText(name);
        textTitle.setTextColor(titleColor);
        textTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleFontSize);
        // Applies the bold style on top of the configured font family.
        textTitle.setTypeface(font, Typeface.BOLD);

        // The label prefix is fixed text, and the count uses a fixed 14sp size instead of a themed
        // size.
        textCount.setText("Broj fotografija: " + count);
        textCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textCount.setTypeface(font);

        albumContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ActivityManager.getManager().openFacebookAlbum(album);
            }
        });

        if (showCameraButton) {
            // Set to visible only for the camera tag; otherwise the container keeps the visibility
            // it has in the layout.
            cameraContainer.setVisibility(View.VISIBLE);
            ImageView cameraButton = (ImageView) container.findViewById(R.id.facebookcamera);
            TextView cameraButtonText = (TextView) container.findViewById(R.id.facebookcamera_text);

            // set background color if exists
            if (buttonBgColor != null) {
                cameraContainer.setBackgroundColor(buttonBgColor);
            }

            // load image to background (image may be state image)
            ImageLoadingUtils.loadStateImage(context, cameraButton, imageButtonDefault, "default_camerabackground.png", imageButtonActive,
                    "default_camerabackground_active.png", buttonBgColor);

            // An empty button text leaves the text view at the visibility it has in the layout.
            if (!TextUtils.isEmpty(buttonText)) {
                cameraButtonText.setVisibility(View.VISIBLE);
                cameraButtonText.setText(buttonText);
                cameraButtonText.setTextColor(buttonTextColor);
                cameraButtonText.setTypeface(buttonFont);
                cameraButtonText.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonFontSize);
                cameraButtonText.setGravity(buttonAlign);

                // The cast relies on the text view's parent being a RelativeLayout, so that
                // addRule can position it.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cameraButtonText.getLayoutParams();
                // Only the exact combinations LEFT|CENTER_VERTICAL and RIGHT|CENTER_VERTICAL
                // match; for example Gravity.LEFT alone falls to the centred case. The ellipsis
                // goes on the side away from the anchor: the end when aligned left, the start when
                // aligned right, the middle when centred.
                if (buttonAlign == (Gravity.LEFT | Gravity.CENTER_VERTICAL)) {
                    cameraButtonText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    cameraButtonText.setEllipsize(TextUtils.TruncateAt.END);
                } else if (buttonAlign == (Gravity.RIGHT | Gravity.CENTER_VERTICAL)) {
                    cameraButtonText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    cameraButtonText.setEllipsize(TextUtils.TruncateAt.START);
                } else {
                    cameraButtonText.setGravity(Gravity.CENTER);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    cameraButtonText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                }

                // The params are set back on the view so that the added rule takes effect in
                // layout.
                cameraButtonText.setLayoutParams(params);
            }

            cameraButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The camera screen receives the same album value as the preview tap.
                    ActivityManager.getManager().openCameraActivity(album);
                }
            });
        }

        return container;
    }

    @Override
    public String getName() {
        // Mirrors the constructor's test, so the reported name always matches the tag the
        // component was built from.
        return showCameraButton ? "facebookcamera" : "facebookalbum";
    }
}
