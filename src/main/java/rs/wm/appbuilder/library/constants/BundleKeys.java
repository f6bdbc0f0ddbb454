/*
 * Holds string constants used as keys, with no logic of its own; a value is only found when the
 * writer and the reader use the same constant. Every value in the class is distinct, so two of
 * these keys used in one container never overwrite each other.
 */
package rs.wm.appbuilder.library.constants;

public class BundleKeys {
    public static final String PAGE = "aml_page";
    public static final String PAGE_SCROLL_POSITION = "aml_page_last_position";
    public static final String HEADER = "header_extra";
    public static final String BACKGROUND = "background_extra";
    public static final String PARCELABLE = "parcelable_extra";
    public static final String NOTIFICATION = "notification";
    public static final String CHOSEN_LOCATION = "chosen_location";
    public static final String MY_LOCATION = "my_location";
    public static final String LOCATION_MAP_POIS = "location_map_pois";
    public static final String CMS_ITEM = "cms_item";
    public static final String SOCIAL_LIST_TYPE = "social_list_type";
    public static final String CAMERA_PARAM_ALBUM_ID = "camera_param_album_id";
    public static final String FACEBOOK_ALBUM_ID = "facebook_album_id";
    public static final String GALLERY_ID = "gallery_id";
    public static final String INSTAGRAM_GALLERY_ID = "instagram_gallery_id";
    public static final String INSTAGRAM_GALLERY_ACCESS_TOKEN = "instagram_gallery_access_token";
    public static final String GALLERY_COUNT = "gallery_count";
    public static final String FOURSQUARE_VENUE_ID_LIST = "foursquare_venues_id";
    public static final String TWEET_ID = "tweet_id";
    /**
     * These four values are short generic words, unlike the prefixed ones above, yet they still
     * differ from every other key here.
     */
    public static final String NOTIFICATION_MESSAGE = "message";
    public static final String NOTIFICATION_CMS_TYPE = "type";
    public static final String NOTIFICATION_CMS_URL = "url";
    public static final String NOTIFICATION_CMS_ID = "id";
}
