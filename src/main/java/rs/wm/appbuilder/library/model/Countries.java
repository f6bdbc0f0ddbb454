package rs.wm.appbuilder.library.model;

/**
 * A country the preview app can sign in to, with its server's address.
 */
public class Countries {

    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
