/*
 * Seeds a member already linked to PG-2, with agreed terms and a character, then starts the game
 * logged out. It checks that 320 without a player id fails with 39002, and that 325 and 324 join
 * an unlinked id through the terms screen. It then checks that 320 for the linked id answers 39500
 * with an auth code and the member's characters. That auth code logs in through 322, first with
 * the login URL pointed elsewhere to force a failure, then for real.
 */
package com.fenvozo.stovesdkcore.playgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.fenvozo.chaosmasters.google.GameHost;
import com.fenvozo.stovesdk.api.StoveSdk;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.core.AccountSteps;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Platform;

/** An already linked player id gets 39500 with an auth code and logs in with it (322); 324 joins with an auth code. */
@RunWith(RobolectricTestRunner.class)
public class PlayerIdLoginTest {

    @Test
    public void linkedPlayerIdLogsInWithTheAuthCode() throws Exception {
        Platform p = AccountSteps.platform();
        // A member with account type 0 and no email or password, reached in this test through its
        // player id.
        Platform.Member linked = p.addMember(0, null, null);
        linked.playerId = "PG-2";
        linked.terms.put(Platform.GAME_ID + "|SERVICE", "Y");
        Platform.Character hero = p.addCharacter(linked.memberNo, "w1", "Hero");
        GameHost host = GameHost.start("0 {}");
        host.await(0);
        assertEquals(39002, host.call(320, "{}").getInt("return_code"));

        // an unlinked id: 325 gives its auth code, 324 joins with it through the terms screen
        JSONObject flag = host.call(325, "{\"player_id\":\"PG-7\"}");
        assertFalse(flag.getBoolean("link_flag"));
        StoveSdk.getInstance().invoke(host.activity, 324, new JSONObject().put("auth_code", flag.getString("auth_code")));
        AccountSteps.agreeTerms(host);
        JSONObject joined = host.await(324);
        assertEquals(0, joined.getInt("return_code"));
        assertEquals("PG-7", p.members.get(joined.getJSONObject("login_info").getLong("member_no")).playerId);

        JSONObject taken = host.call(320, "{\"player_id\":\"PG-2\"}");
        assertEquals(39500, taken.getInt("return_code"));
        assertEquals(hero.nicknameNo, taken.getJSONArray("character_info_list").getJSONObject(0).getLong("nickname_no"));
        // a login request that fails on the way is reported, not left waiting
        String loginUrl = StoveURL.STOVE_SERVER_API_PLAYERID_LOGIN;
        // The login URL is a mutable static; appending _down makes the request fail, and the
        // failure must come back as 39001 rather than hang.
        StoveURL.STOVE_SERVER_API_PLAYERID_LOGIN = loginUrl + "_down";
        assertEquals(39001, host.call(322, new JSONObject().put("auth_code", taken.getString("auth_code")).toString()).getInt("return_code"));
        // The URL is restored before the next call because every later login request reads the
        // same static.
        StoveURL.STOVE_SERVER_API_PLAYERID_LOGIN = loginUrl;
        JSONObject login = host.call(322, new JSONObject().put("auth_code", taken.getString("auth_code")).toString());
        assertEquals(0, login.getInt("return_code"));
        assertEquals(linked.memberNo, login.getJSONObject("login_info").getLong("member_no"));
        assertEquals("PG-2", login.getString("player_id"));
        // After logging in by player id, the member can set the seeded character.
        assertEquals(0, AccountSteps.setCharacter(host, hero).getInt("return_code"));
    }
}
