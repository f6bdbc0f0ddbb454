/*
 * Holds one album picture's link and embedded image as Gson reads them, and carries both through a
 * Parcel as a Parcelable.
 */
package rs.wm.appbuilder.library.components.googleplus.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one picture of an album attachment.
 */
public class Thumbnail implements Parcelable {

    @SerializedName("url") private String url;
    @SerializedName("image") private Embed image;

    public Thumbnail() {}

    public String getUrl() {
        return url;
    }

    public Embed getImage() {
        return image;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The url goes before the image, the order in which the Parcel constructor reads them
        // back.
        out.writeString(url);
        out.writeParcelable(image, flags);
    }

    public static final Parcelable.Creator<Thumbnail> CREATOR = new Parcelable.Creator<Thumbnail>() {
        @Override
        public Thumbnail createFromParcel(Parcel in) {
            return new Thumbnail(in);
        }

        @Override
        public Thumbnail[] newArray(int size) {
            return new Thumbnail[size];
        }
    };

    private Thumbnail(Parcel in) {
        url = in.readString();
        // Embed's class loader lets the parcel find the nested class when it is read; the order
        // matches writeToParcel.
        image = in.readParcelable(Embed.class.getClassLoader());
    }
}
