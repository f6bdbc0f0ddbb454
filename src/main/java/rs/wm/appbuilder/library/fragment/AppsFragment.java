/*
 * Shows the server's apps in a two-column grid, with pull-to-refresh, name search and logout.
 * onCreate copies a stored server address into the application before onCreateView reads the
 * session token and sends the first list request. onRefresh sends the same request again with the
 * same token. A successful response replaces apps and the adapter and switches between the grid
 * and the empty holder, while typing in the search view filters apps by name into queryApps. A 401
 * error logs out through the hosting PreviewActivity.
 */
package rs.wm.appbuilder.library.fragment;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import rs.wm.appbuilder.library.MainApplication;
import rs.wm.appbuilder.library.PreviewActivity;
import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.adapters.AppListAdapter;
import rs.wm.appbuilder.library.constants.UrlManager;
import rs.wm.appbuilder.library.model.AppItem;
import rs.wm.appbuilder.library.utils.PreferenceUtils;

public class AppsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout pullToRefreshLayout;
    private ViewGroup noAppsHolder;
    private RecyclerView appListView;

    private AppListAdapter appListAdapter;
    private ArrayList<AppItem> apps;
    /**
     * The same list object is cleared, refilled and handed to the adapter on every query change,
     * so the adapter always shows this instance while filtering.
     */
    private ArrayList<AppItem> queryApps = new ArrayList<AppItem>();

    private View progressView;

    /**
     * The token is read once in onCreateView and reused by onRefresh, so a token changed later is
     * not used until the view is created again.
     */
    private String token;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Get server address from app shared preferences
        String serverAddress = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("preference_base_url", null);
        // Without the preference, the address the application already holds is left unchanged.
        if(serverAddress != null) {
            MainApplication.getApp().setServerAddress(serverAddress);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.preview_apps_fragment, container, false);

        progressView = view.findViewById(R.id.preview_apps_progress);

        //Set as support toolbar
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.preview_toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);

        //Set swipe to refresh layout to list
        pullToRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.pull_to_refresh_layout);
        pullToRefreshLayout.setOnRefreshListener(this);
        pullToRefreshLayout.setColorSchemeResources(R.color.swipe_to_refresh_blue);

        //Setup app list view
        appListView = (RecyclerView) view.findViewById(R.id.preview_apps_list);
        appListView.setItemAnimator(new DefaultItemAnimator());
        appListView.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        noAppsHolder = (ViewGroup) view.findViewById(R.id.preview_apps_empty_holder);

        token = PreferenceUtils.getSessionToken();
        // The progress view and the refresh indicator are hidden only in the success and error
        // callbacks of this request.
        executeGetAppsRequest(token);

        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_preview, menu);
        final SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_preview_search));
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView's default behaviour,
                // since filtering already happens on each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Before the first successful response, both apps and the adapter are null, so
                // typing has no effect but is still reported as handled.
                if(apps != null && appListAdapter != null) {
                    queryApps.clear();
                    for(AppItem appItem : apps) {
                        // The match is a case-insensitive substring test. For example, "map"
                        // matches both "Maps" and "Sitemap". An empty query matches every name,
                        // because contains("") is true.
                        if(appItem.getName().toLowerCase(Locale.getDefault()).contains(newText.toLowerCase(Locale.getDefault()))) {
                            queryApps.add(appItem);
                        }
                    }
                    // Only the shown list changes; apps stays complete, so clearing the query
                    // brings back the full list.
                    appListAdapter.setData(queryApps);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.menu_preview_logout) {
            ((PreviewActivity)getActivity()).logout(true);
        }
        // The search item is reported as handled. The logout item still falls through to super
        // after logout has been called.
        return item.getItemId() == R.id.menu_preview_search || super.onOptionsItemSelected(item);
    }

    public void executeGetAppsRequest(final String token) {
        String apiUrl = UrlManager.getAppListUrl();
        StringRequest appListRequest = new StringRequest(Request.Method.GET, apiUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // If parsing throws, apps keeps the list from an earlier response, so the old
                    // list is shown again rather than the empty holder.
                    apps = new Gson().fromJson(response, new TypeToken<ArrayList<AppItem>>() {}.getType());
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }

                if(apps != null && apps.size() > 0) {
                    appListView.setVisibility(View.VISIBLE);
                    noAppsHolder.setVisibility(View.GONE);
                    // A new adapter is built on each successful response, which drops any active
                    // search filter and shows the full list.
                    appListAdapter = new AppListAdapter(getActivity(), apps);
                    appListView.setAdapter(appListAdapter);
                } else {
                    appListView.setVisibility(View.GONE);
                    noAppsHolder.setVisibility(View.VISIBLE);
                }
                progressView.setVisibility(View.GONE);
                pullToRefreshLayout.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only a 401 response leads to logout. Timeouts, missing responses and other
                // status codes just stop the indicators with no message.
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    // The request runs in the application-wide queue, so the response can arrive
                    // after the fragment has been detached and getActivity has returned null.
                    if(getActivity() != null) {
                        ((PreviewActivity)getActivity()).logout(false);
                    } else {
                        // Detached: there is no activity, so the application shows it
                        Toast.makeText(MainApplication.getApp(), MainApplication.getApp().getString(R.string.error_try_again), Toast.LENGTH_SHORT).show();
                    }
                }
                // These steps run for every error, including after a logout has been started.
                progressView.setVisibility(View.GONE);
                pullToRefreshLayout.setRefreshing(false);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The token is sent in a header named sessionToken.
                return Collections.singletonMap("sessionToken", token);
            }
        };
        MainApplication.getApp().addToRequestQueue(appListRequest);
    }

    @Override
    public void onRefresh() {
        // The refresh uses the token saved when the view was created.
        executeGetAppsRequest(token);
    }
}
