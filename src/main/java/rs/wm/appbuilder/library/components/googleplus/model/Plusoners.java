/*
 * Wraps the number of +1s for an item, which Gson reads from the JSON "totalItems" key. It is
 * Parcelable so it can travel in a Bundle or Intent.
 */
package rs.wm.appbuilder.library.components.googleplus.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Plusoners implements Parcelable {

    @SerializedName("totalItems") private int totalPlus;

    public Plusoners() {}

    public int getTotalItems() {
        return totalPlus;
    }

    public void setTotalItems(int totalItems) {
        this.totalPlus = totalItems;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(totalPlus);
    }

    public static final Parcelable.Creator<Plusoners> CREATOR = new Parcelable.Creator<Plusoners>() {
        @Override
        public Plusoners createFromParcel(Parcel in) {
            return new Plusoners(in);
        }

        @Override
        public Plusoners[] newArray(int size) {
            return new Plusoners[size];
        }
    };

    private Plusoners(Parcel in) {
        totalPlus = in.readInt();
    }

}
