/*
 * Builds request URLs as strings and makes no network calls itself. All backend endpoints start
 * from getServerAddress, which is fetched from the application object on every call rather than
 * cached, so the next URL built uses whatever address the application object reports at that time.
 * External services use fixed bases plus keys or client ids read from the application object. Many
 * URLs embed the app id or the social user token from PreferenceUtils, read at build time.
 * Arguments are joined in as given, without URL encoding; the one exception is getFormUrl, which
 * turns spaces in the form id into %20.
 */
package rs.wm.appbuilder.library.constants;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import rs.wm.appbuilder.library.MainApplication;
import rs.wm.appbuilder.library.model.SocialProfile;
import rs.wm.appbuilder.library.model.SocialProvider;
import rs.wm.appbuilder.library.utils.PreferenceUtils;

public class UrlManager {

    /**
     * Base for every backend URL in this class except the preview country list.
     */
    public static String getServerAddress() {
        return MainApplication.getApp().getServerAddress();
    }

    /**
     * Unlike the other preview endpoints, this one starts from getOriginalServerAdress, so the
     * country list comes from that address whenever it differs from getServerAddress.
     */
    public static String getPreviewCountryUrl() {
        return MainApplication.getApp().getOriginalServerAdress() + "/api/previewapp/v2/countries";
    }

    public static String getPreviewSignInUrl() {
        return getServerAddress() + "/api/previewapp/v2/signin";
    }

    public static String getPreviewSignOutUrl() {
        return getServerAddress() + "/api/previewapp/v2/signout";
    }

    public static String getAppListUrl() {
        return getServerAddress() + "/api/previewapp/v2/apps";
    }

    public static String getAppIconUrl(String token) {
        return getServerAddress() + "/api/previewapp/v2/apps/" + token + "/icon";
    }

    public static String getThemeConfigUrl(String themeName) {
        return getServerAddress() + "/api/previewapp/v2/themes/" + themeName + "/config";
    }

    /**
     * The page is addressed under the app id reported at call time, so the same pageName gives
     * different URLs for different apps.
     */
    public static String getAmlPageUrl(String pageName) {
        return getServerAddress() + "/api/previewapp/v2/apps/" + MainApplication.getApp().getAppId() + "/page/" + pageName;
    }

    public static String getBannerUrl() {
        return getServerAddress() + "/api/banners/active";
    }

    public static String getFacebookAccessTokenUrl() {
        return getServerAddress() + "/api/facebook/getAccessToken";
    }

    public static String getFacebookPhotosUrl(String albumId) {
        return getServerAddress() + "/api/facebook/album/" + albumId + "/photos";
    }

    /**
     * Only spaces in formID become %20; other characters and the whole email go in unchanged. An
     * empty or null formID skips the replacement, and a null becomes the text null in the query.
     * Example: form id "Contact us" gives form=Contact%20us.
     */
    public static String getFormUrl(String formID, String email) {
        String encodedFormID = formID;

        if (!TextUtils.isEmpty(encodedFormID)) {
            encodedFormID = encodedFormID.replaceAll(" ", "%20");
        }

        return getServerAddress() + "/api/forms/handle?app=" + MainApplication.getApp().getAppId() + "&form=" + encodedFormID + "&email=" + email;
    }

    public static String getCompetitionLikeURL() {
        return getServerAddress() + "/api/rating/like";
    }

    public static String getCompetitionCommentsURL() {
        return getServerAddress() + "/api/comments/create";
    }

    public static String getUploadURL(String albumID) {
        return getServerAddress() + "/api/facebook/album/" + albumID + "/upload";
    }

    /**
     * count is the page size.
     */
    public static String getNewsUrl(String id, int page, int count) {
        // page and count are written as decimal numbers, e.g. id 7, page 2 and count 20 end in
        // categoryId=7&page=2&count=20; the events, locations and pricelist builders follow the
        // same pattern.
        return getServerAddress() + "/api/cms/articles?find=ByCategory&categoryId=" + id + "&page=" + page + "&count=" + count;
    }

