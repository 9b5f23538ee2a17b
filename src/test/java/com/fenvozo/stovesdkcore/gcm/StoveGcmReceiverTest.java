/*
 * Delivers a push message to StoveGcmReceiver while no game is running, then checks the
 * notification it posts and fires that notification's tap intent. The server is started from
 * stubs/patch before delivery so that the tap has somewhere to report to. The tap must add the
 * push id to the platform's pushReads and must also start GameActivity.
 */
package com.fenvozo.stovesdkcore.gcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.fenvozo.chaosmasters.google.GameActivity;
import com.fenvozo.chaosmasters.google.GameHost;
import com.google.android.gms.gcm.GcmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import standin.StandInServer;

/** A GCM push while the game is not running; its tap loads the config to report the read, then opens the game. */
@RunWith(RobolectricTestRunner.class)
public class StoveGcmReceiverTest {
    @Test
    public void pushTappedBeforeTheGameRunsReportsTheReadAndOpensTheGame() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = StandInServer.start(new File("stubs/patch"));
        Map<String, String> data = new HashMap<>();
        data.put("P", "P");
        data.put("MG", "CHAOSMASTERS_GOOGLE");
        // The title is sent percent-encoded, and the assertion below expects it decoded:
        // "Energy%20full" becomes "Energy full".
        data.put("T", "Energy%20full");
        data.put("PID", "CHAOSMASTERS:CHAOSMASTERS_GOOGLE:7");
        GcmReceiver.deliverMessage(app, StoveGcmReceiver.class, data);

        // Takes the first posted notification; if none was posted, get(0) throws instead of
        // failing an assertion.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Energy full", shadowOf(shown).getContentTitle());
        shown.contentIntent.send();
        // The read is reported asynchronously, so GameHost.idleUntil waits until pushReads is
        // non-empty before its first entry is checked.
        GameHost.idleUntil(() -> !server.platform.pushReads.isEmpty(), "the read reported");
        assertEquals("CHAOSMASTERS:CHAOSMASTERS_GOOGLE:7", server.platform.pushReads.get(0));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), opened.getComponent().getClassName());
    }
}
