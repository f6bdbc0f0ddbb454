/*
 * Shows a map centred on the user's first location fix, then fetches each venue ID passed in the
 * intent from Foursquare and lists the venues within 500 metres, letting the user check in at one
 * with a comment. Control runs from the location request in onCreate to onLocationChanged, which
 * drops further updates, places a marker, animates the camera and calls loadVenues. Every venue
 * answer, success or failure, lowers loadingLocationCount through venueAnswered. Nearby venues go
 * into nearbyList and the adapter in the same order, so a list position indexes nearbyList.
 * Tapping an item opens a check-in dialog that posts to Foursquare and closes the activity on
 * success.
 */
package rs.wm.appbuilder.library.components.foursquare;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.wm.appbuilder.library.MainApplication;
import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.constants.UrlManager;
import rs.wm.appbuilder.library.utils.ALog;

public class FoursquareMapActivity extends FragmentActivity implements LocationListener, AdapterView.OnItemClickListener {

	/**
	 * Camera zoom used when centring on the user's location.
	 */
	private static final float ZOOM_LEVEL = 16.0f;
	/**
	 * Venues at this distance in metres or more from the user are left out; Location.distanceTo
	 * measures in metres.
	 */
	private static final double MAXIMUM_DISTANCE_NEARBY_LOCATION = 500;
	/**
	 * Tags every request sent from here, so onDestroy can cancel all of them at once.
	 */
	private static final String VOLLEY_TAG = "FoursquareRequest";

