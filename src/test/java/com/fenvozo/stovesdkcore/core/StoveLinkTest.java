package com.fenvozo.stovesdkcore.core;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.fenvozo.chaosmasters.google.GameHost;
import com.fenvozo.stovesdk.api.StoveSdk;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J37: stove links (storeStoveLink, apis 300-306): stored, listed, executed, removed. */
@RunWith(RobolectricTestRunner.class)
public class StoveLinkTest {

    private static String open(GameHost host, String uri) throws Exception {
        StoveSdk.getInstance().storeStoveLink(host.activity, new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        return host.await(306).getJSONObject("stovelink").getString("stovelink_id");
    }

    @Test
    public void storesListsExecutesAndRemovesLinks() throws Exception {
        GameHost host = GameHost.start();
        // a link that opens the game before initialize is kept
        String coupon = open(host, "chaosmasters://stovelink/coupon?pin=WELCOME1");
        LoggedInGame.signIn(host, true);
        host.server.platform.addCoupon("WELCOME1", new com.google.gson.JsonObject());
        String event = open(host, "chaosmasters://stovelink/popup/event");

        assertEquals(2, host.call(302, "{}").getJSONArray("stovelink").length());
        assertEquals(event, host.call(300, "{}").getJSONArray("stovelink").getJSONObject(0).getString("stovelink_id"));
        JSONObject one = host.call(301, "{\"stovelink_id\":\"" + coupon + "\"}").getJSONArray("stovelink").getJSONObject(0);
        assertEquals("/coupon", one.getString("type"));
        assertEquals("WELCOME1", one.getJSONObject("data").getString("pin"));
        assertEquals(0, one.getInt("execute"));

        // executing the coupon link redeems the coupon; the link stays, counted, until executed with removal
        assertEquals(coupon, host.call(303, "{\"stovelink_id\":\"" + coupon + "\"}").getString("stovelink_id"));
        assertEquals(0, host.await(107).getInt("return_code"));
        assertEquals(1, host.call(301, "{\"stovelink_id\":\"" + coupon + "\"}").getJSONArray("stovelink").getJSONObject(0).getInt("execute"));
        host.call(303, "{\"stovelink_id\":\"" + coupon + "\",\"remove_after_execute\":true}");
        assertEquals(10409, host.await(107).getInt("return_code"));
        JSONArray left = host.call(302, "{}").getJSONArray("stovelink");
        assertEquals(1, left.length());
        assertEquals(event, left.getJSONObject(0).getString("stovelink_id"));

        assertEquals(event, host.call(304, "{\"remove_keys\":[\"" + event + "\",\"1\"]}").getJSONArray("stovelink_ids").getString(0));
        assertEquals(-1, host.call(305, "{}").getInt("return_code"));
        assertEquals(-1, host.call(300, "{}").getInt("return_code"));

        // any other link is handed to the game as it is (api 27)
        StoveSdk.getInstance().storeStoveLink(host.activity, new Intent(Intent.ACTION_VIEW, Uri.parse("chaosmasters://shop/open")));
        assertEquals("chaosmasters://shop/open", host.await(27).getString("uri"));
    }
}
