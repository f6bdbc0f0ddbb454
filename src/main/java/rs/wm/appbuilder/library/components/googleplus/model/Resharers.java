/*
 * Wraps the number of reshares of an item, which Gson reads from the JSON "totalItems" key. It is
 * Parcelable so it can pass between Android components.
 */
package rs.wm.appbuilder.library.components.googleplus.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Resharers implements Parcelable {

    @SerializedName("totalItems") private int totalShares;

    public Resharers() {}

    public int getTotalItems() {
        return totalShares;
    }

    public void setTotalItems(int totalItems) {
        this.totalShares = totalItems;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(totalShares);
    }

    public static final Parcelable.Creator<Resharers> CREATOR = new Parcelable.Creator<Resharers>() {
        @Override
        public Resharers createFromParcel(Parcel in) {
            return new Resharers(in);
        }

        @Override
        public Resharers[] newArray(int size) {
            return new Resharers[size];
        }
    };

    private Resharers(Parcel in) {
        totalShares = in.readInt();
    }

}
