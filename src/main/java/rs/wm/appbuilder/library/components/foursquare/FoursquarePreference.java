/*
 * Keeps the Foursquare username and access token in the app's private shared preferences. The
 * preferences object is fetched once, when the class loads, so MainApplication must exist by then.
 * Both getters return null when nothing is stored.
 */
package rs.wm.appbuilder.library.components.foursquare;

import android.content.Context;
import android.content.SharedPreferences;

import rs.wm.appbuilder.library.MainApplication;

public class FoursquarePreference {

	private static final String FSQ_USERNAME = "username";
	private static final String FSQ_ACCESS_TOKEN = "access_token";
	private static final String PREFERENCE_NAME = "FoursquarePreferences";
	private static SharedPreferences sharedPref = MainApplication.getApp().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

	public static void storeAccessToken(String accessToken) {
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(FSQ_ACCESS_TOKEN, accessToken);
		editor.apply();
	}

	public static String getUsername() {
		return sharedPref.getString(FSQ_USERNAME, null);
	}

	public static String getAccessToken() {
		return sharedPref.getString(FSQ_ACCESS_TOKEN, null);
	}

}
