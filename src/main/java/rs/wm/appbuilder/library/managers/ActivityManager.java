package rs.wm.appbuilder.library.managers;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

import rs.wm.appbuilder.library.MainApplication;
import rs.wm.appbuilder.library.PageActivity;
import rs.wm.appbuilder.library.PreferencesActivity;
import rs.wm.appbuilder.library.components.cms.activities.CmsItemActivity;
import rs.wm.appbuilder.library.components.cms.activities.CmsLocationItemActivity;
import rs.wm.appbuilder.library.components.facebook.FacebookAlbumActivity;
import rs.wm.appbuilder.library.components.facebookcamera.FacebookCameraActivity;
import rs.wm.appbuilder.library.components.foursquare.FoursquareMapActivity;
import rs.wm.appbuilder.library.components.gallery.GallerySliderActivity;
import rs.wm.appbuilder.library.components.locationmap.LocationMap;
import rs.wm.appbuilder.library.components.locationmap.LocationPoi;
import rs.wm.appbuilder.library.model.export.CmsExport;
import rs.wm.appbuilder.library.profile.ProfilePageActivity;
import rs.wm.appbuilder.library.utils.ALog;
import rs.wm.appbuilder.library.utils.IOUtils;

/**
 * Manager of activities that will be opened.
 */
public class ActivityManager {

    /**
     * Main AML page. Value = "index.aml"
     */
    public final static String AML_INDEX_PAGE = "index.aml";

    /**
     * Email url type string.
     */
    private static final String URL_TYPE_EMAIL = "email";
    /**
     * Number url type string.
     */
    private static final String URL_TYPE_NUMBER = "number";
    /**
     * External url type string.
     */
    private static final String URL_TYPE_EXTERNAL = "external";
    /**
     * Internal url type string.
     */
    private static final String URL_TYPE_INTERNAL = "internal";

    /**
     * A single shared instance, created lazily on the first getManager call.
     */
    private static ActivityManager instance = null;

    /**
     * Reference to current visible page.
     */
    public WeakReference<PageActivity> activityReference = null;

    /**
     * Method that returns instance of {@link ActivityManager} class.
     * @return Instance of {@link ActivityManager} class.
     */
    public static ActivityManager getManager() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    /**
     * Method that opens url. If {@code type} is passed, it is used to determine which open method
     * will be called, otherwise method will determine type. Possible types are "email", "number",
     * "external" and "internal".
     * @param url Url that will be opened.
     * @param type Type of url that should be opened.
     */
    public void openUrl(String url, String type) {
        // An empty or null url does nothing.
        if (!TextUtils.isEmpty(url)) {
            // determineUrlType only ever returns "external" or "internal". Email and phone urls
            // open as such only when the caller passes the type.
            if (type == null) {
                type = determineUrlType(url);
            }
            // The type is matched ignoring case. A type outside the four known values opens
            // nothing.
            if (type.equalsIgnoreCase(URL_TYPE_EMAIL)) {
                openEmail(url);
            } else if (type.equalsIgnoreCase(URL_TYPE_NUMBER)) {
                openPhoneDialer(url);
            } else if (type.equalsIgnoreCase(URL_TYPE_EXTERNAL)) {
                openBrowser(url);
            } else if (type.equalsIgnoreCase(URL_TYPE_INTERNAL)) {
                openAMLPage(url);
            }
        }
    }

    /**
     * Opens external url.
     * @param url Url to be opened.
     */
    public void openExternalUrl(String url) {
        openBrowser(url);
    }

    /**
     * Opens phone dialer with specified number.
     * @param phoneNumber Number that user will be able to call.
     */
    public void openPhoneDialer(String phoneNumber) {
        // ACTION_DIAL only pre-fills the dialer and does not place the call, so no call permission
        // is needed.
        Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
        phoneIntent.setData(Uri.parse("tel:" + phoneNumber));
        startActivity(phoneIntent);
    }

