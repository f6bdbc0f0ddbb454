/*
 * Base for components whose content can be fetched at runtime. parseNode marks the component
 * dynamic when its type property is "dynamic", ignoring case, and records the content URL. Every
 * getView call on a dynamic component issues a GET with the API headers. A non-empty response is
 * parsed as PageJsonProperties and handed to the subclass's handleDynamicResponse. getView itself
 * builds no view and returns convertView as given.
 */
package rs.wm.appbuilder.library.components;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

import org.json.JSONException;
import org.w3c.dom.Element;

import rs.wm.appbuilder.library.MainApplication;
import rs.wm.appbuilder.library.constants.Headers;
import rs.wm.appbuilder.library.page.PageAttrs;
import rs.wm.appbuilder.library.page.PageJsonProperties;
import rs.wm.appbuilder.library.utils.ALog;

public abstract class DynamicComponent extends Component {
  
  public DynamicComponent(String name) {
    super(name);
  }
  
  public boolean isDynamic() {
    return dynamic;
  }

  @Override
  public void onCreate(Context context) {
  }

  @Override
  public void parseNode(Context context, Element xmlNode) {
    String type = getProperties().getString(PageAttrs.TYPE);
    
    // "Dynamic" or "DYNAMIC" also match; a missing or different type keeps the component static
    // and leaves the URL null.
    if (type != null && type.equalsIgnoreCase("dynamic")) {
      dynamic = true;
      dynamicContentUrl = getProperties().getString(PageAttrs.DYNAMIC_CONTENT_URL);
    }
  }
  
  /**
   * Subclasses apply fetched content here, for example by updating fields and calling
   * notifyDataSetChanged.
   */
  public abstract void handleDynamicResponse(PageJsonProperties properties) throws JSONException;

  @Override
  public View getView(Context context, LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
    
    if (isDynamic()) {
      // Because the fetch is tied to getView, each redraw of this row queues another request.
      loadDynamicContent();
    }
    
    return convertView;
  }
  
  private void loadDynamicContent() {
    // do dynamic request for latest data
    StringRequest request = new StringRequest(dynamicContentUrl, new Response.Listener<String>() {

      @Override
      public void onResponse(String response) {
        // Empty or null bodies are skipped, so the component keeps its previous content.
        if (!TextUtils.isEmpty(response)) {
          try {
            PageJsonProperties amlJson = new PageJsonProperties(response);
            handleDynamicResponse(amlJson);
          } catch (JSONException e) {
            // Here "this" is the anonymous listener, which becomes the log tag.
            ALog.e(this, "onResponse()", e);
          }
        }
      }
    }, new Response.ErrorListener() {

      @Override
      public void onErrorResponse(VolleyError error) {
      }
    }) {
      @Override
      public Map<String, String> getHeaders() throws AuthFailureError {
        return Headers.getApiHeaders();
      }
    };
    
    MainApplication.getApp().addToRequestQueue(request);
  } 
  
  @Override
  public void doRefresh() {
    super.doRefresh();
    
    // A refresh runs the same fetch that getView triggers, for a dynamic component alone.
    if (isDynamic()) {
      loadDynamicContent();
    }
  }
  
  private String dynamicContentUrl;
  /**
   * Components start static, and only parseNode can switch them to dynamic.
   */
  private boolean dynamic = false;
}
