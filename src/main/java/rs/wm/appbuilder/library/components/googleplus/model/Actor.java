package rs.wm.appbuilder.library.components.googleplus.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the author of a post or comment; Parcelable, as it travels with the post.
 */
public class Actor implements Parcelable {

    @SerializedName("displayName") private String displayName;
    @SerializedName("image") private Embed image;

    public Actor() {}

    public String getDisplayName() {
        return displayName;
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
        out.writeString(displayName);
        out.writeParcelable(image, flags);
    }

    public static final Parcelable.Creator<Actor> CREATOR = new Parcelable.Creator<Actor>() {
        @Override
        public Actor createFromParcel(Parcel in) {
            return new Actor(in);
        }

        @Override
        public Actor[] newArray(int size) {
            return new Actor[size];
        }
    };

    private Actor(Parcel in) {
        displayName = in.readString();
        image = in.readParcelable(Embed.class.getClassLoader());
    }
}