    public static String getRegisterNotificationUrl() {
        return getServerAddress() + "/api/notifications/register";
    }

    /**
     * Notification disable
     */
    public static String getNotificationDisableUrl() {
        return getServerAddress() + "/api/notifications/disable";
    }

    /**
     * Notification enable
     */
    public static String getNotificationEnableUrl() {
        return getServerAddress() + "/api/notifications/enable";
    }

    public static String getNotificationLocationUpdateUrl() {
        return getServerAddress() + "/api/notifications/location";
    }

    /**
     * The provider name comes from the profile itself. Parameters go in the order appToken,
     * provider, providerUserId, accessToken, platform, with platform always android and the access
     * token carried in the query string.
     */
    public static String getUserRegistrationUrl(SocialProfile profile, String token) {

        StringBuilder urlBuilder = new StringBuilder(getServerAddress())
                .append("/api/social/user/connect?")
                .append("appToken")
                .append("=")
                .append(MainApplication.getApp().getAppId())
                .append("&")
                .append("provider")
                .append("=")
                .append(profile.getProvider().getName())
                .append("&")
                .append("providerUserId")
                .append("=")
                .append(profile.getId())
                .append("&")
                .append("accessToken")
                .append("=")
                .append(token)
                .append("&")
                .append("platform")
                .append("=")
                .append("android");

        return urlBuilder.toString();
    }

    /**
     * Same connect endpoint as getUserRegistrationUrl, but the provider is fixed to Twitter
     * whatever the profile holds, and only the profile id is read from it. The token secret,
     * consumer key and consumer secret are inserted between accessToken and platform.
     */
    public static String getTwitterUserRegistrationUrl(SocialProfile profile,
                                                       String token,
                                                       String tokenSecret,
                                                       String consumerKey,
                                                       String consumerSecret) {

        StringBuilder urlBuilder = new StringBuilder(getServerAddress())
                .append("/api/social/user/connect?")
                .append("appToken")
                .append("=")
                .append(MainApplication.getApp().getAppId())
                .append("&")
                .append("provider")
                .append("=")
                .append(SocialProvider.TWITTER.getName())
                .append("&")
                .append("providerUserId")
                .append("=")
                .append(profile.getId())
                .append("&")
                .append("accessToken")
                .append("=")
                .append(token)
                .append("&")
                .append("accessTokenSecret")
                .append("=")
                .append(tokenSecret)
                .append("&")
                .append("consumerKey")
                .append("=")
                .append(consumerKey)
                .append("&")
                .append("consumerSecret")
                .append("=")
                .append(consumerSecret)
                .append("&")
                .append("platform")
                .append("=")
                .append("android");

        return urlBuilder.toString();
    }

    public static String getGoingUrl(String itemId) {
        // The user token is part of the path, and string concatenation turns a null token into the
        // text null; getSocialInfoUrl instead drops the token when it is null.
        return getServerAddress() + "/api/social/items/" + itemId + "/attending/" + PreferenceUtils.getSocialUserToken();
    }

    public static String getEventAttendingCountUrl(String itemId) {
        // No user token is involved here, so the count URL is the same for every user.
        return getServerAddress() + "/api/social/items/" + itemId + "/attending/count";
    }

    public static String getEventAttendingListUrl(String itemId, int page, int count) {
        // page and count are the only query parameters, written as decimals.
        return getServerAddress() + "/api/social/items/" + itemId + "/attending/list?page=" + page + "&count=" + count;
    }

    public static String getSocialInfoUrl(String cmsId) {
        StringBuilder urlBuilder = new StringBuilder(getServerAddress());
        urlBuilder.append("/api/social/items/")
                .append(cmsId)
                .append("/info");

        // The userToken parameter is added only when getSocialUserToken returns non-null; without
        // it the URL has no query string at all, and an empty token still adds ?userToken= with no
        // value.
        String userToken = PreferenceUtils.getSocialUserToken();
        if (userToken != null) {
            urlBuilder.append("?userToken=")
                    .append(userToken);
        }

        return urlBuilder.toString();
    }

