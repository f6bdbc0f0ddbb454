/*
 * Shows locations on a Google map and lets the user open each one's CMS article. onCreate reads a
 * POI list and an optional own position from the intent extras. It adds one pin per POI, storing
 * the POI id in the marker snippet, adds a separate pin for the own position, and then frames the
 * camera. The custom info window and its click listener both map a marker back to its POI through
 * that snippet with findLocationPoiById. Analytics sessions follow onStart and onStop when
 * analytics is available.
 */
package rs.wm.appbuilder.library.components.locationmap;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

import rs.wm.appbuilder.library.MainApplication;
import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.components.cms.constants.CmsConstants;
import rs.wm.appbuilder.library.constants.UrlManager;
import rs.wm.appbuilder.library.managers.ActivityManager;
import rs.wm.appbuilder.library.model.export.CmsExport;

public class LocationMap extends FragmentActivity {

    private GoogleMap googleMap;
    private List<LocationPoi> poiList;
    /**
     * Null when no my_location extra was given. The info window adapter compares markers against
     * it to skip the custom window for the own position.
     */
    private Marker locationMarker;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_map);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentMap);
        googleMap = mapFragment.getMap();

        Bundle extras = getIntent().getExtras();

        poiList = (List<LocationPoi>) extras.get("location_map_pois");
        LatLng myLocation = (LatLng) extras.get("my_location");

        LatLngBounds.Builder latLngBuilder = new LatLngBounds.Builder();

        if (poiList != null) {
            for (LocationPoi poi: poiList) {
                LatLng point = new LatLng(poi.getLat(), poi.getLng());
                // Every POI widens the bounds that frame the camera when there is no own position.
                latLngBuilder.include(point);

                MarkerOptions markerOptions = new MarkerOptions()
                        .position(point)
                        .title(poi.getTitle())
                        .snippet(poi.getId())
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.location_pin))
                        .draggable(true);
                googleMap.addMarker(markerOptions);
            }
        }

        // The own position takes priority for framing. POI bounds are used only when it is missing
        // and at least one POI exists, because LatLngBounds.Builder.build throws when no point was
        // included.
        if (myLocation != null) {
            MarkerOptions myMarker = new MarkerOptions()
                    .position(myLocation)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.location_me_pin))
                    .draggable(true);
            locationMarker = googleMap.addMarker(myMarker);

            // Jumps to the own position at the minimum zoom, then animates in to the maximum zoom
            // over ZOOM_SPEED_MS milliseconds.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLocation, CmsConstants.ZOOM_LEVEL_MIN));
            googleMap.animateCamera(CameraUpdateFactory.zoomTo(CmsConstants.ZOOM_LEVEL_MAX), CmsConstants.ZOOM_SPEED_MS, null);

        } else if (poiList != null && !poiList.isEmpty()) {
            // The arguments are a bounds area the size of the screen, where the map is shown,
            // with 5 px padding.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBuilder.build(),
                    getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels, 5));
        }

        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @SuppressLint("InflateParams")
            @Override
            public View getInfoWindow(Marker marker) {
                View v = null;

                // For the own-position marker, v stays null. The Maps API then calls
                // getInfoContents, which also returns null, so the default window is used.
                if (!marker.equals(locationMarker)) {
                    v = getLayoutInflater().inflate(R.layout.location_map_marker_window, null);

                    TextView header = (TextView) v.findViewById(R.id.textViewHeader);
                    TextView body = (TextView) v.findViewById(R.id.textViewBody);

                    // A fixed height of 270 and side margins of 50, all in pixels rather than dp.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 270);
                    params.setMargins(50, 0, 50, 0);
                    v.setLayoutParams(params);
                    v.setClickable(true);

                    header.setText(marker.getTitle());
                    String locationId = marker.getSnippet();
                    // The header comes from the marker, but address, phone and distance need the
                    // POI. If no POI matches, the body text is left unset.
                    LocationPoi poi = findLocationPoiById(locationId);
                    if (poi != null) {
                        // Built as HTML with the address first, then phone and distance each on a
                        // new line only when non-empty. For example, phone "123" and an empty
                        // distance give "address<br/>123".
                        StringBuilder sb = new StringBuilder();
                        sb.append(poi.getAddress());
                        if (!TextUtils.isEmpty(poi.getPhone())) {
                            sb.append("<br/>").append(poi.getPhone());
                        }

                        if (!TextUtils.isEmpty(poi.getDistance())) {
                            sb.append("<br/>").append(poi.getDistance());
                        }
                        body.setText(Html.fromHtml(sb.toString()));
                    }
                }
                return v;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });

        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

            @Override
            public void onInfoWindowClick(Marker marker) {
                String locationId = marker.getSnippet();
                LocationPoi poi = findLocationPoiById(locationId);

                // A marker whose snippet matches no POI opens nothing.
                if (poi != null) {
                    CmsExport cms = new CmsExport();
                    cms.setId(locationId);
                    // The article URL is the locations article base URL with the POI id appended.
                    cms.setUrl(UrlManager.getLocationsArticalUrl() + locationId);
                    ActivityManager.getManager().openCmsActivity(cms);
                }
            }
        });
    }

    /**
     * Linear search that returns the first POI whose id equals the given one, or null if none
     * does.
     */
    private LocationPoi findLocationPoiById(String id) {
        LocationPoi poi = null;

        for (LocationPoi p: poiList) {
            if (p.getId().equals(id)) {
                poi = p;
                break;
            }
        }
        return poi;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The same availability check in onStop keeps each session start paired with an end.
        if (MainApplication.getApp().isAnalyticsAvailable()) {
            FlurryAgent.onStartSession(this, MainApplication.getApp().getAnalyticsId());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (MainApplication.getApp().isAnalyticsAvailable()) {
            FlurryAgent.onEndSession(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes all markers and other map objects added in onCreate.
        googleMap.clear();
    }
}
