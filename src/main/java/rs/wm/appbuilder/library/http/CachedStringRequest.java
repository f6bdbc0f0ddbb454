/*
 * Makes Volley string requests whose cache entry is built from the device clock and two chosen
 * lifetimes instead of the response's cache headers. The public constructors default to GET and to
 * five minutes for both lifetimes, and all of them lead to the private constructor that stores the
 * values.
 */
package rs.wm.appbuilder.library.http;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;

/**
 * A string request whose answer stays in Volley's cache for the given time, whatever the server's
 * cache headers say.
 */
public class CachedStringRequest extends StringRequest {

    /**
     * Lifetime of answers when no other is given: five minutes.
     */
    private static final int DEFAULT_TTL = 5 * 60 * 1000;

    /**
     * Both are durations in milliseconds; parseNetworkResponse turns them into absolute times.
     */
    private final long softTtl;
    private final long ttl;

    public CachedStringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this(Method.GET, url, listener, errorListener);
    }

    public CachedStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this(method, url, listener, errorListener, DEFAULT_TTL, DEFAULT_TTL);
    }

    public CachedStringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener, int softTtl, int ttl) {
        this(Method.GET, url, listener, errorListener, softTtl, ttl);
    }

    private CachedStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, int softTtl, int ttl) {
        super(method, url, listener, errorListener);
        this.softTtl = softTtl;
        this.ttl = ttl;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String body;
        try {
            // The charset comes from the Content-Type header, UTF-8 when it names none; an
            // unsupported one falls back to the platform default.
            body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            body = new String(response.data);
        }
        long now = System.currentTimeMillis();
        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.etag = response.headers.get("ETag");
        // With softTtl 60000 and ttl 300000, a response fetched at time T is served from cache
        // alone until T+60 s, served from cache and refreshed until T+5 min, and fetched anew
        // after that.
        entry.serverDate = now;
        entry.softTtl = now + softTtl;
        entry.ttl = now + ttl;
        entry.responseHeaders = response.headers;
        return Response.success(body, entry);
    }
}
