/*
 * Reads apis 310 and 311 back through StoveSdk.invoke and the activity's results list. Both return
 * Empty before any call, then match the latest result and the latest error exactly. A later
 * initialize empties the error again.
 */
package com.fenvozo.stovesdkcore.core;

import static org.junit.Assert.assertEquals;

import com.fenvozo.chaosmasters.google.GameHost;
import com.fenvozo.stovesdk.api.StoveSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Apis 310 and 311 replay the last result and the last error; initialize clears both. */
@RunWith(RobolectricTestRunner.class)
public class LastMessageTest {

    /**
     * The answer is taken as the newest entry of the activity's results list.
     */
    private static JSONObject replay(GameHost game, int apiId) throws Exception {
        StoveSdk.getInstance().invoke(game.activity, apiId);
        return new JSONObject(game.activity.results.get(game.activity.results.size() - 1));
    }

    @Test
    public void replaysLastMessageAndLastError() throws Exception {
        GameHost game = GameHost.start();
        assertEquals("Empty", replay(game, 310).getString("return_message"));
        assertEquals(311, replay(game, 311).getInt("api_id"));

        // Here api 12 produces the last error and api 103 the last message, which the two replays
        // below must reproduce.
        JSONObject error = game.call(12, "{}");
        JSONObject locale = game.call(103, "{}");
        assertEquals(locale.toString(), replay(game, 310).toString());
        assertEquals(error.toString(), replay(game, 311).toString());

        JSONObject init = game.call(0, "{}");
        // request_id ties the replayed message to this exact initialize call.
        assertEquals(init.getString("request_id"), replay(game, 310).getString("request_id"));
        assertEquals("Empty", replay(game, 311).getString("return_message"));
    }
}
