/*
 * Stand-in server: the social users. The providers' sign-in calls (Facebook Graph, Google's OAuth
 * token endpoint and people API, Twitter's OAuth 1.0a endpoints and verify_credentials), the app
 * builder's social user connect, and its chat wall. The providers' sign-in pages are not served:
 * the browser's part is to hand the app the redirect that the page would give, with the account's
 * accessToken (Facebook), code (Google) or verifier (Twitter) from the data.
 *
 * Store entries: facebook {accounts: [{id, name, picture, cover, accessToken}]}; google
 * {clientId, clientSecret, accounts: [{id, displayName, image, cover, code}]}; twitter
 * {consumerKey, accounts: [{id, name, image, background, verifier}]} (picture, image, cover and
 * background are files); social {users: [... as in CmsApi, with app: the appId they connected
 * with], chatwall: {appId: [{id, text, image, created, author: user token}]}}. Access tokens that the server gives out are kept on the
 * account.
 */
package standin;

import static standin.StandInServer.OWN;
import static standin.StandInServer.route;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import standin.StandInServer.Request;
import standin.StandInServer.Response;

class SocialUsersApi {

    /** Twitter's request tokens given out and not yet exchanged: token to secret. */
    private static final Map<String, String> requestTokens = new HashMap<>();

    static void register() {
        route("GET", "graph.facebook.com", "/v2.2/me", r -> {
            JsonObject account = account("facebook", "accessToken", r.query.get("access_token"));
            if (account == null) {
                return Response.text(400, "{\"error\":{\"message\":\"Invalid OAuth access token.\"}}");
            }
            JsonObject me = new JsonObject();
            me.addProperty("id", account.get("id").getAsString());
            me.addProperty("name", account.get("name").getAsString());
            JsonObject cover = new JsonObject();
            cover.addProperty("source", SocialApi.FILES + account.get("cover").getAsString());
            me.add("cover", cover);
            return Response.json(me);
        });
        route("POST", "accounts.google.com", "/o/oauth2/token", SocialUsersApi::googleToken);
        route("GET", "www.googleapis.com", "/plus/v1/people/me", r -> {
            JsonObject account = account("google", "accessToken", r.query.get("access_token"));
            if (account == null) {
                return Response.text(401, "{\"error\":\"invalid_token\"}");
            }
            JsonObject me = new JsonObject();
            me.addProperty("id", account.get("id").getAsString());
            me.addProperty("displayName", account.get("displayName").getAsString());
            JsonObject image = new JsonObject();
            image.addProperty("url", SocialApi.FILES + account.get("image").getAsString() + "?sz=50");
            me.add("image", image);
            JsonObject cover = new JsonObject();
            JsonObject coverPhoto = new JsonObject();
            coverPhoto.addProperty("url", SocialApi.FILES + account.get("cover").getAsString());
            cover.add("coverPhoto", coverPhoto);
            me.add("cover", cover);
            return Response.json(me);
        });
        route("POST", "api.twitter.com", "/oauth/request_token", SocialUsersApi::twitterRequestToken);
        route("POST", "api.twitter.com", "/oauth/access_token", SocialUsersApi::twitterAccessToken);
        route("GET", "api.twitter.com", "/1.1/account/verify_credentials.json", r -> {
            JsonObject account = account("twitter", "accessToken", oauth(r).get("oauth_token"));
            if (account == null) {
                return Response.text(401, "{\"errors\":[{\"message\":\"Invalid or expired token\"}]}");
            }
            JsonObject user = new JsonObject();
            user.addProperty("id", account.get("id").getAsString());
            user.addProperty("name", account.get("name").getAsString());
            user.addProperty("profile_image_url", SocialApi.FILES + account.get("image").getAsString());
            user.addProperty("profile_background_image_url", SocialApi.FILES + account.get("background").getAsString());
            return Response.json(user);
        });
        route("POST", OWN, "/api/social/user/connect", SocialUsersApi::connect);
        route("GET", OWN, "/api/social/chatwall/([^/]+)/list", SocialUsersApi::chatWall);
        route("POST", OWN, "/api/social/chatwall/([^/]+)/post", SocialUsersApi::post);
    }

