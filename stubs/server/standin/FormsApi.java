/*
 * Stand-in server: form submissions to the app builder, and Foursquare's venues and check-ins.
 *
 * Store entries: forms {submissions: [{app, form, email, fields}]} (filled by the app);
 * foursquare {tokens: [access tokens], venues: [{id, name, location: {lat, lng, address},
 * hereNow: {count}, categories: [{icon: {prefix, suffix}}]}], checkins: [{venueId, shout, token}]}.
 */
package standin;

import static standin.StandInServer.OWN;
import static standin.StandInServer.route;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import standin.StandInServer.Request;
import standin.StandInServer.Response;

class FormsApi {

    static void register() {
        route("POST", OWN, "/api/forms/handle", r -> {
            JsonElement fields;
            try {
                fields = JsonParser.parseString(r.bodyText());
            } catch (RuntimeException e) {
                return Response.text(400, "The form's fields are not JSON");
            }
            if (!fields.isJsonObject() || r.query.get("form") == null) {
                return Response.text(400, "A form needs its name and its fields");
            }
            JsonObject submission = new JsonObject();
            submission.addProperty("app", r.query.get("app"));
            submission.addProperty("form", r.query.get("form"));
            submission.addProperty("email", r.query.get("email"));
            submission.add("fields", fields);
            StandInServer.store.array("forms", "submissions").add(submission);
            return Response.text(200, "");
        });
        route("GET", "api.foursquare.com", "/v2/venues/([^/]+)", r -> {
            if (!known(r)) {
                return Response.text(401, "{\"meta\":{\"code\":401,\"errorType\":\"invalid_auth\"}}");
            }
            JsonObject venue = CmsApi.find(StandInServer.store.array("foursquare", "venues"), "id", r.group(1));
            if (venue == null) {
                return Response.text(400, "{\"meta\":{\"code\":400,\"errorType\":\"param_error\"}}");
            }
            // Foursquare wraps every answer with meta {code: 200}; this stub sends only response,
            // and it ignores the v date parameter that Foursquare requires.
            JsonObject response = new JsonObject();
            response.add("venue", venue);
            JsonObject answer = new JsonObject();
            answer.add("response", response);
            return Response.json(answer);
        });
        route("POST", "api.foursquare.com", "/v2/checkins/add", FormsApi::checkin);
    }

    private static boolean known(Request r) {
        return StandInServer.store.array("foursquare", "tokens").contains(new JsonPrimitive(String.valueOf(r.query.get("oauth_token"))));
    }

    /** A check-in: the venue counts one more person here. */
    private static Response checkin(Request r) {
        if (!known(r)) {
            return Response.text(401, "{\"meta\":{\"code\":401,\"errorType\":\"invalid_auth\"}}");
        }
        JsonObject venue = CmsApi.find(StandInServer.store.array("foursquare", "venues"), "id", r.query.get("venueId"));
        if (venue == null) {
            return Response.text(400, "{\"meta\":{\"code\":400,\"errorType\":\"param_error\"}}");
        }
        JsonObject hereNow = venue.getAsJsonObject("hereNow");
        hereNow.addProperty("count", hereNow.get("count").getAsInt() + 1);
        JsonObject checkin = new JsonObject();
        checkin.addProperty("venueId", r.query.get("venueId"));
        checkin.addProperty("shout", r.query.get("shout"));
        checkin.addProperty("token", r.query.get("oauth_token"));
        StandInServer.store.array("foursquare", "checkins").add(checkin);
        // Foursquare answers with meta and response {checkin}; this stub sends the bare check-in
        // record, with the token included.
        return Response.json(checkin);
    }
}
