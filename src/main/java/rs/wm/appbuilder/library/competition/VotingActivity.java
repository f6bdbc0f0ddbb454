/*
 * Shows a single vote button that posts the application id to the competition like endpoint. The
 * response body is searched for "Rating successful"; only then is RESULT_OK set. In every other
 * case the activity keeps its default canceled result, so a caller that started it for a result
 * can tell whether the vote counted. Both outcomes show a toast and finish the screen. As on the
 * comments screen, analytics sessions follow onStart and onStop when analytics are available.
 */
package rs.wm.appbuilder.library.competition;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

import rs.wm.appbuilder.library.MainApplication;
import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.constants.Headers;
import rs.wm.appbuilder.library.constants.UrlManager;

public class VotingActivity extends Activity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.competition_vote);
    
    Button sendVote = (Button)findViewById(R.id.vote);
    
    sendVote.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        // Each tap sends a new request.
        sendRate();
      }
    });
  }
  
  @Override
  protected void onStart() {
    super.onStart();
    if (MainApplication.getApp().isAnalyticsAvailable()) {
      FlurryAgent.onStartSession(this, MainApplication.getApp().getAnalyticsId());
    }
  }
  
  @Override
  protected void onStop() {
    super.onStop();
    if (MainApplication.getApp().isAnalyticsAvailable()) {
      FlurryAgent.onEndSession(this);
    }
  }
  
  /**
   * Builds a POST request with the identifying headers and the application id as its only form
   * parameter, then puts it on the application-wide Volley queue.
   */
  public void sendRate() {
    final String url = UrlManager.getCompetitionLikeURL();
    
    StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

      @Override
      public void onResponse(String response) {
        // A plain substring check, so the server's exact wording decides success regardless of the
        // HTTP status.
        if (response.contains("Rating successful")) {
          Toast.makeText(getApplicationContext(), "Vote success", Toast.LENGTH_LONG).show();
          // The result must be set before finish() for it to reach the calling activity.
          setResult(RESULT_OK);
        } else {
          Toast.makeText(getApplicationContext(), "Vote failed ", Toast.LENGTH_LONG).show();
        }
        
        finish();
      }
    }, new Response.ErrorListener() {

      @Override
      public void onErrorResponse(VolleyError error) {
        // Network and HTTP errors end the screen with the default canceled result.
        Toast.makeText(getApplicationContext(), "Vote failed ", Toast.LENGTH_LONG).show();
        
        finish();
      }
    }) {
      
      @Override
      public Map<String, String> getHeaders() throws AuthFailureError {
        // These are the same source and key headers that the comments screen sends.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("source", "WMAppBuilderApp");
        headers.put("secretKey", Headers.SECRET_KEY_VALUE);
        return headers;
      }

      @Override
      protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        // The vote carries only the application id.
        params.put("app", MainApplication.getApp().getAppId());
        return params;
      }
    };
    
    MainApplication.getApp().addToRequestQueue(request);
  }
}
