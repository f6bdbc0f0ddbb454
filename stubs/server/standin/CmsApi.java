/*
 * Stand-in server: the app builder's CMS (articles, events, locations, price lists) and the social
 * features of its items (likes, going, comments).
 *
 * Store entries: cms {articles|events|locations|pricelist: [{id, categoryId, title, thumbPath,
 * lead, date, address, phone, price, currency, locationLatitude, locationLongitude, body}]};
 * social {users: [{token, provider, providerUserId, providerUserName, providerUserPhotoUrl}],
 * likes: {itemId: [user tokens]}, attending: {itemId: [user tokens]}, comments: {itemId: [{id,
 * date, text, author: user token, parentCommentId}]}}.
 */
package standin;

import static standin.StandInServer.OWN;
import static standin.StandInServer.route;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import standin.StandInServer.Request;
import standin.StandInServer.Response;

/**
 * Registers routes with StandInServer that answer from the shared JSON store. List and item reads
 * deep-copy the stored CMS objects and drop categoryId (and body in lists) before the results are
 * paged through ContentApi.page. Like, attending and comment requests write straight into the
 * social part of the store, creating each item's array on first use. Users are looked up by token,
 * and person strips that token from every user object that is sent back.
 */
class CmsApi {

    private static final String KINDS = "(articles|events|locations|pricelist)";

    static void register() {
        route("GET", OWN, "/api/cms/" + KINDS, r -> list(r, r.group(1), r.query.get("categoryId")));
        route("GET", OWN, "/newsfeed/([^/]+)", r -> list(r, "articles", r.group(1)));
        route("GET", OWN, "/api/cms/" + KINDS + "/([^/]+)", r -> {
            JsonObject item = find(SocialApi.store("cms").getAsJsonArray(r.group(1)), "id", r.group(2));
            if (item == null) {
                return Response.text(404, "No item " + r.group(2));
            }
            JsonObject answer = item.deepCopy();
            answer.remove("categoryId");
            return Response.json(answer);
        });
        route("GET", OWN, "/api/social/items/([^/]+)/info", CmsApi::info);
        for (String list : new String[] {"like", "attending"}) {
            String key = list.equals("like") ? "likes" : "attending";
            route("POST", OWN, "/api/social/items/([^/]+)/" + list + "/([^/]+)", r -> mark(r, key, true));
            route("DELETE", OWN, "/api/social/items/([^/]+)/" + list + "/([^/]+)", r -> mark(r, key, false));
            route("GET", OWN, "/api/social/items/([^/]+)/" + list + "/list", r -> people(r, key));
        }
        route("GET", OWN, "/api/social/items/([^/]+)/attending/count", r -> Response.json(tokens("attending", r.group(1)).size()));
        route("GET", OWN, "/api/social/comments/([^/]+)/list", CmsApi::comments);
        route("POST", OWN, "/api/social/comments/([^/]+)/create", CmsApi::createComment);
    }

