/*
 * Shows a CMS item whose layout holds a Google map in a sliding-up panel, with location points
 * passed in the launching intent's extras. onCreate reads the POI list, the user's location and a
 * chosen location, adds a marker for each POI that has a latitude, highlights the POI that matches
 * the chosen coordinates, and then positions the camera. Expanding or collapsing the panel swaps
 * the drag-handle icon and zooms the map to one of two constant levels. Each POI marker stores its
 * POI id in the snippet, and the info window adapter and click listener look that id up in
 * poiList. Back re-expands a panel that is not expanded before it leaves the screen.
 */
package rs.wm.appbuilder.library.components.cms.activities;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.List;

import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.components.cms.constants.CmsConstants;
import rs.wm.appbuilder.library.components.locationmap.LocationPoi;
import rs.wm.appbuilder.library.constants.UrlManager;
import rs.wm.appbuilder.library.managers.ActivityManager;
import rs.wm.appbuilder.library.model.export.CmsExport;
import rs.wm.appbuilder.library.utils.ImageLoadingUtils;

public class CmsLocationItemActivity extends CmsItemActivity {

    private ImageView dragHandleImage;
    private GoogleMap googleMap;
    private View dragHandle;
    /**
     * Set once in onCreate from the extras and read later by findLocationPoiById. Stays null if
     * the extra is missing, and then no markers or map listeners are set up.
     */
    private List<LocationPoi> poiList;
    /**
     * The user's own marker, set only when "my_location" was passed. getInfoWindow compares each
     * marker against it and gives it no custom window.
     */
    private Marker locationMarker;
    private SlidingUpPanelLayout slidingLayout;

    @Override
    protected int getViewLayout() {
        return R.layout.cms_item_location;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();

        //noinspection unchecked
        poiList = (List<LocationPoi>) extras.get("location_map_pois");
        LatLng myLocation = (LatLng) extras.get("my_location");
        LatLng chosenLocation = (LatLng) extras.get("chosen_location");

        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.locationMap);
        // The map can be null here, so each map call below is guarded by a null check.
        googleMap = mapFragment.getMap();
        dragHandle = findViewById(R.id.dragHandle);
        dragHandleImage = (ImageView) findViewById(R.id.dragHandleImage);
        // The icon for the expanded state is set at once, because the panel is expanded right
        // after layout.
        ImageLoadingUtils.loadThemeImage(this, dragHandleImage, "ic_location_button_down.png");

        slidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        slidingLayout.setOverlayed(true);
        slidingLayout.setCoveredFadeColor(Color.TRANSPARENT);

