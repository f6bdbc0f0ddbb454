package rs.wm.appbuilder.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import rs.wm.appbuilder.library.competition.CommentsActivity;
import rs.wm.appbuilder.library.competition.VotingActivity;
import rs.wm.appbuilder.library.components.cms.activities.CmsItemActivity;
import rs.wm.appbuilder.library.fragment.AppsFragment;
import rs.wm.appbuilder.library.fragment.LoginFragment;
import rs.wm.appbuilder.library.notification.GcmIntentService;
import rs.wm.appbuilder.library.theme.Theme;
import rs.wm.appbuilder.library.theme.ThemeAttr;
import rs.wm.appbuilder.library.utils.PreferenceUtils;
import standin.StandInServer;

@Config(qualifiers = "w400dp-h1600dp")
public class AppModesTest extends AppTest {

    private static MainApplication app() {
        return (MainApplication) RuntimeEnvironment.getApplication();
    }

    /** The live_preview setting, as a build of the preview app has it. */
    private static void livePreview() {
        ReflectionHelpers.setField(app(), "livePreviewApp", true);
    }

    private PreviewActivity preview;

    private View previewRoot() {
        return preview.getWindow().getDecorView();
    }

    /** The preview app from its launcher, signed in as the user. */
    private void signIn(String password) {
        livePreview();
        Intent launcher = new Intent(Intent.ACTION_MAIN).setClass(app(), PageActivity.class);
        Activity first = Robolectric.buildActivity(PageActivity.class, launcher).setup().get();
        assertTrue(first.isFinishing());
        preview = Robolectric.buildActivity(PreviewActivity.class, nextStarted()).setup().get();
        waitFor("countries", () -> ((Spinner) find(previewRoot(), "preview_login_country_chooser")).getCount() == 2);
        ((TextView) find(previewRoot(), "preview_login_username_field")).setText("ann");
        ((TextView) find(previewRoot(), "preview_login_password_field")).setText(password);
        find(previewRoot(), "preview_login_button").performClick();
    }

    @Test
    public void previewSignsInAndListsTheUsersApps() {
        signIn("wrong");
        waitFor("refusal", () -> "Wrong username or password".equals(ShadowToast.getTextOfLatestToast()));
        find(previewRoot(), "preview_login_password_field");
        ((TextView) find(previewRoot(), "preview_login_password_field")).setText("secret");
        find(previewRoot(), "preview_login_button").performClick();
        waitFor("apps", () -> find(previewRoot(), "Cafe app") != null && find(previewRoot(), "Shop app") != null);
        assertNotNull(PreferenceUtils.getSessionToken());
        // The server ends the session: the next refresh goes back to the sign-in
        StandInServer.store.object("preview").getAsJsonObject("sessions").entrySet().clear();
        ((AppsFragment) preview.getSupportFragmentManager().findFragmentById(R.id.page_container)).onRefresh();
        waitFor("sign-in", () -> preview.getSupportFragmentManager().findFragmentById(R.id.page_container) instanceof LoginFragment);
    }

    @Test
    public void logoutEndsTheSession() {
        signIn("secret");
        waitFor("apps", () -> find(previewRoot(), "Cafe app") != null);
        preview.logout(true);
        waitFor("signed out", () -> StandInServer.store.object("preview").getAsJsonObject("sessions").size() == 0);
        assertEquals(null, PreferenceUtils.getSessionToken());
    }

    @Test
    public void anAppOpensWithItsOwnPagesAndTheme() {
        signIn("secret");
        waitFor("apps", () -> find(previewRoot(), "Cafe app") != null);
        tap(find(previewRoot(), "Cafe app"));
        activity = Robolectric.buildActivity(PageActivity.class, nextStarted()).setup().get();
        waitFor("first page", () -> find(root(), "The first page of the app") != null);
        assertEquals(0xFF2E7D32, Theme.getTheme().getColor(ThemeAttr.HEADER_COLOR));
        tap("Next");
        waitFor("next page", () -> find(root(), "The next page of the app") != null);
        activity.onBackPressed();
        idle();
        shown("The first page of the app");
        // A change on the server shows after a reload
        JsonObject pages = StandInServer.store.object("preview").getAsJsonObject("apps").getAsJsonObject("app1").getAsJsonObject("pages");
        pages.addProperty("index.aml", pages.get("index.aml").getAsString().replace("The first page", "The changed page"));
        activity.reloadPage();
        waitFor("reloaded", () -> find(root(), "The changed page of the app") != null);
        // Another app does not show this app's pages
        tap(find(previewRoot(), "Shop app"));
        activity = Robolectric.buildActivity(PageActivity.class, nextStarted()).setup().get();
        waitFor("other app", () -> find(root(), "Another app") != null);
    }

