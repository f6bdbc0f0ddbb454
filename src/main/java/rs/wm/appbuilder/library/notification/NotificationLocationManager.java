/*
 * Gets one device location and reports it to the backend. A location cached in preferences ends
 * the work at once. Otherwise it listens to the best enabled provider and handles only the first
 * fix: it caches the fix and sends it through NotificationManager.updateNotificationLocation.
 * updateLocation must run first, since it sets the locationManager that onLocationChanged uses.
 */
package rs.wm.appbuilder.library.notification;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;

import rs.wm.appbuilder.library.MainApplication;
import rs.wm.appbuilder.library.utils.ALog;
import rs.wm.appbuilder.library.utils.PreferenceUtils;

public class NotificationLocationManager implements LocationListener {
	private LocationManager locationManager;
	private LatLng myLocation;

	public void updateLocation() {
		// First check if we have location previously.
		myLocation = PreferenceUtils.getLastLocation();

		// With a cached location, no updates are requested and nothing is sent to the backend.
		if (myLocation == null) {
			// Fetch current location.
			locationManager = (LocationManager) MainApplication.getApp().getSystemService(Context.LOCATION_SERVICE);
			// Getting Current Location.
			String provider = locationManager.getBestProvider(new Criteria(), true);
			// With enabledOnly set to true, getBestProvider returns null when no provider is on,
			// and the listener then never fires.
			if (provider != null) {
				// These are at least 1000 ms and 1000 m between updates, though the listener
				// removes itself after the first one.
				locationManager.requestLocationUpdates(provider, 1000, 1000, this);
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// Unregistering first makes this run once per updateLocation call.
		locationManager.removeUpdates(this);
		if (location != null) {
			myLocation = new LatLng(location.getLatitude(), location.getLongitude());
			// Caching the fix makes later updateLocation calls return early.
			PreferenceUtils.setLastLocation(myLocation);

			String notificationToken = PreferenceUtils.getNotificationAppToken();
			ALog.v(this, "Updating location. NotificationToken: " + notificationToken + " location: " + location);
			NotificationManager.updateNotificationLocation(location.getLatitude(), location.getLongitude());
		}
	}

	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}
}
