package rs.wm.appbuilder.library.components.twitterwall.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a link in a tweet.
 */
public class TwitterEntitiesUrls {

    @SerializedName("url")
    private String url;

    @SerializedName("expanded_url")
    private String expandedUrl;
}