    /**
     * Opens email client chooser with the specified recipient address.
     * @param emailAddress Email address that user will use.
     */
    public void openEmail(String emailAddress) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // EXTRA_EMAIL expects an array of recipients, even for a single address.
        String[] emails = {emailAddress};

        emailIntent.putExtra(Intent.EXTRA_EMAIL, emails);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        // The message/rfc822 type limits the chooser to apps that handle email messages.
        emailIntent.setType("message/rfc822");

        // Shows a chooser with no title instead of launching a default mail app.
        Intent mailer = Intent.createChooser(emailIntent, null);
        startActivity(mailer);
    }

    /**
     * Opens browser with specified url.
     * @param url Url that will be opened.
     */
    public void openBrowser(String url) {
        // A url such as "www.example.com" has no scheme, and no activity views it without one.
        if (Uri.parse(url).getScheme() == null) {
            url = "http://" + url;
        }
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }

    /**
     * Determines type of url that should be opened.
     * @param url Url that we check.
     * @return Url type: "external" or "internal".
     */
    public String determineUrlType(String url) {
        return !url.endsWith(".aml") && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("www.")) ? URL_TYPE_EXTERNAL : URL_TYPE_INTERNAL;
    }

    /**
     * Opens AML page. If the application is built, the page is opened only if it is available
     * (see {@link #isPageAvailable(String)}), otherwise method returns {@code false}.
     * An empty page name is ignored and {@code true} is returned.
     * @param page Page that needs to be opened.
     * @return False if the page was not found.
     */
    public boolean openAMLPage(String page) {
        // An empty name counts as handled and opens nothing.
        if (TextUtils.isEmpty(page)) {
            return true;
        } else if (MainApplication.getApp().isAppBuilt()) {
            if (isPageAvailable(page)) {
                activityReference.get().openPage(page);
                return true;
            }
            return false;
        } else {
            activityReference.get().openPage(page);
            return true;
        }
    }

    /**
     * Method that determines if file with specified page name exist.
     * @param page File name that needs to be checked.
     * @return Return true if file exists, otherwise return false.
     */
    public boolean isPageAvailable(String page) {
        try {
            // Lists the page files available locally; the names are compared exactly and
            // case-sensitively.
            String[] childPages = IOUtils.getFileList("www");
            for (String pageInternal : childPages) {
                if (page.equals(pageInternal)) {
                    return true;
                }
            }
        } catch (Throwable e) {
            ALog.e("Error while checking if page is available");
        }

        return false;
    }

    /**
     * Opens activity with album images.
     * @param albumID Album ID that needs to be shown.
     */
    public void openFacebookAlbum(String albumID) {
        Intent intent = new Intent(activityReference.get(), FacebookAlbumActivity.class);
        intent.putExtra("facebook_album_id", albumID);
        startActivity(intent);
    }

    /**
     * Opens map with POI's in it.
     * @param pois Points of interest to be shown on map.
     * @param myLocation My, current location. Will be shown on map.
     */
    public void openLocationMap(ArrayList<LocationPoi> pois, LatLng myLocation) {
        PageActivity pageActivity = activityReference.get();
        Intent intent = new Intent(activityReference.get(), LocationMap.class);
        intent.putExtra("location_map_pois", pois);
        intent.putExtra("my_location", myLocation);
        Parcelable headerExport = pageActivity.getHeaderExportData();
        // The header extra is added only when the page has header data, so the receiving activity
        // must handle it being absent.
        if (headerExport != null) {
            intent.putExtra("header_extra", headerExport);
        }
        startActivity(intent);
    }

    /**
     * Opens item page with image slider and textual description.
     * @param cmsExport Cms page properties that needs to be shown.
     */
    public void openCmsActivity(CmsExport cmsExport) {
        PageActivity pageActivity = activityReference.get();
        Intent intent = new Intent(activityReference.get(), CmsItemActivity.class);
        intent.putExtra("cms_item", cmsExport);
        // The background data is added even when it is null.
        intent.putExtra("background_extra", pageActivity.getBackgroundExportData());
        Parcelable headerExport = pageActivity.getHeaderExportData();
        if (headerExport != null) {
            intent.putExtra("header_extra", headerExport);
        }
        startActivity(intent);
    }

    /**
     * Opens location specific item cms page. Same as {@link #openCmsActivity(CmsExport)} but this one can also open map with pois in it.
     * @param cmsExport Cms page properties that needs to be shown.
     * @param pois Points of interest that need to be shown in opened map.
     * @param myLocation My, current location.
     * @param chosenLocation Selected location on opened map page.
     */
    public void openLocationActivity(CmsExport cmsExport, ArrayList<LocationPoi> pois, LatLng myLocation, LatLng chosenLocation) {
        PageActivity pageActivity = activityReference.get();
        Intent intent = new Intent(activityReference.get(), CmsLocationItemActivity.class);
        intent.putExtra("cms_item", cmsExport);
        intent.putExtra("location_map_pois", pois);
        intent.putExtra("my_location", myLocation);
        intent.putExtra("chosen_location", chosenLocation);
        intent.putExtra("background_extra", pageActivity.getBackgroundExportData());
        Parcelable headerExport = pageActivity.getHeaderExportData();
        if (headerExport != null) {
            intent.putExtra("header_extra", headerExport);
        }
        startActivity(intent);
    }

    /**
     * Opens settings page activity.
     */
    public void openSettingsPage() {
        Intent settingsIntent = new Intent(activityReference.get(), PreferencesActivity.class);
        startActivity(settingsIntent);
    }

    /**
     * Opens user profile page.
     */
    public void openProfilePage() {
        Intent profileIntent = new Intent(activityReference.get(), ProfilePageActivity.class);
        startActivity(profileIntent);
    }

    /**
     * Opens camera activity.
     * @param albumToPost ID of the album to post to.
     */
    public void openCameraActivity(String albumToPost) {
        Intent intent = new Intent(activityReference.get(), FacebookCameraActivity.class);
        intent.putExtra("camera_param_album_id", albumToPost);
        startActivity(intent);
    }

    /**
     * Open map with foursquare venue location.
     * @param venueIds List of venue ids.
     */
    public void openFoursquareMapActivity(ArrayList<String> venueIds){
        Intent intent = new Intent(activityReference.get(), FoursquareMapActivity.class);
        intent.putStringArrayListExtra("foursquare_venues_id", venueIds);
        startActivity(intent);
    }

    /**
     * Generic launcher. The receiving activity reads its data under the key "parcelable_extra".
     */
    public void openActivity(Class<?> classActivity, Parcelable parcelable){
        Intent intent = new Intent(activityReference.get(), classActivity);
        intent.putExtra("parcelable_extra", parcelable);
        startActivity(intent);
    }

    public void openGallerySlider(ArrayList<String> images, int position) {
        Intent intent = new Intent(activityReference.get(), GallerySliderActivity.class);
        intent.putExtra("galleryImages", images);
        intent.putExtra("galleryPosition", position);
        startActivity(intent);
    }

    public void openGallerySlider(String url) {
        // Wraps a single url in a one-item list and opens it at position 0.
        ArrayList<String> newList = new ArrayList<>(Collections.singleton(url));
        openGallerySlider(newList, 0);
    }

    /**
     * All launches go through the current page activity, so they run in its task and context.
     */
    public void startActivity(Intent intent){
        activityReference.get().startActivity(intent);
    }

    /**
     * Sets current activity instance.
     * @param activity Current {@link PageActivity} activity.
     */
    public void setPageActivity(PageActivity activity) {
        // Replaces any earlier reference. Call it whenever a new page becomes visible.
        activityReference = new WeakReference<>(activity);
    }
}
