/*
 * Stand-in server: the social walls and albums. The app builder's own Facebook and Instagram token
 * and album calls, and the outside Facebook Graph, Twitter, Google+ and Instagram APIs.
 *
 * Store entries: facebook {appToken, pages: {pageId: {posts: [Graph posts]}}, albums: {albumId:
 * {photos: [{id, file, width}]}}}; twitter {consumerKey, consumerSecret, bearerToken, tweets:
 * [tweets with user.screen_name]}; google {apiKey, activities: {personId: [activities]}, comments:
 * {activityId: [comments]}}; instagram {token, users: [{id, username, full_name}], media:
 * {userId: [{images}]}}.
 */
package standin;

import static standin.StandInServer.OWN;
import static standin.StandInServer.route;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import standin.StandInServer.Request;
import standin.StandInServer.Response;

class SocialApi {

    static final String FILES = "http://127.0.0.1/files/";

    static void register() {
        route("GET", OWN, "/api/facebook/getAccessToken", r -> Response.text(200, store("facebook").get("appToken").getAsString()));
        route("GET", OWN, "/api/facebook/album/([^/]+)/photos", SocialApi::albumPhotos);
        route("POST", OWN, "/api/facebook/album/([^/]+)/upload", SocialApi::upload);
        route("GET", "graph.facebook.com", "/v2.1/([^/]+)/posts", SocialApi::facebookPosts);
        route("GET", "graph.facebook.com", "/v2.1/([^/]+)", SocialApi::photoAlbum);
        // Serves the stored image itself with status 200, whereas the Graph API's picture edge by
        // default answers with a redirect to the image.
        route("GET", "graph.facebook.com", "(?:/v2\\.2)?/([^/]+)/picture", r -> {
            JsonObject photo = findPhoto(r.group(1));
            JsonObject user = SocialUsersApi.account("facebook", "id", r.group(1));
            return photo != null ? ContentApi.fileResponse(photo.get("file").getAsString())
                    : user != null ? ContentApi.fileResponse(user.get("picture").getAsString()) : Response.text(404, "No photo " + r.group(1));
        });
        route("POST", "api.twitter.com", "/oauth2/token", SocialApi::twitterToken);
        route("GET", "api.twitter.com", "/1.1/statuses/user_timeline.json", SocialApi::timeline);
        route("GET", "www.googleapis.com", "/plus/v1/people/([^/]+)/activities/public", SocialApi::activities);
        route("GET", "www.googleapis.com", "/plus/v1/activities/([^/]+)/comments", r -> {
            JsonObject answer = new JsonObject();
            JsonArray comments = store("google").getAsJsonObject("comments").getAsJsonArray(r.group(1));
            answer.add("items", comments == null ? new JsonArray() : comments);
            return Response.json(answer);
        });
        route("GET", OWN, "/api/instagram/getAccessToken", r -> Response.text(200, store("instagram").get("token").getAsString()));
        route("GET", "api.instagram.com", "/v1/users/search", SocialApi::instagramUsers);
        route("GET", "api.instagram.com", "/v1/users/([^/]+)/media/recent", SocialApi::instagramMedia);
    }

    static JsonObject store(String name) {
        return StandInServer.store.object(name);
    }

    private static Response albumPhotos(Request r) {
        JsonObject album = store("facebook").getAsJsonObject("albums").getAsJsonObject(r.group(1));
        if (album == null) {
            return Response.text(404, "No album " + r.group(1));
        }
        JsonArray photos = new JsonArray();
        for (JsonElement element : album.getAsJsonArray("photos")) {
            JsonObject photo = new JsonObject();
            photo.addProperty("thumbnail", FILES + element.getAsJsonObject().get("file").getAsString());
            photo.addProperty("image", FILES + element.getAsJsonObject().get("file").getAsString());
            photos.add(photo);
        }
        return Response.json(photos);
    }

    /** A multipart upload of one image; it becomes the album's newest photo. */
    private static Response upload(Request r) throws Exception {
        JsonObject album = store("facebook").getAsJsonObject("albums").getAsJsonObject(r.group(1));
        String type = r.header("Content-Type");
        if (album == null || type == null || !type.contains("boundary=")) {
            return Response.text(400, "Expected a multipart upload to an album");
        }
        byte[] image = part(r.body, type.substring(type.indexOf("boundary=") + 9).trim());
        if (image == null || image.length == 0) {
            return Response.text(400, "No image part");
        }
        String name = "upload_" + System.nanoTime() + ".jpg";
        StandInServer.store.putFile(name, image);
        JsonObject photo = new JsonObject();
        photo.addProperty("id", name);
        photo.addProperty("file", name);
        album.getAsJsonArray("photos").add(photo);
        return Response.text(200, "OK");
    }

