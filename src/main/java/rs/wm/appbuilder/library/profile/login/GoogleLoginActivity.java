/*
 * Logs the user in with Google through the OAuth authorization-code flow shown in a WebView. As
 * with the Facebook screen, a spinner shows until the consent page loads. A finished page whose
 * URL starts with REDIRECT_URI goes to AuthorizationTask. The task takes the code from the URL and
 * trades it for an access token with a form POST carrying the client id and secret. It then reads
 * the profile from the People API with that token and registers the user with the app's backend.
 * Only then does it store the profile and Google token in PreferenceUtils. onPostExecute reports
 * RESULT_OK or shows a toast, and finishes either way.
 */
package rs.wm.appbuilder.library.profile.login;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import rs.wm.appbuilder.library.MainApplication;
import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.constants.UrlManager;
import rs.wm.appbuilder.library.model.SocialProfile;
import rs.wm.appbuilder.library.model.SocialProvider;
import rs.wm.appbuilder.library.profile.utils.RegistrationUtils;
import rs.wm.appbuilder.library.utils.ALog;
import rs.wm.appbuilder.library.utils.PreferenceUtils;

public class GoogleLoginActivity extends Activity {

    private static final String SCOPE = "https://www.googleapis.com/auth/plus.me";
    private static final String REDIRECT_URI = "http://localhost";
    private static final String OAUTH_URL = "https://accounts.google.com/o/oauth2/auth";
    private static final String TOKEN_EXCHANGE_URL = "https://accounts.google.com/o/oauth2/token";
    private static final String PEOPLE_API_URL = "https://www.googleapis.com/plus/v1/people/me";

    /**
     * Read once, when the activity instance is built. clientId is used both in the consent URL and
     * in the token exchange, and the two must match.
     */
    private MainApplication application = MainApplication.getApp();
    private String clientId = application.getGoogleClientId();
    private String clientSecret = application.getGoogleClientSecret();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RelativeLayout layout = new RelativeLayout(this);
        setContentView(layout);

        final WebView webView = new WebView(this);
        webView.setVisibility(View.GONE);
        webView.getSettings().setJavaScriptEnabled(true);
        layout.addView(webView);


        // The spinner is shown first; the first finished page swaps it for the web view.
        final ProgressBar progressBar = new ProgressBar(GoogleLoginActivity.this);
        RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        progressBar.setLayoutParams(progressBarParams);
        layout.addView(progressBar);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // Detaching the client on the redirect stops any later page event from starting a
                // second exchange with the same code.
                if (url.startsWith(REDIRECT_URI)) {
                    new AuthorizationTask().execute(url);
                    view.setWebViewClient(null);
                    view.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                    view.setVisibility(View.VISIBLE);
                }
            }

        });

        // response_type=code makes Google return a short-lived code in the redirect query rather
        // than a token. That code still has to be exchanged on the background thread.
        String url = OAUTH_URL + "?client_id=" + clientId + "&redirect_uri=" + REDIRECT_URI +
                "&scope=" + SCOPE + "&response_type=code&access_type=offline";

        webView.loadUrl(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private class AuthorizationTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            String url = params[0];

            HttpClient httpClient = new DefaultHttpClient();

            try {
                // A redirect without "code=" (for example, when consent is refused) skips to
                // return false.
                if (url.contains("code=")) {
                    // The code parameter alone, without the parameters that follow it
                    String code = Uri.parse(url).getQueryParameter("code");
                    HttpPost post = new HttpPost(TOKEN_EXCHANGE_URL);
                    List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
                    nameValuePairList.add(new BasicNameValuePair("code", code));
                    nameValuePairList.add(new BasicNameValuePair("client_id", clientId));
                    nameValuePairList.add(new BasicNameValuePair("client_secret", clientSecret));
                    nameValuePairList.add(new BasicNameValuePair("redirect_uri", REDIRECT_URI));
                    nameValuePairList.add(new BasicNameValuePair("grant_type", "authorization_code"));
                    // The form body is URL-encoded as UTF-8, so values with special characters are
                    // escaped here.
                    post.setEntity(new UrlEncodedFormEntity(nameValuePairList, "UTF-8"));
                    HttpResponse response = httpClient.execute(post);

                    // The status code is not checked. An error reply has no "access_token", so
                    // getString throws and the catch turns it into false.
                    String result = EntityUtils.toString(response.getEntity());
                    JSONObject json = new JSONObject(result);

                    String token = json.getString("access_token");

                    ALog.d(GoogleLoginActivity.class, "Got access token");

                    // The same client is reused for the profile request, with the token passed as
                    // a query parameter.
                    HttpGet get = new HttpGet(PEOPLE_API_URL + "?access_token=" + token);

                    response = httpClient.execute(get);

                    result = EntityUtils.toString(response.getEntity());

                    json = new JSONObject(result);

                    SocialProfile profile = new SocialProfile(SocialProvider.GOOGLE);
                    profile.setId(json.getString("id"));
                    profile.setName(json.getString("displayName"));

                    if (json.has("image")) {
                        JSONObject imageJsonObject = json.getJSONObject("image");
                        String imageUrl = imageJsonObject.getString("url");
                        // Rewrites "sz=50" to "sz=250" in the returned image URL; a URL without
                        // that text is stored unchanged.
                        String betterImageUrl = imageUrl.replace("sz=50", "sz=250");
                        profile.setImageUrl(betterImageUrl);
                    }

                    // If "cover" is present but has no "coverPhoto", getJSONObject throws, and the
                    // whole login ends as false.
                    if (json.has("cover")) {
                        JSONObject coverJson = json.getJSONObject("cover");
                        JSONObject coverPhotoJson = coverJson.getJSONObject("coverPhoto");
                        profile.setCoverImageUrl(coverPhotoJson.getString("url"));
                    }

                    ALog.d(GoogleLoginActivity.class, "Got profile id: " + profile.getId() + " name: " + profile.getName());

                    String userRegistrationUrl = UrlManager.getUserRegistrationUrl(profile, token);
                    String userToken = RegistrationUtils.registerSocialUser(userRegistrationUrl);
                    ALog.d(GoogleLoginActivity.class, "Got social user token: " + (userToken != null));

                    // Nothing is stored unless the backend returns a user token; a null token
                    // falls through to false.
                    if (userToken != null) {
                        profile.setUserToken(userToken);
                        PreferenceUtils.addSocialProfile(profile);
                        PreferenceUtils.setGoogleToken(token);
                        return true;
                    }
                }
            } catch (Exception e) {
                ALog.e(GoogleLoginActivity.class, "Google login error: ", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Either way the activity finishes, so the caller's onActivityResult runs with
            // RESULT_OK only on success.
            if (!result) {
                Toast.makeText(getApplicationContext(), R.string.google_login_failed, Toast.LENGTH_LONG).show();
            } else {
                setResult(RESULT_OK);
            }
            finish();
        }

    }

}
