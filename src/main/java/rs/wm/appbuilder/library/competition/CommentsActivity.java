/*
 * Collects a name and a comment from two input fields and posts them to the competition comments
 * endpoint, with a spinner shown while the request runs. The send button checks the name first,
 * then the comment, and calls sendComment only when both are non-empty; the cancel button just
 * finishes the screen. When a response or an error arrives, the listener dismisses the dialog,
 * shows a toast and finishes the activity. Analytics sessions are opened in onStart and closed in
 * onStop, only when the application reports analytics as available.
 */
package rs.wm.appbuilder.library.competition;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class CommentsActivity extends AppCompatActivity {
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.competition_comment);
    
    // The fields are kept as members so the send listener reads their current text at click time
    // rather than at creation.
    author = (EditText)findViewById(R.id.edit_name);
    comment = (EditText)findViewById(R.id.edit_comment);
    
    Button sendComment = (Button)findViewById(R.id.send_comment_button);
    Button cancelComment = (Button)findViewById(R.id.no_comment_button);
    
    cancelComment.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        finish();
      }
    });
    
    sendComment.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // The name is checked before the comment, so when both are empty only the missing-name
        // toast appears.
        if (TextUtils.isEmpty(author.getText().toString())) {
          Toast.makeText(getApplicationContext(), getString(R.string.required_name), Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(comment.getText().toString())) {
          Toast.makeText(getApplicationContext(), getString(R.string.required_comment), Toast.LENGTH_LONG).show();
        } else {
          sendComment(author.getText().toString(), comment.getText().toString());
        }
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
  
  private void sendComment(final String author, final String comment) {
    // The last argument, false, makes the dialog non-cancelable, so the user cannot dismiss it
    // while the post is pending; only the response and error listeners close it.
    final ProgressDialog progressDialog = ProgressDialog.show(CommentsActivity.this, null, getString(R.string.comment_progress), false, false);
    progressDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER);
    progressDialog.setCancelable(false);
    progressDialog.show();
    
    StringRequest request = new StringRequest(Request.Method.POST, UrlManager.getCompetitionCommentsURL(), new Response.Listener<String>() {

      @Override
      public void onResponse(String response) {
        progressDialog.dismiss();

        // Success is judged by finding the substring "Comment created" anywhere in the body; any
        // other body, even on a successful HTTP status, shows the failure toast.
        if (response.contains("Comment created")) {
          Toast.makeText(getApplicationContext(), getString(R.string.comment_ok), Toast.LENGTH_LONG).show();
        } else {
          Toast.makeText(getApplicationContext(), getString(R.string.comment_not_ok), Toast.LENGTH_LONG).show();
        }
        
        // The screen closes whatever the server answered, so a failed comment has to be typed
        // again from scratch.
        finish();
      }
    }, new Response.ErrorListener() {

      @Override
      public void onErrorResponse(VolleyError error) {
        progressDialog.dismiss();

        Toast.makeText(getApplicationContext(), getString(R.string.comment_not_ok), Toast.LENGTH_LONG).show();
        
        finish();
      }
    }) {
      @Override
      protected Map<String, String> getParams() throws AuthFailureError {
        // For a POST request, Volley sends these values as a form-encoded body: the application id
        // plus the author and text captured when sendComment was called.
        Map<String, String> params = new HashMap<String, String>();
        params.put("app", MainApplication.getApp().getAppId());
        params.put("author", author);
        params.put("text", comment);
        return params;
      }
      @Override
      public Map<String, String> getHeaders() throws AuthFailureError {
        // Each request identifies itself with a fixed source header and the key constant from
        // Headers.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("source", "WMAppBuilderApp");
        headers.put("secretKey", Headers.SECRET_KEY_VALUE);
        return headers;
      }
    };
    // Volley delivers the listeners on the main thread, so the toasts and finish calls above run
    // there.
    MainApplication.getApp().addToRequestQueue(request);
  }
  
  private EditText author;
  private EditText comment;
}
