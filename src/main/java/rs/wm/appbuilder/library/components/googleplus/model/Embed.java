/*
 * Carries an embedded item's URL and type, which Gson fills from the "url" and "type" JSON keys.
 * As a Parcelable it can be passed between Android components.
 */
package rs.wm.appbuilder.library.components.googleplus.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Embed implements Parcelable {

    /**
     * Exposed through getUrl and setUrl, not under its field name.
     */
    @SerializedName("url") private String imageUrl;
    @SerializedName("type") private String type;

    public Embed() {}

    public String getUrl() {
        return imageUrl;
    }

    public void setUrl(String url) {
        this.imageUrl = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(imageUrl);
        out.writeString(type);
    }

    public static final Parcelable.Creator<Embed> CREATOR = new Parcelable.Creator<Embed>() {

        @Override
        public Embed createFromParcel(Parcel in) {
            return new Embed(in);
        }

        @Override
        public Embed[] newArray(int size) {
            return new Embed[size];
        }
    };

    private Embed(Parcel in) {
        imageUrl = in.readString();
        type = in.readString();
    }

}
