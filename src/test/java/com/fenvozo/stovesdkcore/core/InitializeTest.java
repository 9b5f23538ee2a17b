/*
 * Calls initialize (api 0) several times on one GameHost, editing the application's meta-data in
 * place between calls. With no environment host it returns 39998 and sends nothing, and with no
 * Facebook app id it returns 39010. With both restored it succeeds, reporting the game id and
 * config URL and sending the push token in the init request. Each removed key is put back before
 * the next call because every call reads the same mutable package info.
 */
package com.fenvozo.stovesdkcore.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.fenvozo.chaosmasters.google.GameHost;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The game initializes the SDK against the stand-in CDN and API. */
@RunWith(RobolectricTestRunner.class)
public class InitializeTest {

    @Test
    public void initializeLoadsConfigAndStoresKeys() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
        String host = metaData.getString("com.fenvozo.environmentHost");
        // The key is given with surrounding whitespace, and the later assertion expects it trimmed
        // to BILLINGKEY.
        StandInServer.setInAppBillingKey(" BILLINGKEY\n");
        GameHost game = GameHost.start();

        // Without the environment meta-data the SDK stops before any request.
        metaData.remove("com.fenvozo.environmentHost");
        assertEquals(39998, game.call(0, "{}").getInt("return_code"));
        // An empty request log shows the check happens before anything is downloaded.
        assertTrue(game.server.requests.isEmpty());
        metaData.putString("com.fenvozo.environmentHost", host);

        // Facebook sign-in is configured but its app id is missing: 39010, and initialize can be tried again.
        String facebook = metaData.getString("com.facebook.sdk.ApplicationId");
        metaData.remove("com.facebook.sdk.ApplicationId");
        assertEquals(39010, game.call(0, "{}").getInt("return_code"));
        metaData.putString("com.facebook.sdk.ApplicationId", facebook);

        JSONObject result = game.call(0, "{\"start_type\":\"normal\"}");
        assertEquals(0, result.getInt("return_code"));
        assertEquals("CHAOSMASTERS", result.getString("game_id"));
        assertEquals("https://apis.sdkhost.example/gds/v1/info", result.getJSONObject("config_info").getString("GDS_URL"));
        String init = game.server.requests.stream().filter(r -> r.contains("/auth/v4/init")).findFirst().get();
        // Each request entry is the method and URL followed by the body, so the JSON starts at the
        // first brace.
        JSONObject body = new JSONObject(init.substring(init.indexOf('{')));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), body.getString("push_id"));
        assertEquals("F", body.getString("push_type"));
        assertEquals("BILLINGKEY", StoveShare.getInAppBillingKey(app));
        assertFalse(Stove.getClient_key().isEmpty());
        assertEquals("GOOGLE_PLAY", Stove.getMarketType());

        // Initializing again after a success is answered with 39007.
        assertEquals(39007, game.call(0, "{}").getInt("return_code"));
    }
}