        slidingLayout.post(new Runnable() {
            @Override
            public void run() {
                // expand the panel once the layout has run
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
        });

        slidingLayout.setPanelSlideListener(new SlidingUpPanelLayout.SimplePanelSlideListener() {
            @Override
            public void onPanelExpanded(View panel) {
                ImageLoadingUtils.loadThemeImage(getApplicationContext(),
                        dragHandleImage, "ic_location_button_down.png");
                // When the background has no colour, the handle keeps its current background,
                // which is transparent after any collapse.
                if (backgroundData.bgColor != null) {
                    dragHandle.setBackgroundColor(backgroundData.bgColor);
                }

                if (googleMap != null) {
                    // An expanded panel zooms to the MIN constant and a collapsed panel zooms to
                    // the MAX constant, both animated over ZOOM_SPEED_MS.
                    googleMap.animateCamera(CameraUpdateFactory.zoomTo(CmsConstants.ZOOM_LEVEL_MIN), CmsConstants.ZOOM_SPEED_MS, null);
                }
            }

            @Override
            public void onPanelCollapsed(View panel) {
                ImageLoadingUtils.loadThemeImage(getApplicationContext(),
                        dragHandleImage, "ic_location_button_up.png");
                dragHandle.setBackgroundColor(Color.TRANSPARENT);
                if (googleMap != null) {
                    googleMap.animateCamera(CameraUpdateFactory.zoomTo(CmsConstants.ZOOM_LEVEL_MAX), CmsConstants.ZOOM_SPEED_MS, null);
                }
            }

        });
        // All marker, camera and info-window setup depends on this check, so an empty or missing
        // list leaves a bare map with no adapter or click listener.
        if (googleMap != null && poiList != null && poiList.size() > 0) {
            LatLngBounds.Builder latLngBuilder = new LatLngBounds.Builder();

            for (LocationPoi singlePoi : poiList) {
                // A POI with a null latitude gets no marker and is left out of the bounds.
                if (singlePoi.getLat() != null) {
                    LatLng singlePoiLocation = new LatLng(singlePoi.getLat(), singlePoi.getLng());
                    latLngBuilder.include(singlePoiLocation);
                    int icon = R.drawable.location_pin;
                    // Boxed Double.equals against the autoboxed coordinate needs an exact match.
                    // For example, a POI at 44.8/20.4 and a chosen location of 44.8/20.4 get the
                    // selected icon, while 44.80001 does not.
                    if (chosenLocation != null && singlePoi.getLat().equals(chosenLocation.latitude)
                            && singlePoi.getLng().equals(chosenLocation.longitude)) {
                        icon = R.drawable.location_selected;
                    }

                    MarkerOptions marker = new MarkerOptions()
                            .position(singlePoiLocation)
                            .title(singlePoi.getTitle())
                            .snippet(singlePoi.getId())
                            .icon(BitmapDescriptorFactory.fromResource(icon))
                            .draggable(true);
                    googleMap.addMarker(marker);
                }
            }

            // When the user's location is known, its marker is added and fitting the camera to the
            // POI bounds is skipped.
            if (myLocation != null) {
                MarkerOptions marker = new MarkerOptions()
                        .position(myLocation)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.location_me))
                        .draggable(true);
                // zapisujemo marker u koji saljemo da bismo znali da ne radimo te stvari sa njim
                locationMarker = googleMap.addMarker(marker);
            } else {
                // The builder holds each POI that has a latitude.
                LatLngBounds latLngBounds = latLngBuilder.build();

                // The width and height overload (the screen's size with 5 px padding) can run
                // before the map view has been laid out, unlike the padding-only form.
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds,
                        getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels, 5));
            }

            // moveCamera is instant, so a chosen location replaces whatever framing the bounds
            // animation was heading to.
            if (chosenLocation != null) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(chosenLocation, CmsConstants.ZOOM_LEVEL_MIN));
            }

            // This zoom runs after the steps above, so the final zoom level is the MIN constant
            // around whichever centre is current.
            googleMap.animateCamera(CameraUpdateFactory.zoomTo(CmsConstants.ZOOM_LEVEL_MIN), CmsConstants.ZOOM_SPEED_MS, null);

            googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                @SuppressLint("InflateParams")
                public View getInfoWindow(Marker marker) {
                    // Stays null for the user's own marker, which leaves that marker to the map's
                    // default info-window handling.
                    View view = null;
                    if (!marker.equals(CmsLocationItemActivity.this.locationMarker)) {
                        view = getLayoutInflater().inflate(R.layout.location_map_marker_window, null);
                        TextView textViewHeader = (TextView) view.findViewById(R.id.textViewHeader);
                        TextView textViewBody = (TextView) view.findViewById(R.id.textViewBody);

                        // The window has a fixed height of 270 px, wraps its content in width, and
                        // has 50 px side margins.
                        RelativeLayout.LayoutParams layoutParams =
                                new RelativeLayout.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT, 270);
                        layoutParams.setMargins(50, 0, 50, 0);
                        view.setLayoutParams(layoutParams);
                        view.setClickable(true);

                        textViewHeader.setText(marker.getTitle());
                        String locationId = marker.getSnippet();
                        // If no POI matches the snippet id, the body text is left as the layout
                        // defines it.
                        LocationPoi singleLocationPoi = findLocationPoiById(locationId);
                        if (singleLocationPoi != null) {
                            StringBuilder sb = new StringBuilder();

                            // Phone and distance are each added on a new line only when non-empty.
                            // For example, address "Main 1", phone "123" and an empty distance
                            // give "Main 1<br/>123", which Html.fromHtml renders as two lines.
                            sb.append(singleLocationPoi.getAddress());
                            if (!TextUtils.isEmpty(singleLocationPoi.getPhone())) {
                                sb.append("<br/>").append(singleLocationPoi.getPhone());
                            }
                            if (!TextUtils.isEmpty(singleLocationPoi.getDistance())) {
                                sb.append("<br/>").append(singleLocationPoi.getDistance());
                            }
                            textViewBody.setText(Html.fromHtml(sb.toString()));
                        }
                    }

                    return view;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    return null;
                }
            });

            googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    // otvori cms activity i prosledi mu id kao url
                    String locationId = marker.getSnippet();

                    // The article is opened only for a known POI. Its URL is the locations article
                    // base URL followed by the id, and the id is also set on the item.
                    LocationPoi singleLocationPoi = findLocationPoiById(locationId);
                    if (singleLocationPoi != null) {
                        CmsExport item = new CmsExport();
                        item.setId(locationId);

                        item.setUrl(UrlManager.getLocationsArticalUrl() + locationId);
                        ActivityManager.getManager().openCmsActivity(item);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (googleMap != null) {
            // Removes every marker and overlay the map holds when the screen is destroyed.
            googleMap.clear();
        }
    }

    /**
     * Linear search that returns the first POI whose id equals locationId, or null when none does.
     * It is only reached from map listeners, which are registered only when poiList is non-null.
     */
    private LocationPoi findLocationPoiById(String locationId) {
        for (LocationPoi locationPoi : poiList) {
            if (locationPoi.getId().equals(locationId)) {
                return locationPoi;
            }
        }

        return null;
    }

    @Override
    public void onBackPressed() {
        // Back from a collapsed panel, or any other non-expanded state, re-expands the panel. Only
        // a second back from the expanded state leaves the screen.
        if (slidingLayout != null && slidingLayout.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        } else {
            super.onBackPressed();
        }
    }
}
