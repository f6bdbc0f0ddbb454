/*
 * Gson-mapped record with an id, a nested user and a favorite count from the keys id, user and
 * favorite_count; absent numeric keys leave zero.
 */
package rs.wm.appbuilder.library.components.twitterwall.model;

import com.google.gson.annotations.SerializedName;

public class TwitterUs {
    @SerializedName("id")
    private long id;
    @SerializedName("user")
    private TwitterUser user;
    @SerializedName("favorite_count")
    private long favoriteCount;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public TwitterUser getUser() {
        return user;
    }

    public void setUser(TwitterUser user) {
        this.user = user;
    }

    public long getFavoriteCount() {
        return favoriteCount;
    }

    public void setFavoriteCount(long favoriteCount) {
        this.favoriteCount = favoriteCount;
    }
}
