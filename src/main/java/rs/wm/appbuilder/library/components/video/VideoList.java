package rs.wm.appbuilder.library.components.video;

import java.util.List;

/**
 * List of video items with the token of the next page
 */
public class VideoList {

    public List<VideoItem> items;
    /**
     * Set only for YouTube responses; null means there is no further page.
     */
    public String nextPageToken;

    public VideoList(List<VideoItem> items) {
        this.items = items;
    }
}
