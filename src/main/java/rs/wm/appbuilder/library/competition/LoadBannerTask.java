/*
 * Fetches a banner description as JSON off the main thread, then loads its image into the given
 * ImageView and makes the view open the banner's link. doInBackground reads the whole response
 * from the URL passed as the first execute argument and returns null on any failure. onPostExecute
 * reads the optional "url" and "image" keys, leaving them null when the result is null or
 * malformed. Size limits and the image load happen in every case, with a default asset as the
 * fallback image.
 */
package rs.wm.appbuilder.library.competition;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import rs.wm.appbuilder.library.MainApplication;
import rs.wm.appbuilder.library.managers.ActivityManager;
import rs.wm.appbuilder.library.theme.Theme;
import rs.wm.appbuilder.library.utils.ALog;
import rs.wm.appbuilder.library.utils.IOUtils;
import rs.wm.appbuilder.library.utils.ImageLoadingUtils;

public class LoadBannerTask extends AsyncTask<String, String, String> {
  
  public LoadBannerTask(ImageView banner) {
    bannerView = banner;
  }
  
  @Override
  protected String doInBackground(String... params) {
    // Only the first execute argument is read, and it is read outside the try block, so execute
    // must be given at least one URL.
    String bannerUrl = params[0];
    String bannerJson = null;
    try {
      URL url = new URL(bannerUrl);
      InputStream in = url.openStream();
      bannerJson = IOUtils.toString(in);
    } catch (Throwable e) {
      e.printStackTrace();
    }
    
    return bannerJson;
  }
  
  @Override
  protected void onPostExecute(String result) {
    super.onPostExecute(result);
    
    ALog.d(LoadBannerTask.class, "Got banner JSON: " + result);
    
    String bannerLink = null;
    String bannerImageLink = null;
    
    if (result != null) {
      try {
        JSONObject bannerObject = new JSONObject(result);
        if (bannerObject.has("url")) {
          bannerLink = bannerObject.getString("url");
        }
        if (bannerObject.has("image")) {
          bannerImageLink = bannerObject.getString("image");
        }
      } catch (JSONException e) {
        ALog.e(LoadBannerTask.class, "Error while parsing banner JSON: ", e);
      }
    }
    
    bannerView.setMaxWidth(Theme.getTheme().getWidthPixels());
    // The height is capped at a third of the screen width; for example, a width of 1080 px gives a
    // maximum of 360 px.
    bannerView.setMaxHeight(Theme.getTheme().getWidthPixels()/3);
    
    ImageLoadingUtils.loadImage(MainApplication.getApp(), bannerView, bannerImageLink, "banner_default.png");
    
    // A click listener is attached only when a link was found, so a banner without "url" does
    // nothing when tapped.
    if (!TextUtils.isEmpty(bannerLink)) {
      
      final String bannerUrl = bannerLink;
      
      bannerView.setOnClickListener(new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
          if (bannerUrl.startsWith("http")) {
            ActivityManager.getManager().openBrowser(bannerUrl);
          } else {
            ActivityManager.getManager().openBrowser("http://" + bannerUrl);
          }
        }
      });
    }
    
  }
  
  private ImageView bannerView;
}
