package rs.wm.appbuilder.library.theme;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import rs.wm.appbuilder.library.MainApplication;
import rs.wm.appbuilder.library.utils.ALog;
import rs.wm.appbuilder.library.utils.IOUtils;

/**
 * Process-wide theme state: name, screen metrics, image base URI and a flat key/value map read
 * from theme.xml. Nothing is set until init runs.
 */
public class Theme {

	public static final String THEME_DARK = "dark";
	public static final String THEME_LIGHT = "light";
	public static final String DEFAULT_THEME = THEME_LIGHT;
	public static final String WWW_FOLDER_NAME = "www/";
	public static final String WWW_FONTS_FOLDER = "www/fonts/";

	/**
	 * Aliases of the platform density values, used as case labels in init.
	 */
	public static final int DENSITY_DEFAULT = DisplayMetrics.DENSITY_DEFAULT;
	public static final int DENSITY_LOW = DisplayMetrics.DENSITY_LOW;
	public static final int DENSITY_MEDIUM = DisplayMetrics.DENSITY_MEDIUM;
	public static final int DENSITY_HIGH = DisplayMetrics.DENSITY_HIGH;
	public static final int DENSITY_XHIGH = DisplayMetrics.DENSITY_XHIGH;
	public static final int DENSITY_XXHIGH = DisplayMetrics.DENSITY_XXHIGH;

	private String themeName;
	private String imageBaseUri;
	private float density = 0f;
	private int widthPixels = 0;
	private int heightPixels = 0;

	/**
	 * Filled only by parseThemeXML. Keys are the element names of the root's direct children.
	 */
	private HashMap<String, String> themeValues = new HashMap<String, String>();

	private static Theme instance;

	/**
	 * Private constructor used to force initialization in proper way
	 */
	private Theme() {
	}

	/**
	 * Returns instance of Theme
	 * 
	 * @return Theme instance
	 */
	public static Theme getTheme() {
		// Null until init is called. Each init call replaces the instance, so earlier references
		// keep the old values.
		return Theme.instance;
	}

	/**
	 * Gets theme attribute based on ThemeAttr enum
	 * 
	 * @param key
	 *            ThemeAttr enum value represents key for get value from theme
	 * @return Attribute value if exists
	 */
	public String getString(ThemeAttr key) {
		return themeValues.get(key.getAttrName());
	}

	
	/**
	 * Gets theme attribute based on ThemeAttr enum
	 * 
	 * @param key
	 *            ThemeAttr enum value represents key for get value from theme
	 * @param defaultString
	 *            Value returned when the attribute is missing
	 * @return Attribute value if exists, otherwise defaultString
	 */
	public String getString(ThemeAttr key, String defaultString) {
		return themeValues.get(key.getAttrName()) != null ? themeValues.get(key.getAttrName()): defaultString;
	}
	
	
	/**
	 * Initializes Theme singleton and sets theme name based on param
	 * 
	 * @param themeName
	 *            Theme name
	 */
	public static void init(String themeName) {
		try {
			MainApplication app = MainApplication.getApp();

			// The instance is assigned before anything can throw, so a failed init still leaves a
			// non-null Theme. Its map may be empty and later fields unset, so getters fall back to
			// their defaults.
			Theme.instance = new Theme();
			Theme.instance.themeName = themeName;
			// A null or empty name falls back to the light theme.
			if (TextUtils.isEmpty(Theme.instance.themeName)) {
				Theme.instance.themeName = Theme.THEME_LIGHT;
			}
			DisplayMetrics dm = app.getResources().getDisplayMetrics();
			Theme.instance.density = dm.density;
			Theme.instance.widthPixels = dm.widthPixels;
			Theme.instance.heightPixels = dm.heightPixels;

			// Densities not listed below, including ones above XXHIGH such as 640, keep HDPI/.
			String dpiFolder = "HDPI/";
			switch (dm.densityDpi) {
			case DENSITY_LOW:
			case DENSITY_MEDIUM:
			case DENSITY_HIGH:
				dpiFolder = "HDPI/";
				break;
			case DENSITY_XHIGH:
				dpiFolder = "XHDPI/";
				break;
			case DENSITY_XXHIGH:
				dpiFolder = "XXHDPI/";
				break;
			}
			// A built app reads images from bundled assets; otherwise they come from the preview
			// server for this theme.
			if (app.isAppBuilt()) {
				Theme.instance.imageBaseUri = "file:///android_asset/THEME/" + dpiFolder;
			}
			else {
				Theme.instance.imageBaseUri = app.getServerAddress() + "/api/previewapp/live/themes/" + Theme.instance.themeName + "/Android/images/" + dpiFolder;
			}

			InputStream themeConfigStream = null;
			// In preview the XML must already be in the cache dir. A missing file throws, is
			// caught below, and leaves no theme values.
			if (app.isAppBuilt()) {
				themeConfigStream = app.getAssets().open("THEME/theme.xml");
			}
			else {
				themeConfigStream = new FileInputStream(new File(app.getCacheDir(), "theme.xml"));
			}
			parseThemeXML(themeConfigStream);

		}
		catch (Throwable e) {
			e.printStackTrace();
			logError(e.getMessage());
		}
	}

