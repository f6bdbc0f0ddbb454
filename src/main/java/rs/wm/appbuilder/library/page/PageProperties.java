/*
 * Stores one element's attributes as a string map keyed by PageAttrs names. It converts them on
 * demand into strings, numbers, booleans, colors, typefaces, alignment constants and asset
 * handles. Values arrive through add, which PageFactory also uses to copy the root's font and text
 * color into children. The getters fall back to a caller default or to the current Theme's value
 * when a key is missing or fails to parse. Most rules match PageJsonProperties, with height and
 * shadow type added here.
 */
package rs.wm.appbuilder.library.page;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.widget.RelativeLayout;

import java.util.HashMap;

import rs.wm.appbuilder.library.theme.Theme;
import rs.wm.appbuilder.library.theme.ThemeAttr;
import rs.wm.appbuilder.library.utils.IOUtils;

/**
 * Contains attributes of the xml node
 *
 */
public class PageProperties {

	private final static String LOG_TAG = "AmlProperties";
	/**
	 * Keys are attribute names from PageAttrs.getAttrName or any raw string passed to add; a value
	 * may be null.
	 */
	private HashMap<String, String> properties;
	
	public PageProperties() {
		properties = new HashMap<String, String>();
	}
	
	public void add(String key, String value) {
		// Overwrites any value already stored under the key, so callers that must keep an explicit
		// value check isSet first.
		properties.put(key, value);
	}

	public void add(PageAttrs key, String value) {
		properties.put(key.getAttrName(), value);
	}

	public String getString(PageAttrs key) {
		return (properties.get(key.getAttrName()));
	}

	public String getString(PageAttrs key, String defaultValue) {
		String value;
		
		// Uses containsKey, so a key stored with a null value returns null instead of
		// defaultValue.
		if(properties.containsKey(key.getAttrName())) {
			value = properties.get(key.getAttrName());
		} else {
			value = defaultValue;
		}
		return value;
	}

    public String getString(PageAttrs key, ThemeAttr defaultValue) {
        String value;

        if(!properties.containsKey(key.getAttrName())) {
            // The theme string is used only when the key is absent; a stored null is returned as
            // null.
            value = Theme.getTheme().getString(defaultValue);
        } else {
            value = properties.get(key.getAttrName());
        }
        return value;
    }
	
	public int getInt(PageAttrs key, int defaultValue) {
		int value = defaultValue;
		try {
			// A null or absent value keeps the default. A value like "3.5" fails parseInt, is
			// logged, and also keeps it.
			if (properties.get(key.getAttrName()) != null) {
				value = Integer.parseInt(properties.get(key.getAttrName()));
			}
		}
		catch (Throwable e) {
			Log.e(LOG_TAG, e.getMessage());
		}
		return value;
	}

    public boolean getBoolean(PageAttrs key, boolean defaultValue) {
        boolean value = defaultValue;
        try {
            if (properties.get(key.getAttrName()) != null) {
                // Any present value other than "true", in some letter case, gives false, not the
                // default.
                value = Boolean.parseBoolean(properties.get(key.getAttrName()));
            }
        }
        catch (Throwable e) {
            Log.e(LOG_TAG, e.getMessage());
        }
        return value;
    }

	public Typeface getTypeface(PageAttrs key, Typeface defaultValue) {
		return IOUtils.getTypeface(defaultValue, properties.get(key.getAttrName()));
	}
	
	public Object getObjectFileDescriptor(PageAttrs key) {
		// Resolves the value relative to the www/ asset folder; an absent key yields the path
		// "www/null".
		return IOUtils.getObjectFileDescriptor("www/" + properties.get(key.getAttrName()));
	}
	
	public Integer getColor(PageAttrs key, int defaultValue) {
		// The int default is returned as given when the value is absent or parses to null.
		Integer value = parseColor(properties.get(key.getAttrName()));
		if (value == null) {
			value = defaultValue;
		}
		return value;
	}

	/**
	 * Looks for the given attribute or defaultValue if it does not exist
	 * If defaultValue parameter is not in right format, method returns NULL
	 */
	public Integer getColor(PageAttrs key,String defaultValue) {
		Integer value = parseColor(properties.get(key.getAttrName()));
		if (value == null) {
			value = parseColor(defaultValue);
		}
		return value;
	}
		
	public Integer getColor(PageAttrs key) {
		return parseColor(properties.get(key.getAttrName()));
	}
	
	public Integer getColor(PageAttrs key, ThemeAttr attribute) {
		// The theme color is fetched even when the key is set.
		return getColor(key, Theme.getTheme().getColor(attribute));
	}

	/**
	 * Looks for the given attribute or defaultValue if it does not exist
	 * If neither is in right format, method returns attribute from theme
	 */
	public Integer getColor(PageAttrs key, String defaultValue, ThemeAttr attribute) {
		// Fallback order is stored value, then parsed defaultValue, then theme color.
		Integer value = getColor(key, defaultValue);
		if (value == null) {
			value = Theme.getTheme().getColor(attribute);
		}
		return value;
	}
	
