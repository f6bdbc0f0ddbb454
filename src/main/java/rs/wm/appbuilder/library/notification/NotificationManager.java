package rs.wm.appbuilder.library.notification;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import rs.wm.appbuilder.library.MainApplication;
import rs.wm.appbuilder.library.constants.UrlManager;
import rs.wm.appbuilder.library.utils.ALog;
import rs.wm.appbuilder.library.utils.PreferenceUtils;

/**
 * Registration flow: check Play Services, read the stored id, otherwise register with GCM, send
 * the id to the backend, and store it only after HTTP 200. The static fields are shared by all
 * calls in the process.
 */
public class NotificationManager {
	private static final Class<?> TAG = NotificationManager.class;
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	// Notification params.
	private static final String NOTIFICATION_SENDER_ID = "YOUR_GCM_SENDER_ID";
	private static final String NOTIFICATION_APP_TOKEN_PARAM = "notificationAppToken";
	private static final String NOTIFICATION_TOKEN_PARAM = "notificationToken";
	private static final String APP_TOKEN_PARAM = "app";
	private static final String PLATFORM_PARAM = "platform";
	private static final String PLATFORM = "Android";
	private static final String LATITUDE_PARAM = "latitude";
	private static final String LONGITUDE_PARAM = "longitude";
	private static GoogleCloudMessaging gcm;
	private static String registrationId;
	private static int appVersion;

	/* Register with google play services */
	public static void register(Activity activity) {
		// Check device for Play Services APK
		if (checkPlayServices(activity)) {
			gcm = GoogleCloudMessaging.getInstance(MainApplication.getApp());
			// Get registration from preferences
			registrationId = getRegistrationId();
			ALog.i("Registration id found from preferences: " + registrationId);
			// If registration id is missing or is changed we need to update registration
			if (TextUtils.isEmpty(registrationId)) {
				// Null means there is no stored id or the app version changed, so a fresh
				// registration is needed.
				registerInBackground();
			}
		} else {
			ALog.i(TAG, "No valid Google Play Services APK found.");
		}
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK.
	 */
	private static boolean checkPlayServices(Activity activity) {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(MainApplication.getApp());
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				// The dialog lets the user fix Play Services. Registration is not retried here, so
				// register must be called again later.
				GooglePlayServicesUtil.getErrorDialog(resultCode, activity, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				ALog.i(TAG, "This device is not supported.");
			}
			return false;
		}
		return true;
	}

