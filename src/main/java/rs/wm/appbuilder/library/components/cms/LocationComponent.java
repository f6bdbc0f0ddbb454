/*
 * Lists CMS location entries and, when distance display is on, looks up a device position before
 * calling the base onCreate, so later list URLs can carry coordinates. The position comes from
 * stored preferences first, then the best enabled provider's last known fix, and otherwise from a
 * one-shot update request that onLocationChanged ends and onDestroy cleans up. After each load,
 * the items that have coordinates become map points. The map button passes those points and the
 * position to the location map screen.
 */
package rs.wm.appbuilder.library.components.cms;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import rs.wm.appbuilder.library.MainApplication;
import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.components.cms.model.CmsItem;
import rs.wm.appbuilder.library.components.locationmap.LocationPoi;
import rs.wm.appbuilder.library.constants.UrlManager;
import rs.wm.appbuilder.library.managers.ActivityManager;
import rs.wm.appbuilder.library.utils.PreferenceUtils;

public class LocationComponent extends AbstractCmsComponent implements View.OnClickListener, LocationListener {

	/**
	 * Null until a position is found. It is filled from preferences, a provider's last known fix,
	 * or the first update, and is read by getItemsUrl, getMyLocation and onClick.
	 */
	private LatLng		myLocation;
	/**
	 * Assigned only when no stored location exists, so onDestroy's null check skips unregistering
	 * when no request could have been made.
	 */
	private LocationManager locationManager;
	/**
	 * One instance for the component's whole life. onItemsLoaded clears and refills it, and
	 * getPoiList and onClick hand out this same reference.
	 */
	private ArrayList<LocationPoi> poiList = new ArrayList<LocationPoi>();
	
	public LocationComponent(String tagName) 
	{
		super(tagName);
	}
	
	@Override
	public void onCreate(Context context) 
	{
		// With distance display off, no position is looked up, myLocation stays null and the list
		// URL carries no coordinates.
		if (showDistance) 
		{
			myLocation = PreferenceUtils.getLastLocation();
			if (myLocation == null) 
			{
				locationManager = (LocationManager) MainApplication.getApp().getSystemService(Context.LOCATION_SERVICE);
				// The true flag limits the choice to enabled providers. With none enabled the
				// result is null and the lookup ends without a position.
				String provider = locationManager.getBestProvider(new Criteria(), true);
				if (provider != null) 
				{
					Location loc = locationManager.getLastKnownLocation(provider);
					if (loc != null) 
					{
						myLocation = new LatLng(loc.getLatitude(), loc.getLongitude());
					} 
					else
					{
						// No cached fix, so updates are requested with a 1000 ms minimum interval
						// and a 1000 m minimum distance. The position arrives later through
						// onLocationChanged.
						locationManager.requestLocationUpdates(provider, 1000, 1000.0f, this);
					}
				}
			}
		}
		// The first list request goes out once the position is known, so it carries it
		super.onCreate(context);
	}

	@Override
	public void onLocationChanged(Location loc) {
		// Saving the fix lets later creations take the preferences shortcut, and unregistering
		// after the first update keeps this a one-shot request. locationManager is non-null here
		// because updates are only registered after it is assigned.
		myLocation = new LatLng(loc.getLatitude(), loc.getLongitude());
		PreferenceUtils.setLastLocation(myLocation);
		locationManager.removeUpdates(this);
	}

	@Override
	public void onDestroy(Context context) {
		super.onDestroy(context);
		// A fix that never came leaves the request registered
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
	}
	
	@Override public void onStatusChanged(String provider, int status, Bundle extras) {}
	
	@Override public void onProviderDisabled(String provider) {}
	
	@Override public void onProviderEnabled(String provider) {}
	
	@Override
	public String getItemsUrl() 
	{
		// Coordinates are added only once a position is known. For example, with distance display
		// off, the three-argument variant with just category, page and count is used.
		return (myLocation != null) ? 
				UrlManager.getLocationsUrl(category, page, count, myLocation) : 
				UrlManager.getLocationsUrl(category, page, count);
	}
	
	@Override
	protected int getContainerResources(boolean doubleLayout) 
	{
		// layout must be non-null. In double mode, "double" picks the double layout and any
		// other value picks overlay. In single mode, "minimal" and "poster" are matched, and
		// anything else falls back to compact.
		return doubleLayout ? 
				(layout.equalsIgnoreCase("double") ? R.layout.component_cms_location_double : R.layout.component_cms_location_overlay) :
				(layout.equalsIgnoreCase("minimal") ? R.layout.component_cms_location_minimal :
					(layout.equalsIgnoreCase("poster") ? R.layout.component_cms_location_poster : R.layout.component_cms_location_compact));
	}
	