    public static String getLikeUrl(String cmsId) {
        return getServerAddress() + "/api/social/items/" + cmsId + "/like/" + PreferenceUtils.getSocialUserToken();
    }

    public static String getLikeListUrl(String cmsId, int page, int size) {
        // The size argument is sent under the count parameter name.
        return getServerAddress() + "/api/social/items/" + cmsId + "/like/list?page=" + page + "&count=" + size;
    }

    public static String getCommentsUrl(String cmsId, int page, int size) {
        return getServerAddress() + "/api/social/comments/" + cmsId + "/list?page=" + page + "&count=" + size;
    }

    public static String getPostCommentUrl(String cmsId) {
        return getServerAddress() + "/api/social/comments/" + cmsId + "/create";
    }

    /**
     * timestamp sets the window: null adds no bound, otherwise isRefresh picks since (true) or
     * until (false). Example: timestamp 1500, isRefresh false and count 20 produce
     * list?count=20&until=1500.
     */
    public static String getChatWallListUrl(String timestamp, boolean isRefresh, int count) {
        String stringTimeStamp = "";
        if (timestamp != null) {
            stringTimeStamp = (isRefresh ? "&since=" : "&until=") + timestamp;
        }

        return getServerAddress() + "/api/social/chatwall/" + MainApplication.getApp().getAppId() + "/list?count=" + count + stringTimeStamp;
    }

    public static String getChatWallPostUrl() {
        // As in getGoingUrl, the user token is a path segment, so a null token appears as the text
        // null.
        return getServerAddress() + "/api/social/chatwall/" + PreferenceUtils.getSocialUserToken() + "/post";
    }

    public static String getNewsArticalUrl() {
        // Ends with a slash, so an id appended to the result forms the next path segment; the
        // events, locations and pricelist base URLs work the same way.
        return getServerAddress() + "/api/cms/articles/";
    }

    public static String getEventsUrl(String id, int page, int count) {
        return getServerAddress() + "/api/cms/events?find=ByCategory&categoryId=" + id + "&page=" + page + "&count=" + count;
    }

    public static String getEventsArticalUrl() {
        return getServerAddress() + "/api/cms/events/";
    }

    public static String getLocationsUrl(String id, int page, int count) {
        return getServerAddress() + "/api/cms/locations?find=ByCategory&categoryId=" + id + "&page=" + page + "&count=" + count;
    }

    public static String getLocationsUrl(String id, int page, int count, LatLng location) {
        // Reuses the paged category URL, whose query already begins with ?, so the coordinates
        // join with &. The doubles are printed with Java's default formatting, e.g. 44.8 and 20.46
        // give &latitude=44.8&longitude=20.46; location must be non-null because its fields are
        // read directly.
        return getLocationsUrl(id, page, count)
                + "&latitude=" + location.latitude + "&longitude=" + location.longitude;
    }

    public static String getLocationsArticalUrl() {
        return getServerAddress() + "/api/cms/locations/";
    }

    public static String getPricelistUrl(String id, int page, int count) {
        return getServerAddress() + "/api/cms/pricelist?find=ByCategory&categoryId=" + id + "&page=" + page + "&count=" + count;
    }

    public static String getPricelistArticalUrl() {
        return getServerAddress() + "/api/cms/pricelist/";
    }

    public static String getCmsCssUrl() {
        // Platform and theme are fixed in the query, so the stylesheet does not vary with any
        // argument.
        return getServerAddress() + "/api/cms/articles/article/style?platform=Android&theme=light";
    }

    public static String getSingleMediaUrl(String mediaID) {
        return getServerAddress() + "/api/media/" + mediaID;
    }

    public static String getGalleryUrl() {
        return getServerAddress() + "/api/medialist/";
    }

