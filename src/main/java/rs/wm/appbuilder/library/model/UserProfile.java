package rs.wm.appbuilder.library.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This is kind of an index card of information submitted by
 * multiple social providers. If user is logged in
 * to at least one social service, you can have access
 * to user profile data through this instance.
 */
public class UserProfile {

    /**
     * Stays null until the first profile is added or getProfiles is called. The other methods
     * treat null as "no profiles".
     */
    private List<SocialProfile> profiles;

    /**
     * Constructor.
     */
    public UserProfile() {
    }

    /**
     * Returns all defined social profiles.
     * @return List of social profiles
     */
    public List<SocialProfile> getProfiles() {
        // Returns the live list, so callers that change it change this profile.
        if (profiles == null) {
            profiles = new ArrayList<>();
        }
        return profiles;
    }

    /**
     * Returns active logged in profile. Usually, last added.
     * @return {@link SocialProfile} or null
     */
    public SocialProfile getActiveProfile() {
        // The most recently added profile is the last element.
        return profiles != null && !profiles.isEmpty() ? profiles.get(profiles.size() - 1) : null;
    }

    /**
     * Returns flag if user is logged in with specific social provider
     * @param provider {@link SocialProvider}
     * @return True if logged in, False if not.
     */
    public boolean isUserLoggedInWithProvider(SocialProvider provider) {
        if (profiles != null) {
            for (SocialProfile profile : profiles) {
                // Compares the provider of every profile. Duplicates are allowed, so one match is
                // enough.
                if (profile.getProvider().equals(provider)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks if user is logged in with user ID.
     * @param id User ID.
     * @return Return True is user is logged in with this ID, False if not.
     */
    public boolean isUserLoggedInWithId(String id) {
        if (profiles != null) {
            // A null id is never logged in.
            if (id != null) {
                for (SocialProfile profile : profiles) {
                    if (id.equals(profile.getId())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns flag if there is at least one {@link SocialProfile}
     * defined.
     * @return True is there is at least one {@link SocialProfile} defined
     */
    public boolean isUserLoggedIn() {
        return profiles != null && profiles.size() > 0;
    }

    /**
     * Adds {@link SocialProfile} to the list of profiles.
     * @param profile User's {@link SocialProfile}
     */
    public void addSocialProfile(SocialProfile profile) {
        // Adds without checking for an existing profile from the same provider.
        if (profiles == null) {
            profiles = new ArrayList<>();
        }
        profiles.add(profile);
    }

    /**
     * Removes user's {@link SocialProfile} from that provider.
     * @param provider {@link SocialProvider}
     */
    public void removeSocialProfile(SocialProvider provider) {
        if (profiles != null) {
            // Removing through the iterator avoids ConcurrentModificationException. It removes
            // every profile of that provider, not just the first.
            Iterator<SocialProfile> iterator = profiles.iterator();
            while (iterator.hasNext()) {
                SocialProfile profile = iterator.next();
                if (provider == profile.getProvider()) {
                    iterator.remove();
                }
            }
        }
    }
}
