/*
 * Holds one social network profile: the provider is fixed at construction, and the id, name, image
 * links and user token are filled in through setters.
 */
package rs.wm.appbuilder.library.model;

/**
 * The user's profile at one social network, with the app server's token for that user. Stored
 * with Gson inside UserProfile.
 */
public class SocialProfile {

    private SocialProvider provider;
    private String id;
    private String name;
    private String imageUrl;
    private String coverImageUrl;
    private String userToken;

    /**
     * Gson can call a private constructor, so a deserialized profile starts with every field null
     * until the JSON fills it.
     */
    private SocialProfile() {
    }

    public SocialProfile(SocialProvider provider) {
        this.provider = provider;
    }

    public SocialProvider getProvider() {
        return provider;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public void setCoverImageUrl(String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }
}
