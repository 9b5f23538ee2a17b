package com.fenvozo.stovesdkcore.core;

import static org.junit.Assert.assertEquals;

import com.fenvozo.chaosmasters.google.GameHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game's resource text (api 26) from the sdkweb resource API. */
@RunWith(RobolectricTestRunner.class)
public class ResourceTextTest {

    @Test
    public void readsTheTextOfAKey() throws Exception {
        // A game already signed in, from LoggedInGame.
        GameHost host = LoggedInGame.start(false).host;
        JSONObject text = host.call(26, "{\"key\":\"DIALOG_MSG_WITHDRAW_GAME\"}");
        assertEquals(0, text.getInt("return_code"));
        // The value is the server's text for the key, as sent.
        assertEquals("Withdrawing deletes your game data after 7 days.", text.getString("value"));

        // a key the server does not know comes back as -1 with the server's message
        JSONObject missing = host.call(26, "{\"key\":\"NO_SUCH_KEY\"}");
        assertEquals(-1, missing.getInt("return_code"));
        assertEquals("No resource", missing.getString("return_message"));
        // Without a key the call fails with 39002.
        assertEquals(39002, host.call(26, "{}").getInt("return_code"));
    }
}
