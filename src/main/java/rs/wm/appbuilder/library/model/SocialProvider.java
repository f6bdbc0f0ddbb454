package rs.wm.appbuilder.library.model;

/**
 * Social provider enum.
 */
public enum SocialProvider {

    FACEBOOK("facebook"),
    GOOGLE("google"),
    TWITTER("twitter");

    /**
     * Mutable, and shared by every user of the constant.
     */
    private String name;

    /**
     * Returns name of {@link SocialProvider}
     * @return Name {@link SocialProvider}
     */
    public String getName() {
        return name;
    }

    /**
     * Sets name of {@link SocialProvider}
     * @param name name {@link SocialProvider}
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Constructor.
     * @param name Provider name.
     */
    SocialProvider(String name) {
        this.name = name;
    }

    /**
     * Searching for {@link SocialProvider} instance
     * by comparing names.
     * @param name Provider name
     * @return {@link SocialProvider} or null
     */
    public static SocialProvider findByName(String name) {
        // Matching ignores case, so "Facebook" finds FACEBOOK. A null or unknown name returns
        // null.
        for (SocialProvider val : SocialProvider.values()) {
            if (val.getName().equalsIgnoreCase(name)) {
                return val;
            }
        }
        return null;
    }
}
