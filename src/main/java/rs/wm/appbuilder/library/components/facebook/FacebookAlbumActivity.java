/*
 * Shows one Facebook album as an embedded gallery. The album id comes from the launch extras and
 * is turned into a single request URL. For each JSON item, parseGalleryData puts the thumbnail
 * into the returned grid list and the full image into a parallel list, which is what
 * getFullscreenImages hands out.
 */
package rs.wm.appbuilder.library.components.facebook;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.wm.appbuilder.library.components.gallery.AbstractGalleryEmbeddedActivity;
import rs.wm.appbuilder.library.constants.UrlManager;
import rs.wm.appbuilder.library.utils.ALog;

public class FacebookAlbumActivity extends AbstractGalleryEmbeddedActivity {
    private String albumId;
    private ArrayList<String> fullScreenImages;

    public FacebookAlbumActivity(){
        fullScreenImages=new ArrayList<String>();
    }

    @Override
    protected ArrayList<String> getFullscreenImages(){
        return fullScreenImages;
    }

    @Override
    protected void loadAdditionalExtras(Bundle extras) {
        albumId = extras.getString("facebook_album_id");
    }

    /**
     * Only page 1 maps to a URL built from albumId; any other page number yields null.
     */
    @Override
    protected String getUrl(int page, int pageSize) {
        if(page==1) return UrlManager.getFacebookPhotosUrl(albumId);
        else return null;
    }

    @Override
    protected ArrayList<String> parseGalleryData(String data){
        ArrayList<String> thumbnails = new ArrayList<String>();
        try{
            JSONArray itemList = new JSONArray(data);
            for(int index=0; index<itemList.length(); index++){
                JSONObject albumImage = itemList.getJSONObject(index);
                String thumbnail = albumImage.getString("thumbnail");
                // Both are read before either is added, so index i in both lists is the same
                // photo. If parsing fails partway, the items already added stay in both lists.
                String image = albumImage.getString("image");
                thumbnails.add(thumbnail);
                // fullScreenImages is appended to and never cleared here, so its positions line up
                // with the thumbnails only for the items parsed by this call and earlier ones.
                fullScreenImages.add(image);
            }
        }
        catch(JSONException e){
            ALog.e("Error while parsing facebook album: ", e);
        }
        return thumbnails;
    }
}
