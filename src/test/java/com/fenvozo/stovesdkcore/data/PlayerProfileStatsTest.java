/*
 * Runs profile calls (api 500) and stats calls (api 600) for a logged-in game's character,
 * choosing each operation by an integer type. The test writes a profile, reads one field, reads
 * profiles by character_ids, clears the profile and reads it again. It then writes stats and reads
 * one stat, checking the JSON value each call returns.
 */
package com.fenvozo.stovesdkcore.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.fenvozo.chaosmasters.google.GameHost;
import com.fenvozo.stovesdkcore.core.LoggedInGame;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Player profiles (api 500) and stats (api 600) with the online access token. */
@RunWith(RobolectricTestRunner.class)
public class PlayerProfileStatsTest {

    @Test
    public void writesAndReadsProfilesAndStats() throws Exception {
        LoggedInGame game = LoggedInGame.start(true);
        GameHost host = game.host;
        // Every call splices this same character_id fragment into its JSON.
        String character = "\"character_id\":\"" + game.character.nicknameNo + "\"";

        JSONObject created = host.call(500, "{\"type\":0," + character + ",\"profile\":{\"level\":7,\"title\":\"Knight\"}}");
        assertEquals(0, created.getInt("return_code"));
        assertFalse(created.getString("oat").isEmpty());
        JSONObject read = host.call(500, "{\"type\":6," + character + ",\"fields\":\"level\"}").getJSONObject("value");
        assertEquals("{\"level\":7}", read.toString());
        JSONObject others = host.call(500, "{\"type\":8," + character + ",\"character_ids\":\"" + game.character.nicknameNo + "\"}");
        assertEquals("Knight", others.getJSONArray("value").getJSONObject(0).getJSONObject("profile").getString("title"));
        // After type 4, a field read returns an empty object, so type 4 clears the profile.
        assertEquals(0, host.call(500, "{\"type\":4," + character + "}").getInt("return_code"));
        assertEquals("{}", host.call(500, "{\"type\":6," + character + "}").getJSONObject("value").toString());
        // Without character_id, the call is refused with 39002.
        assertEquals(39002, host.call(500, "{\"type\":2}").getInt("return_code"));

        assertEquals(0, host.call(600, "{\"type\":0," + character + ",\"stats\":{\"kills\":3,\"wins\":1}}").getInt("return_code"));
        JSONObject stats = host.call(600, "{\"type\":2," + character + ",\"statName\":\"kills\"}");
        assertEquals("{\"kills\":3}", stats.getJSONObject("value").toString());
    }
}