    static JsonObject account(String provider, String key, String value) {
        JsonArray accounts = SocialApi.store(provider).getAsJsonArray("accounts");
        return value == null || accounts == null ? null : CmsApi.find(accounts, key, value);
    }

    /** The authorization code of an account, with the app's client, for a new access token. */
    private static Response googleToken(Request r) {
        JsonObject google = SocialApi.store("google");
        JsonObject account = account("google", "code", r.form.get("code"));
        if (account == null || !google.get("clientId").getAsString().equals(r.form.get("client_id"))
                || !google.get("clientSecret").getAsString().equals(r.form.get("client_secret"))) {
            return Response.text(400, "{\"error\":\"invalid_grant\"}");
        }
        account.addProperty("accessToken", "ya29." + UUID.randomUUID());
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", account.get("accessToken").getAsString());
        answer.addProperty("token_type", "Bearer");
        return Response.json(answer);
    }

    /** The oauth_ parameters of the request's OAuth Authorization header. */
    private static Map<String, String> oauth(Request r) {
        Map<String, String> parameters = new HashMap<>();
        String header = r.header("Authorization");
        if (header != null && header.startsWith("OAuth ")) {
            for (String pair : header.substring(6).split(",")) {
                String[] keyValue = pair.trim().split("=", 2);
                if (keyValue.length == 2) {
                    parameters.put(keyValue[0], URLDecoder.decode(keyValue[1].replace("\"", ""), StandardCharsets.UTF_8));
                }
            }
        }
        return parameters;
    }

