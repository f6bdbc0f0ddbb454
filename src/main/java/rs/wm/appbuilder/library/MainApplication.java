/*
 * Reads the app's configuration at startup from string resources looked up by name, keeps it in
 * fields served by getters, and also owns one shared Volley request queue and the registration of
 * orientation sensor listeners. The constructor stores the instance statically, so any code can
 * reach it through getApp once the platform has built the Application. Configured values are only
 * filled in after onCreate has run; before that every getter returns null or false. The request
 * queue is created on first use and reused afterwards.
 */
package rs.wm.appbuilder.library;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;

import java.util.List;

import rs.wm.appbuilder.library.components.sensor.SensorOrientationEventListener;
import rs.wm.appbuilder.library.theme.Theme;
import rs.wm.appbuilder.library.utils.ALog;

public class MainApplication extends Application {
	
    // Instance
    private static MainApplication instance;
    
    // Volley
    private RequestQueue requestQueue;
    /**
     * Default request tag, used when no tag or an empty one is given; the no-argument
     * cancelPendingRequests cancels only requests that carry this tag.
     */
    private static final String TAG = "VolleyTag";
    
    // Appbuilder client
    private static final String COMPETITION_INSTANCE = "competition";
    /**
     * When true, onCreate skips Theme.init.
     */
    private boolean livePreviewApp;
    private boolean serviceInstance;
    
    // Appbuilder app data
    private String appId;
    private String serverAddress;
    private String language;
    private boolean voteEnabled;
    private boolean commentEnabled;
 
    // Appbuilder sensors
    private Boolean isOrientationManagerSupported;
    
    // Appbuilder services data
    private String facebookClientId;
	private String facebookClientSecret;
	private String googleAPIKey;
	private String googleClientId;
	private String googleClientSecret;
	private String twitterConsumerKey;
	private String twitterConsumerSecret;
	private String twitterToken;
	private String twitterSecret;
	private String foursquareId;
	private String weatherId;
	private String soundCloudId;
	private String flurryID;
	
	 // Support functions
    public MainApplication() {
    	// getApp returns null until the platform has constructed this Application.
    	instance = this;
    }
    public static MainApplication getApp() {
    	return instance;
    }

    // Application
    @Override
    public void onCreate() {
        super.onCreate();
        ALog.d(this, "Application created");
        
        // Read appbuilder data
        appId = getStringRes("application_id");
        // getOriginalServerAdress reads this same resource again, so it still returns the resource
        // value after setServerAddress has changed this field.
        serverAddress = getStringRes("server_adress");
        livePreviewApp = getBooleanRes("live_preview");
        // Only a value equal to "competition" in any letter case marks a competition instance; a
        // missing resource gives null, equalsIgnoreCase(null) is false, and the app counts as a
        // service instance.
        serviceInstance = !COMPETITION_INSTANCE.equalsIgnoreCase(getStringRes("appbuilder_client"));
        
        facebookClientId = getStringRes("facebook_client_id");
        facebookClientSecret = getStringRes("facebook_client_secret");
        googleAPIKey = getStringRes("google_api_key");
        googleClientId = getStringRes("google_client_id");
        googleClientSecret = getStringRes("google_client_secret");
        twitterConsumerKey = getStringRes("twitter_consumer_key");
        twitterConsumerSecret = getStringRes("twitter_consumer_secret");
        twitterToken = getStringRes("twitter_token");
        twitterSecret = getStringRes("twitter_secret");
        foursquareId = getStringRes("foursquare_id");
        weatherId = getStringRes("weather_id");
        soundCloudId = getStringRes("soundcloud_client_id");
        flurryID = getStringRes("analytics_id");
        
        // Unset or unsubstituted placeholder means no analytics
        if (TextUtils.isEmpty(flurryID) || flurryID.startsWith("${")) {
        	// A null id makes isAnalyticsAvailable return false; for example an empty value or
        	// "${X}" both end up here.
        	flurryID = null;
        }
        
        language = getStringRes("language");
        voteEnabled = getBooleanRes("vote");
        commentEnabled = getBooleanRes("comment");

        // Theme
        if(!livePreviewApp) Theme.init(getStringRes("theme"));
        
        // Log level
        ALog.setLevel(0);                
    }
    
