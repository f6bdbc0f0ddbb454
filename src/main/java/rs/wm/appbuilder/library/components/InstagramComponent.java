/*
 * Shows a named account's recent media as a gallery, using a chain of asynchronous requests on the
 * app's request queue. onCreate either fetches an access token first or, when one is already held,
 * goes straight to resolving the configured username to a numeric user id. Both paths end in
 * loadGallery once the id is known. getUrl and parseGalleryData then page through the media feed:
 * each parse stores the next page link, and the following getUrl returns it. The token and the
 * username-to-id map are static, so all instances share them and later instances skip lookups
 * already done.
 */
package rs.wm.appbuilder.library.components;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.wm.appbuilder.library.MainApplication;
import rs.wm.appbuilder.library.components.gallery.AbstractGalleryComponent;
import rs.wm.appbuilder.library.components.gallery.Gallery;
import rs.wm.appbuilder.library.components.instagram.InstagramEmbeddedActivity;
import rs.wm.appbuilder.library.constants.Headers;
import rs.wm.appbuilder.library.constants.UrlManager;
import rs.wm.appbuilder.library.http.CachedStringRequest;
import rs.wm.appbuilder.library.managers.ActivityManager;
import rs.wm.appbuilder.library.page.PageAttrs;
import rs.wm.appbuilder.library.utils.ALog;

public class InstagramComponent extends AbstractGalleryComponent{
    
    private static final String COMPONENT_NAME = "instagram";
    private static final String INSTAGRAM_USERS_BASE_URL = "https://api.instagram.com/v1/users/";
    // one day in milliseconds
    private static final int CACHE_TIMEOUT = 86400000;
    
    /**
     * Shared by all instances and null until the first non-empty token response arrives; onCreate
     * uses that null to decide whether the token request must run.
     */
    private static String accessToken;
    /**
     * Caches username to id across instances, so a repeated username skips the search request.
     */
    private static Map<String, String> userIdMap = new HashMap<String, String>();
    
    /**
     * Next page link read from the last parsed response; while it is null, getUrl builds the first
     * page URL instead.
     */
    private String nextUrl;
    
    private String userId;
    private String username;
    /**
     * Full-size image URLs gathered during embedded parses, in feed order; the list grows with
     * each such parse and nothing here clears it.
     */
    private ArrayList<String> sliderImages = new ArrayList<String>();
    
    public InstagramComponent(String uid) {
        super(uid);
        isInstagram = true;
    }

    @Override
    public void loadUserProperties() {
        // Must be set before convertUsernameToId runs, which uses it both as the cache key and as
        // the search query.
        username = getProperties().getString(PageAttrs.USER_NAME);
    }

    @Override
    public void onCreate(Context context) {
        if (accessToken == null) {
            // The token callback continues with convertUsernameToId, so the id lookup waits until
            // a token is held.
            getAccessToken();
        } else {
            convertUsernameToId();
        }
    }