	private GoogleMap googleMap;
	private LocationManager locationManager;
	private Location myLocation;
	private String accessToken;
	/**
	 * Venue IDs from the launching intent; loadVenues sends one request per entry.
	 */
	private ArrayList<String> venueIdList;
	/**
	 * Venues that passed the distance check, in arrival order; the adapter holds the same venues
	 * in the same order.
	 */
	private ArrayList<FoursquareVenue> nearbyList = new ArrayList<FoursquareVenue>();
	private FoursquareNearbyAdapter adapter;
	private ProgressDialog progress;
	/**
	 * Venue requests sent but not yet answered; raised in loadVenues and lowered in venueAnswered.
	 */
	private int loadingLocationCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.foursquare_map);
		venueIdList = getIntent().getStringArrayListExtra("foursquare_venues_id");
		accessToken = FoursquarePreference.getAccessToken();

		ListView venuesList = (ListView) findViewById(R.id.foursquare_map_venues_list);
		venuesList.setOnItemClickListener(this);
		adapter = new FoursquareNearbyAdapter(this);
		venuesList.setAdapter(adapter);

		progress = new ProgressDialog(this);
		progress.setMessage(getString(R.string.fq_loading));

		SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentMap);
		googleMap = fragment.getMap();
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		Criteria criteria = new Criteria();

		// With enabledOnly set to true, only an enabled provider is returned, or null when none is
		// on; GPS is then requested anyway and the toast asks the user to wait.
		String provider = locationManager.getBestProvider(criteria, true);
		if (provider == null) {
			provider = LocationManager.GPS_PROVIDER;
			Toast.makeText(getApplicationContext(), R.string.fq_wait_location, Toast.LENGTH_LONG).show();
		}

		// Zero time and zero distance ask for every update, but onLocationChanged unregisters
		// after the first one.
		locationManager.requestLocationUpdates(provider, 0, 0, this);
	}


	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
		// A newly enabled provider is listened to as well, but only while no fix has arrived.
		if (myLocation == null) {
			locationManager.requestLocationUpdates(provider, 0, 0, this);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		// removeUpdates drops this listener from every provider, so while no fix exists it is
		// re-registered on the best provider still enabled; with none enabled it waits for
		// onProviderEnabled.
		locationManager.removeUpdates(this);
		if (myLocation == null) {
			String bestProvider = locationManager.getBestProvider(new Criteria(), true);
			if (bestProvider != null) {
				locationManager.requestLocationUpdates(bestProvider, 0, 0, this);
			}
		}
	}


	@Override
	public void onLocationChanged(Location location) {
		// Unregistering first means a single fix places the marker and triggers the venue
		// requests.
		locationManager.removeUpdates(this);
		myLocation = location;

		if (myLocation != null) {
			LatLng myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
			MarkerOptions marker = new MarkerOptions().position(myLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.location_me_pin)).draggable(true);
			googleMap.addMarker(marker);
			// The spinner shows only when the animation ends with requests still pending; if every
			// venue has answered by then, it never appears.
			googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, ZOOM_LEVEL), new GoogleMap.CancelableCallback() {
				@Override
				public void onFinish() {
					if (loadingLocationCount > 0)
						FoursquareMapActivity.this.progress.show();
				}

				@Override
				public void onCancel() {
					FoursquareMapActivity.this.progress.hide();
				}

			});
			// loadVenues raises loadingLocationCount synchronously, before the animation's
			// onFinish can check it.
			loadVenues();
		}
	}


	/**
	 * Sends one Volley GET per venue ID and counts each one; the answers arrive later on the main
	 * thread, in any order.
	 */
	public void loadVenues() {

		for (final String venueId : venueIdList) {
			loadingLocationCount++;
			final String url = UrlManager.getFoursquareVenues(venueId, accessToken);
			StringRequest venuesRequest = new StringRequest(url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						JSONObject obj = new JSONObject(response);
						JSONObject venue = obj.getJSONObject("response").getJSONObject("venue");

						JSONObject locationObj = venue.getJSONObject("location");
						Location markerLocation = new Location("fourqare");
						markerLocation.setLatitude(locationObj.getDouble("lat"));
						markerLocation.setLongitude(locationObj.getDouble("lng"));

						// -1 marks an unknown distance when the own location is missing
						double distance;
						if (FoursquareMapActivity.this.myLocation != null) {
							distance = FoursquareMapActivity.this.myLocation.distanceTo(markerLocation);
						} else {
							distance = -1;
						}

						// Keeps venues closer than the limit. The -1 for an unknown distance is
						// also below it, so such a venue is kept and the adapter hides its
						// distance.
						if (distance < MAXIMUM_DISTANCE_NEARBY_LOCATION) {
							FoursquareVenue venueInfo = new FoursquareVenue();
							String venueId = venue.getString("id");
							venueInfo.id = venueId;
							venueInfo.name = venue.getString("name");
							// Many venues have no street address; theirs is empty.
							venueInfo.address = locationObj.optString("address");
							venueInfo.distance = distance;
							// hereNow and categories are required: if either is missing, the
							// JSONException skips the venue, which is still counted below.
							JSONObject hereNowObj = venue.getJSONObject("hereNow");
							venueInfo.hereNow = hereNowObj.getInt("count");

							JSONArray categoriesArray = venue.getJSONArray("categories");
							// Each category overwrites thumbUrl, so the last category's icon is
							// kept; with no categories, thumbUrl stays null.
							for (int i = 0; i < categoriesArray.length(); i++) {
								JSONObject categoryJsonObject = categoriesArray.getJSONObject(i);
								JSONObject iconObj = categoryJsonObject.getJSONObject("icon");
								venueInfo.thumbUrl = iconObj.getString("prefix") + "bg_88" + iconObj.getString("suffix");
							}
							nearbyList.add(venueInfo);
							adapter.addVenue(venueInfo);
							// The first nearby venue closes the spinner, since the list now has
							// content.
							FoursquareMapActivity.this.progress.hide();
						}

					} catch (Exception e) {
						ALog.e("Error while parsing venue: ", e);
					}
					// Counted whether or not the venue could be read
					venueAnswered();
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					ALog.w("Unable to load venue from: " + url);
					FoursquareMapActivity.this.progress.hide();
					venueAnswered();
				}
			});

			MainApplication.getApp().addToRequestQueue(venuesRequest, VOLLEY_TAG);
		}
	}

	/**
	 * Counts one venue answer, whatever it brought. After the last one, with no venue nearby, the
	 * spinner closes and the user is told so.
	 */
	private void venueAnswered() {
		loadingLocationCount--;
		if (loadingLocationCount == 0 && nearbyList.isEmpty()) {
			progress.hide();
			Toast.makeText(this, R.string.fq_nearby_places, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.foursquare_comment);
		dialog.setCancelable(true);

		final EditText input = (EditText) dialog.findViewById(R.id.edit_comment_foursquare);
		ImageView logo = (ImageView) dialog.findViewById(R.id.icon_foursquare);
		// position indexes nearbyList, which matches the adapter's order because both are appended
		// together.
		String imgLinkLogo = nearbyList.get(position).thumbUrl;
		Glide.with(MainApplication.getApp()).load(imgLinkLogo).into(logo);

		TextView nameOfVenue = (TextView) dialog.findViewById(R.id.name_of_venue_dialog);
		nameOfVenue.setText(nearbyList.get(position).name);
		TextView address = (TextView) dialog.findViewById(R.id.address_of_venue_dialog);
		address.setText(nearbyList.get(position).address);

		Button btnCancel = (Button) dialog.findViewById(R.id.button_dialog_cancle);
		Button btnOk = (Button) dialog.findViewById(R.id.button_dialog_ok);

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final ProgressDialog checkInProgress = ProgressDialog.show(FoursquareMapActivity.this, "", getString(R.string.fq_check_in));
				String emptyMsg = getString(R.string.fq_check_in_ab);
				String comment = input.getText().toString().trim();
				// The resource text is put in front of the user's comment; an empty comment leaves
				// only that text.
				String msgComment = emptyMsg + comment;
				// Encoded as a query value: spaces become %20, and '&', '#', '%' and non-ASCII
				// characters are escaped too.
				String encodedComment = Uri.encode(msgComment);
				Toast.makeText(FoursquareMapActivity.this, R.string.fq_check_in_wait, Toast.LENGTH_SHORT).show();
				String venueId = nearbyList.get(position).id;
				final String url = UrlManager.getFoursquareCheckinUrl(venueId, encodedComment, accessToken);
				StringRequest checkInRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						checkInProgress.dismiss();
						Toast.makeText(FoursquareMapActivity.this, R.string.fq_check_in_success, Toast.LENGTH_SHORT).show();
						dialog.dismiss();
						// A successful check-in closes the map screen as well.
						finish();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure only the spinner closes; the dialog stays open, so the user
						// can try again.
						checkInProgress.dismiss();
						ALog.e("Unable to load venue from: " + url);
					}
				});

				MainApplication.getApp().addToRequestQueue(checkInRequest, VOLLEY_TAG);
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		dialog.show();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// An analytics session is started only when the app has analytics configured, and onStop
		// ends it under the same check.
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
		// Stops location updates and cancels pending venue and check-in requests, so that Volley
		// delivers no callback to this destroyed activity.
		locationManager.removeUpdates(this);
		locationManager = null;
		MainApplication.getApp().cancelPendingRequests(VOLLEY_TAG);
	}

}
