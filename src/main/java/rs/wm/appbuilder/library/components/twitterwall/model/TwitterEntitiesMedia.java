package rs.wm.appbuilder.library.components.twitterwall.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a picture attached to a tweet.
 */
public class TwitterEntitiesMedia {

    @SerializedName("media_url_https")
    private String mediaUrl;

    public String getMediaUrl() {
        return mediaUrl;
    }
}
