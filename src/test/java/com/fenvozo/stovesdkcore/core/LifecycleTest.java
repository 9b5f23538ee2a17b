/*
 * Signs in with a character, then drives the activity controller through pause, resume, and stop
 * plus destroy. It checks the purchase-update receiver registration, the activate and deactivate
 * logs on the platform, and the heartbeat requests counted in the server log. Time is moved on
 * with the main looper's idleFor by HeartbeatService.HEART_BEAT_TIME. A pause while an api 4
 * screen is open must keep the heartbeat going. signIn and count are public so other tests can
 * reuse them.
 */
package com.fenvozo.stovesdkcore.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenvozo.chaosmasters.google.GameHost;
import com.fenvozo.stovesdk.api.StoveSdk;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.receiver.PromotionBillingReceiver;
import com.fenvozo.stovesdkcore.service.HeartbeatService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.Platform;

/** The game's resume, pause and destroy (apis 9992, 9991, 9993) drive the heartbeat and the purchase-update receiver. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

    /** Signs a new e-mail member in with a refresh token (api 1, account type 11), and sets a character (api 7) when asked. */
    public static Platform.Member signIn(GameHost game, boolean withCharacter) throws Exception {
        // System.nanoTime makes the e-mail unique, so repeated sign-ins in one JVM do not collide
        // with an existing member.
        Platform.Member member = game.server.platform.addMember(1, "player" + System.nanoTime() + "@example.com", "secret12");
        member.terms.put(Platform.GAME_ID + "|SERVICE", "Y");
        Platform.Token token = new Platform.Token();
        token.value = "RF" + member.memberNo;
        token.kind = "refresh";
        token.memberNo = member.memberNo;
        // A never-expiring refresh token lets api 1 with account_type 11 sign in without opening
        // any screen.
        token.expiresAt = Long.MAX_VALUE;
        game.server.platform.tokens.put(token.value, token);
        assertEquals(0, game.call(1, "{\"account_type\":11,\"refresh_token\":\"" + token.value + "\"}").getInt("return_code"));
        if (withCharacter) {
            Platform.Character hero = game.server.platform.addCharacter(member.memberNo, "w1", "Hero");
            assertEquals(0, game.call(7, "{\"character_no\":" + hero.nicknameNo + ",\"character_name\":\"Hero\",\"world_id\":\"w1\"}").getInt("return_code"));
        }
        return member;
    }

    /**
     * Matches by substring, so any request whose line contains the path is counted, whatever its
     * method or host.
     */
    public static long count(GameHost game, String path) {
        return game.server.requests.stream().filter(r -> r.contains(path)).count();
    }

    private static boolean purchaseReceiverRegistered() {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver instanceof PromotionBillingReceiver);
    }

    @Test
    public void pauseStopsAndResumeRestartsHeartbeat() throws Exception {
        GameHost game = GameHost.start("0 {}");
        game.await(0);
        signIn(game, true);
        assertTrue(purchaseReceiverRegistered());

        game.controller.pause();
        assertFalse(purchaseReceiverRegistered());
        GameHost.idleUntil(() -> game.server.platform.logs.stream().anyMatch(l -> l.contains("\"deactivate\"")), "deactivate log");
        // A whole heartbeat interval passes while paused, yet BEFORE_PING stays -1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HeartbeatService.HEART_BEAT_TIME));
        assertEquals(-1L, HeartbeatService.BEFORE_PING);

        game.controller.resume();
        assertTrue(purchaseReceiverRegistered());
        // Resuming leads to exactly one heartbeat request, not a backlog from the paused interval.
        GameHost.idleUntil(() -> count(game, "/auth/v3/heartbeat") == 1, "heartbeat after resume");
        GameHost.idleUntil(() -> game.server.platform.logs.stream().anyMatch(l -> l.contains("\"activate\"")), "activate log");

        // A pause caused by an SDK screen the game opened (api 4) keeps the heartbeat running.
        StoveSdk.getInstance().invoke(game.activity, 4, new JSONObject("{\"ui_num\":14}"));
        game.controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HeartbeatService.HEART_BEAT_TIME));
        // The count reaching 2 shows that the paused interval still produced a heartbeat.
        GameHost.idleUntil(() -> count(game, "/auth/v3/heartbeat") == 2, "heartbeat while an SDK screen is open");

        // Destroy after initialize clears the SDK state and unbinds the heartbeat.
        game.controller.stop().destroy();
        assertFalse(Stove.isInitialize());
        // Exactly one service connection has been unbound by the end of the destroy.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }
}
