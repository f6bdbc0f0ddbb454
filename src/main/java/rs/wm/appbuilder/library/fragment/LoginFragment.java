/*
 * Shows the preview login form: a username field with a dropdown of earlier usernames, a password
 * field and a country spinner whose entries each carry a server URL. Creating the view starts a
 * GET for the country list, and the spinner preselects the country whose URL matches the stored
 * "preference_base_url". A login click first stores the selected country's URL as the server
 * address, then checks that both fields are filled and POSTs username, password and platform. On
 * success the response body is saved as the session token, the username is remembered, and the
 * host PreviewActivity switches to its apps fragment.
 */
package rs.wm.appbuilder.library.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rs.wm.appbuilder.library.MainApplication;
import rs.wm.appbuilder.library.PreviewActivity;
import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.adapters.CountrySpinnerAdapter;
import rs.wm.appbuilder.library.constants.UrlManager;
import rs.wm.appbuilder.library.model.Countries;
import rs.wm.appbuilder.library.utils.PreferenceUtils;
import rs.wm.appbuilder.library.utils.ViewUtils;

public class LoginFragment extends Fragment {

	/**
	 * Form keys of the sign-in POST body built in getParams.
	 */
	private static final String PARAM_USERNAME = "username";
	private static final String PARAM_PASSWORD = "password";
	private static final String PLATFORM_VALUE = "android";
	private static final String PARAM_PLATFORM = "platform";
		
