package rs.wm.appbuilder.library.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import rs.wm.appbuilder.library.MainApplication;
import rs.wm.appbuilder.library.components.chatwall.ChatWallItem;
import rs.wm.appbuilder.library.model.SocialProfile;
import rs.wm.appbuilder.library.model.SocialProvider;
import rs.wm.appbuilder.library.model.UserProfile;

/**
 * Helper class which deals with application preferences. 
 */
public class PreferenceUtils {
	/** Log In list of user's names */
	private static final String PREVIEW_USERNAME_LIST = "preview_username_list";
	/** Log In user's name */
	private static final String PREVIEW_USER_NAME_LOG_IN = "preview_user_name_log_in";
	/** Session token for current user */
	private static final String PREFERENCE_SESSION_TOKEN = "preference_session_token";
	/** Unsent Chat Wall items */
	private static final String UNSENT_CHAT_WALL_ITEMS = "chat_wall_unsaved_posts";

	/** Name of the shared preferences file holding the user profile */
	private static final String PROFILE_PREFERENCE = "profile_preference";
	/** Key used for saving the user profile in shared preferences */
	private static final String USER_PROFILE = "user_profile";
	/** Facebook token */
	private static final String FACEBOOK_TOKEN = "facebook_token";
	/** Google token */
	private static final String GOOGLE_TOKEN = "google_token";
	/** Twitter token */
	private static final String TWITTER_TOKEN = "twitter_token";
	/** Twitter secret */
	private static final String TWITTER_SECRET = "twitter_secret";
	/** Twitter bearer token */
	private static final String TWITTER_BEARER_TOKEN = "twitter_bearer_token";
	/** Notification app token */
	private static final String NOTIFICATION_APP_TOKEN = "notification_token";
	/** Notification app version */
	private static final String NOTIFICATION_APP_VERSION = "notification_app_version";
	/** Notification state of the current user (enabled/disabled) */
	private static final String NOTIFICATION_ENABLE_DISABLE = "notification_enable_disable";
	/** Location state of the current user (enabled/disabled) */
	private static final String LOCATION_ENABLE_DISABLE = "location_enable_disable";

	/**
	 * SharedPreferences has no double type, so coordinates are stored as the raw bits of the
	 * double in a long, which keeps the exact value.
	 */
	private static final String LOCATION_LAST_SAVED = "location_last_saved";
	private static final String LOCATION_LTD = "location_ltd";
	private static final String LOCATION_LNG = "location_lng";
	/** 2 days, time after which location will be thrown out from cache */
	private static final int LOCATION_SAVE_TIMEOUT = 48 * 60 * 60 * 1000;

	/** Application {@link Gson} used for serializing and deserializing of preference objects */
	private static final Gson gson = new Gson();
	/** Current profile of the user */
	private static UserProfile socialLogin;

	/** Save preview user login user name {@code username}. */
	public static void saveLoginUsername(String username) {
		// Write login to SharedPreferences
		SharedPreferences loginPrefs = PreferenceManager.getDefaultSharedPreferences(MainApplication.getApp());
		// apply() updates the in-memory preferences at once and writes to disk in the background,
		// so a read right after this sees the new value.
		SharedPreferences.Editor editor = loginPrefs.edit();
		editor.putString(PREVIEW_USER_NAME_LOG_IN, username);
		editor.apply();
	}

	/** Get preview user login user name */
	public static String getLoginUsername() {
		SharedPreferences userLoginPreferences = PreferenceManager.getDefaultSharedPreferences(MainApplication.getApp());

		return userLoginPreferences.getString(PREVIEW_USER_NAME_LOG_IN, null);
	}

	/**
	 * Get the list of all login user names.
	 *
	 * @return list of login usernames
	 */

	public static List<String> getLoginUsernameList() {
		SharedPreferences userLoginPreferences = PreferenceManager.getDefaultSharedPreferences(MainApplication.getApp());

		String usernameJsonList = userLoginPreferences.getString(PREVIEW_USERNAME_LIST, null);

		List<String> usernameList;
		// A missing key gives a new empty list rather than null. Stored text that is not valid
		// JSON for this type makes Gson throw.
		if (usernameJsonList != null) {
			// The anonymous TypeToken subclass keeps the List<String> element type that erasure
			// would otherwise drop.
			Type type = new TypeToken<List<String>>() {}.getType();
			usernameList = gson.fromJson(usernameJsonList, type);
		} else {
			usernameList = new ArrayList<>();
		}

		return usernameList;
	}