	@Override
	protected ViewHolderWrapper getViewHolder(View container, boolean doubleLayout) 
	{
		ViewHolderWrapper holder = new ViewHolderWrapper();
		if (doubleLayout) 
		{
			holder.leftItem.layout = (ViewGroup) container.findViewById(R.id.layoutLocationDoubleLeft);
			holder.leftItem.image = (ImageView) container.findViewById(R.id.imageViewLocationDoubleLeft);
			holder.leftItem.title = (TextView) container.findViewById(R.id.textViewLocationDoubleTitlelLeft);
			holder.leftItem.address = (TextView) container.findViewById(R.id.textViewLocationDoubleAddressLeft);
			holder.leftItem.phone = (TextView) container.findViewById(R.id.textViewLocationDoublePhoneLeft);
			holder.leftItem.distance = (TextView) container.findViewById(R.id.textViewLocationDoubleDistanceLeft);
			holder.rightItem.layout = (ViewGroup) container.findViewById(R.id.layoutLocationDoubleRight);
			holder.rightItem.image = (ImageView) container.findViewById(R.id.imageViewLocationDoubleRight);
			holder.rightItem.title = (TextView) container.findViewById(R.id.textViewLocationDoubleTitlelRight);
			holder.rightItem.address = (TextView) container.findViewById(R.id.textViewLocationDoubleAddressRight);
			holder.rightItem.phone = (TextView) container.findViewById(R.id.textViewLocationDoublePhoneRight);
			holder.rightItem.distance = (TextView) container.findViewById(R.id.textViewLocationDoubleDistanceRight);
		} 
		else 
		{
			holder.leftItem.layout = (ViewGroup) container.findViewById(R.id.layoutLocationSingle);
			holder.leftItem.line = container.findViewById(R.id.viewLocationSingleLine);
			holder.leftItem.image = (ImageView) container.findViewById(R.id.imageViewLocationSingle);
			holder.leftItem.title = (TextView) container.findViewById(R.id.textViewLocationSingleTitle);
			holder.leftItem.address = (TextView) container.findViewById(R.id.textViewLocationSingleAddress);
			holder.leftItem.distance = (TextView) container.findViewById(R.id.textViewLocationSingleDistance);
			holder.leftItem.phone = (TextView) container.findViewById(R.id.textViewLocationSinglePhone);
		}
		holder.loadMore = (ImageButton) container.findViewById(R.id.load_more);
		// The map button is looked up in both modes because initMapButton needs it whichever
		// layout is chosen.
		holder.mapButton = (ImageView) container.findViewById(R.id.show_map);
		return holder;
	}

	@Override
	public void onItemsLoaded() 
	{
		// Rebuilt from scratch on each load, so the points always mirror the current contents of
		// items.
		poiList.clear();
		for (CmsItem item : items) 
		{
			// Items missing either coordinate are skipped. With 5 items of which 2 lack a
			// latitude, the map gets 3 points.
			if ((item.getLocationLatitude() != null) && (item.getLocationLongitude() != null)) 
			{
				poiList.add(new LocationPoi(
						item.getLocationLatitude(), 
						item.getLocationLongitude(), 
						item.getTitle(), 
						item.getAddress(), 
						item.getPhone(), 
						item.getDistance(), 
						item.getId()));
			}
		}
	}
	
	@Override
	public ArrayList<LocationPoi> getPoiList()
	{
		return poiList;
	}
	
	@Override
	public LatLng getMyLocation()
	{
		return myLocation;
	}

	@Override
	public void onClick(View view) 
	{
		ActivityManager.getManager().openLocationMap(poiList, myLocation);
	}
	
	@Override
	protected void initMapButton(ViewHolderWrapper holder) 
	{
		// Made visible here, with clicks routed to onClick, which opens the map with the current
		// point list and position, even if that position is still null.
		holder.mapButton.setVisibility(View.VISIBLE);
		holder.mapButton.setOnClickListener(this);
	}
	 
	@Override
	protected String getItemUrl(CmsItem item) 
	{
		// The item id is appended straight to the locations article base URL, with no separator
		// added here.
		return UrlManager.getLocationsArticalUrl() + item.getId();
	}

	@Override
	public String getName() 
	{
		return "location";
	}
}
