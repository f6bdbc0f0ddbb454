package rs.wm.appbuilder.library.components.twitterwall.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a tweet's author.
 */
public class TwitterUser {

    @SerializedName("name")
    private String name;

    @SerializedName("screen_name")
    private String screenName;

    @SerializedName("profile_image_url_https")
    private String profileImageUrl;

    public String getName() {
        return name;
    }

    public String getScreenName() {
        return screenName;
    }

    /**
     * The avatar in its original size, without the "_normal" suffix of the small one.
     */
    public String getRealProfileImageUrl() {
        return profileImageUrl == null ? null : profileImageUrl.replace("_normal", "");
    }
}
