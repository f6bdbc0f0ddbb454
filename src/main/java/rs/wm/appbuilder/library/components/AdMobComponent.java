/*
 * Page component that adds one smart-banner ad view. The ad unit id and an optional display time
 * are read from its properties. Each getView call builds a new AdView and starts loading an ad.
 * When an ad loads and the time is nonzero, the component schedules the view's removal from its
 * parent.
 */
package rs.wm.appbuilder.library.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.w3c.dom.Element;

import rs.wm.appbuilder.library.page.PageAttrs;

public class AdMobComponent extends Component {

  public static final String COMPONENT_NAME = "admob";

  public AdMobComponent(String name) {
    super(name);
  }

  @Override
  public void onCreate(Context context) {
  }

  @Override
  public void parseNode(Context context, Element xmlNode) {
    // The time is in seconds; the default of 0 means the banner is never removed.
    time = getProperties().getInt(PageAttrs.TIME, 0);
    id = getProperties().getString(PageAttrs.ID);
  }

  @Override
  public int numberOfViews(Context context) {
    return 1;
  }

  @Override
  public View getView(Context context, LayoutInflater inflater, int position, View convertView, final ViewGroup parent) {
    
    // convertView is ignored, so every getView call creates and loads a fresh ad view.
    final AdView adView = new AdView(context);
    adView.setAdUnitId(id);
    adView.setAdSize(AdSize.SMART_BANNER);
  
    adView.setAdListener(new AdListener(){
      @Override
      public void onAdLoaded() {
          super.onAdLoaded();
          // remove banner after time in seconds if set in aml
          if(time != 0)
          adView.postDelayed(new Runnable() {  
            @Override  
            public void run() {  
              // The view is removed from the parent passed to getView; for example, a time of 5
              // posts this removal 5000 ms after the ad loads.
              parent.removeView(adView);
            }  
          }, time * 1000);
      }
    });

    
    // Initiate a generic request to load it with an ad
    adView.loadAd(new AdRequest.Builder().build());
    
    return adView;
  }

  @Override
  public String getName() {
    return COMPONENT_NAME;
  }
  
  private String id; 
  private int time = 0;
}