    /** The body of the first part of a multipart body. */
    static byte[] part(byte[] body, String boundary) {
        boundary = boundary.split(";")[0];
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n", text.indexOf("--" + boundary));
        int end = text.indexOf("\r\n--" + boundary, start);
        return start < 0 || end < 0 ? null : text.substring(start + 4, end).getBytes(StandardCharsets.ISO_8859_1);
    }

    /** A page's posts, limit a page, newest first; "after" is the index to go on from. */
    private static Response facebookPosts(Request r) {
        if (!store("facebook").get("appToken").getAsString().equals(r.query.get("access_token"))) {
            return Response.text(400, "{\"error\":{\"message\":\"Invalid OAuth access token.\"}}");
        }
        JsonObject page = store("facebook").getAsJsonObject("pages").getAsJsonObject(r.group(1));
        if (page == null) {
            return Response.text(404, "No page " + r.group(1));
        }
        JsonArray posts = page.getAsJsonArray("posts");
        int limit = r.intParam("limit", 25);
        // On the Graph API, after is an opaque cursor taken from paging.cursors; here it is a
        // count of posts to skip, and the paging object carries neither cursors nor a previous
        // link.
        int after = r.intParam("after", 0);
        JsonObject answer = new JsonObject();
        answer.add("data", ContentApi.page(skip(posts, after), 1, limit));
        JsonObject paging = new JsonObject();
        if (after + limit < posts.size()) {
            paging.addProperty("next", "https://graph.facebook.com/v2.1/" + r.group(1) + "/posts?limit=" + limit
                    + "&access_token=" + r.query.get("access_token") + "&after=" + (after + limit));
        }
        answer.add("paging", paging);
        return Response.json(answer);
    }

    private static JsonArray skip(JsonArray items, int from) {
        JsonArray rest = new JsonArray();
        for (int i = from; i < items.size(); i++) {
            rest.add(items.get(i));
        }
        return rest;
    }

