/*
 * Robolectric tests that drive the CMS pages loaded from cms.aml, newsfeed.aml and locations.aml
 * through list paging, the item screen's HTML and link handling, likes, going, comments, the list
 * of people who liked, and location distances and maps. Each test opens a page through AppTest,
 * waits for the text or view state it needs, and then checks the screen, started intents or
 * StandInServer.store. When a tap starts another activity, the test builds that activity itself
 * from the recorded intent. The helpers collect visible texts, store a Facebook profile so social
 * actions count as signed in, open an item screen, find visible views by resource name and advance
 * the looper while drawing frames.
 */
package rs.wm.appbuilder.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import rs.wm.appbuilder.library.components.cms.activities.CmsItemActivity;
import rs.wm.appbuilder.library.components.cms.activities.CmsLocationItemActivity;
import rs.wm.appbuilder.library.components.cms.activities.CommentListActivity;
import rs.wm.appbuilder.library.components.cms.activities.SocialListActivity;
import rs.wm.appbuilder.library.components.cms.utils.SocialItemsParser;
import rs.wm.appbuilder.library.components.locationmap.LocationMap;
import rs.wm.appbuilder.library.model.SocialProfile;
import rs.wm.appbuilder.library.model.SocialProvider;
import rs.wm.appbuilder.library.profile.ProfilePageActivity;
import rs.wm.appbuilder.library.utils.PreferenceUtils;
import standin.StandInServer;

/**
 * Every test runs on a screen 400dp wide and 2400dp tall, and the row and marker checks below
 * depend on that layout.
 */
@Config(qualifiers = "w400dp-h2400dp")
public class CmsTest extends AppTest {

