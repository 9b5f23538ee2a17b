package com.fenvozo.stovesdkcore.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvozo.chaosmasters.google.GameHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** With the platform's servers out of reach, initialize reports the config load's failure (39999, the connection error). */
@RunWith(RobolectricTestRunner.class)
public class InitializeOfflineTest {

    @Test
    public void initializeWithTheServerDownReportsTheNetworkError() throws Exception {
        GameHost game = GameHost.start();
        // Stopped before initialize, so the config load gets a refused connection and the message
        // names the exception.
        game.server.stop();

        JSONObject result = game.call(0, "{}");
        assertEquals(39999, result.getInt("return_code"));
        assertTrue(result.getString("return_message").contains("ConnectException"));
    }
}
