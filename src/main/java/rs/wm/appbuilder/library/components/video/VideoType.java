/*
 * Lists the supported video sources, each tagged with the string used to look it up; findByName
 * scans every constant and returns null for an unknown or null name.
 */
package rs.wm.appbuilder.library.components.video;

/**
 * Enumeration with type of video component
 */
public enum VideoType {

    YOUTUBE_SINGLE("youtube-single"),
    YOUTUBE_CHANNEL("youtube-channel"),
    YOUTUBE_PLAYLIST("youtube-playlist"),
    VIMEO_SINGLE("vimeo-single"),
    VIMEO_PLAYLIST("vimeo-playlist"),
    APPBUILDER_SINGLE("url-single");

    public String name;

    VideoType(String name) {
        this.name = name;
    }

    public static VideoType findByName(String name) {
        for (VideoType type : VideoType.values()) {
            if (type.name.equals(name)) {
                return type;
            }
        }
        return null;
    }

}