    public static String getInstagramAccessTokenUrl() {
        return getServerAddress() + "/api/instagram/getAccessToken";
    }

    /**
     * Shared base for both YouTube Data API builders; in both, the API key is appended last.
     */
    private static final String YOUTUBE_API_BASE = "https://www.googleapis.com/youtube/v3/";

    public static String getYoutubePlaylistUrl(String playlistId, String pageToken, int max) {
        // Only the listed snippet fields and nextPageToken are requested, and max sets the page
        // size. A null pageToken omits the parameter and asks for the first page.
        StringBuilder urlBuilder = new StringBuilder(YOUTUBE_API_BASE).append("playlistItems");
        urlBuilder.append("?part=snippet");
        urlBuilder.append("&fields=nextPageToken,items/snippet(title,thumbnails,publishedAt,resourceId)");
        urlBuilder.append("&playlistId=").append(playlistId);
        urlBuilder.append("&maxResults=").append(max);
        if (pageToken != null) {
            urlBuilder.append("&pageToken=").append(pageToken);
        }
        urlBuilder.append("&key=").append(MainApplication.getApp().getGoogleAPIKey());
        return urlBuilder.toString();
    }

    public static String getYoutubeSingleUrl(String videoId) {
        // Same base and key as the playlist builder, but for a single video id, built with
        // String.concat; concat throws NullPointerException if videoId or the API key is null.
        return YOUTUBE_API_BASE.concat("videos?part=snippet").concat("&fields=items/id,items/snippet(title,thumbnails,publishedAt)").concat("&id").concat("=").concat(videoId).
                concat("&").concat("key").concat("=").concat(MainApplication.getApp().getGoogleAPIKey());
    }

    public static String getVimeoSingleUrl(String id) {
        return "https://vimeo.com/api/v2/video/" + id + ".json";
    }

    public static String getVimeoChannelUrl(String channelID, int page) {
        // page is written as a decimal; no API key is added for these Vimeo endpoints.
        return "https://vimeo.com/api/v2/channel/" + channelID + "/videos.json?page=" + page;
    }

    public static String getSoundCloudTrackUrl(String url) {
        // The whole track page URL is inserted unencoded as the url value for the resolve
        // endpoint; the client id is appended last.
        return "http://api.soundcloud.com/resolve.json?url=" + url + "&client_id=" + MainApplication.getApp().getSoundCloudId();
    }

    public static String getSoundCloudStreamUrl(String trackId) {
        // Streams by numeric track id, with the same client id as getSoundCloudTrackUrl.
        return "http://api.soundcloud.com/tracks/" + trackId + "/stream?client_id=" + MainApplication.getApp().getSoundCloudId();
    }

    public static String getGooglePlusWallUrl(String pageID) {
        // The page size is fixed at 5. The next-page variant below is identical apart from the
        // trailing pageToken, so a change to one must be made to the other for paging to match.
        return "https://www.googleapis.com/plus/v1/people/" + pageID + "/activities/public?&maxResults=5&key=" + MainApplication.getApp().getGoogleAPIKey();
    }

    public static String getGooglePlusWallNextpageUrl(String nextPage, String pageID) {
        return "https://www.googleapis.com/plus/v1/people/" + pageID + "/activities/public?&maxResults=5&key=" + MainApplication.getApp().getGoogleAPIKey() + "&pageToken=" + nextPage;
    }

    public static String getGooglePlusWallCommentsUrl(String postId) {
        return "https://www.googleapis.com/plus/v1/activities/" + postId + "/comments?key=" + MainApplication.getApp().getGoogleAPIKey();
    }

    public static String getWeatherUrl() {
        // Only the key is set here; the returned URL carries no location or other query
        // parameters.
        return "http://api.worldweatheronline.com/free/v1/weather.ashx?key=" + MainApplication.getApp().getWeatherId();
    }

