package rs.wm.appbuilder.library.components.googleplus.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a comment's body.
 */
public class CommentObject {

    @SerializedName("content") private String content;

    public String getContent() {
        return content;
    }
}
