/*
 * Holds shared CMS type names, layout names, image sizes and zoom values.
 */
package rs.wm.appbuilder.library.components.cms.constants;

import rs.wm.appbuilder.library.theme.Theme;
import rs.wm.appbuilder.library.utils.NumericUtils;

public class CmsConstants {
    public static final String CUSTOM_CMS_TYPE = "custom";

    public static final String NEWS = "news";
    public static final String EVENT = "event";
    public static final String PRICE_LIST = "pricelist";
    public static final String LOCATION = "location";

    /**
     * Computed once, when the class loads, from the theme's screen width minus a 10 dp margin:
     * double is half the width, compact a quarter, poster the full width. At 1080 px with the
     * margin converting to 30 px, that gives 510, 240 and 1050.
     */
    public static final int IMAGE_SIZE_DOUBLE = Theme.getTheme().getWidthPixels() / 2 - NumericUtils.dpiToPxInt(10);
    public static final int IMAGE_SIZE_COMPACT = Theme.getTheme().getWidthPixels() / 4 - NumericUtils.dpiToPxInt(10);
    public static final int IMAGE_SIZE_POSTER = Theme.getTheme().getWidthPixels() - NumericUtils.dpiToPxInt(10);

    public static final String ATTR_LAYOUT_COMPACT = "compact";
    public static final String ATTR_LAYOUT_DOUBLE = "double";
    public static final String ATTR_LAYOUT_POSTER = "poster";
    public static final String ATTR_LAYOUT_MINIMAL = "minimal";
    public static final String ATTR_LAYOUT_OVERLAY = "overlay";
    /**
     * Zoom level limits and a zoom timing value.
     */
    public static final int ZOOM_LEVEL_MAX = 16;
    public static final int ZOOM_LEVEL_MIN = 10;
    public static final int ZOOM_SPEED_MS = 1000;
}
