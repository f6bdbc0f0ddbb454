package rs.wm.appbuilder.library.components.googleplus.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of one page of a post's comments.
 */
public class GooglePlusComments {

    @SerializedName("items") private List<Comment> comments = new ArrayList<>();

    public List<Comment> getComments() {
        return comments;
    }
}
