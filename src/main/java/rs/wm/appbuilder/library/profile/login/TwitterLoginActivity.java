/*
 * Signs a user in with Twitter through OAuth 1.0a inside a WebView, then registers that user with
 * the app's backend. onCreate builds the layout and starts AuthTask, which gets a request token
 * and loads the authorize page. The WebView client watches for the callback prefix and hands the
 * redirect URI to RetrieveAccessTokenTask. That task trades the verifier for an access token,
 * reads the account, registers it, stores the profile and tokens in preferences, and finishes with
 * RESULT_OK or a failure toast. Both tasks share the consumer and provider fields, so those must
 * exist before either task runs.
 */
package rs.wm.appbuilder.library.profile.login;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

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

public class TwitterLoginActivity extends Activity {
	/**
	 * Redirect target sent with the request token; a finished page whose URL starts with this
	 * prefix is treated as the authorization result and is not shown.
	 */
	public final static String OAUTH_CALLBACK_URL = "http://localhost";
	// used urls for twitter oauth authorization
	public final static String REQUEST_URL = "https://api.twitter.com/oauth/request_token";
	public final static String ACCESS_URL = "https://api.twitter.com/oauth/access_token";
	public final static String AUTHORIZE_URL = "https://api.twitter.com/oauth/authorize";	
	/**
	 * The query leaves out entities and the latest status, so the response carries only the
	 * account fields read below.
	 */
	public final static String CREDENTIALS_URL = "https://api.twitter.com/1.1/account/verify_credentials.json?include_entities=false&skip_status=true";
	private WebView webView;
	private OAuthConsumer consumer;
	private OAuthProvider provider;
	private ProgressBar progressBar;
	/**
	 * These initializers run at construction, before onCreate, so the application instance must
	 * already be available.
	 */
	private MainApplication application = MainApplication.getApp();
	private String consumerKey = application.getTwitterConsumerKey();
	private String consumerSecret = application.getTwitterConsumerSecret();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RelativeLayout layout = new RelativeLayout(this);
		setContentView(layout);

		webView = new WebView(this);
		// Kept hidden while the spinner shows; the first finished non-callback page swaps them.
		webView.setVisibility(View.GONE);
		webView.getSettings().setJavaScriptEnabled(true);
		layout.addView(webView);

		progressBar = new ProgressBar(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		progressBar.setLayoutParams(params);
		layout.addView(progressBar);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				if (url.startsWith(OAUTH_CALLBACK_URL)) {
					new RetrieveAccessTokenTask()
							.execute(Uri.parse(url));

					// Detaching the client stops later page events on this view from starting a
					// second token exchange.
					view.setWebViewClient(null);
					view.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
				} else {
					progressBar.setVisibility(View.GONE);
					view.setVisibility(View.VISIBLE);
				}
			}
		});
		try {
			// The consumer carries the request token and later the access token between the two
			// tasks.
			consumer = new CommonsHttpOAuthConsumer(consumerKey, consumerSecret);			
			provider = new CommonsHttpOAuthProvider(REQUEST_URL, ACCESS_URL, AUTHORIZE_URL);
			new AuthTask().execute();
		} catch (Exception e) {
			ALog.e(TwitterLoginActivity.class, "Error while creating consumer/provider", e);
		}
	}
	
	private class RetrieveAccessTokenTask extends AsyncTask<Uri, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Uri... params) {
			final Uri uri = params[0];
			final String oauthVerifier = uri.getQueryParameter("oauth_verifier");
			final HttpClient httpClient = new DefaultHttpClient();			
			try {
				provider.retrieveAccessToken(consumer,
						oauthVerifier);
				// After the exchange the consumer holds the access token and secret, which also
				// sign the credentials request below.
				final String twitterToken = consumer.getToken();
				final String twitterSecret = consumer.getTokenSecret();
				ALog.d(TwitterLoginActivity.class, "Got twitter access token");
				
				HttpGet request = new HttpGet(CREDENTIALS_URL);
				consumer.sign(request);
				HttpResponse response = httpClient.execute(request);
				JSONObject js = new JSONObject(EntityUtils.toString(response.getEntity()));
				SocialProfile profile = new SocialProfile(SocialProvider.TWITTER);
				profile.setId(js.getString("id"));
				profile.setName(js.getString("name"));
				if (js.has("profile_image_url")) {
					// Removing "_normal" turns the thumbnail image URL into the full-size one,
					// e.g. "pic_normal.png" becomes "pic.png"; every occurrence in the URL is
					// removed.
					String imageUrl = js.getString("profile_image_url").replace("_normal", "");
					profile.setImageUrl(imageUrl);
				}
				if (js.has("profile_background_image_url")) {
					profile.setCoverImageUrl(js.getString("profile_background_image_url"));
				}
				ALog.d(TwitterLoginActivity.class, "Authorised twitter user with id:" + profile.getId() + " name: " + profile.getName());
				
				String userRegistrationUrl = UrlManager.getTwitterUserRegistrationUrl(profile, twitterToken, twitterSecret, consumerKey, consumerSecret);						
				String userId = RegistrationUtils.registerSocialUser(userRegistrationUrl);
				ALog.d(TwitterLoginActivity.class, "Got social user id: " + userId);
				// A null id from registration stores nothing and falls through to return false, as
				// does any exception above.
				if (userId != null) {
					profile.setUserToken(userId);
					PreferenceUtils.addSocialProfile(profile);
					PreferenceUtils.setTwitterToken(twitterToken);
					PreferenceUtils.setTwitterSecret(twitterSecret);
					return true;
				}
			} catch (Exception e) {
				ALog.e(TwitterLoginActivity.class, "Twitter OAuth - Access Token Retrieval Error: ", e);
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On failure no result is set, so the caller gets the default cancelled result.
			if (!result) {
				Toast.makeText(getApplicationContext(), R.string.twitter_login_failed, Toast.LENGTH_LONG).show();
			} else {
				setResult(RESULT_OK);
			}
			finish();
		}
	}
	
	private class AuthTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... arg0) {
			try {
				// Returns the authorize page URL with the request token embedded; the consumer
				// keeps the request token for the later exchange.
				return provider.retrieveRequestToken(consumer, OAUTH_CALLBACK_URL);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			 }
		}

		@Override
		protected void onPostExecute(String authUrl) {			
			// A failed request gives null, and then no page is loaded.
			if (authUrl != null) {
				webView.loadUrl(authUrl);
			}
		}
	}
}
