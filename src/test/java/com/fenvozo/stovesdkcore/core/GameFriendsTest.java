/*
 * Signs a member in with a character, then adds a second member with a character in the same
 * world. It invites her twice in one api 200 call and lists friends with api 201. The request log
 * must show an online access token fetched before the friend/add POST, whose game_world query
 * matches the world of the character selected at sign-in.
 */
package com.fenvozo.stovesdkcore.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvozo.chaosmasters.google.GameHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Platform;

/** Game friends (apis 200, 201) through the friend graph, with an online access token first. */
@RunWith(RobolectricTestRunner.class)
public class GameFriendsTest {

    @Test
    public void invitesAFriendAndListsIt() throws Exception {
        // true selects the world1 character, which supplies game_world=world1 for the invite.
        LoggedInGame game = LoggedInGame.start(true);
        GameHost host = game.host;
        Platform.Member friend = host.server.platform.addMember(1, "friend@mail.test", "secret1");
        Platform.Character hers = host.server.platform.addCharacter(friend.memberNo, "world1", "Ally");
        String info = "{\"to_member_no\":" + friend.memberNo + ",\"to_character_no\":" + hers.nicknameNo + "}";

        // the same friend twice is sent once
        JSONObject invited = host.call(200, "{\"friend_add_type\":0,\"friends_info\":[" + info + "," + info + "]}");
        assertEquals(0, invited.getInt("return_code"));
        assertEquals(1, invited.getJSONArray("value").length());
        String requests = String.join("\n", host.server.requests);
        // (?s) lets .* span the newline-joined log, so the pattern only needs the token request to
        // appear somewhere before the add request.
        assertTrue(requests.matches("(?s).*/feed/v1/GetOnlineAccessToken.*\nPOST https://api\\.portal\\.example/graph/v1\\.0/CHAOSMASTERS/friend/add\\?game_world=world1 .*"));

        JSONObject list = host.call(201, "{}");
        assertEquals(0, list.getInt("return_code"));
        JSONArray friends = list.getJSONArray("value");
        assertEquals(1, friends.length());
        assertEquals(friend.memberNo, friends.getJSONObject(0).getLong("member_no"));
        assertEquals("Ally", friends.getJSONObject(0).getJSONArray("character_info_list").getJSONObject(0).getString("nickname"));
        // The server-side total is also 1, matching the single entry returned in value.
        assertEquals(1, list.getJSONObject("pagination").getInt("total_count"));
    }
}
