/*
 * Stand-in server: the live preview app's API (countries, sign-in, the user's apps, their pages
 * and themes), the competition's banner, votes and comments, and push notification devices.
 *
 * Store entries: preview {countries: [{name, url}], users: [{username, password, apps: [app
 * tokens]}], apps: {token: {name, icon, pages: {name: AML text}}}, themes: {name: theme.xml text},
 * sessions: {session token: username}}; competition {banner: {url, image}, votes: [...],
 * comments: [...]}; notifications {devices: [{notificationAppToken, app, platform, enabled,
 * latitude, longitude}]}. Theme images in preview come from files/themes/<theme>/<file>, and page
 * files from files/<path>.
 */
package standin;

import static standin.StandInServer.OWN;
import static standin.StandInServer.route;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.UUID;

import standin.StandInServer.Request;
import standin.StandInServer.Response;

/**
 * Registers routes with StandInServer that read and write the shared store. Sign-in checks the
 * stored username and password, then saves a random UUID session token mapped to that username.
 * The app list, icon and page routes resolve that session from the sessionToken header and answer
 * 401 when it is unknown. Competition votes and comments are stored as the posted form.
 * Notification devices are found by their token: register adds a device or updates an existing
 * one, and the other notification routes change its enabled state or position.
 */
class PreviewApi {

    private static final String V2 = "/api/previewapp/v2";

    static void register() {
        route("GET", OWN, V2 + "/countries", r -> Response.json(StandInServer.store.array("preview", "countries")));
        route("POST", OWN, V2 + "/signin", PreviewApi::signIn);
        route("POST", OWN, V2 + "/signout", r -> {
            sessions().remove(String.valueOf(r.header("sessionToken")));
            return Response.text(200, "");
        });
        route("GET", OWN, V2 + "/apps", r -> {
            JsonObject user = user(r);
            if (user == null) {
                return Response.text(401, "Sign in again");
            }
            JsonArray apps = new JsonArray();
            for (JsonElement token : user.getAsJsonArray("apps")) {
                JsonObject app = new JsonObject();
                app.addProperty("token", token.getAsString());
                app.addProperty("name", app(token.getAsString()).get("name").getAsString());
                apps.add(app);
            }
            return Response.json(apps);
        });
        route("GET", OWN, V2 + "/apps/([^/]+)/icon", r -> user(r) == null ? Response.text(401, "Sign in again")
                : ContentApi.fileResponse(app(r.group(1)).get("icon").getAsString()));
        route("GET", OWN, V2 + "/apps/([^/]+)/page/([^/]+)", r -> {
            if (user(r) == null) {
                return Response.text(401, "Sign in again");
            }
            JsonObject app = app(r.group(1));
            JsonElement page = app == null ? null : app.getAsJsonObject("pages").get(r.group(2));
            return page == null ? Response.text(404, "No page " + r.group(2))
                    : new Response(200, "text/xml; charset=utf-8", page.getAsString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        });
        route("GET", OWN, V2 + "/themes/([^/]+)/config", r -> {
            JsonElement theme = StandInServer.store.object("preview").getAsJsonObject("themes").get(r.group(1));
            return theme == null ? Response.text(404, "No theme " + r.group(1))
                    : new Response(200, "text/xml; charset=utf-8", theme.getAsString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        });
        route("GET", OWN, "/api/previewapp/live/themes/([^/]+)/Android/images/[^/]+/([^/]+)",
                r -> ContentApi.fileResponse("themes/" + r.group(1) + "/" + r.group(2)));
        route("GET", OWN, "/api/banners/active", r -> Response.json(StandInServer.store.object("competition").get("banner")));
        route("POST", OWN, "/api/rating/like", r -> {
            if (r.form.get("app") == null) {
                return Response.text(400, "Rating failed");
            }
            StandInServer.store.array("competition", "votes").add(Store.GSON.toJsonTree(r.form));
            return Response.text(200, "Rating successful");
        });
        route("POST", OWN, "/api/comments/create", r -> {
            if (r.form.get("author") == null || r.form.get("text") == null) {
                return Response.text(400, "Comment failed");
            }
            StandInServer.store.array("competition", "comments").add(Store.GSON.toJsonTree(r.form));
            return Response.text(200, "Comment created");
        });
        route("POST", OWN, "/api/notifications/register", r -> {
            JsonObject device = device(r.form.get("notificationAppToken"));
            if (device == null) {
                device = new JsonObject();
                StandInServer.store.array("notifications", "devices").add(device);
            }
            for (String key : new String[] {"notificationAppToken", "app", "platform"}) {
                device.addProperty(key, r.form.get(key));
            }
            device.addProperty("enabled", true);
            return Response.text(200, "");
        });
        for (String state : new String[] {"enable", "disable"}) {
            route("POST", OWN, "/api/notifications/" + state, r -> {
                JsonObject device = device(r.form.get("notificationToken"));
                if (device == null) {
                    return Response.text(404, "Unknown device");
                }
                device.addProperty("enabled", state.equals("enable"));
                return Response.text(200, "");
            });
        }
        route("POST", OWN, "/api/notifications/location", r -> {
            JsonObject device = device(r.form.get("notificationToken"));
            if (device == null) {
                return Response.text(404, "Unknown device");
            }
            device.addProperty("latitude", Double.parseDouble(r.form.get("latitude")));
            device.addProperty("longitude", Double.parseDouble(r.form.get("longitude")));
            return Response.text(200, "");
        });
    }

    private static JsonObject sessions() {
        JsonObject preview = StandInServer.store.object("preview");
        if (!preview.has("sessions")) {
            preview.add("sessions", new JsonObject());
        }
        return preview.getAsJsonObject("sessions");
    }

    private static JsonObject app(String token) {
        return StandInServer.store.object("preview").getAsJsonObject("apps").getAsJsonObject(token);
    }

    /** The signed-in user of the request's session, or null. */
    private static JsonObject user(Request r) {
        JsonElement username = sessions().get(String.valueOf(r.header("sessionToken")));
        return username == null ? null : CmsApi.find(StandInServer.store.array("preview", "users"), "username", username.getAsString());
    }

    /** A new session for the right username and password; the body is its token. */
    private static Response signIn(Request r) {
        JsonObject user = CmsApi.find(StandInServer.store.array("preview", "users"), "username", String.valueOf(r.form.get("username")));
        if (user == null || !user.get("password").getAsString().equals(r.form.get("password"))) {
            return Response.text(400, "Wrong username or password");
        }
        String token = UUID.randomUUID().toString();
        sessions().add(token, new JsonPrimitive(user.get("username").getAsString()));
        return Response.text(200, token);
    }

    private static JsonObject device(String token) {
        return CmsApi.find(StandInServer.store.array("notifications", "devices"), "notificationAppToken", String.valueOf(token));
    }
}
