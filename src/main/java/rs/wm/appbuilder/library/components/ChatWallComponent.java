/*
 * Holds configuration only. parseNode stores a background color and a background image URL, which
 * other code reads through the getters. The component reports zero views and a null view of its
 * own, while declaring a dynamic number of views.
 */
package rs.wm.appbuilder.library.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.w3c.dom.Element;

import rs.wm.appbuilder.library.page.PageAttrs;
import rs.wm.appbuilder.library.utils.ImageUtils;

public class ChatWallComponent extends Component {

  public ChatWallComponent(String name) {
    super(name);
  }

  @Override
  public void onCreate(Context context) {
  }

  @Override
  public int numberOfViews(Context context) {
    // Zero views means no rows are asked of getView for this component.
    return 0;
  }

  @Override
  public View getView(Context context, LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
    return null;
  }

  @Override
  public void parseNode(Context context, Element xmlNode) {
    bgColor = getProperties().getColor(PageAttrs.BG_COLOR);
    backgroundUrl = ImageUtils.getImageLoaderUrl(getProperties().getString(PageAttrs.BG_IMAGE));
  }

  @Override
  public boolean hasDynamicNumberOfViews() {
    // True triggers the position handling that the base class describes for components whose view
    // count can change.
    return true;
  }

  @Override
  public String getName() {
    return COMPONENT_NAME;
  }

  public Integer getBgColor() {
    return bgColor;
  }

  public String getBackgroundUrl() {
    return backgroundUrl;
  }

  private static final String COMPONENT_NAME = "chatwall";
  /**
   * This is null when the page sets no background color.
   */
  private Integer bgColor;
  private String backgroundUrl;
}