    static JsonObject find(JsonArray items, String key, String value) {
        if (items != null) {
            for (JsonElement item : items) {
                if (item.getAsJsonObject().has(key) && item.getAsJsonObject().get(key).getAsString().equals(value)) {
                    return item.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** A category's items, page by page; with the device position, each location's distance. */
    private static Response list(Request r, String kind, String category) {
        JsonArray items = new JsonArray();
        for (JsonElement element : SocialApi.store("cms").getAsJsonArray(kind)) {
            JsonObject item = element.getAsJsonObject().deepCopy();
            if (item.get("categoryId").getAsString().equals(category)) {
                item.remove("categoryId");
                item.remove("body");
                if (r.query.containsKey("latitude") && item.has("locationLatitude")) {
                    item.addProperty("distance", distanceKm(Double.parseDouble(r.query.get("latitude")), Double.parseDouble(r.query.get("longitude")),
                            item.get("locationLatitude").getAsDouble(), item.get("locationLongitude").getAsDouble()));
                }
                items.add(item);
            }
        }
        return Response.json(ContentApi.page(items, r.intParam("page", 1), r.intParam("count", 10)));
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static JsonArray tokens(String key, String itemId) {
        JsonObject lists = SocialApi.store("social").getAsJsonObject(key);
        if (lists == null) {
            lists = new JsonObject();
            SocialApi.store("social").add(key, lists);
        }
        if (!lists.has(itemId)) {
            lists.add(itemId, new JsonArray());
        }
        return lists.getAsJsonArray(itemId);
    }

    static JsonObject user(String token) {
        return find(StandInServer.store.array("social", "users"), "token", token);
    }

    /** The user as the app shows people: without the token. */
    static JsonObject person(JsonObject user) {
        JsonObject person = user.deepCopy();
        person.remove("token");
        return person;
    }

    private static Response info(Request r) {
        String id = r.group(1);
        String token = r.query.get("userToken");
        JsonObject answer = new JsonObject();
        answer.addProperty("commentCount", StandInServer.store.object("social").has("comments") && SocialApi.store("social").getAsJsonObject("comments").has(id)
                ? SocialApi.store("social").getAsJsonObject("comments").getAsJsonArray(id).size() : 0);
        answer.addProperty("likeCount", tokens("likes", id).size());
        answer.addProperty("liked", token != null && tokens("likes", id).contains(new JsonPrimitive(token)));
        answer.addProperty("goingCount", tokens("attending", id).size());
        answer.addProperty("going", token != null && tokens("attending", id).contains(new JsonPrimitive(token)));
        return Response.json(answer);
    }

    /** Adds or removes the user to the item's likes or attendees; doing it twice changes nothing. */
    private static Response mark(Request r, String key, boolean add) {
        if (user(r.group(2)) == null) {
            return Response.text(401, "Unknown user");
        }
        JsonArray list = tokens(key, r.group(1));
        JsonPrimitive token = new JsonPrimitive(r.group(2));
        list.remove(token);
        if (add) {
            list.add(token);
        }
        return Response.text(200, "");
    }

    private static Response people(Request r, String key) {
        JsonArray people = new JsonArray();
        for (JsonElement token : tokens(key, r.group(1))) {
            JsonObject user = user(token.getAsString());
            if (user != null) {
                people.add(person(user));
            }
        }
        return Response.json(ContentApi.page(people, r.intParam("page", 1), r.intParam("count", 20)));
    }

    private static JsonObject shown(JsonObject comment) {
        JsonObject shown = comment.deepCopy();
        JsonObject user = user(comment.get("author").getAsString());
        shown.add("author", user == null ? new JsonObject() : person(user));
        return shown;
    }

    /** Newest first, each reply right after its parent, oldest reply first; 20 a page. */
    private static Response comments(Request r) {
        JsonArray all = SocialApi.store("social").has("comments") ? SocialApi.store("social").getAsJsonObject("comments").getAsJsonArray(r.group(1)) : null;
        List<JsonObject> top = new ArrayList<>();
        List<JsonObject> replies = new ArrayList<>();
        if (all != null) {
            for (JsonElement element : all) {
                (element.getAsJsonObject().has("parentCommentId") ? replies : top).add(element.getAsJsonObject());
            }
        }
        top.sort((a, b) -> b.get("date").getAsString().compareTo(a.get("date").getAsString()));
        replies.sort((a, b) -> a.get("date").getAsString().compareTo(b.get("date").getAsString()));
        JsonArray ordered = new JsonArray();
        for (JsonObject comment : top) {
            ordered.add(shown(comment));
            for (JsonObject reply : replies) {
                if (reply.get("parentCommentId").getAsString().equals(comment.get("id").getAsString())) {
                    ordered.add(shown(reply));
                }
            }
        }
        return Response.json(ContentApi.page(ordered, r.intParam("page", 1), r.intParam("count", 20)));
    }

    static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }

    private static Response createComment(Request r) {
        String token = r.form.get("author");
        String text = r.form.get("text");
        if (token == null || user(token) == null || text == null || text.isEmpty()) {
            return Response.text(400, "A comment needs a known author and a text");
        }
        JsonObject comments = SocialApi.store("social").getAsJsonObject("comments");
        if (comments == null) {
            comments = new JsonObject();
            SocialApi.store("social").add("comments", comments);
        }
        if (!comments.has(r.group(1))) {
            comments.add(r.group(1), new JsonArray());
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("id", "c" + System.nanoTime());
        comment.addProperty("date", now());
        comment.addProperty("text", text);
        comment.addProperty("author", token);
        if (r.form.get("parent") != null && !r.form.get("parent").isEmpty()) {
            comment.addProperty("parentCommentId", r.form.get("parent"));
        }
        comments.getAsJsonArray(r.group(1)).add(comment);
        return Response.json(shown(comment));
    }
}
