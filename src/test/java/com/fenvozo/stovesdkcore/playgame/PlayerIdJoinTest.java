/*
 * Starts the game with api 320 queued for an unknown player id, then agrees the terms so the join
 * completes. It checks that the new member is stored with that id, and checks the link state (325,
 * 323) before and after a character is set. It also checks that a repeated 320 for the same id
 * answers 39008, and that 321 switches the link to another id.
 */
package com.fenvozo.stovesdkcore.playgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvozo.chaosmasters.google.GameHost;
import com.fenvozo.stovesdkcore.core.AccountSteps;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Platform;

/** A new Play Games player id joins through the terms screen (api 320), then its link state and a relink. */
@RunWith(RobolectricTestRunner.class)
public class PlayerIdJoinTest {

    @Test
    public void unlinkedPlayerIdJoins() throws Exception {
        Platform p = AccountSteps.platform();
        GameHost host = GameHost.start("0 {}", "320 {\"player_id\":\"PG-9\"}");
        AccountSteps.agreeTerms(host);
        JSONObject joined = host.await(320);
        assertEquals(0, joined.getInt("return_code"));
        assertEquals("PG-9", joined.getString("player_id"));
        // The member number from login_info keys the server's member map, which shows that the
        // join stored the player id.
        long memberNo = joined.getJSONObject("login_info").getLong("member_no");
        assertEquals("PG-9", p.members.get(memberNo).playerId);
        assertTrue(host.call(325, "{\"player_id\":\"PG-9\"}").getBoolean("link_flag"));

        // With no character set yet, 323 answers 39006.
        assertEquals(39006, host.call(323, "{}").getInt("return_code"));
        AccountSteps.setCharacter(host, p.addCharacter(memberNo, "w1", "Hero"));
        assertEquals(39008, host.call(320, "{\"player_id\":\"PG-9\"}").getInt("return_code"));
        JSONObject state = host.call(323, "{}");
        assertTrue(state.getBoolean("link_flag"));
        assertEquals("PG-9", state.getString("player_id"));

        // 321 links another player id to the signed-in account
        assertEquals(0, host.call(321, "{\"player_id\":\"PG-10\"}").getInt("return_code"));
        assertEquals("PG-10", host.call(323, "{}").getString("player_id"));
    }
}