    private static void tap(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    @Test
    public void settingsSwitchChangesOnlyWhenTheServerAgrees() {
        PreferenceUtils.setNotificationAppToken("device-1");
        startApp();
        shadowOf(activity).clickMenuItem(R.id.menu_page_settings);
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class, nextStarted()).setup().get();
        SwitchPreference push = (SwitchPreference) settings.findPreference("notification_enable_disable");
        assertTrue(push.isChecked());
        push.getOnPreferenceChangeListener().onPreferenceChange(push, false);
        waitFor("disabled", () -> !push.isChecked());
        assertFalse(StandInServer.store.array("notifications", "devices").get(0).getAsJsonObject().get("enabled").getAsBoolean());
        // An unknown device is refused, and the switch stays as it is
        PreferenceUtils.setNotificationAppToken("device-unknown");
        push.getOnPreferenceChangeListener().onPreferenceChange(push, true);
        settle();
        assertFalse(push.isChecked());
        SwitchPreference location = (SwitchPreference) settings.findPreference("location_enable_disable");
        location.setChecked(false);
        assertFalse(PreferenceUtils.getLocationEnabledState());
    }

    @Test
    public void competitionShowsTheBannerAndTakesOneVoteAndComments() {
        ReflectionHelpers.setField(app(), "serviceInstance", false);
        startApp();
        waitFor("banner", () -> find(root(), "baner_image") != null);
        settle();
        tap(shown("baner_image"));
        assertEquals("http://www.example.com/sponsor", nextStarted().getDataString());

        shadowOf(activity).clickMenuItem(R.id.menu_page_vote);
        Intent voteIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        VotingActivity vote = Robolectric.buildActivity(VotingActivity.class, voteIntent).setup().get();
        vote.findViewById(R.id.vote).performClick();
        waitFor("vote", () -> vote.isFinishing());
        assertEquals(1, StandInServer.store.array("competition", "votes").size());
        shadowOf(activity).receiveResult(voteIntent, shadowOf(vote).getResultCode(), null);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("voteddemo-app", false));

        shadowOf(activity).clickMenuItem(R.id.menu_page_comments);
        CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, nextStarted()).setup().get();
        ((TextView) comments.findViewById(R.id.edit_name)).setText("Ann");
        ((TextView) comments.findViewById(R.id.edit_comment)).setText("Great show");
        comments.findViewById(R.id.send_comment_button).performClick();
        waitFor("comment", () -> StandInServer.store.array("competition", "comments").size() == 1);
        assertEquals("Great show", StandInServer.store.array("competition", "comments").get(0).getAsJsonObject().get("text").getAsString());
    }

    /** A push message as Google's servers deliver it, handled by the app's service. */
    private static void push(String message, String id) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app().getPackageName())
                .putExtra("message", message).putExtra("id", id).putExtra("url", "http://127.0.0.1/api/cms/events/" + id).putExtra("type", "event");
        app().sendBroadcast(push);
        idle();
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
        GcmIntentService handler = Robolectric.buildService(GcmIntentService.class, service).create().get();
        ReflectionHelpers.callInstanceMethod(handler, "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, service));
    }

    @Test
    public void pushMessagesBecomeNotificationsThatOpenTheirItem() throws Exception {
        startApp();
        push("The concert starts", "e1");
        push("The fair opens", "e2");
        android.app.NotificationManager notifications = (android.app.NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(2, shown.size());
        Notification concert = shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString().equals("The concert starts") ? shown.get(0) : shown.get(1);
        // Tapping the older notification opens its own message
        Intent opened = shadowOf(concert.contentIntent).getSavedIntent();
        Robolectric.buildActivity(PageActivity.class, opened).setup();
        idle();
        Intent item = nextStarted();
        assertEquals(CmsItemActivity.class.getName(), item.getComponent().getClassName());
        assertEquals("e1", ((rs.wm.appbuilder.library.model.export.CmsExport) item.getParcelableExtra("cms_item")).getId());
    }

    @Test
    @Config(shadows = PlayServicesPresent.class)
    public void withPlayServicesTheDeviceRegistersAndKeepsItsIdAndTheAppVersion() {
        startApp();
        waitFor("registration", () -> PreferenceUtils.getNotificationAppToken() != null);
        JsonObject device = StandInServer.store.array("notifications", "devices").get(1).getAsJsonObject();
        assertEquals(PreferenceUtils.getNotificationAppToken(), device.get("notificationAppToken").getAsString());
        assertEquals("Android", device.get("platform").getAsString());
        assertEquals(1, PreferenceUtils.getNotificationAppVersion());
    }
}
