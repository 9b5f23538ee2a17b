// Stand-in for Naver's profile API (openapi.naver.com/v1/nid/me): the Naver users a test signs in with,
// answered for the user whose access token the request carries as its bearer token.
package standin;

import static standin.StandInServer.RAW;
import static standin.StandInServer.o;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import standin.StandInServer.Ex;

public class Naver {
    /** Users by their access token. */
    public final Map<String, User> users = new HashMap<>();

    public static class User {
        public String id, name, email, token;
    }

    Naver(StandInServer s) {
        s.on("GET", "openapi\\.naver\\.com/v1/nid/me", RAW, this::me);
    }

    /** A Naver user and the access token Naver's login hands out for it. */
    public synchronized User addUser(String id, String name, String email) {
        User u = new User();
        u.id = id;
        u.name = name;
        u.email = email;
        u.token = "AAAA" + UUID.randomUUID().toString().replace("-", "");
        users.put(u.token, u);
        return u;
    }

    private synchronized Object me(Ex x) {
        String auth = String.valueOf(x.header("Authorization"));
        User u = auth.startsWith("Bearer ") ? users.get(auth.substring(7)) : null;
        if (u == null) {
            return StandInServer.json(401, o("resultcode", "024", "message", "Authentication failed"));
        }
        // Only id, name and email come back; Naver can also send nickname and more.
        return o("resultcode", "00", "message", "success", "response", o("id", u.id, "name", u.name, "email", u.email));
    }
}
