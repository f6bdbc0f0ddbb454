package rs.wm.appbuilder.library;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Collections;
import java.util.Map;

import rs.wm.appbuilder.library.constants.Headers;
import rs.wm.appbuilder.library.constants.UrlManager;
import rs.wm.appbuilder.library.fragment.AppsFragment;
import rs.wm.appbuilder.library.fragment.LoginFragment;
import rs.wm.appbuilder.library.utils.ALog;
import rs.wm.appbuilder.library.utils.PreferenceUtils;

/**
 * Live preview: sign in, then the user's apps.
 */
public class PreviewActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_page);
		if (savedInstanceState == null) {
			if (PreferenceUtils.getSessionToken() != null) {
				initAppsFragment();
			} else {
				show(new LoginFragment());
			}
		}
	}

	public void initAppsFragment() {
		show(new AppsFragment());
	}

	/**
	 * Forgets the session; a user's own logout also tells the server.
	 */
	public void logout(boolean userLogout) {
		final String token = PreferenceUtils.getSessionToken();
		if (userLogout && token != null) {
			MainApplication.getApp().addToRequestQueue(new StringRequest(Request.Method.POST, UrlManager.getPreviewSignOutUrl(), new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					ALog.d(PreviewActivity.class, "Signed out");
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					ALog.e(PreviewActivity.class, "Sign out failed");
				}
			}) {
				@Override
				public Map<String, String> getHeaders() {
					return Collections.singletonMap(Headers.SESSION_TOKEN, token);
				}
			});
		}
		PreferenceUtils.removeSessionToken();
		show(new LoginFragment());
	}

	private void show(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.page_container, fragment).commitAllowingStateLoss();
	}
}