	/**
	 * Gets the current registration id for app on GCM service, if there is one.
	 * <p>
	 * If result is null, the app needs to register.
	 *
	 * @return registration id, or null if there is no existing
	 *         registration id or the app version changed.
	 */
	private static String getRegistrationId() {
		String registrationId = PreferenceUtils.getNotificationAppToken();
		if (TextUtils.isEmpty(registrationId)) {
			ALog.i(TAG, "Registration not found.");
			return null;
		}
		// Check if app was updated; if it was, this id will be invalid.
		int registeredVersion = PreferenceUtils.getNotificationAppVersion();
		// This also sets appVersion, which storeRegistrationInfo saves later.
		appVersion = getAppVersion();
		// An id stored under another versionCode is treated as invalid.
		if (registeredVersion != appVersion) {
			ALog.i(TAG, "App version changed.");
			return null;
		}
		return registrationId;
	}

	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * On success the registration id is sent to the backend.
	 */
	private static void registerInBackground() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(MainApplication.getApp());
					}
					// A blocking network call, so it runs in doInBackground. This is only reached
					// after getRegistrationId returned null, so on IOException registrationId
					// stays null and nothing is sent.
					registrationId = gcm.register(NOTIFICATION_SENDER_ID);
					ALog.d(TAG, "Got registration id: " + registrationId);
				} catch (IOException ex) {
					ALog.e(TAG, "Error while getting registration id from gcm: ", ex);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Runs on the main thread after doInBackground finishes.
				if (registrationId != null) {
					sendRegistrationIdToBackend();
				}
			}
		}.execute();
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion() {
		try {
			PackageInfo packageInfo = MainApplication.getApp().getPackageManager().getPackageInfo(MainApplication.getApp().getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package cannot be found, version 1 is used.
			return 1;
		}
	}

	private static void sendRegistrationIdToBackend() {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				HttpClient httpClient = new DefaultHttpClient();
				String appToken = MainApplication.getApp().getAppId();

				try {
					String url = UrlManager.getRegisterNotificationUrl();
					HttpPost request = new HttpPost(url);
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					nvps.add(new BasicNameValuePair(NOTIFICATION_APP_TOKEN_PARAM, registrationId));
					nvps.add(new BasicNameValuePair(APP_TOKEN_PARAM, appToken));
					nvps.add(new BasicNameValuePair(PLATFORM_PARAM, PLATFORM));
					request.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
					ALog.d(TAG, "Sending registration id to: " + url + " token: " + registrationId + " appToken: " + appToken);
					HttpResponse response = httpClient.execute(request);
					int responseCode = response.getStatusLine().getStatusCode();
					ALog.d(TAG, "Got response: " + EntityUtils.toString(response.getEntity()) + " with status code: " + responseCode);

					// Only 200 counts as success. Any other code stores nothing, so the next
					// register call registers again.
					if (responseCode == HttpURLConnection.HTTP_OK) {
						return true;
					}
				} catch (Throwable t) {
					ALog.e(TAG, "Error while sending registration id to backend: ", t);
				}

				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// After backend sends code 200 app is ready to receive notifications.
				if (result) {
					// Storing only after the backend accepted the id means a failed upload is
					// retried on the next register.
					storeRegistrationInfo();
				}
			}
		}.execute();
	}

	private static void storeRegistrationInfo() {
		// The version is read here too: with no stored token, register never read it
		appVersion = getAppVersion();
		ALog.i(TAG, "Saving registration info: registrationId: " + registrationId + " appVersion: " + appVersion);
		// Store the registration ID and app versionCode in the app's preferences.
		PreferenceUtils.setNotificationAppToken(registrationId);
		PreferenceUtils.setNotificationAppVersion(appVersion);
		// Registration also marks notifications enabled locally, without calling the enable
		// endpoint.
		PreferenceUtils.setNotificationsEnabled(true);
	}

	public static void toggleNotificationsState(final boolean enable) {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				HttpClient httpClient = new DefaultHttpClient();

				try {
					String url = enable ? UrlManager.getNotificationEnableUrl() : UrlManager.getNotificationDisableUrl();
					HttpPost request = new HttpPost(url);
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					// The token stored at registration, in this process or an earlier one.
					nvps.add(new BasicNameValuePair(NOTIFICATION_TOKEN_PARAM, PreferenceUtils.getNotificationAppToken()));
					request.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
					HttpResponse response = httpClient.execute(request);
					int responseCode = response.getStatusLine().getStatusCode();
					// Reads the body fully so the connection is released.
					response.getEntity().consumeContent();
					ALog.d(TAG, "Got status code: " + responseCode + " for changing notification status to: " + enable);

					if (responseCode == HttpURLConnection.HTTP_OK) {
						return true;
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}

				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// Store notification access state when request is accepted by server.
				if (result) {
					// Local state changes only when the server returned 200. On failure the
					// preference keeps its old value.
					PreferenceUtils.setNotificationsEnabled(enable);

					if (enable){
						// Update location.
						NotificationLocationManager locationManager = new NotificationLocationManager();
						locationManager.updateLocation();
					}
				}
			}
		}.execute();
	}

	public static void updateNotificationLocation(final double latitude, final double longitude) {
		// Fire and forget: the response is logged but not checked, and errors are only printed.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				HttpClient httpClient = new DefaultHttpClient();

				try {
					String url = UrlManager.getNotificationLocationUpdateUrl();
					HttpPost request = new HttpPost(url);
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					nvps.add(new BasicNameValuePair(NOTIFICATION_TOKEN_PARAM, PreferenceUtils.getNotificationAppToken()));
					// Double.toString may use exponent form, for example 0.0001 becomes "1.0E-4",
					// while 44.8125 stays "44.8125".
					nvps.add(new BasicNameValuePair(LATITUDE_PARAM, Double.toString(latitude)));
					nvps.add(new BasicNameValuePair(LONGITUDE_PARAM, Double.toString(longitude)));
					request.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
					HttpResponse response = httpClient.execute(request);
					String responseData = EntityUtils.toString(response.getEntity());
					ALog.v(TAG, "Got response for location update: " + responseData);
				} catch (Throwable t) {
					t.printStackTrace();
				}

				return null;
			}
		}.execute();
	}
}
