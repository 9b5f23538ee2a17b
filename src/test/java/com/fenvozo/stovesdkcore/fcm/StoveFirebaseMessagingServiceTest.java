/*
 * Feeds FCM data messages straight into StoveFirebaseMessagingService and checks what follows. The
 * FCM token must appear in the init and login requests. A push is forwarded to the game under api
 * 19 with URL-decoded fields and posted as a notification on StoveChannelID. Tapping it reports
 * the PID as read to the server and opens the link. The second test shows which pushes are
 * dropped, forwarded or notified, and that a newer notification replaces the older one. exitGame
 * destroys the activity after each test.
 */
package com.fenvozo.stovesdkcore.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fenvozo.chaosmasters.google.GameHost;
import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdk.api.StoveSdk;
import com.fenvozo.stovesdkcore.data.Stove;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.Platform;

/** A push handed to the FCM service, its notification and its tap; the token sent with init and login. */
@RunWith(RobolectricTestRunner.class)
public class StoveFirebaseMessagingServiceTest {
    /**
     * The Robolectric application, used to deliver messages and to reach the notification and
     * started-activity shadows.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private GameHost host;

    /** The game exits (api 9993), so the next method starts the SDK afresh (uninitialized, 9993 ends the process). */
    @After
    public void exitGame() {
        if (Stove.isInitialize()) {
            host.controller.pause().stop().destroy();
        }
    }

    /**
     * Keys and values alternate, so an odd count fails on the missing value. Idling the main
     * looper lets the work the service posts run before the test checks results.
     */
    private void push(String... keyValues) throws Exception {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            data.put(keyValues[i], keyValues[i + 1]);
        }
        FirebaseMessagingService.deliverMessage(app, StoveFirebaseMessagingService.class, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private String lastRequest(String path) {
        // Reducing with (a, b) -> b keeps the last matching request, or "" when none match.
        return host.server.requests.stream().filter(r -> r.contains(path)).reduce("", (a, b) -> b);
    }

    @Test
    public void pushIsShownAndForwardedAndItsTapReportsTheReadAndOpensTheLink() throws Exception {
        host = GameHost.start("0 {}");
        host.await(0);
        String token = FirebaseInstanceId.getInstance().getToken();
        // The init request carries the token with push_type F; login below sends the same pair in
        // the opposite order.
        assertTrue(lastRequest("/auth/v4/init").contains("\"push_id\":\"" + token + "\",\"push_type\":\"F\""));
        host.server.platform.addMember(1, "fcm@mail.example", "secret1").terms.put(Platform.GAME_ID + "|SERVICE", "Y");
        StoveSdk.getInstance().invoke(host.activity, 1, new JSONObject("{\"account_type\":10,\"email\":\"fcm@mail.example\",\"password\":\"secret1\"}"));
        host.screen(StoveActivity.class);
        host.await(1);
        assertTrue(lastRequest("/auth/v4/login").contains("\"push_type\":\"F\",\"push_id\":\"" + token + "\""));

        // T and M arrive URL-encoded ("%20", "+") and L is percent-encoded; the forwarded result
        // decodes each, while E passes through as its JSON text.
        push("P", "P", "MG", "CHAOSMASTERS_GOOGLE", "T", "New%20event", "M", "Come+back", "E", "{\"gift\":1}",
                "L", "https%3A%2F%2Fevent.example%2Fday%3Fn%3D1", "PID", "CHAOSMASTERS:CHAOSMASTERS_GOOGLE:42");
        JSONObject received = host.await(19);
        assertEquals("New event", received.getString("title"));
        assertEquals("Come back", received.getString("message"));
        assertEquals("https://event.example/day?n=1", received.getString("link_url"));
        assertEquals("{\"gift\":1}", received.getString("extras"));
        Notification shown = notifications().get(0);
        assertEquals("StoveChannelID", shown.getChannelId());
        assertEquals("New event", shadowOf(shown).getContentTitle());
        assertEquals("Come back", shadowOf(shown).getContentText());

        // Sending the content intent plays the user's tap on the notification.
        shown.contentIntent.send();
        GameHost.idleUntil(() -> !host.server.platform.pushReads.isEmpty(), "the read reported");
        assertEquals("CHAOSMASTERS:CHAOSMASTERS_GOOGLE:42", host.server.platform.pushReads.get(0));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://event.example/day?n=1", opened.getDataString());
    }

    @Test
    public void onlyStovePushesWithAMarketGameAreShownOneAtATimeAndMessengerPushesAreDropped() throws Exception {
        host = GameHost.start("0 {}");
        host.await(0);
        // A push with P set to M never reaches the game. The one with G and the one lacking MG are
        // forwarded under api 19, but none of the three posts a notification.
        push("P", "M", "MG", "CHAOSMASTERS_GOOGLE", "T", "chat");
        push("P", "G", "MG", "CHAOSMASTERS_GOOGLE", "T", "game");
        assertEquals("game", host.await(19).getString("title"));
        push("P", "P", "T", "no market game");
        assertEquals("no market game", host.await(19).getString("title"));
        assertTrue(notifications().isEmpty());

        push("P", "P", "MG", "CHAOSMASTERS_GOOGLE", "T", "first");
        push("P", "P", "MG", "CHAOSMASTERS_GOOGLE", "T", "second");
        // the stand-in's config sets PUSH_EXPOSURE_TYPE OVERLAP: the newer push replaces the older
        assertEquals(1, notifications().size());
        assertEquals("second", shadowOf(notifications().get(0)).getContentTitle());
        // Searching the whole results list confirms that the messenger push never reached the
        // game.
        assertFalse(host.activity.results.toString().contains("chat"));
    }
}
