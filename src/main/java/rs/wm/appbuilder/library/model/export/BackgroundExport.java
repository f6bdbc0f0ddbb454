/*
 * Carries a page's background color and image URL between activities as a Parcelable, and
 * ActivityManager puts it in intents under "background_extra". An instance is built from
 * PageProperties, written with writeToParcel and rebuilt by CREATOR through the private Parcel
 * constructor, which must read the fields in the order they were written.
 */
package rs.wm.appbuilder.library.model.export;

import android.os.Parcel;
import android.os.Parcelable;

import rs.wm.appbuilder.library.page.PageAttrs;
import rs.wm.appbuilder.library.page.PageProperties;
import rs.wm.appbuilder.library.theme.ThemeAttr;
import rs.wm.appbuilder.library.utils.ImageUtils;

public class BackgroundExport implements Parcelable {

    public Integer bgColor = null;
    public String background = null;

    public static final Parcelable.Creator<BackgroundExport> CREATOR
            = new Parcelable.Creator<BackgroundExport>() {
        public BackgroundExport createFromParcel(Parcel in) {
            return new BackgroundExport(in);
        }

        public BackgroundExport[] newArray(int size) {
            return new BackgroundExport[size];
        }
    };

    private BackgroundExport(Parcel in) {
        // readValue pairs with writeValue, so a null bgColor survives the trip instead of being
        // forced to an int.
        bgColor = (Integer) in.readValue(null);
        background = in.readString();
    }

    /**
     * Creating background export object and extracting properties and values from page and theme.
     * @param pageProperties Current page {@link PageProperties}.
     */
    public BackgroundExport(PageProperties pageProperties) {

        // Passes both the page attribute and the theme attribute to getColor, so the page setting
        // and the theme are both consulted.
        bgColor = pageProperties.getColor(PageAttrs.BG_COLOR, ThemeAttr.BG_COLOR);
        background = ImageUtils.getImageLoaderUrl(pageProperties.getString(PageAttrs.BG_IMAGE));

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeValue(bgColor);
        out.writeString(background);
    }

}