	/**
	 * Save list of login user names.
	 *
	 * @param userNamesList list of usernames to save
	 */
	public static void saveLoginUsernameList(List<String> userNamesList) {
		// Write login to SharedPreferences
		SharedPreferences userLoginPreferences = PreferenceManager.getDefaultSharedPreferences(MainApplication.getApp());
		SharedPreferences.Editor editor = userLoginPreferences.edit();
		// A null or empty list removes the key instead of storing "[]"; reading it back still
		// gives an empty list.
		if (userNamesList != null && userNamesList.size() > 0) {
			String jsonString = gson.toJson(userNamesList);
			editor.putString(PREVIEW_USERNAME_LIST, jsonString);
		} else {
			// remove username list
			editor.remove(PREVIEW_USERNAME_LIST);
		}

		editor.apply();
	}

	/**
	 * Get session token associated with current login user
	 * 
	 * @return login user session token
	 */
	public static String getSessionToken() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainApplication.getApp());
		return prefs.getString(PREFERENCE_SESSION_TOKEN, null);
	}

	/** Remove session token associated with current user */
	public static void removeSessionToken() {
		// Putting a null string removes the key, so getSessionToken returns null afterwards.
		saveSessionToken(null);
	}

	/** Save session token */
	public static void saveSessionToken(String sessionToken) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainApplication.getApp());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PREFERENCE_SESSION_TOKEN, sessionToken);
		editor.apply();
	}

	/**
	 * Get current user's profile preference. Profile contains information about user's social profiles, names, etc.
	 *
	 * @return current profile of the user
	 */
	public static UserProfile getUserProfile() {
		// The profile is read from its own preferences file only on the first call and then kept
		// in memory. Later calls return the same object and do not reread the file.
		if (socialLogin == null) {
			SharedPreferences userProfile = MainApplication.getApp().getSharedPreferences(PROFILE_PREFERENCE, Context.MODE_PRIVATE);
			String serializedUserProfile = userProfile.getString(USER_PROFILE, null);
			if (serializedUserProfile != null) {
				socialLogin = gson.fromJson(serializedUserProfile, UserProfile.class);
			} else {
				// The new empty profile is cached here but is not written until saveUserProfile
				// runs.
				socialLogin = new UserProfile();
			}
		}

		return socialLogin;
	}

	/** Save user's profile to corresponding preference */
	public static void saveUserProfile() {
		SharedPreferences userProfile = MainApplication.getApp().getSharedPreferences(PROFILE_PREFERENCE, Context.MODE_PRIVATE);
		// This writes the cached object, so changes must be made on the instance returned by
		// getUserProfile before calling it, as addSocialProfile and logOutFrom do.
		userProfile.edit().putString(USER_PROFILE, gson.toJson(socialLogin)).apply();
	}

	public static String getSocialUserToken() {
		SocialProfile activeProfile = getActiveSocialProfile();

		// Null when the user has no active social profile.
		return activeProfile != null ? activeProfile.getUserToken() : null;
	}

	/**
	 * Return information if user is logged in with particular social network
	 *
	 * @param provider social provider to be checked
	 * @return {@code true} if user is logged in with particular social network
	 */
	public static boolean isUserLoggedInWith(SocialProvider provider) {
		return getUserProfile().isUserLoggedInWithProvider(provider);
	}

	/** Return information if user is logged in */
	public static boolean isUserLoggedIn() {
		return getUserProfile().isUserLoggedIn();
	}

	/** Get active social profile used as the current profile of the user */
	public static SocialProfile getActiveSocialProfile() {
		return getUserProfile().getActiveProfile();
	}

	/** Add social profile to the user's profile information */
	public static void addSocialProfile(SocialProfile profile) {
		// The change is made and persisted in the same call, so the stored profile matches the one
		// in memory.
		getUserProfile().addSocialProfile(profile);
		saveUserProfile();
	}

	/**
	 * Logout the current user from the provided social network.
	 *
	 * @param provider network from which current user is being logged out.
	 */
	public static void logOutFrom(SocialProvider provider) {
		getUserProfile().removeSocialProfile(provider);
		saveUserProfile();
	}

	public static String getFacebookToken() {
		// Social network tokens live in the default preferences, apart from the profile file, so
		// logOutFrom does not clear them. Each getter returns null when nothing has been set.
		SharedPreferences socialNetworksPreferences = PreferenceManager.getDefaultSharedPreferences(MainApplication.getApp());
		return socialNetworksPreferences.getString(FACEBOOK_TOKEN, null);
	}

	public static void setFacebookToken(String facebookToken) {
		SharedPreferences socialNetworksPreferences = PreferenceManager.getDefaultSharedPreferences(MainApplication.getApp());
		SharedPreferences.Editor editor = socialNetworksPreferences.edit();
		editor.putString(FACEBOOK_TOKEN, facebookToken);
		editor.apply();
	}

	public static String getGoogleToken() {
		SharedPreferences socialNetworksPreferences = PreferenceManager.getDefaultSharedPreferences(MainApplication.getApp());
		return socialNetworksPreferences.getString(GOOGLE_TOKEN, null);
	}

	public static void setGoogleToken(String googleToken) {
		SharedPreferences socialNetworksPreferences = PreferenceManager.getDefaultSharedPreferences(MainApplication.getApp());
		SharedPreferences.Editor editor = socialNetworksPreferences.edit();
		editor.putString(GOOGLE_TOKEN, googleToken);
		editor.apply();
	}

	public static String getTwitterToken() {
		SharedPreferences socialNetworksPreferences = PreferenceManager.getDefaultSharedPreferences(MainApplication.getApp());
		return socialNetworksPreferences.getString(TWITTER_TOKEN, null);
	}

	public static void setTwitterToken(String twitterToken) {
		SharedPreferences socialNetworksPreferences = PreferenceManager.getDefaultSharedPreferences(MainApplication.getApp());
		SharedPreferences.Editor editor = socialNetworksPreferences.edit();
		editor.putString(TWITTER_TOKEN, twitterToken);
		editor.apply();
	}

	public static String getTwitterSecret() {
		SharedPreferences socialNetworksPreferences = PreferenceManager.getDefaultSharedPreferences(MainApplication.getApp());
		return socialNetworksPreferences.getString(TWITTER_SECRET, null);
	}

	public static void setTwitterSecret(String twitterSecret) {
		SharedPreferences socialNetworksPreferences = PreferenceManager.getDefaultSharedPreferences(MainApplication.getApp());
		SharedPreferences.Editor editor = socialNetworksPreferences.edit();
		editor.putString(TWITTER_SECRET, twitterSecret);
		editor.apply();
	}

	public static String getTwitterBearerToken() {
		SharedPreferences socialNetworksPreferences = PreferenceManager.getDefaultSharedPreferences(MainApplication.getApp());
		return socialNetworksPreferences.getString(TWITTER_BEARER_TOKEN, null);
	}

	public static void setTwitterBearerToken(String bearerToken) {
		SharedPreferences socialNetworksPreferences = PreferenceManager.getDefaultSharedPreferences(MainApplication.getApp());
		SharedPreferences.Editor editor = socialNetworksPreferences.edit();
		editor.putString(TWITTER_BEARER_TOKEN, bearerToken);
		editor.apply();
	}

	/**
	 * Get the application token which is used for sending the notifications to the device.
	 * This token is associated with this particular application.
	 *
	 * @return application notification token
	 */
	public static String getNotificationAppToken() {
		SharedPreferences notificationTokenPreference = PreferenceManager.getDefaultSharedPreferences(MainApplication.getApp());
		return notificationTokenPreference.getString(NOTIFICATION_APP_TOKEN, null);
	}

	/**
	 * Save the application token to settings
	 *
	 * @param token notification token
	 */
	public static void setNotificationAppToken(String token) {
		SharedPreferences notificationTokenPreference = PreferenceManager.getDefaultSharedPreferences(MainApplication.getApp());
		SharedPreferences.Editor editor = notificationTokenPreference.edit();
		editor.putString(NOTIFICATION_APP_TOKEN, token);
		editor.apply();
	}

	/**
	 * Get the saved notification version of the application.
	 *
	 * @return notification app version
	 */
	public static int getNotificationAppVersion() {
		SharedPreferences notificationTokenPreference = PreferenceManager.getDefaultSharedPreferences(MainApplication.getApp());
		// Defaults to 1 when no version has been saved.
		return notificationTokenPreference.getInt(NOTIFICATION_APP_VERSION, 1);
	}

	/**
	 * Save the application version to settings
	 *
	 * @param version application version
	 */
	public static void setNotificationAppVersion(int version) {
		SharedPreferences notificationTokenPreference = PreferenceManager.getDefaultSharedPreferences(MainApplication.getApp());
		SharedPreferences.Editor editor = notificationTokenPreference.edit();
		editor.putInt(NOTIFICATION_APP_VERSION, version);
		editor.apply();
	}

	/**
	 * Check if the notification is enabled for current user.
	 * @return {@code true} if the notification is enabled for the current user
	 */
	public static boolean getNotificationsEnabledState() {
		SharedPreferences notificationTokenPreference = PreferenceManager.getDefaultSharedPreferences(MainApplication.getApp());
		// Notifications count as enabled until the user turns them off.
		return notificationTokenPreference.getBoolean(NOTIFICATION_ENABLE_DISABLE, true);
	}

	/**
	 * Enable/disable notification for current user.
	 * @param isEnabled state of the notification.
	 */
	public static void setNotificationsEnabled(boolean isEnabled) {
		SharedPreferences notificationTokenPreference = PreferenceManager.getDefaultSharedPreferences(MainApplication.getApp());
		SharedPreferences.Editor editor = notificationTokenPreference.edit();
		editor.putBoolean(NOTIFICATION_ENABLE_DISABLE, isEnabled);
		editor.apply();
	}

	/**
	 * Check if the location system is enabled for current user.
	 * @return {@code true} if the location system is enabled for the current user
	 */
	public static boolean getLocationEnabledState() {
		SharedPreferences locationPreferences = PreferenceManager.getDefaultSharedPreferences(MainApplication.getApp());
		// Location counts as enabled until the user turns it off.
		return locationPreferences.getBoolean(LOCATION_ENABLE_DISABLE, true);
	}

	/**
	 * Enable/disable location system for current user.
	 * @param isEnabled state of the location system.
	 */
	public static void setLocationEnabled(boolean isEnabled) {
		SharedPreferences locationPreferences = PreferenceManager.getDefaultSharedPreferences(MainApplication.getApp());
		SharedPreferences.Editor editor = locationPreferences.edit();
		editor.putBoolean(LOCATION_ENABLE_DISABLE, isEnabled);
		editor.apply();
	}

	/**
	 * Get the list of all unsent (queued) Chat Wall items between the executions when they are attempted to be sent.
	 *
	 * @return list of non sent chat wall items
	 */
	public static List<ChatWallItem> getUnsentChatWallItems() {
		SharedPreferences userLoginPreferences = PreferenceManager.getDefaultSharedPreferences(MainApplication.getApp());

		// Same scheme as the username list: a missing key gives an empty list, and saving a null
		// or empty list removes the key.
		String unsentItemsJsonList = userLoginPreferences.getString(UNSENT_CHAT_WALL_ITEMS, null);

		List<ChatWallItem> unsentItems;
		if (unsentItemsJsonList != null) {
			Type type = new TypeToken<List<ChatWallItem>>() {}.getType();
			unsentItems = gson.fromJson(unsentItemsJsonList, type);
		} else {
			unsentItems = new ArrayList<>();
		}

		return unsentItems;
	}

	/**
	 * Save list of unsent and queued Chat Wall items.
	 *
	 * @param unsentItemsList list of unsent and queued Chat Wall items to save
	 */
	public static void saveUnsentChatWallItems(List<ChatWallItem> unsentItemsList) {
		// Write chat wall data to SharedPreferences
		SharedPreferences userLoginPreferences = PreferenceManager.getDefaultSharedPreferences(MainApplication.getApp());
		SharedPreferences.Editor editor = userLoginPreferences.edit();
		if (unsentItemsList != null && unsentItemsList.size() > 0) {
			String jsonString = gson.toJson(unsentItemsList);
			editor.putString(UNSENT_CHAT_WALL_ITEMS, jsonString);
		} else {
			// remove chat wall items
			editor.remove(UNSENT_CHAT_WALL_ITEMS);
		}

		editor.apply();
	}

	/** Save last location to the settings */
	public static void setLastLocation(LatLng location) {
		// The location must not be null. The save time is written together with the coordinates so
		// getLastLocation can expire them.
		SharedPreferences locationPreferences = PreferenceManager.getDefaultSharedPreferences(MainApplication.getApp());
		SharedPreferences.Editor editor = locationPreferences.edit();
		editor.putLong(LOCATION_LAST_SAVED, System.currentTimeMillis());
		editor.putLong(LOCATION_LTD, Double.doubleToRawLongBits(location.latitude));
		editor.putLong(LOCATION_LNG, Double.doubleToRawLongBits(location.longitude));
		editor.apply();
	}

	public static LatLng getLastLocation() {
		LatLng lastLocation;

		SharedPreferences locationPreferences = PreferenceManager.getDefaultSharedPreferences(MainApplication.getApp());
		// -1 means no location has been saved, or it has already been cleared.
		long locationSaved = locationPreferences.getLong(LOCATION_LAST_SAVED, -1);

		// is location in valid time interval
		if (locationSaved != -1 && (System.currentTimeMillis() - locationSaved) <= LOCATION_SAVE_TIMEOUT) {
			// Reached only when the save time is within 48 hours (172,800,000 ms). A save time
			// later than the current clock gives a negative age, which also counts as fresh. The
			// 0.0 defaults apply only if the time key exists without its coordinates.
			double ltd = Double.longBitsToDouble(locationPreferences.getLong(LOCATION_LTD, Double.doubleToRawLongBits(0.0d)));
			double lng = Double.longBitsToDouble(locationPreferences.getLong(LOCATION_LNG, Double.doubleToRawLongBits(0.0d)));
			lastLocation = new LatLng(ltd, lng);
		} else {
			// A missing or stale entry returns null, and all three keys are removed together so
			// the next call sees -1.
			lastLocation = null;

			// clear old location
			SharedPreferences.Editor editor = locationPreferences.edit();
			editor.remove(LOCATION_LAST_SAVED);
			editor.remove(LOCATION_LTD);
			editor.remove(LOCATION_LNG);
			editor.apply();
		}
		return lastLocation;
	}
}