	/**
	 * Parses theme XML and fills themeValues with key values pairs from theme
	 * configuration XML. Key is a name of XML subnode, and value is its text value
	 * 
	 * @param themeConfigStream
	 *            Stream with theme.xml
	 */
	private static void parseThemeXML(InputStream themeConfigStream) {
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document document = builder.parse(themeConfigStream, null);

			Element rootNode = document.getDocumentElement();
			NodeList nodes = rootNode.getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				if (node.getNodeType() != Node.ELEMENT_NODE)
					continue;

				NodeList nodeChilds = node.getChildNodes();

				for (int j = 0; j < nodeChilds.getLength(); j++) {
					Node child = nodeChilds.item(j);
					if (child.getNodeType() != Node.TEXT_NODE)
						continue;

					String key = node.getNodeName();
					String val = child.getNodeValue();
					// Writes into Theme.instance, so this must run after init assigns it.
					Theme.instance.themeValues.put(key, val);
				}
			}

		}
		catch (Exception e) {
			logError(e.getMessage());
		}
		// Runs after the catch, so the stream is closed even when parsing throws an Exception.
		IOUtils.closeGracefully(themeConfigStream);
	}

	/**
	 * Gets current theme name
	 * 
	 * @return Theme name
	 */
	public String getThemeName() {
		return themeName;
	}

	/**
	 * Checks does theme represents light theme
	 * 
	 * @return true if light theme is set
	 */
	public boolean isLightTheme() {
		// Only an exact, case-sensitive "light" counts; any other name is not light.
		return Theme.THEME_LIGHT.equals(themeName);
	}

	/**
	 * Gets color value from theme based on ThemeAttr attribute
	 * 
	 * @param color
	 *            ThemeAttr attribute
	 * @return color value if exists
	 */
	public int getColor(ThemeAttr color) {
		// A missing key or an unparsable value returns 0, which is fully transparent.
		int result = 0;
		try {
			result = Color.parseColor(themeValues.get(color.getAttrName()));
		}
		catch (Throwable e) {
			logError(e.getMessage());
		}
		return result;
	}

	/**
	 * Gets font size from theme based on ThemeAttr attribute
	 * 
	 * @param fontSize
	 *            ThemeAttr attribute
	 * @return font size value if exists
	 */
	public int getFontSize(ThemeAttr fontSize) {

		// Falls back to 14 when the value is missing or not a plain integer; "14.5" and " 14" both
		// fail.
		int result = 14;
		try {
			result = Integer.parseInt(themeValues.get(fontSize.getAttrName()));
		}
		catch (Throwable e) {
			logError(e.getMessage());
		}
		return result;
	}

	/**
	 * Gets line height from theme based on ThemeAttr attribute
	 * 
	 * @param lineHeight
	 *            ThemeAttr attribute
	 * @return line height value if exists
	 */
	public int getHeight(ThemeAttr lineHeight) {
		// Falls back to 1 when the value is missing or not a plain integer.
		int result = 1;
		try {
			result = Integer.parseInt(themeValues.get(lineHeight.getAttrName()));
		}
		catch (Exception e) {
			logError(e.getMessage());
		}
		return result;
	}

	/**
	 * Gets shadow type from theme based on ThemeAttr attribute
	 * 
	 * @param shadowType
	 *            ThemeAttr attribute
	 * @return shadow type if exists
	 */
	public String getShadowType(ThemeAttr shadowType) {
		String result = "up";
		try {
			// Returns the stored string unchanged, or null when the key is absent.
			result = themeValues.get(shadowType.getAttrName());
		}
		catch (Exception e) {
			logError(e.getMessage());
		}
		return result;
	}

	/**
	 * Gets heading padding from theme based on ThemeAttr attribute
	 * 
	 * @param padding
	 *            ThemeAttr attribute
	 * @return padding if exists
	 */
	public int getPadding(ThemeAttr padding) {
		// Falls back to 0 when the value is missing or not a plain integer.
		int result = 0;
		try {
			result = Integer.parseInt(themeValues.get(padding.getAttrName()));
		}
		catch (Exception e) {
			logError(e.getMessage());
		}
		return result;
	}

	/**
	 * Get screen density scaling factor.
	 * 
	 * @return screen density
	 */
	public float getDensity() {
		return density;
	}

	/**
	 * Gets screen's width in pixel.
	 */
	public int getWidthPixels() {
		return widthPixels;
	}

	/**
	 * Gets screen's height in pixel.
	 */
	public int getHeightPixels() {
		return heightPixels;
	}

	/**
	 * Gets drawable resource based on passed name (resource base name) and and name of current theme
	 * 
	 * @param nameBase
	 *            Used for creating name of resource
	 * @return Drawable resource id
	 */
	public int getThemeDrawableResourceId(String nameBase) {
		// Example: base "button" with theme "Dark-Blue" gives "button_dark_blue". getIdentifier
		// returns 0 when no such drawable exists.
		nameBase += "_" + getThemeName().replace("-", "_").toLowerCase(Locale.getDefault());
		return MainApplication.getApp().getResources().getIdentifier(nameBase, "drawable", MainApplication.getApp().getPackageName());
	}

	/**
	 * Logs error message if it is not empty.
	 * 
	 * @param string
	 *            the message
	 */
	public static void logError(String string) {
		// Null or empty messages are dropped, so exceptions without a message leave no log line.
		if (!TextUtils.isEmpty(string)) {
			ALog.e(Theme.class, string);
		}

	}

	/**
	 * Gets image uri based on passed relative path
	 * 
	 * @param relativeImagePath
	 *            Relative path of image
	 * @return Image URI for image loader
	 */
	public String getImageLoaderUrl(String relativeImagePath) {
		// A null or empty path returns null, not the bare base URI.
		if (TextUtils.isEmpty(relativeImagePath)) {
			return null;
		}
		return this.imageBaseUri + relativeImagePath;

	}

}