    private static JsonObject findPhoto(String id) {
        for (java.util.Map.Entry<String, JsonElement> album : store("facebook").getAsJsonObject("albums").entrySet()) {
            for (JsonElement photo : album.getValue().getAsJsonObject().getAsJsonArray("photos")) {
                if (photo.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return photo.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The album that holds a photo, with every photo's image. */
    private static Response photoAlbum(Request r) {
        for (java.util.Map.Entry<String, JsonElement> entry : store("facebook").getAsJsonObject("albums").entrySet()) {
            JsonArray photos = entry.getValue().getAsJsonObject().getAsJsonArray("photos");
            boolean holds = false;
            JsonArray data = new JsonArray();
            for (JsonElement element : photos) {
                JsonObject photo = element.getAsJsonObject();
                holds |= photo.get("id").getAsString().equals(r.group(1));
                JsonObject image = new JsonObject();
                image.addProperty("width", photo.has("width") ? photo.get("width").getAsInt() : 960);
                image.addProperty("source", FILES + photo.get("file").getAsString());
                JsonArray images = new JsonArray();
                images.add(image);
                JsonObject item = new JsonObject();
                item.addProperty("id", photo.get("id").getAsString());
                item.add("images", images);
                data.add(item);
            }
            if (holds) {
                JsonObject photosObject = new JsonObject();
                photosObject.add("data", data);
                JsonObject album = new JsonObject();
                album.add("photos", photosObject);
                JsonObject answer = new JsonObject();
                answer.add("album", album);
                answer.addProperty("id", r.group(1));
                return Response.json(answer);
            }
        }
        return Response.text(404, "No photo " + r.group(1));
    }

    /** The app-only bearer token, for the Basic credentials of the consumer key and secret. */
    private static Response twitterToken(Request r) throws Exception {
        JsonObject twitter = store("twitter");
        String credentials = java.net.URLEncoder.encode(twitter.get("consumerKey").getAsString(), "UTF-8") + ":"
                + java.net.URLEncoder.encode(twitter.get("consumerSecret").getAsString(), "UTF-8");
        String expected = "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(r.header("Authorization")) || !"client_credentials".equals(r.form.get("grant_type"))) {
            return Response.text(403, "{\"errors\":[{\"code\":99,\"message\":\"Unable to verify your credentials\"}]}");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("token_type", "bearer");
        answer.addProperty("access_token", twitter.get("bearerToken").getAsString());
        return Response.json(answer);
    }

    /** A user's tweets, newest first, count at most and none newer than max_id. */
    private static Response timeline(Request r) {
        JsonObject twitter = store("twitter");
        if (!("Bearer " + twitter.get("bearerToken").getAsString()).equals(r.header("Authorization"))) {
            return Response.text(401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
        }
        List<JsonObject> tweets = new ArrayList<>();
        // Only screen_name, max_id and count are read, so Twitter's other timeline filters, such
        // as since_id and exclude_replies, are ignored, and count has no cap here, unlike the real
        // endpoint's limit of 200.
        for (JsonElement element : twitter.getAsJsonArray("tweets")) {
            JsonObject tweet = element.getAsJsonObject();
            if (tweet.getAsJsonObject("user").get("screen_name").getAsString().equalsIgnoreCase(r.query.get("screen_name"))
                    && (!r.query.containsKey("max_id") || tweet.get("id").getAsLong() <= Long.parseLong(r.query.get("max_id")))) {
                tweets.add(tweet);
            }
        }
        tweets.sort((a, b) -> Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong()));
        JsonArray answer = new JsonArray();
        for (int i = 0; i < Math.min(tweets.size(), r.intParam("count", 20)); i++) {
            answer.add(tweets.get(i));
        }
        return Response.json(answer);
    }

    /** A person's public activities, maxResults a page; the page token is the next index. */
    private static Response activities(Request r) {
        JsonObject google = store("google");
        if (!google.get("apiKey").getAsString().equals(r.query.get("key"))) {
            return Response.text(400, "{\"error\":{\"message\":\"Bad Request\"}}");
        }
        JsonArray activities = google.getAsJsonObject("activities").getAsJsonArray(r.group(1));
        if (activities == null) {
            return Response.text(404, "No person " + r.group(1));
        }
        // Google's pageToken is an opaque string from nextPageToken; here it is a decimal start
        // index, the same form this endpoint puts in nextPageToken.
        int start = r.intParam("pageToken", 0);
        int max = r.intParam("maxResults", 20);
        JsonObject answer = new JsonObject();
        answer.add("items", ContentApi.page(skip(activities, start), 1, max));
        if (start + max < activities.size()) {
            answer.addProperty("nextPageToken", String.valueOf(start + max));
        }
        return Response.json(answer);
    }

    private static boolean instagramToken(Request r) {
        return store("instagram").get("token").getAsString().equals(r.query.get("access_token"));
    }

    private static Response instagramUsers(Request r) {
        if (!instagramToken(r)) {
            return Response.text(400, "{\"meta\":{\"error_type\":\"OAuthAccessTokenException\"}}");
        }
        JsonArray users = new JsonArray();
        for (JsonElement user : store("instagram").getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("username").getAsString().contains(r.query.getOrDefault("q", ""))) {
                users.add(user);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("data", users);
        return Response.json(answer);
    }

    /** A user's media, count a page; max_id is the index to go on from. */
    private static Response instagramMedia(Request r) {
        if (!instagramToken(r)) {
            return Response.text(400, "{\"meta\":{\"error_type\":\"OAuthAccessTokenException\"}}");
        }
        JsonObject user = null;
        for (JsonElement element : store("instagram").getAsJsonArray("users")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(r.group(1))) {
                user = element.getAsJsonObject();
            }
        }
        JsonArray media = store("instagram").getAsJsonObject("media").getAsJsonArray(r.group(1));
        if (user == null || media == null) {
            return Response.text(404, "No user " + r.group(1));
        }
        // Instagram's max_id is the id of a media item, and the results are items older than that
        // item; here it is a position in the stored list.
        int from = r.intParam("max_id", 0);
        int count = r.intParam("count", 20);
        JsonArray data = new JsonArray();
        for (JsonElement element : ContentApi.page(skip(media, from), 1, count)) {
            JsonObject item = element.getAsJsonObject().deepCopy();
            item.add("user", user);
            data.add(item);
        }
        JsonObject pagination = new JsonObject();
        if (from + count < media.size()) {
            pagination.addProperty("next_url", "https://api.instagram.com/v1/users/" + r.group(1) + "/media/recent?access_token="
                    + r.query.get("access_token") + "&count=" + count + "&max_id=" + (from + count));
        }
        JsonObject answer = new JsonObject();
        answer.add("pagination", pagination);
        answer.add("data", data);
        return Response.json(answer);
    }
}
