/*
 * Holds a post's body as Gson reads it and carries it through a Parcel together with its
 * attachment list and three counter objects. writeToParcel and the private Parcel constructor
 * handle the five fields in the same order. The counters and the attachment list start out
 * non-null, so a post whose JSON lacks those keys still yields empty objects rather than null.
 */
package rs.wm.appbuilder.library.components.googleplus.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of a post's body: its text, attachments and counts.
 */
public class GooglePlusObject implements Parcelable {

    @SerializedName("content") private String content;
    @SerializedName("attachments") private List<Attachment> attachments = new ArrayList<>();
    @SerializedName("plusoners") private Plusoners plusoners = new Plusoners();
    @SerializedName("replies") private Plusoners replies = new Plusoners();
    @SerializedName("resharers") private Resharers resharers = new Resharers();

    public GooglePlusObject() {}

    public String getContent() {
        return content;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public Plusoners getPlusoners() {
        return plusoners;
    }

    public Plusoners getReplies() {
        return replies;
    }

    public Resharers getResharers() {
        return resharers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(content);
        // Written as a typed list, so it has to be read back with readTypedList and Attachment's
        // creator, not with readParcelable.
        out.writeTypedList(attachments);
        out.writeParcelable(plusoners, flags);
        out.writeParcelable(replies, flags);
        out.writeParcelable(resharers, flags);
    }

    public static final Parcelable.Creator<GooglePlusObject> CREATOR = new Parcelable.Creator<GooglePlusObject>() {
        @Override
        public GooglePlusObject createFromParcel(Parcel in) {
            return new GooglePlusObject(in);
        }

        @Override
        public GooglePlusObject[] newArray(int size) {
            return new GooglePlusObject[size];
        }
    };

    private GooglePlusObject(Parcel in) {
        content = in.readString();
        // Fills the list the field initializer created before this constructor body runs, which is
        // why the field needs its initial value.
        in.readTypedList(attachments, Attachment.CREATOR);
        plusoners = in.readParcelable(Plusoners.class.getClassLoader());
        replies = in.readParcelable(Plusoners.class.getClassLoader());
        resharers = in.readParcelable(Resharers.class.getClassLoader());
    }
}
