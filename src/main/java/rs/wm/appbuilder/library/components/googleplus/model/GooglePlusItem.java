/*
 * Holds one post as Gson reads it from an activity list and lets it travel between screens as a
 * Parcelable. The id, raw publishing date, author and body are written in a fixed order that the
 * private Parcel constructor reads back in the same order, with the author and body carried as
 * nested Parcelables.
 */
package rs.wm.appbuilder.library.components.googleplus.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import rs.wm.appbuilder.library.utils.DateUtils;

/**
 * Gson model of one Google+ post; Parcelable, as it is handed to the post screen.
 */
public class GooglePlusItem implements Parcelable {

    @SerializedName("id") private String id;
    @SerializedName("published") private String published;
    @SerializedName("actor") private Actor actor;
    @SerializedName("object") private GooglePlusObject object;

    public GooglePlusItem() {}

    public String getId() {
        return id;
    }

    /**
     * The publishing date as the post's rows show it.
     */
    public String getPublished() {
        // Formats on every call from the raw string kept in the field, so the parcel carries the
        // unformatted value and each reader formats it again.
        return DateUtils.parseAndformatGoogleDate(published);
    }

    public Actor getActor() {
        return actor;
    }

    public GooglePlusObject getObject() {
        return object;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // These writes must stay in the order the Parcel constructor reads them; changing one side
        // without the other mixes up fields.
        out.writeString(id);
        out.writeString(published);
        out.writeParcelable(actor, flags);
        out.writeParcelable(object, flags);
    }

    public static final Parcelable.Creator<GooglePlusItem> CREATOR = new Parcelable.Creator<GooglePlusItem>() {
        @Override
        public GooglePlusItem createFromParcel(Parcel in) {
            return new GooglePlusItem(in);
        }

        @Override
        public GooglePlusItem[] newArray(int size) {
            return new GooglePlusItem[size];
        }
    };

    private GooglePlusItem(Parcel in) {
        id = in.readString();
        published = in.readString();
        actor = in.readParcelable(Actor.class.getClassLoader());
        object = in.readParcelable(GooglePlusObject.class.getClassLoader());
    }
}
