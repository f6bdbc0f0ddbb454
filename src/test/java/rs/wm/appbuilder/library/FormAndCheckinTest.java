/*
 * Robolectric tests for two pages. One covers form.aml, where the form checks required fields, the
 * email format and a checkbox group, then sends its values and clears itself. The other covers
 * checkin.aml, whose Foursquare check-in goes through a sign-in dialog, a map of nearby venues
 * around a simulated fix, and a shout dialog. Results are read from toasts, the required-field
 * markers and the forms and foursquare arrays in StandInServer.store. FoursquarePreference holds
 * the access token between steps, so the test that sets it directly clears it again.
 */
package rs.wm.appbuilder.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import rs.wm.appbuilder.library.components.foursquare.FoursquareAuthDialog;
import rs.wm.appbuilder.library.components.foursquare.FoursquareMapActivity;
import rs.wm.appbuilder.library.components.foursquare.FoursquarePreference;
import standin.StandInServer;

@Config(qualifiers = "w400dp-h2400dp")
public class FormAndCheckinTest extends AppTest {

    /**
     * Sets the text of the view that shown() finds for the given name, here the form fields'
     * resource names.
     */
    private void type(String field, String text) {
        ((TextView) shown(field)).setText(text);
    }

    private View error(String label) {
        // Each field's required_text marker is looked up in the parent of its label, so a label
        // and its error must share one parent.
        return ((View) shown(label).getParent()).findViewById(R.id.required_text);
    }

    @Test
    public void formChecksItsFieldsThenSendsThem() {
        open("form.aml");
        // Sending the empty form shows a toast and marks the Name field required.
        tap("Send");
        assertEquals("This field is required", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, error("Name").getVisibility());
        type("form_edit_text_label", "Ann");
        type("form_edit_email_label", "not an address");
        tap("Send");
        // An email without the address form keeps the form from being sent and marks the Email
        // field, even after Name is filled.
        assertEquals(View.VISIBLE, error("Email").getVisibility());
        type("form_edit_email_label", "ann@example.com");
        type("form_edit_number_label", "30");
        tap("Send");
        waitFor("sent", () -> "The form was sent".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject sent = StandInServer.store.array("forms", "submissions").get(0).getAsJsonObject();
        assertEquals("Contact form", sent.get("form").getAsString());
        // The recipient comes from the form's own settings, not from the address typed into the
        // Email field.
        assertEquals("office@example.com", sent.get("email").getAsString());
        JsonObject fields = sent.getAsJsonObject("fields");
        assertEquals("Ann", fields.get("Name").getAsString());
        assertEquals("ann@example.com", fields.get("Email").getAsString());
        assertEquals("30", fields.get("Age").getAsString());
        // Checkbox values are sent as the strings "true" and "false"; neither box was touched
        // here, so these values are the form's defaults.
        assertEquals("true", fields.get("Events").getAsString());
        assertEquals("false", fields.get("News").getAsString());
        // The form is empty again
        assertEquals("", ((TextView) shown("form_edit_text_label")).getText().toString());
    }

    @Test
    public void checkboxErrorGoesOnceABoxIsTicked() {
        open("form.aml");
        List<View> boxes = new ArrayList<>();
        collect(root(), boxes);
        ((CheckBox) boxes.get(1)).setChecked(false);
        tap("Send");
        View error = error("Topics");
        assertEquals(View.VISIBLE, error.getVisibility());
        ((CheckBox) boxes.get(0)).setChecked(true);
        tap("Send");
        // The same error view is now GONE, so a later send hides the marker again once the group
        // is valid.
        assertEquals(View.GONE, error.getVisibility());
    }

    /**
     * Depth first and in child order, so indices match the layout; unlike collectIds in CmsTest,
     * it also keeps hidden boxes.
     */
    private static void collect(View view, List<View> boxes) {
        if (view instanceof CheckBox) {
            boxes.add(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), boxes);
            }
        }
    }

    @Test
    public void checkInSignsInThenChecksInAtAVenueNearby() {
        open("checkin.aml");
        // With no stored token, the check-in button first opens the sign-in dialog.
        tap("Check in here");
        FoursquareAuthDialog auth = (FoursquareAuthDialog) ShadowDialog.getLatestDialog();
        WebView web = auth.getWebView();
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://foursquare.com/oauth2/authenticate?client_id=foursquare-client"));
        // Foursquare's sign-in page is the provider's part: it redirects back with the token
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "wmappbuilder://foursquare#access_token=fsq-token");
        // The token is taken from the redirect's fragment after access_token= and stored.
        assertEquals("fsq-token", FoursquarePreference.getAccessToken());
        FoursquareMapActivity map = Robolectric.buildActivity(FoursquareMapActivity.class, nextStarted()).setup().get();
        simulateLocation();
        ListView venues = (ListView) map.findViewById(R.id.foursquare_map_venues_list);
        // The book shop has no street address
        waitFor("venues", () -> venues.getAdapter() != null && venues.getAdapter().getCount() == 2);
        // Settling the looper lets the list lay out its rows, so getChildAt(0) below is a real
        // row.
        idle();
        View root = map.getWindow().getDecorView();
        assertTrue(find(root, "Far Away Bar") == null);
        // Tapping a venue row opens the shout dialog for that venue.
        venues.performItemClick(venues.getChildAt(0), 0, 0);
        Dialog shout = ShadowDialog.getLatestDialog();
        ((TextView) shout.findViewById(R.id.edit_comment_foursquare)).setText("Coffee & cake #1");
        shout.findViewById(R.id.button_dialog_ok).performClick();
        waitFor("check-in", () -> StandInServer.store.array("foursquare", "checkins").size() == 1);
        JsonObject checkin = StandInServer.store.array("foursquare", "checkins").get(0).getAsJsonObject();
        // The shout is compared by its ending, which shows the typed text, with & and #, arrived
        // intact after whatever comes before it.
        assertTrue(checkin.get("shout").getAsString().endsWith("Coffee & cake #1"));
        waitFor("message", () -> "You checked in".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void checkInSaysSoWhenNoVenueIsNearby() {
        startApp();
        // Storing the token directly skips the sign-in dialog, and the map activity is built here
        // with its own list of venue ids.
        FoursquarePreference.storeAccessToken("fsq-token");
        try {
            // One venue is far away and Foursquare doesn't know the other
            Robolectric.buildActivity(FoursquareMapActivity.class, new Intent(activity, FoursquareMapActivity.class)
                    .putStringArrayListExtra("foursquare_venues_id", new ArrayList<>(List.of("v3", "v9")))).setup();
            simulateLocation();
            waitFor("message", () -> "Places nearby".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // The preferences outlive the test
            FoursquarePreference.storeAccessToken(null);
        }
    }

    /** The phone finds itself by the cafes. */
    private static void simulateLocation() {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(44.8125);
        here.setLongitude(20.4612);
        here.setTime(System.currentTimeMillis());
        // The shadow delivers this fix to the registered listeners, while CmsTest only sets a last
        // known location.
        shadowOf(locations).simulateLocation(here);
    }
}
