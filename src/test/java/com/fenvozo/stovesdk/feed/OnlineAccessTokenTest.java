package com.fenvozo.stovesdk.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;


import com.fenvozo.chaosmasters.google.GameHost;
import com.fenvozo.stovesdk.activity.StoveActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import standin.Platform;
import standin.StandInServer;

/** Apis 100 and 101: the game gets an online access token issued and refreshed by the feed API. */
@RunWith(RobolectricTestRunner.class)
public class OnlineAccessTokenTest {

    /**
     * Starts the game and signs in a new e-mail member through api 1 (account type 10); with a
     * character name, also sets a new character of that member with api 7.
     */
    public static GameHost login(String email, String character) throws Exception {
        StandInServer server = StandInServer.start(new File("stubs/patch"));
        Platform.Member m = server.platform.addMember(1, email, "secret1");
        // Marks the SERVICE terms of this game as agreed for the member before the login starts.
        m.terms.put(Platform.GAME_ID + "|SERVICE", "Y");
        // Each string is "<api> <json>". Api 0 comes back before the login screen is looked for.
        GameHost host = GameHost.start("0 {}", "1 {\"account_type\":10,\"email\":\"" + email + "\",\"password\":\"secret1\"}");
        host.await(0);
        host.screen(StoveActivity.class);
        // The api 1 login runs on StoveActivity, so that screen is awaited before the login result
        // is read.
        assertEquals(0, host.await(1).getInt("return_code"));
        if (character != null) {
            // The character is added on the platform first. Api 7 then sets it by its nickname
            // number in world "w1".
            Platform.Character c = server.platform.addCharacter(m.memberNo, "w1", character);
            assertEquals(0, host.call(7, new JSONObject().put("character_no", c.nicknameNo).put("character_name", character)
                    .put("world_id", "w1").toString()).getInt("return_code"));
        }
        return host;
    }

    @Test
    public void issuesAndRefreshes() throws Exception {
        GameHost host = login("token@test.example", null);
        // before any issue there is no online refresh token: the feed API refuses the refresh
        assertEquals(515, host.call(101, "{}").getInt("return_code"));

        JSONObject issued = host.call(100, "{}");
        assertEquals(0, issued.getInt("return_code"));
        assertEquals(Platform.ONLINE_EXPIRES, issued.getLong("expire_in"));
        // The issued token is looked up in the platform's token table, where it must be of the
        // online kind.
        assertEquals("online", host.server.platform.tokens.get(issued.getString("access_token")).kind);

        JSONObject refreshed = host.call(101, "{}");
        assertEquals(0, refreshed.getInt("return_code"));
        // A refresh has to hand out a new token string, not the one just issued.
        assertNotEquals(issued.getString("access_token"), refreshed.getString("access_token"));
        assertEquals("online", host.server.platform.tokens.get(refreshed.getString("access_token")).kind);

        // an issue with an expired mobile token carries the server's code
        host.server.platform.expireAccessTokens(host.server.platform.member("token@test.example").memberNo);
        assertEquals(11236, host.call(100, "{}").getInt("return_code"));
    }
}
