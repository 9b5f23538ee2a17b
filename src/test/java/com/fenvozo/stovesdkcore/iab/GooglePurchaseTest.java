package com.fenvozo.stovesdkcore.iab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.android.vending.billing.StandInBillingService;
import com.fenvozo.chaosmasters.google.GameHost;
import com.fenvozo.stovesdk.activity.StoveActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Purchases on Google Play: item info, order, the Play purchase screen, confirm, consume, result. */
@RunWith(RobolectricTestRunner.class)
public class GooglePurchaseTest {

    @Test
    public void purchaseOnGooglePlay() throws Exception {
        GameHost host = Shop.open("GOOGLE_PLAY");
        StandInBillingService.setSku("inapp", Shop.GEMS, "100 Gems", 1_200_000_000L, "KRW");

        StandInBillingService.willBuy(Shop.GEMS, Shop.KEYS.getPrivate());
        // The server answers 90001 until the token is refreshed. The purchase must still succeed,
        // so the SDK has to refresh and retry on its own.
        host.server.platform.expireAccessTokens(Shop.member.memberNo); // the server answers 90001 until the SDK refreshes
        StoveActivity screen = Shop.buy(host, "gem_100", "p1");
        // Hands Play's purchase result to the SDK screen.
        shadowOf(screen).callOnActivityResult(10001, Activity.RESULT_OK, Shop.playScreen());
        JSONObject paid = host.await(5);
        assertEquals(0, paid.getInt("return_code"));
        assertEquals("p1", paid.getString("payload"));
        assertEquals("confirmed", Shop.state(host, paid.getString("order_id")));
        // Consumption follows confirmation asynchronously, so wait for it.
        Shop.awaitConsumed(Shop.GEMS);

        // the store answers unpaid: its failure is reported and the order stays unconfirmed
        Shop.buy(host, "gem_100", "p2");
        JSONObject unpaid = host.await(5);
        assertEquals(31105, unpaid.getInt("return_code"));
        assertEquals("p2", unpaid.getString("payload"));
        assertEquals("ordered", Shop.state(host, Shop.lastOrder(host)));

        // a paid purchase carrying another order's id as its payload is refused and not confirmed
        StandInBillingService.willBuy(Shop.GEMS, Shop.KEYS.getPrivate());
        screen = Shop.buy(host, "gem_100", "p3");
        // The purchase is signed with the valid key, so only its developerPayload, the first
        // confirmed order's id, can cause the refusal.
        String other = "{\"orderId\":\"GPA.OTHER\",\"productId\":\"" + Shop.GEMS + "\",\"purchaseState\":0,"
                + "\"developerPayload\":\"" + paid.getString("order_id") + "\",\"purchaseToken\":\"other-token\"}";
        shadowOf(screen).callOnActivityResult(10001, Activity.RESULT_OK, Shop.signed(Shop.playScreen(), other));
        JSONObject forged = host.await(5);
        assertEquals(31113, forged.getInt("return_code"));
        assertEquals("ordered", Shop.state(host, Shop.lastOrder(host)));
        // Only one confirm request in the whole test: neither the unpaid nor the refused order
        // reached it.
        assertEquals(1, host.server.requests.stream().filter(r -> r.contains("/order/confirm/")).count());
    }
}
