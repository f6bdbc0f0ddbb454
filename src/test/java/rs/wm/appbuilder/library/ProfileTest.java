/*
 * Robolectric tests of social sign-in from the profile screen, checked against the server data
 * that StandInServer.store holds. openProfile starts the app, clicks the profile menu item and
 * builds ProfilePageActivity from the intent that was started. signIn then clicks a provider
 * switch, builds the login activity from the intent started for a result, hands its WebView client
 * the provider's redirect URL, waits for the login to finish and returns its result to the
 * profile. The tests then check the active profile, the provider token and the user token that
 * PreferenceUtils stores, which serverToken compares with the token the server issued.
 */
package rs.wm.appbuilder.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import rs.wm.appbuilder.library.constants.UrlManager;
import rs.wm.appbuilder.library.model.SocialProfile;
import rs.wm.appbuilder.library.model.SocialProvider;
import rs.wm.appbuilder.library.profile.ProfilePageActivity;
import rs.wm.appbuilder.library.profile.utils.RegistrationUtils;
import rs.wm.appbuilder.library.utils.PreferenceUtils;
import standin.StandInServer;

public class ProfileTest extends AppTest {

    /**
     * Set by openProfile, which every test calls before signIn uses it.
     */
    private ProfilePageActivity profile;

    /** The profile screen, from the page screen's menu. */
    private void openProfile() {
        startApp();
        shadowOf(activity).clickMenuItem(R.id.menu_page_profile);
        // The menu click only records the started intent; the profile screen is built from that
        // intent by hand.
        profile = Robolectric.buildActivity(ProfilePageActivity.class, nextStarted()).setup().get();
    }

    /**
     * Switches the provider on, and gives its login screen's web page the redirect that the
     * provider's sign-in page would give, as the browser would; the login's result goes back.
     */
    private int signIn(int providerSwitch, String redirect) throws Exception {
        profile.findViewById(providerSwitch).performClick();
        Intent intent = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The login class is read from the intent's component, so this one helper drives whichever
        // login activity a provider's switch starts.
        Activity login = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        WebView web = (WebView) find(login.getWindow().getDecorView(), WebView.class);
        // Calling onPageFinished with the redirect is how the login receives the provider's
        // answer, such as the token, code or verifier in that URL.
        shadowOf(web).getWebViewClient().onPageFinished(web, redirect);
        waitFor("login", login::isFinishing);
        // Robolectric does not deliver results between activities on its own, so the login's
        // result code is passed back to the profile, with no data intent.
        shadowOf(profile).receiveResult(intent, shadowOf(login).getResultCode(), null);
        // The code is returned so that each test can assert RESULT_OK or RESULT_CANCELED.
        return shadowOf(login).getResultCode();
    }

    /** The server's user token for the provider's user. */
    private static String serverToken(String provider, String id) {
        // Scans the server's social users for the given provider and providerUserId; when none
        // matches it returns null, which then fails the equality check against the stored token.
        for (JsonElement user : StandInServer.store.array("social", "users")) {
            JsonObject known = user.getAsJsonObject();
            if (provider.equals(known.get("provider").getAsString()) && id.equals(known.get("providerUserId").getAsString())) {
                return known.get("token").getAsString();
            }
        }
        return null;
    }

    @Test
    public void facebookSignInShowsTheProfileAndSwitchingOffSignsOut() throws Exception {
        openProfile();
        // Facebook's token arrives in the URL fragment after '#', together with its expiry.
        assertEquals(Activity.RESULT_OK, signIn(R.id.facebook_switch, "http://localhost/#access_token=fb-token-ann&expires_in=5183999"));
        SocialProfile signedIn = PreferenceUtils.getActiveSocialProfile();
        assertEquals("Ann Facebook", signedIn.getName());
        assertEquals(serverToken("facebook", "fb-ann"), signedIn.getUserToken());
        assertEquals("fb-token-ann", PreferenceUtils.getFacebookToken());
        assertEquals("Ann Facebook", ((TextView) profile.findViewById(R.id.user_name)).getText().toString());
        SwitchCompat facebook = profile.findViewById(R.id.facebook_switch);
        assertTrue(facebook.isChecked());

        // Clicking the checked switch a second time signs out, clearing the login state, the
        // switch, the stored Facebook token and the shown name.
        facebook.performClick();
        assertFalse(PreferenceUtils.isUserLoggedIn());
        assertFalse(facebook.isChecked());
        assertNull(PreferenceUtils.getFacebookToken());
        assertEquals(View.GONE, profile.findViewById(R.id.user_name).getVisibility());
    }

    @Test
    public void googleSignInExchangesTheCodeAloneForTheToken() throws Exception {
        openProfile();
        // The code is followed by other parameters, as Google's redirect gives them
        assertEquals(Activity.RESULT_OK, signIn(R.id.google_switch, "http://localhost/?code=4/google-code-ann&scope=https://www.googleapis.com/auth/plus.me"));
        SocialProfile signedIn = PreferenceUtils.getActiveSocialProfile();
        assertEquals(SocialProvider.GOOGLE, signedIn.getProvider());
        assertEquals("Ann Google", signedIn.getName());
        // The Google image URL must end with the sz parameter given here.
        assertTrue(signedIn.getImageUrl().endsWith("sz=250"));
        assertEquals(serverToken("google", "g-ann"), signedIn.getUserToken());
    }

    @Test
    public void twitterSignInWithOAuth1() throws Exception {
        openProfile();
        assertEquals(Activity.RESULT_OK, signIn(R.id.twitter_switch, "http://localhost/?oauth_token=t&oauth_verifier=tw-verifier-ann"));
        SocialProfile signedIn = PreferenceUtils.getActiveSocialProfile();
        assertEquals("Ann Twitter", signedIn.getName());
        assertEquals(serverToken("twitter", "tw-ann"), signedIn.getUserToken());
        JsonObject account = StandInServer.store.object("twitter").getAsJsonArray("accounts").get(0).getAsJsonObject();
        // The Twitter access token that is stored must equal the one the server holds for its
        // first account.
        assertEquals(account.get("accessToken").getAsString(), PreferenceUtils.getTwitterToken());
        assertTrue(((SwitchCompat) profile.findViewById(R.id.twitter_switch)).isChecked());
    }

    @Test
    public void aRefusedSignInStoresNothing() throws Exception {
        openProfile();
        // The sign-in fails because the server does not accept this token for the user, so the
        // login ends with RESULT_CANCELED and the failure toast appears.
        assertEquals(Activity.RESULT_CANCELED, signIn(R.id.facebook_switch, "http://localhost/#access_token=stolen&expires_in=1"));
        assertEquals(profile.getString(R.string.facebook_login_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceUtils.isUserLoggedIn());
        // The server connects a user only with the token that the provider gave that user
        SocialProfile other = new SocialProfile(SocialProvider.FACEBOOK);
        other.setId("fb-ann");
        // Registering with the refused token returns null rather than a user.
        assertNull(RegistrationUtils.registerSocialUser(UrlManager.getUserRegistrationUrl(other, "stolen")));
    }
}
