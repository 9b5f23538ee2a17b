/*
 * Calls the info apis 6, 102, 103 and 109 at each stage of a run: before init, after init, after
 * login, and under a changed default locale. Each value is read from the game's result or from the
 * server's logs.
 */
package com.fenvozo.stovesdkcore.core;

import static org.junit.Assert.assertEquals;

import com.fenvozo.chaosmasters.google.GameHost;
import com.fenvozo.stovesdkcore.data.StoveShare;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/** Config info (6), GDS info (102), locale (103) and IP location (109). */
@RunWith(RobolectricTestRunner.class)
public class ConfigInfoTest {

    @Test
    public void configLocaleAndGeoInfo() throws Exception {
        GameHost game = GameHost.start();
        // Before api 0 has run, all three apis return 39005.
        for (int api : new int[]{6, 102, 109}) {
            assertEquals(39005, game.call(api, "{}").getInt("return_code"));
        }
        game.call(0, "{}");
        // After init, config info carries THIRD_PARTY_AUTH from the server, while GDS info is
        // still refused with 39006 until login.
        assertEquals("facebook,google", game.call(6, "{}").getJSONObject("config_info").getString("THIRD_PARTY_AUTH"));
        assertEquals(39006, game.call(102, "{}").getInt("return_code"));

        // IP location works after init alone, without a login.
        JSONObject ip = game.call(109, "{}");
        assertEquals(0, ip.getInt("return_code"));
        assertEquals("America/New_York", ip.getString("timezone"));
        assertEquals("ETC", ip.getString("regulation"));

        LifecycleTest.signIn(game, false);
        // The GDS info is stored some time after login, so the test waits for it before calling
        // api 102.
        GameHost.idleUntil(() -> StoveShare.getGdsInfo(game.activity) != null, "GDS info stored at login");
        JSONObject gds = game.call(102, "{}").getJSONObject("gds_info");
        assertEquals("US", gds.getString("nation"));

        Locale locale = Locale.getDefault();
        // The JVM default locale is changed for apis 103 and 109; finally restores it so the
        // change does not outlast this test.
        try {
            Locale.setDefault(Locale.TAIWAN);
            JSONObject info = game.call(103, "{}");
            // Locale.TAIWAN is reported as the tag zh-TW, in both Locale and GDS_language, with TW
            // as GDS_nation.
            assertEquals("zh-TW", info.getString("Locale"));
            assertEquals("zh-TW", info.getString("GDS_language"));
            assertEquals("TW", info.getString("GDS_nation"));

            // The geo server refuses a device without a country; the failure is logged as ip_location.
            Locale.setDefault(Locale.ENGLISH);
            assertEquals(10001, game.call(109, "{}").getInt("return_code"));
            GameHost.idleUntil(() -> game.server.platform.logs.stream().anyMatch(l -> l.contains("ip_location")), "ip_location log");
        } finally {
            Locale.setDefault(locale);
        }
    }
}
