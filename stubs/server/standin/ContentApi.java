/*
 * Stand-in server: page content from the network. The app builder's own dynamic content, galleries
 * and media, RSS feeds and files, and the outside video (YouTube, Vimeo), SoundCloud and weather
 * services.
 *
 * Store entries: dynamic {id: attributes}; galleries {id: {title, dateCreated, coverUri,
 * items: [{uri, thumbnailUri}]}}; media {id: {title, dateCreated, duration, uri, thumbnailUri}};
 * feeds {name: {title, link, items: [{title, link, description, image}]}}; youtube {videos:
 * {id: {title, publishedAt, thumbnails}}, playlists: {id: [video ids]}}; vimeo {videos: {id:
 * {title, upload_date, duration, url, thumbnail_medium, thumbnail_large}}, channels: {id: [video
 * ids]}}; soundcloud {tracks: [{id, url, file}]}; weather {cities: [{query, latitude, longitude,
 * current: {...}, days: [{date, tempMaxC, tempMinC, weatherCode}]}]}.
 */
package standin;

import static standin.StandInServer.OWN;
import static standin.StandInServer.route;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

import standin.StandInServer.Request;
import standin.StandInServer.Response;

class ContentApi {

    static void register() {
        route("GET", OWN, "/api/dynamic/([^/]+)", r -> {
            JsonObject attributes = StandInServer.store.object("dynamic").getAsJsonObject(r.group(1));
            if (attributes == null) {
                return Response.text(404, "No dynamic content " + r.group(1));
            }
            JsonObject answer = new JsonObject();
            answer.add("attributes", attributes);
            return Response.json(answer);
        });
        route("GET", OWN, "/api/medialist/([^/]+)", ContentApi::gallery);
        route("GET", OWN, "/api/media/([^/]+)", r -> found(StandInServer.store.object("media").get(r.group(1)), r));
        route("GET", OWN, "/files/(.+)", ContentApi::file);
        route("GET", OWN, "/feeds/([^/]+)", ContentApi::feed);
        route("GET", "www.googleapis.com", "/youtube/v3/playlistItems", ContentApi::youtubePlaylist);
        route("GET", "www.googleapis.com", "/youtube/v3/videos", ContentApi::youtubeVideos);
        route("GET", "vimeo.com", "/api/v2/video/([^/]+)\\.json", r -> {
            JsonElement video = StandInServer.store.object("vimeo").getAsJsonObject("videos").get(r.group(1));
            JsonArray answer = new JsonArray();
            if (video != null) {
                answer.add(video);
            }
            return Response.json(answer);
        });
        route("GET", "vimeo.com", "/api/v2/channel/([^/]+)/videos\\.json", ContentApi::vimeoChannel);
        // SoundCloud's resolve answers with a 302 redirect to the resource and needs a client_id;
        // this stub ignores client_id and returns the track's JSON directly with 200.
        route("GET", "api.soundcloud.com", "/resolve\\.json", r -> {
            for (JsonElement track : StandInServer.store.array("soundcloud", "tracks")) {
                if (track.getAsJsonObject().get("url").getAsString().equals(r.query.get("url"))) {
                    return Response.json(track);
                }
            }
            return Response.text(404, "No track at " + r.query.get("url"));
        });
        route("GET", "api.soundcloud.com", "/tracks/([^/]+)/stream", r -> {
            for (JsonElement track : StandInServer.store.array("soundcloud", "tracks")) {
                if (track.getAsJsonObject().get("id").getAsString().equals(r.group(1))) {
                    return fileResponse(track.getAsJsonObject().get("file").getAsString());
                }
            }
            return Response.text(404, "No track " + r.group(1));
        });
        route("GET", "api.worldweatheronline.com", "/free/v1/weather\\.ashx", ContentApi::weather);
    }

    private static Response found(JsonElement element, Request r) {
        return element == null ? Response.text(404, "Not found: " + r.path) : Response.json(element);
    }

    /** One page of a gallery's items; count tells how many it holds in all. */
    private static Response gallery(Request r) {
        JsonObject gallery = StandInServer.store.object("galleries").getAsJsonObject(r.group(1));
        if (gallery == null) {
            return Response.text(404, "No gallery " + r.group(1));
        }
        JsonArray items = gallery.getAsJsonArray("items");
        JsonObject answer = gallery.deepCopy();
        answer.addProperty("count", items.size());
        answer.add("items", page(items, r.intParam("page", 1), r.intParam("count", 15)));
        return Response.json(answer);
    }

    /** Items of page number page (from 1) with count items a page. */
    static JsonArray page(JsonArray items, int page, int count) {
        JsonArray slice = new JsonArray();
        for (int i = (page - 1) * count; i < Math.min(items.size(), page * count); i++) {
            slice.add(items.get(i));
        }
        return slice;
    }

    private static Response file(Request r) throws Exception {
        return fileResponse(r.group(1));
    }

    static Response fileResponse(String name) throws Exception {
        byte[] data = StandInServer.store.file(name);
        if (data == null) {
            return Response.text(404, "No such file " + name);
        }
        String type = java.net.URLConnection.guessContentTypeFromName(name);
        return new Response(200, type == null ? "application/octet-stream" : type, data);
    }

