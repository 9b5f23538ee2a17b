/*
 * Sends system broadcasts addressed to the app's package and checks what StoveReceiver does with
 * them. The install referrer is stored and later sent URL-decoded in the bodies of the init and
 * auto-login requests. A com.palmple.action.NOTICE broadcast opens a StoveActivity notice screen
 * whose button sends a result to the game under the broadcast's request id.
 */
package com.fenvozo.stovesdk.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fenvozo.chaosmasters.google.GameHost;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdkcore.core.LifecycleTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The install-referrer and com.palmple.action.* broadcasts reach StoveReceiver from the system. */
@RunWith(RobolectricTestRunner.class)
public class StoveReceiverTest {

    /**
     * Takes the first recorded request whose text contains path and returns it from its first '{',
     * i.e. its JSON body; Optional.get throws NoSuchElementException when no request matches.
     */
    private static String body(GameHost game, String path) {
        String request = game.server.requests.stream().filter(r -> r.contains(path)).findFirst().get();
        return request.substring(request.indexOf('{'));
    }

    @Test
    public void installReferrerIsSentWithInitAndLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GameHost game = GameHost.start();
        // The referrer extra is percent-encoded (%3D, %26); the assertions below expect the
        // decoded "utm_source=ads&utm_medium=cpc".
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source%3Dads%26utm_medium%3Dcpc"));
        // Idling the main looper delivers the broadcast before api 0 runs, so the referrer is
        // stored in time for init.
        shadowOf(Looper.getMainLooper()).idle();

        game.call(0, "{}");
        LifecycleTest.signIn(game, false);
        assertEquals("utm_source=ads&utm_medium=cpc", new JSONObject(body(game, "/auth/v4/init")).getString("referrer"));
        assertEquals("utm_source=ads&utm_medium=cpc", new JSONObject(body(game, "/auth/v3/autologin")).getString("referrer"));
    }

    @Test
    public void palmpleActionOpensItsScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GameHost game = GameHost.start();
        app.sendBroadcast(new Intent("com.palmple.action.NOTICE").setPackage(app.getPackageName())
                .putExtra("palmple_requestid", "notice-1")
                .putExtra("palmple_message", "{\"notice_code\":1,\"notice_title\":\"Maintenance\",\"notice_message\":\"Back soon\"}"));
        // Waits until the broadcast has started the StoveActivity and returns it.
        StoveActivity screen = game.screen(StoveActivity.class);
        assertEquals("Back soon", ((TextView) screen.findViewById(R.id.tv_notice_content)).getText().toString());

        // The tap sends a result to the game activity, which is read as the newest entry of its
        // results list.
        screen.findViewById(R.id.bt_notice_notice).performClick();
        // Answered under the last login api id (none was called here).
        JSONObject result = new JSONObject(game.activity.results.get(game.activity.results.size() - 1));
        // The result carries the broadcast's palmple_requestid as its request_id.
        assertEquals("notice-1", result.getString("request_id"));
        assertEquals(39004, result.getInt("return_code"));
    }
}
