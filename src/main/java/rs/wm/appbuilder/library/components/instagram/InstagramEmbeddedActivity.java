/*
 * Feeds a gallery screen with a user's recent Instagram media. loadAdditionalExtras builds the
 * first request URL from the token and id extras, getUrl hands out whatever URL is current, and
 * parseGalleryData swaps in the next page's URL. It also collects thumbnails for the grid and
 * standard-resolution images for the full-screen slider, which grows with every parsed page.
 */
package rs.wm.appbuilder.library.components.instagram;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.wm.appbuilder.library.components.gallery.AbstractGalleryEmbeddedActivity;
import rs.wm.appbuilder.library.utils.ALog;

public class InstagramEmbeddedActivity extends AbstractGalleryEmbeddedActivity {

    private static final String INSTAGRAM_USERS_BASE_URL = "https://api.instagram.com/v1/users/";

    /**
     * Stays null when either extra is missing or empty, and becomes null again once a page has
     * pagination but no next_url.
     */
    private String nextUrl;
    private ArrayList<String> sliderImages = new ArrayList<String>();

    @Override
    protected void loadAdditionalExtras(Bundle extras) {
        String instagramAccessToken = extras.getString("instagram_gallery_access_token");
        String instagramId = extras.getString("instagram_gallery_id");

        if (!(TextUtils.isEmpty(instagramAccessToken) || TextUtils.isEmpty(instagramId))) {
            nextUrl = INSTAGRAM_USERS_BASE_URL + instagramId + "/media/recent?access_token=" + instagramAccessToken + "&count=" + count;
        }
    }

    @Override
    protected String getUrl(int page, int count) {
        return nextUrl;
    }

    @Override
    protected ArrayList<String> parseGalleryData(String data) {
        ArrayList<String> imageUrls = new ArrayList<String>();

        try {
            JSONObject jsonObject = new JSONObject(data);
            // nextUrl is updated before items are parsed, so the next load continues from here.
            // Without pagination the old URL is kept; the last page has no next_url, which ends
            // the paging.
            if (!jsonObject.isNull("pagination")) {
                JSONObject pagination = jsonObject.getJSONObject("pagination");
                nextUrl = pagination.has("next_url") ? pagination.getString("next_url") : null;
            }

            JSONArray dataList = jsonObject.getJSONArray("data");
            for (int i = 0; i < dataList.length(); i++) {
                // Thumbnail and standard-resolution URLs are added separately, so a url missing in
                // only one of them leaves the two lists at different lengths.
                JSONObject imageResolutions = dataList.getJSONObject(i).getJSONObject("images");

                JSONObject thumbnailImage = imageResolutions.getJSONObject("thumbnail");
                if (thumbnailImage.has("url")) {
                    imageUrls.add(thumbnailImage.getString("url"));
                }

                JSONObject standardResImage = imageResolutions.getJSONObject("standard_resolution");
                if (standardResImage.has("url")) {
                    sliderImages.add(standardResImage.getString("url"));
                }
            }
        } catch (Exception e) {
            // On any parse error, the URLs gathered before it are still returned.
            ALog.e("Error while parsing instagram gallery data");
        }

        return imageUrls;
    }

    @Override
    protected ArrayList<String> getFullscreenImages() {
        return sliderImages;
    }
}
