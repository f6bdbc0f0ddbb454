/*
 * Holds one page of posts as Gson reads it, with the next page's token; the list starts empty, so
 * a reply without items gives no null.
 */
package rs.wm.appbuilder.library.components.googleplus.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of one page of a Google+ activity list.
 */
public class GooglePlusWallModel {

    @SerializedName("items") private List<GooglePlusItem> items = new ArrayList<>();
    @SerializedName("nextPageToken") private String nextPageToken;

    public List<GooglePlusItem> getItems() {
        return items;
    }

    public String getNextPageToken() {
        return nextPageToken;
    }
}