    public void getAccessToken() {
        final String url = UrlManager.getInstagramAccessTokenUrl();
        CachedStringRequest request = new CachedStringRequest(url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // An empty body keeps the token null and ends the chain here, so no
                        // gallery loads; a later onCreate requests the token again.
                        if (!TextUtils.isEmpty(response)) {
                            accessToken = response;
                            ALog.d("Got instagram access token");
                            convertUsernameToId();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ALog.e("Error while getting access token from: " + url);
                    }
                }, CACHE_TIMEOUT, CACHE_TIMEOUT){
            
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Headers.getApiHeaders();
            }
        };
        MainApplication.getApp().addToRequestQueue(request);
    }

    public void convertUsernameToId() {
        // Cache hit: the stored id is reused and the gallery loads at once, with no network call.
        if (userIdMap.containsKey(username)) {
            userId = userIdMap.get(username);
            loadGallery();
        } else {
            final String url = INSTAGRAM_USERS_BASE_URL + "search?q=" + username + "&access_token=" + accessToken;
            CachedStringRequest request = new CachedStringRequest(url,
                    new Response.Listener<String>() {
    
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject json = new JSONObject(response);
                                // Only the first search result is used. For a body like
                                // {"data":[{"id":"42"}]} the id becomes "42". An empty data array
                                // makes getJSONObject(0) throw, and the catch logs it, leaving
                                // userId unset and the gallery unloaded.
                                JSONObject dataObject = json.getJSONArray("data").getJSONObject(0);
                                if (dataObject.has("id")) {
                                    userId = dataObject.getString("id");
                                    // The id is cached only after a result that has one, so a
                                    // failed lookup is tried again by the next instance.
                                    userIdMap.put(username, userId);
                                    ALog.d("Got user id: " + userId + " for username: " + username);
                                    loadGallery();
                                }
                            } catch (Exception e) {
                                ALog.e("Error while parsing user id for username: " + username + ": ", e);
                            }
                        }
                    }, new Response.ErrorListener() {
    
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ALog.e("Error while getting instagram user id for username: " + username);
                        }
                    }, CACHE_TIMEOUT, CACHE_TIMEOUT);
            MainApplication.getApp().addToRequestQueue(request);
        }
    }

    @Override
    protected String getUrl(int pageNumber, int numberOfImagesPerPage) {
        String url = null;
        // Once a parse has seen next_url, every later call returns that stored link, whatever
        // pageNumber is; numberOfImagesPerPage only sets count on the first page URL.
        if (nextUrl == null) {
            url = INSTAGRAM_USERS_BASE_URL + userId + "/media/recent?access_token=" + accessToken + "&count="
                    + numberOfImagesPerPage;
        } else {
            url = nextUrl;
        }
        return url;
    }

    @Override
    public void openEmbeddedGallery() {
        Intent intent = new Intent(MainApplication.getApp(), InstagramEmbeddedActivity.class);
        intent.putExtra("instagram_gallery_access_token", accessToken);
        intent.putExtra("instagram_gallery_id", userId);
        intent.putExtra("gallery_count", count);
        ActivityManager.getManager().startActivity(intent);
    }

    @Override
    protected Gallery parseGalleryData(String response, boolean isEmbedded) {
        Gallery gallery = new Gallery();
        try {
            JSONObject jsonData = new JSONObject(response);
            JSONObject pagination = jsonData.getJSONObject("pagination");
            if (pagination != null) {
                if (pagination.has("next_url")) {
                    nextUrl =  pagination.getString("next_url");
                }
            }

            JSONArray dataArray = jsonData.getJSONArray("data");
            // count covers this page only. An empty data array sets count to 0, then
            // getJSONObject(0) throws, so the catch returns a gallery holding just that count.
            gallery.count = dataArray.length();
            JSONObject firstObject = dataArray.getJSONObject(0);
            // The user field is read as text and parsed again into an object; the account name and
            // username come from the first item only.
            JSONObject userObject = new JSONObject(firstObject.getString("user"));
            if (userObject.has("full_name")) {
                gallery.info = userObject.getString("full_name");
            }

            if (userObject.has("username")) {
                gallery.subInfo = userObject.getString("username");
            }

            // Embedded mode keeps every item: thumbnails go into the returned gallery and
            // full-size URLs into the shared sliderImages list, so both lists line up by position
            // when every item has both url fields.
            if (isEmbedded) {
                List<String> imageUrls = gallery.items;
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject object = dataArray.getJSONObject(i);
                    JSONObject images = object.getJSONObject("images");
                    JSONObject obj = images.getJSONObject("thumbnail");
                    if (obj.has("url")) {
                        imageUrls.add(obj.getString("url"));
                    }

                    obj = images.getJSONObject("standard_resolution");
                    if (obj.has("url")) {
                        sliderImages.add(obj.getString("url"));
                    }
                }
            } else {
                // Otherwise only the first item's thumbnail is used, as the gallery cover.
                JSONObject images = firstObject.getJSONObject("images");
                JSONObject img = images.getJSONObject("thumbnail");
                if (img.has("url")) {
                    gallery.coverUri = img.getString("url");
                }
            }
        } catch (Exception e) {
            // A missing key or bad JSON ends parsing here. Fields already set, including a newly
            // stored nextUrl, stay in effect.
            ALog.e("Error while parsing instagram data: ", e);
        }
        return gallery;
    }

    @Override
    protected ArrayList<String> getSliderImages() {
        return sliderImages;
    }

    @Override
    public String getName() {
        return COMPONENT_NAME;
    }
}
