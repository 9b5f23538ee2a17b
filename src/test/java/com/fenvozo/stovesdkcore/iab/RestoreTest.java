package com.fenvozo.stovesdkcore.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.StandInBillingService;
import com.fenvozo.chaosmasters.google.GameHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Platform;

/** Play purchases bought but not confirmed are confirmed, consumed and reported (apis 37, 38, 39, automatic runs). */
@RunWith(RobolectricTestRunner.class)
public class RestoreTest {

    @Test
    public void unconfirmedPurchaseIsRestored() throws Exception {
        GameHost host = Shop.open("GOOGLE_PLAY");
        StandInBillingService.setSku("inapp", Shop.GEMS, "100 Gems", 1_200_000_000L, "KRW");
        StandInBillingService.willBuy(Shop.GEMS, Shop.KEYS.getPrivate());
        // paid on Play, but the purchase screen's answer never comes back (the game was killed)
        Shop.buy(host, "gem_100", "p1");
        // Drives Play's purchase screen but never hands its result to the SDK. This leaves a paid,
        // unconfirmed order.
        Shop.playScreen();
        String orderId = Shop.lastOrder(host);

        // Api 38 reports that a restorable purchase exists.
        assertTrue(host.call(38, "{}").getBoolean("return_value"));
        // the automatic run after set character skips an order under 3 minutes old; api 37 does not
        Shop.setCharacter(host);
        // Api 37 restores regardless of the order's age and returns its id and payload.
        JSONObject restored = host.call(37, "{}");
        assertEquals(0, restored.getInt("return_code"));
        assertEquals(orderId, restored.getString("order_id"));
        assertEquals("p1", restored.getString("payload"));
        // The restore is reported only in 37's reply; no api 5 callback is sent.
        assertFalse(host.activity.results.toString(), host.activity.results.stream().anyMatch(r -> r.contains("\"api_id\":5,")));
        assertEquals("confirmed", Shop.state(host, orderId));
        Shop.awaitConsumed(Shop.GEMS);
        // Once nothing is left, 37 gives 39102 and 38 turns false.
        assertEquals(39102, host.call(37, "{}").getInt("return_code"));
        assertFalse(host.call(38, "{}").getBoolean("return_value"));
    }

    @Test
    public void purchaseWithoutLocalRecordIsRestoredWhenTheServerValidatesIt() throws Exception {
        GameHost host = Shop.open("GOOGLE_PLAY");
        StandInBillingService.setSku("inapp", Shop.GEMS, "100 Gems", 1_200_000_000L, "KRW");
        // This order exists only on the server, with no local record in the SDK.
        Platform.Order order = new Platform.Order();
        order.orderId = "777000";
        order.kind = "iap";
        order.marketItemId = Shop.GEMS;
        order.payload = "p9";
        order.memberNo = Shop.member.memberNo;
        host.server.platform.orders.put(order.orderId, order);
        // the store holds a paid purchase of that order (bought before the game's data was lost)
        StandInBillingService.setPurchase("inapp", Shop.GEMS, order.orderId, Shop.KEYS.getPrivate());

        assertTrue(host.call(38, "{}").getBoolean("return_value"));
        JSONObject restored = host.call(37, "{}");
        assertEquals(0, restored.getInt("return_code"));
        assertEquals(order.orderId, restored.getString("order_id"));
        assertEquals("confirmed", Shop.state(host, order.orderId));
        Shop.awaitConsumed(Shop.GEMS);

        // an owned purchase whose order the server does not validate is neither confirmed nor consumed
        StandInBillingService.setPurchase("inapp", Shop.GEMS, order.orderId, Shop.KEYS.getPrivate());
        // That order is already confirmed, so the server does not validate it again. 38 is false,
        // 37 gives 39102, and Play still owns the item.
        assertFalse(host.call(38, "{}").getBoolean("return_value"));
        assertEquals(39102, host.call(37, "{}").getInt("return_code"));
        assertTrue(Shop.owned().contains(Shop.GEMS));
    }
}