    public static String getFacebookFeedsUrl(String pageId, String token, int limit) {
        // limit caps the number of posts. One request also pulls author, likes and comments with
        // names and pictures, and the access token goes last.
        return "https://graph.facebook.com/v2.1/" + pageId + "/posts?limit=" + limit +
                "&fields=name,story,message,picture,type,created_time,status_type,object_id,link,description,caption," +
                "from.fields(name,picture),likes.fields(name,picture),comments.fields(from.fields(name,picture),message)&access_token=" + token;
    }

    public static String getFacebookAlbumForPictureUrl(String id, String token) {
        // Reads the album field of the given object, limited to 100 photos with their ids and
        // images.
        return "https://graph.facebook.com/v2.1/" + id + "?fields=album.fields(photos.limit(100).fields(id,images))&access_token=" + token;
    }

    public static String getFacebookMeUrl() {
        // The token is read from PreferenceUtils at build time, unlike getFacebookUserUrl(), which
        // leaves it empty.
        return "https://graph.facebook.com/me?" +
                "fields=name,picture.type(large),cover,statuses&" +
                "access_token=" + PreferenceUtils.getFacebookToken();
    }

    public static String getTwitterUserWall(String screenName, long lastTweetId) {
        // A fixed count of 10 per request. lastTweetId 0 adds no max_id, so the newest tweets come
        // back; any other value, e.g. 987, adds &max_id=987 to page backwards.
        return "https://api.twitter.com/1.1/statuses/user_timeline.json" +
                "?screen_name=" + screenName +
                "&count=10" +
                (lastTweetId != 0 ? "&max_id=" + lastTweetId : "");
    }

    public static String getFacebookUserUrl(String userId) {
        // Carries no access token at all, unlike the no-argument overload below.
        return "https://graph.facebook.com/" + userId + "?fields=name,picture.type(large)";
    }

    public static String getGoogleUserUrl(String userId) {
        return "https://www.googleapis.com/plus/v1/people/" + userId + "?key=" + MainApplication.getApp().getGoogleAPIKey();
    }

    public static String getTwitterUserUrl(String userId) {
        return "https://api.twitter.com/1.1/users/show.json?user_id=" + userId + "&include_entities=false";
    }

    public static String getFacebookUserUrl() {
        // The string ends at access_token=, so any token must be appended to the end of the
        // result.
        return "https://graph.facebook.com/me?" +
                "fields=name,cover,picture.type(large),statuses.limit(1)&" +
                "access_token=";
    }

    public static String getFoursquareCallbackUrl() {
        // Custom-scheme callback; getFoursquareAuthTokenUrl calls this method for its
        // redirect_uri, so the two always match.
        return "wmappbuilder://foursquare";
    }

    public static String getFoursquareAuthTokenUrl() {
        // response_type=token requests the token directly in the redirect, with the client id
        // taken from the application object.
        return "https://foursquare.com/oauth2/authenticate" +
                "?client_id=" + MainApplication.getApp().getFoursquareId() +
                "&response_type=token" +
                "&redirect_uri=" + getFoursquareCallbackUrl();
    }

    public static String getFoursquareVenueSearchUrl(String location, String token) {
        // location is inserted unchanged as the ll value, and the search radius is fixed at 500.
        return "https://api.foursquare.com/v2/" +
                "venues/search?" +
                "ll=" + location +
                "&radius=500" +
                "&oauth_token=" + token;
    }

    public static String getFoursquareVenues(String venueId, String token) {
        // A fixed v parameter is appended after the token.
        return "https://api.foursquare.com/v2/" +
                "venues/" + venueId + "?" +
                "oauth_token=" + token +
                "&v=20142006";
    }

    public static String getFoursquareCheckinUrl(String venueId, String shout, String token) {
        // shout goes into the query unencoded, so its characters reach the URL as they are;
        // broadcast is always public.
        return "https://api.foursquare.com/v2/" +
                "checkins/add?" +
                "venueId=" + venueId +
                "&shout=" + shout +
                "&broadcast=public" +
                "&oauth_token=" + token;
    }
}