	private AutoCompleteTextView usernameText;
	/**
	 * Same list object that backs the username dropdown adapter, so names added after a login are
	 * already in it.
	 */
	private List<String> usernameList;
	private EditText passwordText;
	private Spinner countryChooser;	
	private Button loginButton;
	private View progressView;
	/**
	 * Parsed server response, in the same order as countriesList, so a spinner position indexes
	 * both lists; null until the country request succeeds.
	 */
	private List<Countries> countries;
	private ArrayList<String> countriesList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.preview_login_fragment, container, false);

		usernameText = (AutoCompleteTextView) view.findViewById(R.id.preview_login_username_field);
		passwordText = (EditText) view.findViewById(R.id.preview_login_password_field);
		countryChooser = (Spinner) view.findViewById(R.id.preview_login_country_chooser);
		progressView = view.findViewById(R.id.preview_login_progress);

		// Execute country list request and set adapter
		executeCountryRequest();

		// Set previously used usernames to a dropdown menu
		usernameList = PreferenceUtils.getLoginUsernameList();
		usernameText.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, usernameList));

		// Username field uses the same background as the password field
		ViewUtils.setBackgroundDrawable(usernameText, passwordText.getBackground());

		// Retrieve it from prefs
		String name = PreferenceUtils.getLoginUsername();
		// With a remembered username, focus moves straight to the password field.
		if(!TextUtils.isEmpty(name)) {
			usernameText.append(name);
			passwordText.requestFocus();
		} else {
			usernameText.requestFocus();
		}
		
		// Pre-Enter password
		passwordText.append("PASSWORD_PLACEHOLDER");
		passwordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					// loginButton is assigned further down in onCreateView, before any editor
					// action can arrive, so the GO key reuses the button's click handling.
					loginButton.performClick();
			        return true;
			    }		
				return false;
			}
			
		});
		
		loginButton = (Button) view.findViewById(R.id.preview_login_button);
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Set new base url to shared preferences
				String url;
				// If the country list never loaded, the current server address is kept and stored
				// unchanged.
				if(countries != null && countries.size() > 0) {
					// Spinner positions match list indexes because the adapter is built from
					// countriesList in the order of countries.
					url = countries.get(countryChooser.getSelectedItemPosition()).getUrl();
					MainApplication.getApp().setServerAddress(url);
				} else {
					url = MainApplication.getApp().getServerAddress();
				}			
				// The URL is persisted before the fields are checked, so even an attempt rejected
				// for an empty field keeps the chosen country for the next visit.
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
				editor.putString("preference_base_url", url);
				editor.apply();
				
				if(TextUtils.isEmpty(usernameText.getText())) {
					Toast.makeText(v.getContext(), getString(R.string.preview_username), Toast.LENGTH_SHORT).show();
				} else if(TextUtils.isEmpty(passwordText.getText())) {
					Toast.makeText(v.getContext(), getString(R.string.preview_password), Toast.LENGTH_SHORT).show();
				} else {
					
					// Hide soft keyboard on login action
					InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(usernameText.getWindowToken(), 0);
					
					// Execute login request
					executeLoginRequest();
				}

			}
			
		});
		
		return view;
	
	}
	
	private void executeCountryRequest() {

		progressView.setVisibility(View.VISIBLE);
		
		String url = UrlManager.getPreviewCountryUrl();
		StringRequest request = new StringRequest(Method.GET, url, new Response.Listener<String>() {

			public void onResponse(String response) {
				
				// Try to parse response
				try {
					// The TypeToken tells Gson to parse a JSON array of Countries objects;
					// malformed JSON throws and leaves the spinner without an adapter.
					countries = new Gson().fromJson(response, new TypeToken<ArrayList<Countries>>(){}.getType());
				} catch (Exception e) {
					return;
				}
				// An empty body parses to no list
				if (countries == null) {
					return;
				}
				
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
				// With no stored URL, the current server address is matched instead.
				String url = prefs.getString("preference_base_url", MainApplication.getApp().getServerAddress());
				
				countriesList = new ArrayList<>();			// List of all countries to set Spinner adapter
				int pos = 0;								// We rather pre-select last selected country 
				for (int i = 0; i < countries.size(); i++) {
					
					// Add item to the list
					countriesList.add(countries.get(i).getName());
					
					// Select pre-selected item
					if (countries.get(i).getUrl().equals(url)) {
						// With no matching URL, position 0 stays selected; with duplicates, the
						// last match wins.
						pos = i;
					}
					
				}

				// Create spinner adapter
				CountrySpinnerAdapter adapter = new CountrySpinnerAdapter(getActivity(), R.layout.preview_country_item, countriesList);
				countryChooser.setAdapter(adapter);
				// The false argument selects without animation.
				countryChooser.setSelection(pos, false);
				
				progressView.setVisibility(View.GONE);

			}

		}, new Response.ErrorListener() {

			public void onErrorResponse(VolleyError error) {

				// Volley gives no networkResponse when nothing came back from the server, so only
				// server replies produce a toast.
				if(error.networkResponse != null) {
					Toast.makeText(getActivity(), getActivity().getString(R.string.error_try_again), Toast.LENGTH_SHORT).show();
				}
				progressView.setVisibility(View.GONE);

			}

		});

		MainApplication.getApp().addToRequestQueue(request);
		
	}
	
	private void executeLoginRequest() {
				
		progressView.setVisibility(View.VISIBLE);
		
		String url = UrlManager.getPreviewSignInUrl();
		StringRequest request = new StringRequest(Method.POST, url, new Response.Listener<String>() {

			public void onResponse(String token) {
				
				// Persist token and username
				PreferenceUtils.saveSessionToken(token);
				// The name is read from the field when the response arrives, not when the request
				// was sent.
				String name = usernameText.getText().toString();
				PreferenceUtils.saveLoginUsername(name);
				
				// Remember new username
				if(!usernameList.contains(name)) {
					// The contains check keeps the stored list free of duplicates.
					usernameList.add(name);
					PreferenceUtils.saveLoginUsernameList(usernameList);
				}

				// Show user available apps
				((PreviewActivity) getActivity()).initAppsFragment();
				
			}

		}, new Response.ErrorListener() {

			public void onErrorResponse(VolleyError error) {
				
				if(error.networkResponse != null) {
					// Status 400 is shown as wrong credentials; any other server status gets the
					// generic retry message.
					if(error.networkResponse.statusCode == 400) {
						Toast.makeText(getActivity(), getActivity().getString(R.string.preview_wrong), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(), getActivity().getString(R.string.error_try_again), Toast.LENGTH_SHORT).show();
					}
				}
				progressView.setVisibility(View.GONE);

			}

		}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				
				// Volley calls this when it builds the POST body, encoding the map as form
				// parameters; the field values are read at that moment.
				Map<String, String> params = new HashMap<String, String>();
				params.put(PARAM_USERNAME, usernameText.getText().toString());
				params.put(PARAM_PASSWORD, passwordText.getText().toString());
				params.put(PARAM_PLATFORM, PLATFORM_VALUE);
				
				return params;
				
			}

		};
		
		MainApplication.getApp().addToRequestQueue(request);
		
	}

}
