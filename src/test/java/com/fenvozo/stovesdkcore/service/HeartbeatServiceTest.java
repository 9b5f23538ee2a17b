/*
 * Checks the heartbeat cycle after a sign-in by changing the Platform's replies between timer
 * ticks: a notice reply opens the notice screen, refreshes the access token and resyncs server
 * time; an expired token triggers one refresh and a resent heartbeat; update and ban replies open
 * their fragments. Each reply field is cleared after its check so the next tick does not show it
 * again.
 */
package com.fenvozo.stovesdkcore.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.fenvozo.chaosmasters.google.GameHost;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdk.fragment.BanFragment;
import com.fenvozo.stovesdk.fragment.UpdateFragment;
import com.fenvozo.stovesdkcore.core.LifecycleTest;
import com.fenvozo.stovesdkcore.data.Stove;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.Platform;

/** The bound HeartbeatService keeps the session and opens the screen its reply asks for. */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatServiceTest {

    /** Lets the service's timer run one heartbeat interval. */
    private static void tick() {
        // Advancing the main looper's clock by one interval runs the service's timer task that is
        // due, with no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HeartbeatService.HEART_BEAT_TIME));
    }

    private static Object shown(StoveActivity screen) {
        // The fragment in the container is the screen the last reply asked for.
        return screen.getSupportFragmentManager().findFragmentById(R.id.palmple_container);
    }

    @Test
    public void heartbeatKeepsSessionAndOpensTheScreenItsReplyAsks() throws Exception {
        GameHost game = GameHost.start("0 {}");
        game.await(0);
        Platform.Member member = LifecycleTest.signIn(game, true);
        String token = Stove.getAccessToken(game.activity);
        // Setting server time to 0 makes the later check prove the heartbeat reply reset it near
        // the current clock.
        Stove.setServerTime("0");

        game.server.platform.noticeInfo = JsonParser.parseString(
                "{\"notice_code\":1,\"notice_title\":\"Maintenance\",\"notice_message\":\"Back soon\"}").getAsJsonObject();
        tick();
        StoveActivity notice = game.screen(StoveActivity.class);
        assertEquals("Maintenance", ((TextView) notice.findViewById(R.id.tv_notice_title)).getText().toString());
        assertNotEquals(token, Stove.getAccessToken(game.activity));
        assertTrue(Math.abs(Stove.getServerTime() - System.currentTimeMillis()) < 60000);
        game.server.platform.noticeInfo = null;

        // An expired access token (11236) is refreshed and the heartbeat sent again.
        game.server.platform.expireAccessTokens(member.memberNo);
        tick();
        // Three heartbeats in all: one from the first tick, then the rejected one and its resend
        // after the refresh.
        GameHost.idleUntil(() -> LifecycleTest.count(game, "/auth/v3/heartbeat") == 3, "heartbeat after refresh");
        assertEquals(1, LifecycleTest.count(game, "/auth/v2/refresh_accesstoken"));

        JsonObject update = new JsonObject();
        update.addProperty("update_code", 2);
        update.addProperty("update_url", "market://details?id=" + Platform.PACKAGE);
        game.server.platform.updateInfo = update;
        tick();
        assertTrue(shown(game.screen(StoveActivity.class)) instanceof UpdateFragment);
        game.server.platform.updateInfo = null;

        // A banned member status is enough for the next reply to ask for the ban screen.
        member.status = "banned";
        tick();
        assertTrue(shown(game.screen(StoveActivity.class)) instanceof BanFragment);
    }
}
