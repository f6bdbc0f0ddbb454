package rs.wm.appbuilder.library.theme;

public class ThemeImages {

    /**
     * Constants ending in _DEFAULT and _ACTIVE come in pairs for one control; in these pairs the
     * file names show the pairing only through the matching suffix.
     */
    public static final String COMMENT_DEFAULT = "comment_default.png";
    public static final String COMMENT_ACTIVE = "comment_active.png";
    public static final String GOING_DEFAULT = "going_default.png";
    public static final String GOING_ACTIVE = "going_active.png";
    public static final String LIKE_DEFAULT = "like_default.png";
    public static final String LIKE_ACTIVE = "like_active.png";
    public static final String SEND = "send.png";
    public static final String SEND_ACTIVE = "send_active.png";
    public static final String BANNER = "banner_default.png";
    public static final String SHADOW_UP = "shadow_up.png";
    public static final String SHADOW_DOWN = "shadow_down.png";
    public static final String FOOTER_BACKGROUND = "default_footerbackground.png";
    public static final String FIXED_NAV_BACKGROUND = "default_fixed_navigation_background.png";
    public static final String DRAG_HANDLE_UP = "ic_location_button_up.png";
    public static final String DRAG_HANDLE_DOWN = "ic_location_button_down.png";
    public static final String CMS_THUMBNAIL = "icon_cms_null.png";
    public static final String MAIN_BACKGROUND = "background.png";
    /**
     * Weather icons, with WEATHER_UNKNOWN listed alongside the specific conditions.
     */
    public static final String WEATHER_CLOUDY = "weather_cloudy.png";
    public static final String WEATHER_SUNNY = "weather_sunny.png";
    public static final String WEATHER_MOSTLY_SUNNY = "weather_mostly_sunny.png";
    public static final String WEATHER_ICY = "weather_icy.png";
    public static final String WEATHER_RAIN_CHANCE = "weather_chance_of_rain.png";
    public static final String WEATHER_RAIN = "weather_rain.png";
    public static final String WEATHER_SNOW_CHANCE = "weather_chance_of_snow.png";
    public static final String WEATHER_SNOW = "weather_snow.png";
    public static final String WEATHER_STORM_CHANCE = "weather_chance_of_tstorm.png";
    public static final String WEATHER_STORM = "weather_storm.png";
    public static final String WEATHER_FOG = "weather_fog.png";
    public static final String WEATHER_SLEET = "weather_sleet.png";
    public static final String WEATHER_THUNDER_STORM = "weather_thunderstorm.png";
    public static final String WEATHER_FLURRIES = "weather_flurries.png";
    public static final String WEATHER_UNKNOWN = "weather_unknown.png";
    public static final String WEATHER_MIST = "weather_mist.png";
    /**
     * These two names use hyphens rather than underscores, and the URI is built by plain
     * concatenation, so the files must carry the hyphens too.
     */
    public static final String ADD_TO_CALENDAR = "add-to-calendar.png";
    public static final String ADD_TO_CALENDAR_ACTIVE = "add-to-calendar-active.png";
    
    public static final String PROFILE_IMAGE = "ic_profile_default.png";
    
    public static final String CHAT_WALL_PHOTO = "chat_wall_photo.png";

    /**
     * BUTTON_ACTIVE differs from BUTTON only by an _active suffix before the extension.
     */
    public static final String BUTTON = "default_buttonbackground.png";
    public static final String BUTTON_ACTIVE = "default_buttonbackground_active.png";
    public static final String AUDIO_ON = "default_embeddedaudio_off.png";
    public static final String AUDIO_OFF = "default_embeddedaudio_on.png";
    
    public static final String RADIO_ON = "radio_playbtn.png";
    public static final String RADIO_OFF = "radio_stopbtn.png";
    public static final String RADIO_BACKGROUND = "default_radiobackground.png";
    
    public static final String FACEBOOK_BUTTON = "default_camerabackground.png";
    public static final String FACEBOOK_BUTTON_ACTIVE = "default_camerabackground_active.png";
    public static final String FACEBOOK_ALBUM = "default_facebookbackground.png";
    public static final String FACEBOOK_ALBUM_ACTIVE = "default_facebookbackground_active.png";

    /**
     * These three names, and SLIDER_BACKGROUND below, end in .jpg while the rest end in .png; the
     * extension is part of the lookup, so the stored file format must match it.
     */
    public static final String IMAGE_BACKGROUND = "null_image.jpg";
    public static final String IMAGE_BACKGROUND_WIDE = "null_image_wide.jpg";
    public static final String IMAGE_BACKGROUND_FULL = "null_image_full.jpg";
    
    public static final String TIMER_BACKGROUND = "default_timerbackground.png";
    public static final String SOUND_BACKGROUND = "default_soundonclickbackground.png";
    public static final String SOUND_BACKGROUND_ACTIVE = "default_soundonclickbackground_active.png";
    
    /**
     * Each background in this group has a partner whose file adds _active before the extension.
     */
    public static final String HORIZONTAL_NAV = "default_horizontal_navigation_background.png";
    public static final String HORIZONTAL_NAV_ACTIVE = "default_horizontal_navigation_background_active.png";
    public static final String VERTICAL_NAV = "default_verticalbackground.png";
    public static final String VERTICAL_NAV_ACTIVE = "default_verticalbackground_active.png";
    public static final String GYROSCOPE_BACKGROUND = "default_gyroscopebackground.png";
    public static final String GYROSCOPE_BACKGROUND_ACTIVE = "default_gyroscopebackground_active.png";
    public static final String FSQ_BACKGROUND = "default_foursquarebackground.png";
    public static final String FSQ_BACKGROUND_ACTIVE = "default_foursquarebackground_active.png";
    public static final String SLIDER_BACKGROUND = "null_image_slider.jpg";
    
    
    /**
     * The form's send button uses the same _active suffix; SEND and SEND_ACTIVE above name
     * different files.
     */
    public static final String FORM_DEFAULT_SEND_BTN = "default_send_btn.png";
    public static final String FORM_DEFAULT_SEND_BTN_ACTIVE = "default_send_btn_active.png";
    
}
