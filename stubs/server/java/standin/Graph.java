// Stand-in for Facebook's Graph API (graph.facebook.com): the Facebook users a test signs in with, and the Graph
// endpoints the Facebook SDK and the SDK call (me, me/ids_for_business, me/friends), answered for the user whose
// access token the request carries.
package standin;

import static standin.StandInServer.RAW;
import static standin.StandInServer.list;
import static standin.StandInServer.o;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import standin.StandInServer.Ex;

public class Graph {
    /** The test game's Facebook app (res/values facebook_app_id). */
    public static final String APP_ID = "1234567890";

    /** Users by their access token. */
    public final Map<String, User> users = new HashMap<>();

    public static class User {
        public String id, name, email, token;
        /** Friends who use the app, in the order Graph lists them. */
        public final List<User> friends = new ArrayList<>();

        JsonObject fields(String fields) {
            JsonObject all = o("id", id, "name", name, "email", email), out = new JsonObject();
            for (String f : (fields.isEmpty() ? "id,name" : fields).split(",")) {
                if (all.has(f.trim())) {
                    out.add(f.trim(), all.get(f.trim()));
                }
            }
            return out;
        }
    }

    Graph(StandInServer s) {
        String v = "graph\\.facebook\\.com/(?:v[\\d.]+/)?";
        s.on("GET", v + "me", RAW, x -> answer(x, u -> u.fields(x.p("fields"))));
        s.on("GET", v + "me/ids_for_business", RAW, x -> answer(x, u -> o("data", list(List.of(o("id", u.id, "app", o("id", APP_ID)))))));
        s.on("GET", v + "me/friends", RAW, x -> answer(x, u -> friends(x, u)));
    }

    /** A Facebook user and the access token Facebook's login hands out for the game's app. */
    public synchronized User addUser(String id, String name, String email) {
        User u = new User();
        u.id = id;
        u.name = name;
        u.email = email;
        u.token = "EAA" + UUID.randomUUID().toString().replace("-", "");
        users.put(u.token, u);
        return u;
    }

    /** Whether the token is the access token of the Facebook user id (as the platform checks a Facebook sign-in). */
    synchronized boolean owns(String token, String id) {
        User u = users.get(token);
        return u != null && u.id.equals(id);
    }

    private synchronized Object answer(Ex x, java.util.function.Function<User, JsonObject> body) {
        User u = users.get(x.p("access_token"));
        if (u == null) {
            return StandInServer.json(400, o("error", o("message", "Invalid OAuth access token.", "type", "OAuthException", "code", 190)));
        }
        return body.apply(u);
    }

    /** One page of friends: "limit" of them (25 by default) after the "after" cursor (a friend's id). */
    private static JsonObject friends(Ex x, User u) {
        int from = 0, limit = x.p("limit").isEmpty() ? 25 : Integer.parseInt(x.p("limit"));
        for (int i = 0; i < u.friends.size(); i++) {
            // The after cursor here is a friend's id; Graph's own cursors are opaque strings.
            if (u.friends.get(i).id.equals(x.p("after"))) {
                from = i + 1;
            }
        }
        List<User> page = u.friends.subList(from, Math.min(from + limit, u.friends.size()));
        JsonArray data = new JsonArray();
        page.forEach(f -> data.add(f.fields(x.p("fields"))));
        // total_count here counts only the listed friends; Graph's counts all the user's friends,
        // app users or not.
        JsonObject out = o("data", data, "summary", o("total_count", u.friends.size()));
        if (!page.isEmpty()) {
            String after = page.get(page.size() - 1).id;
            JsonObject paging = o("cursors", o("before", page.get(0).id, "after", after));
            if (from + page.size() < u.friends.size()) {
                paging.addProperty("next", "https://graph.facebook.com/me/friends?limit=" + limit + "&after=" + after);
            }
            out.add("paging", paging);
        }
        return out;
    }
}
