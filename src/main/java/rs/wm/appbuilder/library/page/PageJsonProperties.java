/*
 * Reads typed values from a JSON page source, parsed once in the constructor. Every getter goes
 * through getString(String, String), which yields the default for a missing or JSON-null key. The
 * getters then convert the text. Numbers and booleans are parsed, colors go through parseColor,
 * and alignment words become Gravity or RelativeLayout constants. Font size and padding fall back
 * to the current Theme. Most conversion errors are caught and replaced by a fallback value.
 */
package rs.wm.appbuilder.library.page;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.widget.RelativeLayout;

import org.json.JSONException;
import org.json.JSONObject;

import rs.wm.appbuilder.library.theme.Theme;
import rs.wm.appbuilder.library.theme.ThemeAttr;
import rs.wm.appbuilder.library.utils.IOUtils;

/**
 * Contains the "attributes" object of a JSON page
 */
public class PageJsonProperties {

    private final static String LOG_TAG = "PageJsonProperties";

    private JSONObject attributes;

    /**
     * Throws JSONException when the source is not a JSON object or has no object under
     * "attributes".
     */
    public PageJsonProperties(String source) throws JSONException {
        JSONObject root = new JSONObject(source);

        this.attributes = root.getJSONObject("attributes");
    }

    public String getString(String key, String defaultValue) {
        String value= null;
        // isNull is true both for an absent key and for an explicit JSON null, so both give the
        // default.
        if (attributes != null && !attributes.isNull(key)) {
            try {
                value = attributes.getString(key);
            } catch (JSONException e) {
                Log.e(LOG_TAG, e.getMessage());
            }
        }
        if (value == null) {
            value = defaultValue;
        }
        return value;
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(PageAttrs attr) {
        return getString(attr.getAttrName());
    }

    public String getString(PageAttrs attr, String defaultValue) {
        return getString(attr.getAttrName(), defaultValue);
    }

    /**
     * A present but non-numeric value such as "12px" throws inside, is logged, and leaves the
     * default.
     */
    public int getInt(PageAttrs attr, int defaultValue) {
        int value = defaultValue;
        try {
            if (getString(attr.getAttrName()) != null) {
                value = Integer.parseInt(getString(attr.getAttrName()));
            }
        }
        catch (Throwable e) {
            Log.e(LOG_TAG, e.getMessage());
        }
        return value;
    }

    public boolean getBoolean(PageAttrs attr, boolean defaultValue) {
        boolean value = defaultValue;
        try {
            if (getString(attr.getAttrName()) != null) {
                // parseBoolean never throws. Only "true", in any letter case, gives true, so a
                // present "yes" returns false rather than the default.
                value = Boolean.parseBoolean(getString(attr.getAttrName()));
            }
        }
        catch (Throwable e) {
            Log.e(LOG_TAG, e.getMessage());
        }
        return value;
    }

    /**
     * Unlike the String overload, the default here is used as given, without parsing.
     */
    private Integer getColor(PageAttrs attr, int defaultValue) {
        Integer value = parseColor(getString(attr.getAttrName()));
        if (value == null) {
            value = defaultValue;
        }
        return value;
    }

    /**
     * Looks for the given attribute or defaultValue if it does not exist
     * If defaultValue parameter is not in right format, method returns NULL
     */
    public Integer getColor(PageAttrs attr,String defaultValue) {
        Integer value = parseColor(getString(attr.getAttrName()));
        if (value == null) {
            value = parseColor(defaultValue);
        }
        return value;
    }

    public Integer getColor(PageAttrs attr) {
        return parseColor(getString(attr.getAttrName()));
    }

    /**
     * The theme color is looked up even when the attribute is set. It is used only when the
     * attribute is absent or fails to parse.
     */
    public Integer getColor(PageAttrs attr, ThemeAttr attribute) {
        return getColor(attr, Theme.getTheme().getColor(attribute));
    }

    /**
     * Looks for the given attribute or defaultValue if it does not exist
     * If neither is in right format, method returns attribute from theme
     */
    public Integer getColor(PageAttrs attr, String defaultValue, ThemeAttr attribute) {
        // Fallback order is attribute, then parsed defaultValue, then theme color. For example,
        // attribute "#FFF" with a null default gives the theme color.
        Integer value = getColor(attr, defaultValue);
        if (value == null) {
            value = Theme.getTheme().getColor(attribute);
        }
        return value;
    }

    /**
     * Returns null for null or for five characters or fewer, such as "#FFF". Longer strings get a
     * leading '#' if missing and are cut to seven characters. So "80FF0000" becomes "#80FF00" and
     * reads as an opaque RGB color.
     */
    public static Integer parseColor(String colorProperty) {
        Integer value = null;

        if (colorProperty != null) {
            try {
                if (colorProperty.length() > 5) {
                    // This is checked before truncation, because cutting "#00000000" to seven
                    // characters would give "#000000", opaque black; "00000000" without '#' too.
                    if (colorProperty.equals("#00000000") || colorProperty.equals("00000000")) {
                        value = Color.TRANSPARENT;
                    } else {
                        if (!colorProperty.startsWith("#")) {
                            colorProperty = "#" + colorProperty;
                        }
                        // A six-character value that already starts with '#', such as "#FF000",
                        // passes the length check but is rejected by Color.parseColor; the
                        // exception is caught and null is returned.
                        value = Color.parseColor(colorProperty.length() > 7 ? colorProperty.substring(0, 7) : colorProperty);
                    }
                }
            }
            catch (Throwable e) {
                Log.e(LOG_TAG, e.getMessage());
            }
        }

        return value;
    }

    public Typeface getTypeface(PageAttrs attr,Typeface defaultValue) {
        // Passes the raw attribute text, possibly null, to IOUtils together with the fallback
        // typeface.
        return IOUtils.getTypeface(defaultValue, getString(attr.getAttrName()));
    }

    public int getFontSize(PageAttrs attr, ThemeAttr defaultValue) {
        int value;
        try {
            String fs = getString(attr.getAttrName());
            // A value like "14" gives 14. An absent or non-numeric value gives the theme's font
            // size, without logging.
            value = fs != null ? Integer.parseInt(fs) : Theme.getTheme().getFontSize(defaultValue);
        } catch (Throwable e) {
            value = Theme.getTheme().getFontSize(defaultValue);
        }
        return value;
    }

    /**
     * Matching is exact and case-sensitive, so any other value, such as "Center", keeps the
     * caller's default. For example, "left" gives vertically centered, left-aligned gravity.
     */
    public int getAlign(PageAttrs attr, int defaultValue) {
        try {
            String attrValue = getString(attr.getAttrName());
            if (attrValue != null) {
                if (attrValue.equals("center")) {
                    defaultValue = Gravity.CENTER;
                } else if (attrValue.equals("left")) {
                    defaultValue = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                }else if (attrValue.equals("right")) {
                    defaultValue = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                } else if (attrValue.equals("top")) {
                    defaultValue = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                } else if (attrValue.equals("bottom")) {
                    defaultValue = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
        }
        return defaultValue;
    }

    public int getRelativeAlign(PageAttrs attr, int defaultValue) {
        try {
            String attrValue = getString(attr.getAttrName());
            if (attrValue != null) {
                if (attrValue.equals("center")) {
                    defaultValue = RelativeLayout.CENTER_IN_PARENT;
                }else if (attrValue.equals("left")) {
                    defaultValue = RelativeLayout.ALIGN_PARENT_LEFT;
                }else if (attrValue.equals("right")) {
                    defaultValue = RelativeLayout.ALIGN_PARENT_RIGHT;
                } else if (attrValue.equals("top")) {
                    defaultValue = RelativeLayout.ALIGN_PARENT_TOP;
                } else if (attrValue.equals("bottom")) {
                    defaultValue = RelativeLayout.ALIGN_PARENT_BOTTOM;
                } else {
                    // Unlike getAlign, any unrecognized value gives CENTER_IN_PARENT; only an
                    // absent attribute keeps the caller's default.
                    defaultValue = RelativeLayout.CENTER_IN_PARENT;
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
        }
        return defaultValue;
    }

    public int getPadding(PageAttrs attr, ThemeAttr defaultValue) {
        int value;
        String padding = getString(attr.getAttrName());
        try {
            // Same fallback as getFontSize, but using the theme's padding value.
            value = padding != null ? Integer.parseInt(padding) : Theme.getTheme().getPadding(defaultValue);
        } catch (Exception e) {
            value = Theme.getTheme().getPadding(defaultValue);
        }
        return value;
    }
}
