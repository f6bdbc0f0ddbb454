/*
 * Plain data holder for one venue, filled by the map activity and shown by the adapter.
 */
package rs.wm.appbuilder.library.components.foursquare;

import android.location.Location;

public class FoursquareVenue {
	public String id;
	public String name;
	public String address;
	public double distance;
	public int hereNow;
	public String thumbUrl;
	public Location location;
}
