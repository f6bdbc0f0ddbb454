/*
 * Wraps the JSON "data" array; the list starts as an empty Vector, so a response without that key
 * still yields an empty list.
 */
package rs.wm.appbuilder.library.components.twitterwall.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Vector;

public class TwitterWithTags {
    @SerializedName("data")
    private List<TwitterWithData> withData = new Vector<>();

    public List<TwitterWithData> getWithData() {
        return withData;
    }

    public void setWithData(List<TwitterWithData> withData) {
        this.withData = withData;
    }
}
