/*
 * Makes GET requests whose body is decoded as UTF-8, while Volley's cache still follows the
 * response's cache headers.
 */
package rs.wm.appbuilder.library.http;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.Charset;

/**
 * A GET whose body is read as UTF-8, whatever charset the server names.
 */
public class UnicodeStringRequest extends StringRequest {

    public UnicodeStringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // parseCacheHeaders builds the cache entry from the server's headers, unlike the fixed
        // lifetimes of CachedStringRequest.
        return Response.success(new String(response.data, Charset.forName("UTF-8")), HttpHeaderParser.parseCacheHeaders(response));
    }
}