    private static Response twitterRequestToken(Request r) {
        Map<String, String> oauth = oauth(r);
        if (!SocialApi.store("twitter").get("consumerKey").getAsString().equals(oauth.get("oauth_consumer_key"))
                || oauth.get("oauth_callback") == null) {
            return Response.text(401, "Unknown consumer or no callback");
        }
        String token = UUID.randomUUID().toString();
        String secret = UUID.randomUUID().toString();
        synchronized (requestTokens) {
            requestTokens.put(token, secret);
        }
        return Response.text(200, "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
    }

    /** A request token of this server with the verifier of the account that authorized it. */
    private static Response twitterAccessToken(Request r) {
        Map<String, String> oauth = oauth(r);
        JsonObject account = account("twitter", "verifier", oauth.get("oauth_verifier"));
        String requestToken = oauth.get("oauth_token");
        synchronized (requestTokens) {
            if (account == null || requestToken == null || requestTokens.remove(requestToken) == null) {
                return Response.text(401, "Invalid request token or verifier");
            }
        }
        account.addProperty("accessToken", account.get("id").getAsString() + "-" + UUID.randomUUID());
        account.addProperty("accessTokenSecret", UUID.randomUUID().toString());
        return Response.text(200, "oauth_token=" + account.get("accessToken").getAsString() + "&oauth_token_secret="
                + account.get("accessTokenSecret").getAsString() + "&user_id=" + account.get("id").getAsString());
    }

    /**
     * Connects a provider's user, proven by the access token the provider gave out for that user,
     * with the app: the user's token of the app builder, made on the first connect.
     */
    private static Response connect(Request r) {
        String provider = r.query.get("provider");
        if (!"facebook".equals(provider) && !"google".equals(provider) && !"twitter".equals(provider)) {
            return Response.text(400, "Unknown provider " + provider);
        }
        JsonObject account = account(provider, "id", r.query.get("providerUserId"));
        if (account == null || !account.has("accessToken") || !account.get("accessToken").getAsString().equals(r.query.get("accessToken"))
                || ("twitter".equals(provider) && !account.get("accessTokenSecret").getAsString().equals(r.query.get("accessTokenSecret")))) {
            return Response.text(401, "The access token is not this user's");
        }
        JsonArray users = StandInServer.store.array("social", "users");
        JsonObject user = null;
        for (JsonElement element : users) {
            JsonObject known = element.getAsJsonObject();
            if (provider.equals(known.get("provider").getAsString()) && account.get("id").getAsString().equals(known.get("providerUserId").getAsString())) {
                user = known;
            }
        }
        if (user == null) {
            user = new JsonObject();
            user.addProperty("token", "tok-" + UUID.randomUUID());
            user.addProperty("provider", provider);
            user.addProperty("providerUserId", account.get("id").getAsString());
            users.add(user);
        }
        user.addProperty("app", r.query.get("appToken"));
        user.addProperty("providerUserName", account.get(account.has("name") ? "name" : "displayName").getAsString());
        user.addProperty("providerUserPhotoUrl", "facebook".equals(provider) ? "http://graph.facebook.com/" + account.get("id").getAsString() + "/picture"
                : SocialApi.FILES + account.get("image").getAsString() + ("google".equals(provider) ? "?sz=50" : ""));
        return Response.text(200, user.get("token").getAsString());
    }

    private static JsonArray posts(String appId) {
        JsonObject social = SocialApi.store("social");
        if (!social.has("chatwall")) {
            social.add("chatwall", new JsonObject());
        }
        if (!social.getAsJsonObject("chatwall").has(appId)) {
            social.getAsJsonObject("chatwall").add(appId, new JsonArray());
        }
        return social.getAsJsonObject("chatwall").getAsJsonArray(appId);
    }

    private static JsonObject shown(JsonObject post) {
        JsonObject shown = post.deepCopy();
        shown.remove("author");
        JsonObject user = CmsApi.user(post.get("author").getAsString());
        shown.add("appUser", user == null ? new JsonObject() : CmsApi.person(user));
        if (post.has("image")) {
            shown.addProperty("image", SocialApi.FILES + post.get("image").getAsString());
        }
        return shown;
    }

    /**
     * Newest first, count at most: the newest posts; with since, the posts right after that one;
     * with until, the posts right before it.
     */
    private static Response chatWall(Request r) {
        JsonArray posts = posts(r.group(1));
        int count = r.intParam("count", 30);
        long since = Long.parseLong(r.query.getOrDefault("since", "-1"));
        long until = Long.parseLong(r.query.getOrDefault("until", String.valueOf(Long.MAX_VALUE)));
        JsonArray answer = new JsonArray();
        // the store keeps the oldest first
        if (since >= 0) {
            for (int i = 0; i < posts.size() && answer.size() < count; i++) {
                if (posts.get(i).getAsJsonObject().get("id").getAsLong() > since) {
                    answer.add(shown(posts.get(i).getAsJsonObject()));
                }
            }
            JsonArray newestFirst = new JsonArray();
            for (int i = answer.size() - 1; i >= 0; i--) {
                newestFirst.add(answer.get(i));
            }
            return Response.json(newestFirst);
        }
        for (int i = posts.size() - 1; i >= 0 && answer.size() < count; i--) {
            if (posts.get(i).getAsJsonObject().get("id").getAsLong() < until) {
                answer.add(shown(posts.get(i).getAsJsonObject()));
            }
        }
        return Response.json(answer);
    }

    /** A text (form field text) or an image (multipart) of a known user, to the app's wall. */
    private static Response post(Request r) {
        String token = r.group(1);
        JsonObject user = CmsApi.user(token);
        if (user == null || !user.has("app")) {
            return Response.text(401, "Unknown user");
        }
        String type = r.header("Content-Type");
        JsonObject post = new JsonObject();
        if (type != null && type.contains("boundary=")) {
            byte[] image = SocialApi.part(r.body, type.substring(type.indexOf("boundary=") + 9).trim());
            if (image == null || image.length == 0) {
                return Response.text(400, "No image part");
            }
            String name = "chat_" + System.nanoTime() + ".jpg";
            StandInServer.store.putFile(name, image);
            post.addProperty("image", name);
        } else if (r.form.get("text") != null && !r.form.get("text").trim().isEmpty()) {
            post.addProperty("text", r.form.get("text"));
        } else {
            return Response.text(400, "A post needs a text or an image");
        }
        // The wall of the app that the user connected with
        JsonArray posts = posts(user.get("app").getAsString());
        long last = posts.size() == 0 ? 0 : posts.get(posts.size() - 1).getAsJsonObject().get("id").getAsLong();
        post.addProperty("id", String.valueOf(last + 1));
        post.addProperty("created", CmsApi.now());
        post.addProperty("author", token);
        posts.add(post);
        return Response.text(201, Store.GSON.toJson(shown(post)));
    }
}
