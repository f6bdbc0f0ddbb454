/*
 * Captures a page's header look so another activity can draw the same header: icon theme name,
 * title, colors, font, size, alignment, logo and background image. ActivityManager adds it as
 * "header_extra" only when the page supplies one. Values come from PageProperties, with theme
 * attributes or fixed defaults passed alongside. The object crosses activities through
 * writeToParcel and the private Parcel constructor, which must agree on field order.
 */
package rs.wm.appbuilder.library.model.export;

import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Gravity;

import rs.wm.appbuilder.library.page.PageAttrs;
import rs.wm.appbuilder.library.page.PageProperties;
import rs.wm.appbuilder.library.theme.Theme;
import rs.wm.appbuilder.library.theme.ThemeAttr;
import rs.wm.appbuilder.library.utils.IOUtils;
import rs.wm.appbuilder.library.utils.ImageUtils;

public class HeaderExport implements Parcelable {

    private String theme;
    private String title;
    private int titleColor;
    private Integer backgroundColor;
    private String backgroundImage;
    private String logo;
    private String fontName;
    private Typeface font;
    private int fontSize;
    private int align;

    public static final Parcelable.Creator<HeaderExport> CREATOR
            = new Parcelable.Creator<HeaderExport>() {
        public HeaderExport createFromParcel(Parcel in) {
            return new HeaderExport(in);
        }

        public HeaderExport[] newArray(int size) {
            return new HeaderExport[size];
        }
    };

    /**
     * Creating header export object and extracting properties and values from page and theme.
     * @param pageProperties Current page {@link PageProperties}.
     */
    public HeaderExport(PageProperties pageProperties) {
        // The default passed for ICON_COLOR is "light" or "dark", depending on
        // Theme.getTheme().isLightTheme().
        theme = pageProperties.getString(PageAttrs.ICON_COLOR, Theme.getTheme().isLightTheme() ? "light" : "dark");
        title = pageProperties.getString(PageAttrs.TEXT);
        titleColor = pageProperties.getColor(PageAttrs.TEXT_COLOR, ThemeAttr.HEADER_TEXT_COLOR);
        backgroundColor = pageProperties.getColor(PageAttrs.BG_COLOR, ThemeAttr.HEADER_COLOR);
        fontSize = pageProperties.getFontSize(PageAttrs.FONT_SIZE, ThemeAttr.HEADER_FONT_SIZE);
        fontName = pageProperties.getString(PageAttrs.FONT);
        // The Typeface itself is never parcelled; only fontName is, and both constructors rebuild
        // font from it with IOUtils.getTypeface(null, fontName).
        font = IOUtils.getTypeface(null, fontName);
        // Gravity.CENTER is handed to getAlign as the alignment to use by default.
        align = pageProperties.getAlign(PageAttrs.ALIGN, Gravity.CENTER);
        logo = ImageUtils.getImageLoaderUrl(pageProperties.getString(PageAttrs.IMAGE));
        // The logo and background image names both pass through ImageUtils.getImageLoaderUrl
        // before being stored, the same conversion BackgroundExport uses.
        backgroundImage = ImageUtils.getImageLoaderUrl(pageProperties.getString(PageAttrs.BG_IMAGE_DEFAULT));
    }

    public String getTheme() {
        return theme;
    }

    public Integer getBackgroundColor() {
        return backgroundColor;
    }

    public String getTitle() {
        return title;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public Typeface getFont() {
        return font;
    }

    public int getFontSize() {
        return fontSize;
    }

    public int getAlign() {
        return align;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public String getLogo() {
        return logo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(theme);
        out.writeString(title);
        out.writeInt(titleColor);
        // titleColor, fontSize and align are plain ints written with writeInt, while
        // backgroundColor uses writeValue so that a null Integer survives.
        out.writeValue(backgroundColor);
        out.writeString(fontName);
        out.writeInt(fontSize);
        out.writeInt(align);
        out.writeString(backgroundImage);
        out.writeString(logo);
    }

    /**
     * Reads the nine written fields in writeToParcel's order and derives the tenth, font, from
     * fontName.
     */
    private HeaderExport(Parcel in) {
        theme = in.readString();
        title = in.readString();
        titleColor = in.readInt();
        backgroundColor = (Integer) in.readValue(null);
        fontName = in.readString();
        font = IOUtils.getTypeface(null, fontName);
        fontSize = in.readInt();
        align = in.readInt();
        backgroundImage = in.readString();
        logo = in.readString();
    }
}
