/*
 * Checks api 7, which registers the played character after e-mail sign-in. The call is refused
 * before login and needs character_name. It is validated through the server's valid_character
 * endpoint. On success it binds the heartbeat service, which then sends heartbeat requests. The
 * test also shows api_call_yn N skipping the server, and api 36 refusing to link this non-guest
 * account.
 */
package com.fenvozo.stovesdkcore.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenvozo.chaosmasters.google.GameHost;
import com.fenvozo.stovesdkcore.service.HeartbeatService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.Platform;

/** The game registers the played character (api 7) after sign-in. */
@RunWith(RobolectricTestRunner.class)
public class SetCharacterTest {

    @Test
    public void setCharacterIsValidatedAndStartsTheHeartbeat() throws Exception {
        Platform p = AccountSteps.platform();
        Platform.Member m = AccountSteps.member(p, "hero@play.example", "secret11");
        Platform.Character hero = p.addCharacter(m.memberNo, "w1", "Hero");
        // The api 7 call given to start runs before any login, which is why its result is 39006.
        GameHost host = GameHost.start("0 {}", "7 {\"character_no\":" + hero.nicknameNo + ",\"character_name\":\"Hero\",\"world_id\":\"w1\"}");
        assertEquals(39006, host.await(7).getInt("return_code"));
        AccountSteps.emailLogin(host, "hero@play.example", "secret11");

        assertEquals(39002, host.call(7, "{\"character_no\":" + hero.nicknameNo + ",\"world_id\":\"w1\"}").getInt("return_code"));
        // An unknown character number is refused with 10150, and after these failures no service
        // connection is bound yet.
        assertEquals(10150, host.call(7, "{\"character_no\":99,\"character_name\":\"Nobody\",\"world_id\":\"w1\"}").getInt("return_code"));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());

        JSONObject set = AccountSteps.setCharacter(host, hero);
        assertEquals(0, set.getInt("return_code"));
        assertEquals(hero.nicknameNo, set.getLong("character_no"));
        assertEquals("Hero", set.getString("character_name"));
        assertTrue(host.server.requests.stream().anyMatch(r -> r.contains("/auth/v2/valid_character") && r.contains("" + hero.nicknameNo)));

        // the heartbeat service is bound and beats with the session's token after one interval
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        // Advancing the main looper by one HEART_BEAT_TIME lets the service's timer fire;
        // idleUntil then waits for the request to reach the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HeartbeatService.HEART_BEAT_TIME));
        GameHost.idleUntil(() -> host.server.requests.stream().anyMatch(r -> r.contains("/auth/v3/heartbeat")), "a heartbeat");

        // api_call_yn N registers the character without waiting for the server
        JSONObject local = host.call(7, "{\"character_no\":555,\"character_name\":\"Local\",\"world_id\":\"w2\",\"api_call_yn\":\"N\"}");
        // The character_no 555 was never added on the Platform, yet it comes back with 0, so no
        // validation took place.
        assertEquals(0, local.getInt("return_code"));
        assertEquals(555, local.getLong("character_no"));

        // Only a guest account links to another account
        assertEquals(39025, host.call(36, "{\"account_type\":3,\"email\":\"x@play.example\",\"password\":\"secret11\"}").getInt("return_code"));
    }
}
