/*
 * Holds a tweet's urls and media lists, mapped by Gson from the JSON keys "urls" and "media"; a
 * list stays null when its key is absent.
 */
package rs.wm.appbuilder.library.components.twitterwall.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TwitterEntities {
    @SerializedName("urls")
    private List<TwitterEntitiesUrls> urlList;
    @SerializedName("media")
    private List<TwitterEntitiesMedia> mediaList;

    public List<TwitterEntitiesUrls> getUrlList() {
        return urlList;
    }

    public void setUrlList(List<TwitterEntitiesUrls> urlList) {
        this.urlList = urlList;
    }

    public List<TwitterEntitiesMedia> getMediaList() {
        return mediaList;
    }

    public void setMediaList(List<TwitterEntitiesMedia> mediaList) {
        this.mediaList = mediaList;
    }

    /**
     * Returns the first media entry, or null when the list is missing or empty, so callers need
     * not check the list themselves.
     */
    public TwitterEntitiesMedia getFirstMedia() {
        return (mediaList != null && !mediaList.isEmpty()) ? mediaList.get(0) : null;
    }
}
