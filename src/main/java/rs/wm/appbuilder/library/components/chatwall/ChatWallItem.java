package rs.wm.appbuilder.library.components.chatwall;

import android.net.Uri;

import rs.wm.appbuilder.library.model.SocialProvider;

/**
 * One post of the chat wall. Unsent posts are stored with Gson, so the local image is kept as a
 * String. Posts are told apart by identity.
 */
public class ChatWallItem {

    private String id;
    private String image;
    private String imageUri;
    private String text;
    private String dateString;
    private SocialProvider provider;
    private String providerUserId;
    private boolean myPost;
    private String profileImage;
    private String name;
    private boolean sending;
    private boolean resend;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The image's url, or the local image of a post not sent yet.
     */
    public String getImage() {
        return image != null ? image : imageUri;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean hasImage() {
        return getImage() != null && getImage().length() > 0;
    }

    public Uri getImageUri() {
        return imageUri == null ? null : Uri.parse(imageUri);
    }

    public void setImageUri(Uri uri) {
        imageUri = uri == null ? null : uri.toString();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDateString() {
        return dateString;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }

    public SocialProvider getProvider() {
        return provider;
    }

    public void setProvider(SocialProvider provider) {
        this.provider = provider;
    }

    public String getProviderUserId() {
        return providerUserId;
    }

    public void setProviderUserId(String providerUserId) {
        this.providerUserId = providerUserId;
    }

    public boolean isMyPost() {
        return myPost;
    }

    public void setMyPost(boolean myPost) {
        this.myPost = myPost;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSending() {
        return sending;
    }

    public void setSending(boolean sending) {
        this.sending = sending;
    }

    public boolean isResend() {
        return resend;
    }

    public void setResend(boolean resend) {
        this.resend = resend;
    }
}
