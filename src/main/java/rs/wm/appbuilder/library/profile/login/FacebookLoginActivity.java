/*
 * Logs the user in with Facebook through the OAuth token flow shown in a WebView. A spinner shows
 * until the first page finishes, then the login dialog is shown. When a finished page's URL starts
 * with REDIRECT_URL, the page is handed to AuthorizationTask off the main thread. The task takes
 * the access token from the URL and reads the profile from the Graph API. It then registers the
 * user with the app's backend through RegistrationUtils, and only then stores the profile and
 * token in PreferenceUtils. onPostExecute sets RESULT_OK on success or shows a toast on failure,
 * and finishes in both cases, so the caller's onActivityResult always runs.
 */
package rs.wm.appbuilder.library.profile.login;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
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

public class FacebookLoginActivity extends Activity {

    private static final String SCOPE = "read_stream,user_photos";
    /**
     * Sent as redirect_uri and also used as the prefix that marks the end of the dialog, so both
     * uses must keep the same value.
     */
    private static final String REDIRECT_URL = "http://localhost";
    private static final String ACCESS_TOKEN_PARAM = "access_token";

    private static final String FACEBOOK_OAUTH_URL = "https://m.facebook.com/dialog/oauth/";
    private static final String PROFILE_API_URL = "https://graph.facebook.com/v2.2/me?fields=name,picture.type(large),cover,statuses&access_token=";
    /**
     * The %s is filled with the profile id from the Graph response.
     */
    private static final String USER_PHOTO_URL = "http://graph.facebook.com/v2.2/%s/picture?width=280&height=280";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RelativeLayout layout = new RelativeLayout(this);
        setContentView(layout);

        WebView webView = new WebView(this);
        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );

        webView.setLayoutParams(webViewParams);
        // Hidden at first; the first finished page swaps it with the spinner.
        webView.setVisibility(View.GONE);
        webView.getSettings().setJavaScriptEnabled(true);
        layout.addView(webView);


        final ProgressBar progressBar = new ProgressBar(FacebookLoginActivity.this);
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
                ALog.d("Loaded url: " + url);

                // On reaching the redirect, the client is detached so further page events cannot
                // start a second task. The view is then hidden behind the spinner while the task
                // runs.
                if (url.startsWith(REDIRECT_URL)) {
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

        MainApplication app = MainApplication.getApp();
        // response_type=token asks Facebook to put the access token straight into the redirect
        // URL, which extractToken later reads. Parameter values are joined as they are, without
        // URL encoding.
        String url = FACEBOOK_OAUTH_URL + "?" + "client_id=" + app.getFacebookClientId() + "&" +
                "response_type=token" + "&display=touch" + "&scope=" + SCOPE + "&redirect_uri=" + REDIRECT_URL;

        webView.loadUrl(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    private class AuthorizationTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Each redirect creates a new task, so each login attempt gets its own client.
         */
        private HttpClient httpClient = new DefaultHttpClient();

        @Override
        protected Boolean doInBackground(String... params) {
            String url = params[0];
            try {
                // Any URL containing "error" counts as a failed login before any parsing is done.
                if (url.contains("error")) {
                    return false;
                } else {
                    String token = extractToken(url);
                    ALog.d("Got access token");
                    String apiUrl = PROFILE_API_URL.concat(token);
                    ALog.d("Getting profile info from: " + PROFILE_API_URL);
                    HttpGet get = new HttpGet(apiUrl);

                    HttpResponse response = httpClient.execute(get);

                    // A non-200 answer skips to the final return false; nothing is stored.
                    if (response.getStatusLine().getStatusCode() == 200) {
                        String result = EntityUtils.toString(response.getEntity());
                        JSONObject json = new JSONObject(result);

                        SocialProfile profile = new SocialProfile(SocialProvider.FACEBOOK);
                        profile.setId(json.getString("id"));
                        profile.setName(json.getString("name"));
                        // The picture URL is built from the id rather than read from the
                        // response's picture field.
                        profile.setImageUrl(String.format(USER_PHOTO_URL, profile.getId()));

                        if (json.has("cover")) {
                            JSONObject coverJsonObject = json.getJSONObject("cover");
                            profile.setCoverImageUrl(coverJsonObject.getString("source"));
                        }

                        ALog.d(FacebookLoginActivity.class, "Got profile id: " + profile.getId() + " name: " + profile.getName());

                        String userRegistrationUrl = UrlManager.getUserRegistrationUrl(profile, token);
                        String userToken = RegistrationUtils.registerSocialUser(userRegistrationUrl);
                        ALog.d(FacebookLoginActivity.class, "Got social user token: " + (userToken != null));

                        // Profile and token are saved only after the backend returns a user token.
                        // A null token leaves storage untouched and reports failure.
                        if (userToken != null) {
                            profile.setUserToken(userToken);
                            PreferenceUtils.addSocialProfile(profile);
                            PreferenceUtils.setFacebookToken(token);
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                ALog.e(FacebookLoginActivity.class, "Facebook login error: ", e);
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Finishes on both paths; only success sets RESULT_OK.
            if (!result) {
                Toast.makeText(getApplicationContext(), R.string.facebook_login_failed, Toast.LENGTH_LONG).show();
            } else {
                setResult(RESULT_OK);
            }
            finish();
        }

        /**
         * Takes the text after "access_token=" up to the next '&'. For
         * "...#access_token=ABC&expires_in=5", the start index is moved past the 13 characters of
         * "access_token=". That leaves "ABC&expires_in=5", which is cut at '&' to give "ABC".
         */
        private String extractToken(String url) {
            int indexFrom = url.indexOf(ACCESS_TOKEN_PARAM + "=");
            String token = url.substring(indexFrom + ACCESS_TOKEN_PARAM.length() + 1);
            final int index = token.indexOf("&");
            // The token may be the last parameter
            token = index < 0 ? token : token.substring(0, index);
            return token;
        }

    }

}
