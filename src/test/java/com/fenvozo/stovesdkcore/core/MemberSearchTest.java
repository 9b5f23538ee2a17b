/*
 * Drives api 108, the member search by member_no, through a signed-in session on the Platform
 * server. The searcher gets a character, and a second member gets a character named "Rival". The
 * test checks the return code before a character is set and with an empty values list. On success,
 * account_infos must hold that member and its character's nickname.
 */
package com.fenvozo.stovesdkcore.core;

import static org.junit.Assert.assertEquals;

import com.fenvozo.chaosmasters.google.GameHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Platform;

/** Searching other members (api 108) once a character is set. */
@RunWith(RobolectricTestRunner.class)
public class MemberSearchTest {

    @Test
    public void searchMembers() throws Exception {
        Platform p = AccountSteps.platform();
        Platform.Member m = AccountSteps.member(p, "seeker@play.example", "secret11");
        Platform.Character hero = p.addCharacter(m.memberNo, "w1", "Hero");
        // The second member is created directly on the Platform, and only its memberNo and its
        // character are used by the search.
        Platform.Member friend = p.addMember(2, "fb-1001", null);
        p.addCharacter(friend.memberNo, "w1", "Rival");
        GameHost host = GameHost.start("0 {}");
        host.await(0);
        AccountSteps.emailLogin(host, "seeker@play.example", "secret11");
        String search = "{\"search_type\":\"member_no\",\"values\":[\"" + friend.memberNo + "\"]}";
        // While signed in but with no character set, the search is expected to return 39006, so
        // the character step that follows is a precondition for the later calls.
        assertEquals(39006, host.call(108, search).getInt("return_code"));
        AccountSteps.setCharacter(host, hero);
        assertEquals(39002, host.call(108, "{\"search_type\":\"member_no\",\"values\":[]}").getInt("return_code"));

        JSONObject found = host.call(108, search);
        assertEquals(0, found.getInt("return_code"));
        JSONArray infos = found.getJSONArray("account_infos");
        assertEquals(1, infos.length());
        assertEquals(friend.memberNo, infos.getJSONObject(0).getLong("member_no"));
        assertEquals("Rival", infos.getJSONObject(0).getJSONArray("character_info_list").getJSONObject(0).getString("nickname"));
    }
}
