/*
 * Concrete grid activity for the gallery named by the "gallery_id" extra. It builds paged URLs and
 * parses each JSON response's "items" array. Thumbnails go to the grid list, and full-size URIs go
 * to a matching list for the slider.
 */
package rs.wm.appbuilder.library.components.gallery;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.wm.appbuilder.library.constants.UrlManager;
import rs.wm.appbuilder.library.utils.ALog;

public class GalleryEmbeddedActivity extends AbstractGalleryEmbeddedActivity {

    private String id;
    /**
     * Grows across pages in step with the grid list, since each item adds one entry to both, so a
     * grid position indexes the same image here.
     */
    private ArrayList<String> fullScreenImages = new ArrayList<String>();

    @Override
    protected void loadAdditionalExtras(Bundle bundle) {
        id = bundle.getString("gallery_id");
    }

    @Override
    protected String getUrl(int page, int count) {
        // For id "abc", page 2 and count 12, this yields the gallery base URL followed by
        // "abc?page=2&count=12".
        return UrlManager.getGalleryUrl() + id + "?page=" + page + "&count=" + count;
    }

    @Override
    protected ArrayList<String> parseGalleryData(String jsonString) {
        ArrayList<String> images = new ArrayList<String>();
        try {
            JSONObject obj = new JSONObject(jsonString);
            JSONArray jsonItems = obj.getJSONArray("items");
            for (int i = 0; i < jsonItems.length(); i++) {
                JSONObject jsonImage = jsonItems.getJSONObject(i);
                String fullScreenUri = jsonImage.getString("uri");
                // Without a thumbnail, the grid shows the full-size image.
                if (jsonImage.has("thumbnailUri")) {
                    images.add(jsonImage.getString("thumbnailUri"));
                } else {
                    images.add(fullScreenUri);
                }
                fullScreenImages.add(fullScreenUri);
            }
        } catch (Exception e) {
            ALog.e("Error while parsing gallery data");
        }
        return images;
    }

    @Override
    protected ArrayList<String> getFullscreenImages() {
        return fullScreenImages;
    }

}
