package rs.wm.appbuilder.library.components.googleplus.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of what a post carries: a photo, an album, a video or an article.
 */
public class Attachment implements Parcelable {

    @SerializedName("objectType") private String objectType;
    @SerializedName("displayName") private String displayName;
    @SerializedName("url") private String url;
    @SerializedName("image") private Embed image;
    @SerializedName("embed") private Embed embed;
    @SerializedName("thumbnails") private List<Thumbnail> thumbnails = new ArrayList<>();

    public Attachment() {}

    public String getObjectType() {
        return objectType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getUrl() {
        return url;
    }

    public Embed getImage() {
        return image;
    }

    public Embed getEmbed() {
        return embed;
    }

    public List<Thumbnail> getThumbnails() {
        return thumbnails;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(objectType);
        out.writeString(displayName);
        out.writeString(url);
        out.writeParcelable(image, flags);
        out.writeParcelable(embed, flags);
        out.writeTypedList(thumbnails);
    }

    public static final Parcelable.Creator<Attachment> CREATOR = new Parcelable.Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel in) {
            return new Attachment(in);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };

    private Attachment(Parcel in) {
        objectType = in.readString();
        displayName = in.readString();
        url = in.readString();
        image = in.readParcelable(Embed.class.getClassLoader());
        embed = in.readParcelable(Embed.class.getClassLoader());
        in.readTypedList(thumbnails, Thumbnail.CREATOR);
    }
}