	/**
	 * Same rules as PageJsonProperties.parseColor: null for null, for five characters or fewer, or
	 * for a rejected string. "#00000000" or "00000000" becomes transparent before truncation, a
	 * missing '#' is added, and anything past seven characters is cut, so "#FF000080" reads as
	 * "#FF0000".
	 */
	public Integer parseColor(String colorProperty) {
        Integer value = null;

		if (colorProperty != null) {
			try {
				if (colorProperty.length() > 5) {
					if (colorProperty.equals("#00000000") || colorProperty.equals("00000000")) {
						value = Color.TRANSPARENT;
					} else {
						if (!colorProperty.startsWith("#")) {
							colorProperty = "#" + colorProperty;
						}
						// A six-character value starting with '#', such as "#12345", passes the
						// length check. Color.parseColor then rejects it, and it ends as null
						// through the catch.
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
	
	public int getFontSize(PageAttrs key, ThemeAttr defaultValue) {
		int value;
		try {
			String fs = properties.get(key.getAttrName());
			// Parses whole numbers only. "16" gives 16, while "16sp" is logged and replaced by the
			// theme's font size.
			value = fs != null ? Integer.parseInt(fs) : Theme.getTheme().getFontSize(defaultValue);
		} catch (Throwable e) {
			Log.e(LOG_TAG, e.getMessage());
			value = Theme.getTheme().getFontSize(defaultValue);
		}
		return value;
	}

	public int getAlign(PageAttrs key, int defaultValue) {
		try {
			String attrValue = properties.get(key.getAttrName());
			if (attrValue != null) {
				// The string switch is exact and case-sensitive. Unmatched values keep
				// defaultValue, so "middle" returns the caller's value unchanged.
				switch (attrValue) {
					case "center":
						defaultValue = Gravity.CENTER;
						break;
					case "left":
						defaultValue = Gravity.CENTER_VERTICAL | Gravity.LEFT;
						break;
					case "right":
						defaultValue = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
						break;
					case "top":
						defaultValue = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
						break;
					case "bottom":
						defaultValue = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
						break;
				}
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, e.getMessage());
		}
		return defaultValue;
	}

	public int getRelativeAlign(PageAttrs key, int defaultValue) {
		try {
			String attrValue = properties.get(key.getAttrName());
			if (attrValue != null) {
				switch (attrValue) {
					case "center":
						defaultValue = RelativeLayout.CENTER_IN_PARENT;
						break;
					case "left":
						defaultValue = RelativeLayout.ALIGN_PARENT_LEFT;
						break;
					case "right":
						defaultValue = RelativeLayout.ALIGN_PARENT_RIGHT;
						break;
					case "top":
						defaultValue = RelativeLayout.ALIGN_PARENT_TOP;
						break;
					case "bottom":
						defaultValue = RelativeLayout.ALIGN_PARENT_BOTTOM;
						break;
					// Unlike in getAlign, any unmatched value maps to CENTER_IN_PARENT.
					default:
						defaultValue = RelativeLayout.CENTER_IN_PARENT;
						break;
				}
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, e.getMessage());
		}
		return defaultValue;
	}

	public int getHeight(PageAttrs key, ThemeAttr defaultValue) {
		int value;
		try {
			String height = properties.get(key.getAttrName());
			// "48" gives 48. An absent or non-numeric value such as "48dp" gives the theme's
			// height for defaultValue.
			value = height != null ? Integer.parseInt(height) : Theme.getTheme().getHeight(defaultValue);
		} catch (Exception e) {
			Log.e(LOG_TAG, e.getMessage());
			value = Theme.getTheme().getHeight(defaultValue);
		}
		return value;
	}

	public String getShadowType(PageAttrs key, ThemeAttr defaultValue) {
		// Returned without validation when present; the theme's shadow type is used only when the
		// key is absent.
		String shadow = properties.get(key.getAttrName());
		if (shadow == null) {
			try {
				shadow = Theme.getTheme().getShadowType(defaultValue);
			} catch (Exception e) {
				Log.e(LOG_TAG, e.getMessage());
				shadow = Theme.getTheme().getShadowType(defaultValue);
			}
		}
		return shadow;
	}
	
	public int getPadding(PageAttrs key, ThemeAttr defaultValue) {
		int value;
		String padding = properties.get(key.getAttrName());
		try {
			// Same pattern as getFontSize, falling back to the theme padding.
			value = padding != null ? Integer.parseInt(padding) : Theme.getTheme().getPadding(defaultValue);
		} catch (Exception e) {
			Log.e(LOG_TAG, e.getMessage());
			value = Theme.getTheme().getPadding(defaultValue);
		}
		return value;
	}

	public boolean isSet(PageAttrs attr) {
		// True even when the stored value is null. PageFactory uses it to decide whether to
		// inherit the root's font and text color.
		return properties.containsKey(attr.getAttrName());
	}
}
