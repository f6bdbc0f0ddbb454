/*
 * Holds string constants used as storage keys, with no logic of its own. A stored value is reached
 * only through its key's exact text, so changing a value here leaves entries saved under the old
 * text unread. The groups cover location, notifications, voting, preview sessions and social
 * sign-in tokens.
 */
package rs.wm.appbuilder.library.constants;

public class PrefKeys {
    public static final String PREFERENCE_PROFILE = "profile_preference";
    /**
     * Latitude and longitude are kept under two separate keys, next to the time of the last save.
     */
    public static final String LOCATION_LATITUDE = "location_ltd";
    public static final String LOCATION_LONGITUDE = "location_lng";
    public static final String LOCATION_LAST_SAVED = "location_last_saved";
    public static final String NOTIFICATION_TOKEN = "notification_token";
    public static final String VOTE = "vote";
    public static final String VOTE_KEY_PREFIX = "voted";
    /**
     * The preview session token, the list of usernames, the current username and the base URL are
     * each stored under their own key.
     */
    public static final String PREVIEW_SESSION_TOKEN = "preference_session_token";
    public static final String PREVIEW_USERNAME_LIST = "preview_username_list";
    public static final String PREVIEW_USERNAME = "preview_user_name_log_in";
    public static final String PREVIEW_BASE_URL = "preference_base_url";
    public static final String NOTIFICATION_APP_VERSION = "notification_app_version";
    public static final String LOCATION_ENABLE_DISABLE = "location_enable_disable";
    public static final String NOTIFICATION_ENABLE_DISABLE = "notification_enable_disable";
    public static final String CHAT_WALL_UNSAVED_POSTS = "chat_wall_unsaved_posts";

    /**
     * Stores user's Facebook access token
     */
    public static final String FACEBOOK_TOKEN = "facebook_token";

    /**
     * Stores social network access tokens
     */
    public static final String GOOGLE_TOKEN = "google_token";
    /**
     * Twitter keeps three entries, each under its own key: token, secret and bearer token.
     */
    public static final String TWITTER_TOKEN = "twitter_token";
    public static final String TWITTER_SECRET = "twitter_secret";
    public static final String TWITTER_BEARER_TOKEN = "twitter_bearer_token";

    public static final String USER_PROFILE = "user_profile";

}
