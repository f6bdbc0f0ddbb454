package rs.wm.appbuilder.library.components.twitterwall.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model mapping "id", "user" and "favorite_count"; the longs stay 0 and user stays null when
 * their keys are missing.
 */
public class TwitterUs {
    @SerializedName("id")
    private long id;
    @SerializedName("user")
    private TwitterUser user;
    @SerializedName("favorite_count")
    private long favoriteCount;

    public long getI_d() {
        return id;
    }

    public void setI_d(long id) {
        this.id = id;
    }

    public TwitterUser getTw_user() {
        return user;
    }

    public void setTw_user(TwitterUser user) {
        this.user = user;
    }

    public long getFavoriteCount() {
        return favoriteCount;
    }

    public void setFavoriteCount(long favoriteCount) {
        this.favoriteCount = favoriteCount;
    }
}
