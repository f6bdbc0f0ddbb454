package rs.wm.appbuilder.library;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;

import rs.wm.appbuilder.library.notification.NotificationManager;
import rs.wm.appbuilder.library.utils.PreferenceUtils;

/**
 * Settings: push notifications, which change only when the server agrees, and location.
 */
public class PreferencesActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	private static final String NOTIFICATIONS_KEY = "notification_enable_disable";

	private SwitchPreference notifications;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		notifications = (SwitchPreference) findPreference(NOTIFICATIONS_KEY);
		notifications.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Stored by NotificationManager once the server accepts the change
				NotificationManager.toggleNotificationsState((Boolean) newValue);
				return false;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (NOTIFICATIONS_KEY.equals(key)) {
			notifications.setChecked(PreferenceUtils.getNotificationsEnabledState());
		}
	}
}
