/*
 * Plain holder for one video's display strings; fields without a source stay null.
 */
package rs.wm.appbuilder.library.components.video;

/**
 * Video item class
 */
public class VideoItem {

    public String title;
    public String videoURL;
    public String thumbURL;
    public String imageURL;
    public String duration;
    public String date;

}
