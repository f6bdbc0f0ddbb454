/*
 * Holds one comment as Gson fills it from JSON: the raw published timestamp, the actor who wrote
 * it, and the JSON "object" entry stored as a CommentObject.
 */
package rs.wm.appbuilder.library.components.googleplus.model;

import com.google.gson.annotations.SerializedName;

import rs.wm.appbuilder.library.utils.DateUtils;

public class Comment {

    private String published;
    private Actor actor;
    @SerializedName("object") private CommentObject commentObject;

    public String getPublished() {
        return published;
    }

    public void setPublished(String published) {
        this.published = published;
    }

    /**
     * Parses and formats the raw published string again through DateUtils on every call; the
     * result is not cached.
     */
    public String getFormattedDate() {
        return DateUtils.parseAndFormatGDate(published);
    }

    public Actor getActor() {
        return actor;
    }

    public void setActor(Actor actor) {
        this.actor = actor;
    }

    public CommentObject getCommentObject() {
        return commentObject;
    }

    public void setCommentObject(CommentObject commentObject) {
        this.commentObject = commentObject;
    }
}
