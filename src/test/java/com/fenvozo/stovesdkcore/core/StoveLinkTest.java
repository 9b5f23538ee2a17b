/*
 * Drives stove links through storeStoveLink and apis 300 to 306. Each link opened by an intent is
 * reported under api 306 with its id. Links are listed with 302 (all), 300 (newest first) and 301
 * (one by id), executed with 303 and removed with 304. Execution results arrive separately: a
 * coupon link under api 107, and an event link as a web layer whose close reports under api 4. A
 * link outside the stovelink path goes to the game under api 27. The Platform's logs hold the save
 * and delete records.
 */
package com.fenvozo.stovesdkcore.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.fenvozo.chaosmasters.google.GameHost;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.api.StoveSdk;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Stove links (storeStoveLink, apis 300-306): stored, listed, executed, removed. */
@RunWith(RobolectricTestRunner.class)
public class StoveLinkTest {

    /**
     * Stores the intent's link and waits for the api 306 result posted for it, returning the
     * stovelink_id that later calls use to address the link.
     */
    private static String open(GameHost host, String uri) throws Exception {
        StoveSdk.getInstance().storeStoveLink(host.activity, new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        return host.await(306).getJSONObject("stovelink").getString("stovelink_id");
    }

    @Test
    public void storesListsExecutesAndRemovesLinks() throws Exception {
        GameHost host = GameHost.start();
        // a link that opens the game before initialize is kept
        String coupon = open(host, "chaosmasters://stovelink/coupon?pin=WELCOME1");
        // The coupon link was stored before sign-in, and both links are still listed once the game
        // is signed in.
        LoggedInGame.signIn(host, true);
        // The coupon is registered on the server only now, just before the link is executed.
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
        // Api 303 answers at once with the link id, and the coupon redemption is posted separately
        // under api 107.
        assertEquals(0, host.await(107).getInt("return_code"));
        assertEquals(1, host.call(301, "{\"stovelink_id\":\"" + coupon + "\"}").getJSONArray("stovelink").getJSONObject(0).getInt("execute"));
        host.call(303, "{\"stovelink_id\":\"" + coupon + "\",\"remove_after_execute\":true}");
        // Redeeming the same pin a second time returns 10409, yet the link is still removed as
        // asked.
        assertEquals(10409, host.await(107).getInt("return_code"));
        JSONArray left = host.call(302, "{}").getJSONArray("stovelink");
        assertEquals(1, left.length());
        assertEquals(event, left.getJSONObject(0).getString("stovelink_id"));

        // executing the event link opens the events over the game
        host.call(303, "{\"stovelink_id\":\"" + event + "\"}");
        GameHost.idleUntil(() -> host.activity.findViewById(R.id.webview) != null, "the event layer");
        assertTrue(shadowOf((WebView) host.activity.findViewById(R.id.webview)).getLastLoadedUrl().contains("/event/list/"));
        host.activity.findViewById(R.id.btnLayerClose).performClick();
        assertEquals("Closed UI - 1", host.await(4).getString("return_message"));

        // The removal answers with the ids it removed, the event id first; no link is left after
        // it, so 305 and 300 answer -1.
        assertEquals(event, host.call(304, "{\"remove_keys\":[\"" + event + "\",\"1\"]}").getJSONArray("stovelink_ids").getString(0));
        assertEquals(-1, host.call(305, "{}").getInt("return_code"));
        assertEquals(-1, host.call(300, "{}").getInt("return_code"));

        // any other link is handed to the game as it is (api 27)
        StoveSdk.getInstance().storeStoveLink(host.activity, new Intent(Intent.ACTION_VIEW, Uri.parse("chaosmasters://shop/open")));
        assertEquals("chaosmasters://shop/open", host.await(27).getString("uri"));

        // saving (the early link when initialize flushes it) and removing are logged
        GameHost.idleUntil(() -> String.join("\n", host.server.platform.logs).contains("\"delete_stove_link\""), "the removal log");
        String logs = String.join("\n", host.server.platform.logs);
        assertTrue(logs.contains("\"save_stove_link\"") && logs.contains("\"" + coupon + "\":\"chaosmasters://stovelink/coupon?pin=WELCOME1\""));
        assertTrue(logs.contains("\"delete_stove_link_after_execute\""));
    }
}