    /**
     * Builds a fresh list on every call, so the waitFor lambdas that call it on each poll see the
     * views as they are at that moment.
     */
    private List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        SocialWallsTest.collect(root, texts);
        return texts;
    }

    /**
     * Saving this profile through PreferenceUtils makes the item screen treat the user as signed
     * in, as likeAndGoingNeedASignedInUser shows when the like prompt stops appearing after this
     * call.
     */
    private static void signIn(String token) {
        SocialProfile profile = new SocialProfile(SocialProvider.FACEBOOK);
        profile.setId("f1");
        profile.setUserToken(token);
        PreferenceUtils.addSocialProfile(profile);
    }

    /** Opens the item as the list's tap does and shows its screen. */
    private CmsItemActivity openItem(String title) {
        open("cms.aml");
        waitFor(title, () -> find(root(), title) != null);
        tap(title);
        // The tap only records an intent, so the item activity is built from nextStarted() and
        // taken through setup() before any of its views exist.
        CmsItemActivity item = Robolectric.buildActivity(CmsItemActivity.class, nextStarted()).setup().get();
        // The item's HTML reaches the web view through loadDataWithBaseURL, so the tests that read
        // it wait until that call has been made.
        waitFor("item", () -> shadowOf((WebView) item.findViewById(R.id.cms_web_view)).getLastLoadDataWithBaseURL() != null);
        return item;
    }

    @Test
    public void listsShowTheirCategoriesAndLoadMore() {
        open("cms.aml");
        // The first page of each list appears together, including a price formatted to two
        // decimals with its currency.
        waitFor("lists", () -> texts(root()).containsAll(List.of("Article 1", "Article 2", "Concert", "Fair", "Item 1", "Item 3", "3.00 EUR")));
        assertTrue(!texts(root()).contains("Article 3"));
        // Two loaded of five: the news list offers more
        tap("load_more");
        // With two items a page, the next page holds articles 3 and 4, so seeing the fourth shows
        // that a whole page arrived.
        waitFor("next page", () -> texts(root()).contains("Article 4"));
    }

    @Test
    public void aDoubleLayoutWithAnOddCountOffersMore() {
        open("cms.aml");
        waitFor("prices", () -> find(root(), "Item 3") != null);
        // 3 of 3 items on two rows: the last row, with one item, carries the button
        View lastRow = shown("Item 3");
        // Climbs from the text view to the ListView's direct child, which is the row that holds
        // both items of the last pair.
        while (!(lastRow.getParent() instanceof ListView)) {
            lastRow = (View) lastRow.getParent();
        }
        List<View> buttons = new ArrayList<>();
        // collectIds skips hidden views and their children, so a load_more button that is present
        // but not visible in other rows is not counted.
        collectIds(lastRow, "load_more", buttons);
        assertEquals(1, buttons.size());
    }

    /** Two seconds of the screen's frames. */
    private static void frames(android.app.Activity activity) {
        View root = activity.getWindow().getDecorView();
        // createBitmap throws when the width or height is 0, so this helper must only be called
        // once the window has been laid out.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        // 120 steps of 16 ms add up to 1920 ms of looper time, and drawing after each step lets
        // animations that advance on draw move forward.
        for (int i = 0; i < 120; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            root.draw(new android.graphics.Canvas(bitmap));
        }
    }

    /**
     * Walks the tree depth first and drops any view that is not VISIBLE together with its whole
     * subtree.
     */
    private static void collectIds(View view, String id, List<View> into) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without an id are skipped before the name lookup, because Resources has no entry
        // name for NO_ID.
        if (view.getId() != View.NO_ID && id.equals(view.getResources().getResourceEntryName(view.getId()))) {
            into.add(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collectIds(((android.view.ViewGroup) view).getChildAt(i), id, into);
            }
        }
    }

    @Test
    public void newsFromAFeedUrl() {
        open("newsfeed.aml");
        // Unlike the cms.aml news list, which pages at two items, the feed shows its fifth article
        // without any load-more tap.
        waitFor("feed", () -> texts(root()).containsAll(List.of("Article 1", "Article 5")));
    }

    @Test
    public void itemScreenShowsTheItemAndOpensItsLinks() {
        CmsItemActivity item = openItem("Concert");
        WebView web = (WebView) item.findViewById(R.id.cms_web_view);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<h1>Concert</h1>") && html.contains("Programme") && html.contains("01/06/2016"));
        // Calling the client directly plays the part of the page following a link.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:+381111");
        // A tel: link is handed on unchanged as the data of a started activity.
        assertEquals("tel:+381111", shadowOf(item).getNextStartedActivity().getDataString());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:info@example.com?subject=Hi");
        Intent mail = shadowOf(item).getNextStartedActivity();
        // A mailto: link is split up, with the address placed as the first element of EXTRA_EMAIL
        // and the subject query placed in EXTRA_SUBJECT.
        assertEquals("info@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void likeAndGoingNeedASignedInUser() {
        CmsItemActivity item = openItem("Concert");
        // The counts come from the server after the screen opens, so the first click has to wait
        // until the like count of 23 is shown.
        waitFor("counts", () -> "23".equals(((TextView) item.findViewById(R.id.numberLike)).getText().toString()));
        item.findViewById(R.id.socialLike).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        // Without a stored profile, a like opens a sign-in prompt, and its OK button sends the
        // user to the profile page.
        prompt.findViewById(R.id.social_login_ok).performClick();
        assertEquals(ProfilePageActivity.class.getName(), shadowOf(item).getNextStartedActivity().getComponent().getClassName());

        signIn("tok-bob");
        item.findViewById(R.id.socialLike).performClick();
        waitFor("like", () -> "24".equals(((TextView) item.findViewById(R.id.numberLike)).getText().toString()));
        item.findViewById(R.id.socialGoing).performClick();
        waitFor("going", () -> "2".equals(((TextView) item.findViewById(R.id.numberGoing)).getText().toString()));
        // The attendance list for item e1 holds two entries after this user's going, so the server
        // already had one attendee.
        assertEquals(2, StandInServer.store.object("social").getAsJsonObject("attending").getAsJsonArray("e1").size());
        // Liking again removes the like and brings the count back from 24 to 23.
        item.findViewById(R.id.socialLike).performClick();
        waitFor("unlike", () -> "23".equals(((TextView) item.findViewById(R.id.numberLike)).getText().toString()));
    }

    @Test
    public void commentsListsAndPostsReplies() {
        CmsItemActivity item = openItem("Concert");
        // Signing in after the item screen is open is enough, because the comment screen started
        // later reads the stored profile.
        signIn("tok-bob");
        item.findViewById(R.id.socialComment).performClick();
        CommentListActivity comments = Robolectric.buildActivity(CommentListActivity.class, shadowOf(item).getNextStartedActivity()).setup().get();
        View root = comments.getWindow().getDecorView();
        waitFor("comments", () -> texts(root).containsAll(List.of("See you there", "Me too", "Ann", "Bob")));
        ((TextView) comments.findViewById(R.id.comment_input)).setText("Count me in");
        comments.findViewById(R.id.comment_send).performClick();
        // The field is cleared once the server has taken the comment (the field showed its text too)
        waitFor("posted", () -> ((TextView) comments.findViewById(R.id.comment_input)).length() == 0 && texts(root).contains("Count me in"));
        // The two existing comments plus the new one make 3 for item e1.
        assertEquals(3, StandInServer.store.object("social").getAsJsonObject("comments").getAsJsonArray("e1").size());
        // A comment that answers none may say so with a null parent
        assertNull(SocialItemsParser.parseCommentItem("{\"id\": \"c9\", \"parentCommentId\": null, \"author\": {}}", 50).parentCommentId);
    }

    @Test
    public void peopleWhoLikedComeTwentyAPage() {
        CmsItemActivity item = openItem("Concert");
        waitFor("counts", () -> "23".equals(((TextView) item.findViewById(R.id.numberLike)).getText().toString()));
        // Tapping the like count opens the list of people who liked, and the list type travels as
        // a serializable extra.
        item.findViewById(R.id.numberLike).performClick();
        Intent intent = shadowOf(item).getNextStartedActivity();
        assertEquals(SocialListActivity.SocialListType.LIKE, intent.getSerializableExtra("social_list_type"));
        SocialListActivity people = Robolectric.buildActivity(SocialListActivity.class, intent).setup().get();
        ListView list = (ListView) people.findViewById(R.id.social_list);
        // The load-more row is bound again and again while the page loads; one request goes out
        waitFor("all", () -> list.getAdapter().getCount() == 23);
        assertTrue(texts(people.getWindow().getDecorView()).contains("Ann"));
    }

    @Test
    public void locationsCarryTheDistanceAndOpenTheMap() {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(44.8125);
        here.setLongitude(20.4512);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A last known GPS location gives the page a fix straight away, and the 0.79 km distance
        // to the Cafe is measured from it.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        open("locations.aml");
        waitFor("distances", () -> texts(root()).containsAll(List.of("Cafe", "0.79 km", "Museum")));
        tap("show_map");
        LocationMap map = Robolectric.buildActivity(LocationMap.class, nextStarted()).setup().get();
        GoogleMap google = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.fragmentMap)).getMap();
        assertEquals(4, google.getMarkers().size());
        Marker museum = google.getMarkers().get(1);
        // Clicking a marker's info window opens that place's item screen.
        google.getOnInfoWindowClickListener().onInfoWindowClick(museum);
        assertEquals(CmsItemActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void distancesStopWaitingForAFixWhenThePageCloses() {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Only the provider is enabled and no last known location is given, so the page keeps one
        // update listener registered while it waits.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        open("locations.aml");
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
        // Taking the page through pause, stop and destroy must leave no location listener behind.
        controller.pause().stop().destroy();
        assertEquals(0, shadowOf(locations).getLocationUpdateListeners().size());
    }

    @Test
    public void locationItemMarksOnlyItsOwnPinAndMovesTheCamera() {
        open("locations.aml");
        waitFor("places", () -> find(root(), "Cafe") != null);
        tap("Cafe");
        CmsLocationItemActivity item = Robolectric.buildActivity(CmsLocationItemActivity.class, nextStarted()).setup().get();
        GoogleMap google = ((SupportMapFragment) item.getSupportFragmentManager().findFragmentById(R.id.locationMap)).getMap();
        int selected = 0;
        for (Marker marker : google.getMarkers()) {
            // A marker counts as selected by its drawable resource, so other pins must use a
            // different icon.
            if (marker.getIcon().getResourceId() == R.drawable.location_selected) {
                selected++;
            }
        }
        // The museum lies at the cafe's latitude
        assertEquals(1, selected);
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) item.findViewById(R.id.sliding_layout);
        // The panel opens expanded, and slides over the frames that the screen draws
        frames(item);
        // Collapsing the panel, followed by two seconds of frames, lets the camera settle before
        // its zoom is read.
        panel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        frames(item);
        assertEquals(16, google.getCameraZoom(), 0);
        // Back expands it again
        item.onBackPressed();
        frames(item);
        // Once the panel expands again, the camera returns from zoom 16 to zoom 10.
        assertEquals(10, google.getCameraZoom(), 0);
    }
}
