/*
 * Holds one tweet as Gson reads it from a timeline, including the original tweet when it is a
 * retweet, and formats its creation date three ways through DateUtils. The formatted text field is
 * transient, so Gson neither reads nor writes it; a caller stores it with setContent and reads it
 * back with getContent.
 */
package rs.wm.appbuilder.library.components.twitterwall.model;

import com.google.gson.annotations.SerializedName;

import rs.wm.appbuilder.library.utils.DateUtils;

/**
 * Gson model of one tweet of a user timeline.
 */
public class TwitterData {

    @SerializedName("id")
    private long id;

    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("text")
    private String text;

    @SerializedName("user")
    private TwitterUser user;

    /**
     * The same type nested, so a retweet's original carries its own author, counts and entities.
     */
    @SerializedName("retweeted_status")
    private TwitterData retweetedStatus;

    @SerializedName("favorited")
    private boolean favorited;

    @SerializedName("retweeted")
    private boolean retweeted;

    @SerializedName("retweet_count")
    private String retweetCount;

    @SerializedName("favorite_count")
    private long favoriteCount;

    /**
     * Starts non-null, so a tweet whose JSON has no entities key still gives an empty entities
     * object.
     */
    @SerializedName("entities")
    private TwitterEntities twitterEntities = new TwitterEntities();

    /**
     * The formatted text, kept once it was made.
     */
    private transient String content;

    public long getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public TwitterUser getUser() {
        return user;
    }

    public TwitterData getRetweetedStatus() {
        return retweetedStatus;
    }

    public boolean isFavorited() {
        return favorited;
    }

    public boolean isRetweeted() {
        return retweeted;
    }

    public String getRetweetCount() {
        return retweetCount;
    }

    public long getFavoriteCount() {
        return favoriteCount;
    }

    public TwitterEntities getTwitterEntities() {
        return twitterEntities;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * These three getters each parse the raw createdAt string again on every call.
     */
    public String getFormated() {
        return DateUtils.parseAndformatTwitterDate(createdAt);
    }

    public String getFormatedTime() {
        return DateUtils.getTwitterTime(createdAt);
    }

    public String getFormatedDate() {
        return DateUtils.getTwitterDate(createdAt);
    }
}