    /**
     * The first call builds the queue on the application context, not an Activity, so it does not
     * hold on to a screen; later calls return the same queue.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }
    
    // Volley
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // An empty or null tag falls back to TAG, so such requests are cancelled by the
        // no-argument cancelPendingRequests.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        VolleyLog.d("Adding request to queue: %s", req.getUrl());
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // If nothing was ever queued, the queue does not exist and there is nothing to cancel;
        // checking the field instead of calling getRequestQueue avoids building a queue just to
        // cancel.
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }
    
    public void cancelPendingRequests() {
    	cancelPendingRequests(TAG);
    }
    
    // Sensors
    public boolean startListeningOrientation(SensorOrientationEventListener orientationEventListener) {
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);

        // The listener is registered with every accelerometer and magnetic field sensor the device
        // lists. The method returns false on the first failed registration and leaves earlier
        // registrations in place, so callers should still call stopListeningOrientation. It
        // returns true when no such sensor exists at all.
        for (Sensor sensor : sensors) {
            switch (sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    if (!sensorManager.registerListener(orientationEventListener, sensor, SensorManager.SENSOR_DELAY_NORMAL)) {
                        return false;
                    }
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD:
                    if (!sensorManager.registerListener(orientationEventListener, sensor, SensorManager.SENSOR_DELAY_NORMAL)) {
                        return false;
                    }
                    break;
            }
        }

        return true;
    }
    public void stopListeningOrientation(SensorOrientationEventListener orientationEventListener) {
        try {
            //after this call we will no longer receive orientation events
            SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            // unregisterListener with only the listener removes it from all sensors at once, which
            // undoes every registration made by startListeningOrientation.
            if (sensorManager != null && orientationEventListener != null) sensorManager.unregisterListener(orientationEventListener);
        } catch (Throwable e) {
            ALog.e(MainApplication.class, e.getMessage());
        }
    }
    public boolean isOrientationManagerSupported() {
        
        // A null Boolean means the device has not been checked yet; the result is cached, so the
        // sensor list is read only on the first call. It becomes true if at least one
        // accelerometer or magnetic field sensor is present.
        if(isOrientationManagerSupported == null) {
            isOrientationManagerSupported = false;
            SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
            for (Sensor sensor : sensors)
                switch (sensor.getType()) {
                    case Sensor.TYPE_ACCELEROMETER:
                    	isOrientationManagerSupported = true;
                    	break;
                    case Sensor.TYPE_MAGNETIC_FIELD:
                    	isOrientationManagerSupported = true;
                    	break;
                }
        }
        
        return isOrientationManagerSupported;
    }
    
    // Support functions
    private boolean getBooleanRes(String resName) {
        int resId = getStringResId(resName);
        
        // A missing resource (id 0) gives false, and the comparison is case-sensitive, so "TRUE"
        // or "yes" also give false.
        return resId != 0 && "true".equals(getResources().getString(resId));
    }
    private String getStringRes(String resName) {
        int resId = getStringResId(resName);
        // Returns null rather than failing when no string resource has this name.
        return resId == 0 ? null : getResources().getString(resId);
    }
    private int getStringResId(String resName) {
    	// getIdentifier returns 0 when the app's package has no string resource with this name;
    	// both callers treat 0 as absent.
    	return getResources().getIdentifier(resName, "string", getApplicationContext().getPackageName());
    }	    
    
    // Getters & setters
    public void setAppId(String id) {
        appId = id;
    }
    public void setServerAddress(String address) {
        serverAddress = address;
    }
    public String getAppId() {
        return appId;
    }
    public String getServerAddress() {
    	return serverAddress;
    }
    public String getOriginalServerAdress() {
    	return getStringRes("server_adress");
    }
    public boolean isLivePreview() {
        return livePreviewApp;
    }
    public boolean isAppBuilt() {
    	return !livePreviewApp;
    }
    public boolean isCompetitionInstance() {
    	return !serviceInstance;
    }
    public String getFacebookClientId() {
		return facebookClientId;
	}
	public String getFacebookClientSecret() {
		return facebookClientSecret;
	}
	public String getGoogleAPIKey() {
		return googleAPIKey;
	}
	public String getGoogleClientId() {
		return googleClientId;
	}
	public String getGoogleClientSecret() {
		return googleClientSecret;
	}
	public String getTwitterConsumerKey() {
		return twitterConsumerKey;
	}
	public String getTwitterConsumerSecret() {
		return twitterConsumerSecret;
	}
	public String getTwitterToken() {
		return twitterToken;
	}
	public String getTwitterSecret() {
		return twitterSecret;
	}
	public String getFoursquareId() {
		return foursquareId;
	}
	public String getWeatherId() {
    	return weatherId;
    }
	public String getSoundCloudId() {
		return soundCloudId;
	}
	public String getAnalyticsId() {
		return flurryID;
	}
	public boolean isAnalyticsAvailable() {
		return flurryID != null;
	}
	public String getLanguage() {
		return language;
	}
	/**
	 * Because getBooleanRes returns false for a missing "vote" resource, voting counts as disabled
	 * unless the resource says exactly "true"; the same holds for comments.
	 */
	public boolean isVoteDisabled() {
		return !voteEnabled;
	}
	public boolean isCommentDisabled() {
		return !commentEnabled;
	}
    
}
