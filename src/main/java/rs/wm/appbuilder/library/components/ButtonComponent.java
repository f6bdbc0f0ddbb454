/*
 * A tappable button row. parseNode reads the text, text style, background color and two background
 * images from properties once. getView inflates the layout, applies those values and registers the
 * component itself as the click listener. A tap opens the URL and URL type from properties through
 * ActivityManager; both are read at click time, not cached.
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
import rs.wm.appbuilder.library.managers.ActivityManager;
import rs.wm.appbuilder.library.page.PageAttrs;
import rs.wm.appbuilder.library.theme.ThemeAttr;
import rs.wm.appbuilder.library.utils.ImageLoadingUtils;
import rs.wm.appbuilder.library.utils.ImageUtils;

public class ButtonComponent extends Component implements View.OnClickListener {

  /**
   * This must match the tag under which ComponentFactory registers this class.
   */
  private static final String COMPONENT_NAME = "buttonitem";

  public ButtonComponent(String name) {
    super(name);
  }

  @Override
  public void onCreate(Context context) {
  }

  @Override
  public int numberOfViews(Context context) {
    return 1;
  }

  @Override
  public View getView(Context context, LayoutInflater inflater, int position, View convertView,
      ViewGroup parent) {

    View view = inflater.inflate(R.layout.component_button, parent, false);

    ImageView button = (ImageView) view.findViewById(R.id.button);
    TextView buttonText = (TextView) view.findViewById(R.id.button_text);

    // Button background
    ImageLoadingUtils.loadStateImage(context, button, image, "default_buttonbackground.png", imageActive, "default_buttonbackground_active.png", bgColor);

    // Button text
    if (!TextUtils.isEmpty(text)) {
      // Text, color, size, typeface and gravity are applied only when text is non-empty; otherwise
      // the label keeps its layout defaults.
      buttonText.setText(text);
      buttonText.setTextColor(textColor);
      // The size is in scaled pixels, so it follows the user's font-size setting.
      buttonText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
      buttonText.setTypeface(font);
      buttonText.setGravity(align);
    }

    // One component instance is the listener for every view it creates, so all of them open the
    // same URL.
    view.setOnClickListener(this);

    // bgColor is an Integer, and null means no color was configured; the view then keeps the
    // background from the layout.
    if (bgColor != null) {
      view.setBackgroundColor(bgColor);
    }

    return view;
  }

  @Override
  public void onClick(View v) {
    ActivityManager.getManager().openUrl(getProperties().getString(PageAttrs.URL),
        getProperties().getString(PageAttrs.URL_TYPE));
  }

  @Override
  public void parseNode(Context context, Element xmlNode) {
    text = getProperties().getString(PageAttrs.TEXT);
    // The color and the font size fall back to theme values when the page does not set them.
    textColor = getProperties().getColor(PageAttrs.TEXT_COLOR, ThemeAttr.TEXT_COLOR);
    fontSize = getProperties().getFontSize(PageAttrs.FONT_SIZE, ThemeAttr.BUTTON_FONT_SIZE);
    font = getProperties().getTypeface(PageAttrs.FONT, Typeface.DEFAULT);
    align = getProperties().getAlign(PageAttrs.ALIGN, Gravity.CENTER);
    bgColor = getProperties().getColor(PageAttrs.BG_COLOR);
    // Both image paths go through getImageLoaderUrl before being handed to the state-image loader
    // in getView.
    image = ImageUtils.getImageLoaderUrl(getProperties().getString(PageAttrs.BG_IMAGE_DEFAULT));
    imageActive = ImageUtils.getImageLoaderUrl(getProperties().getString(PageAttrs.BG_IMAGE_ACTIVE));
  }

  @Override
  public String getName() {
    return COMPONENT_NAME;
  }
  
  private Integer bgColor;
  private String image;
  private String imageActive;
  private String text;
  private int textColor;
  private int fontSize = 0;
  private int align;
  private Typeface font;
}
