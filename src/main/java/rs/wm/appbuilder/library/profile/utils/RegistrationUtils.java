package rs.wm.appbuilder.library.profile.utils;

import android.text.TextUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.util.Map;

import rs.wm.appbuilder.library.constants.Headers;
import rs.wm.appbuilder.library.utils.ALog;

public class RegistrationUtils {

    /**
     * Connects a signed-in social user with the app's server (the url carries all the data) and
     * returns the server's token for that user, or null when it failed. Blocks: call it off the
     * main thread.
     */
    public static String registerSocialUser(String url) {
        try {
            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost(url);
            for (Map.Entry<String, String> header : Headers.getApiHeaders().entrySet()) {
                post.addHeader(header.getKey(), header.getValue());
            }
            HttpResponse response = client.execute(post);
            String body = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), "UTF-8");
            int status = response.getStatusLine().getStatusCode();
            if (status / 100 == 2 && !TextUtils.isEmpty(body)) {
                return body.trim();
            }
            ALog.e(RegistrationUtils.class, "Social user registration failed: " + status);
        } catch (Exception e) {
            ALog.e(RegistrationUtils.class, "Social user registration failed", e);
        }
        return null;
    }
}