    /** An RSS 2.0 document of the feed's items. */
    private static Response feed(Request r) {
        JsonObject feed = StandInServer.store.object("feeds").getAsJsonObject(r.group(1));
        if (feed == null) {
            return Response.text(404, "No feed " + r.group(1));
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>");
        xml.append("<title>").append(escape(feed.get("title").getAsString())).append("</title>");
        xml.append("<link>").append(escape(feed.get("link").getAsString())).append("</link>");
        xml.append("<description>").append(escape(feed.get("title").getAsString())).append("</description>");
        for (JsonElement element : feed.getAsJsonArray("items")) {
            JsonObject item = element.getAsJsonObject();
            xml.append("<item><title>").append(escape(item.get("title").getAsString())).append("</title>");
            xml.append("<link>").append(escape(item.get("link").getAsString())).append("</link>");
            xml.append("<description>").append(escape(item.get("description").getAsString())).append("</description>");
            if (item.has("image")) {
                xml.append("<enclosure url=\"").append(escape(item.get("image").getAsString())).append("\" type=\"image/png\" length=\"0\"/>");
            }
            xml.append("</item>");
        }
        xml.append("</channel></rss>");
        return new Response(200, "application/rss+xml; charset=utf-8", xml.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Playlist items, maxResults a page; the page token is the index of the page's first item. */
    private static Response youtubePlaylist(Request r) {
        JsonObject youtube = StandInServer.store.object("youtube");
        JsonArray ids = youtube.getAsJsonObject("playlists").getAsJsonArray(r.query.get("playlistId"));
        if (ids == null) {
            return Response.text(404, "No playlist " + r.query.get("playlistId"));
        }
        int start = r.query.containsKey("pageToken") ? Integer.parseInt(r.query.get("pageToken")) : 0;
        // YouTube limits maxResults to 50 and also returns pageInfo and prevPageToken; here any
        // size is taken and only nextPageToken is given.
        int max = r.intParam("maxResults", 5);
        JsonObject answer = new JsonObject();
        JsonArray items = new JsonArray();
        for (int i = start; i < Math.min(ids.size(), start + max); i++) {
            JsonObject snippet = youtube.getAsJsonObject("videos").getAsJsonObject(ids.get(i).getAsString()).deepCopy();
            JsonObject resourceId = new JsonObject();
            resourceId.addProperty("videoId", ids.get(i).getAsString());
            snippet.add("resourceId", resourceId);
            JsonObject item = new JsonObject();
            item.add("snippet", snippet);
            items.add(item);
        }
        if (start + max < ids.size()) {
            answer.addProperty("nextPageToken", String.valueOf(start + max));
        }
        answer.add("items", items);
        return Response.json(answer);
    }

    private static Response youtubeVideos(Request r) {
        JsonArray items = new JsonArray();
        // YouTube returns only the parts named in the part parameter and needs a key; this stub
        // ignores both and always sends the snippet.
        for (String id : r.query.get("id").split(",")) {
            JsonObject video = StandInServer.store.object("youtube").getAsJsonObject("videos").getAsJsonObject(id);
            if (video != null) {
                JsonObject item = new JsonObject();
                item.addProperty("id", id);
                item.add("snippet", video);
                items.add(item);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("items", items);
        return Response.json(answer);
    }

    /** A channel's videos, 20 a page. */
    private static Response vimeoChannel(Request r) {
        JsonObject vimeo = StandInServer.store.object("vimeo");
        JsonArray ids = vimeo.getAsJsonObject("channels").getAsJsonArray(r.group(1));
        if (ids == null) {
            return Response.text(404, "No channel " + r.group(1));
        }
        JsonArray videos = new JsonArray();
        // Vimeo's Simple API stops after page 3; this stub serves every page of 20 for as long as
        // the channel has videos.
        for (JsonElement id : page(ids, r.intParam("page", 1), 20)) {
            videos.add(vimeo.getAsJsonObject("videos").get(id.getAsString()));
        }
        return Response.json(videos);
    }

    /** The forecast of the city named by q, or of the city nearest to the "latitude,longitude" in q. */
    private static Response weather(Request r) {
        // World Weather Online requires a key parameter; this stub ignores it, and it answers only
        // as JSON.
        String q = r.query.getOrDefault("q", "").trim();
        JsonObject city = null;
        double best = Double.MAX_VALUE;
        for (JsonElement element : StandInServer.store.array("weather", "cities")) {
            JsonObject candidate = element.getAsJsonObject();
            String name = candidate.get("query").getAsString().split(",")[0].toLowerCase(Locale.ROOT);
            if (q.toLowerCase(Locale.ROOT).split(",")[0].trim().equals(name)) {
                city = candidate;
                break;
            }
            String[] position = q.split(",");
            if (position.length == 2 && position[0].trim().matches("-?[0-9.]+") && candidate.has("latitude")) {
                double distance = Math.hypot(Double.parseDouble(position[0]) - candidate.get("latitude").getAsDouble(),
                        Double.parseDouble(position[1]) - candidate.get("longitude").getAsDouble());
                if (distance < best) {
                    best = distance;
                    city = candidate;
                }
            }
        }
        if (city == null) {
            return Response.text(400, "Unable to find any matching weather location to the query submitted!");
        }
        JsonObject data = new JsonObject();
        JsonArray current = new JsonArray();
        current.add(city.get("current"));
        data.add("current_condition", current);
        JsonArray request = new JsonArray();
        JsonObject query = new JsonObject();
        query.addProperty("query", city.get("query").getAsString());
        query.addProperty("type", "City");
        request.add(query);
        data.add("request", request);
        data.add("weather", page(city.getAsJsonArray("days"), 1, r.intParam("num_of_days", 1)));
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return Response.json(answer);
    }
}
