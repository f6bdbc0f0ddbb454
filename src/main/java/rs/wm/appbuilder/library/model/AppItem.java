package rs.wm.appbuilder.library.model;

/**
 * One of the user's apps in live preview, as /api/previewapp/v2/apps lists it.
 */
public class AppItem {

    public String token;
    private String name;

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }
}
