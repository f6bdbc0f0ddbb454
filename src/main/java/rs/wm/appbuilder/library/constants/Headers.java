/*
 * Builds the header map sent with backend API calls: a fixed source tag, a random key and the app
 * id. The random value is created once, when the class is initialized, so every map returned
 * during one run carries the same value; each call builds a new map.
 */
package rs.wm.appbuilder.library.constants;

import java.util.HashMap;
import java.util.UUID;

import rs.wm.appbuilder.library.MainApplication;

public class Headers {

    public static final String SECRET_KEY_VALUE = UUID.randomUUID().toString();

    public static HashMap<String, String> getApiHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put(SOURCE_HEADER, SOURCE_VALUE_APP);
        headers.put(SECRET_KEY_HEADER, SECRET_KEY_VALUE);
        headers.put(APP_KEY_HEADER, MainApplication.getApp().getAppId());
        return headers;
    }

    public static final String SOURCE_HEADER = "source";
    public static final String SOURCE_VALUE_APP = "WMAppBuilderApp";
    public static final String SECRET_KEY_HEADER = "secretKey";
    public static final String SESSION_TOKEN = "sessionToken";
    public static final String APP_KEY_HEADER = "appKey";

}
