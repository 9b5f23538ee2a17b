/*
 * Runs OneStore purchases on a SKT_T_STORE shop, then checks a subscription's status (8882) and
 * cancel (8881). IapPlugin.willPay arms a payment for a sku with a transaction id and receipt. The
 * second gem_100 purchase, made without a fresh willPay, fails with 31105 and its order stays
 * ordered. The pass is then bought and its history changed to drive the two subscription apis.
 */
package com.fenvozo.stovesdkcore.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvozo.chaosmasters.google.GameHost;
import com.skplanet.dodo.IapPlugin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Purchases on OneStore (SKT_T_STORE), and the store's subscriptions (apis 8881, 8882). */
@RunWith(RobolectricTestRunner.class)
public class OneStorePurchaseTest {

    @Test
    public void purchaseAndSubscriptionOnOneStore() throws Exception {
        GameHost host = Shop.open("SKT_T_STORE");
        IapPlugin.willPay(Shop.GEMS, "TX1", "RECEIPT1");
        Shop.buy(host, "gem_100", "p1");
        JSONObject paid = host.await(5);
        assertEquals(0, paid.getInt("return_code"));
        assertEquals("p1", paid.getString("payload"));
        assertEquals("confirmed", Shop.state(host, paid.getString("order_id")));

        Shop.buy(host, "gem_100", "p2");
        assertEquals(31105, host.await(5).getInt("return_code"));
        assertEquals("ordered", Shop.state(host, Shop.lastOrder(host)));

        // a subscription: not active until bought; bought, its status is PH00 and it can be cancelled
        assertEquals(-1, host.call(8882, "{item_id:'monthly_pass'}").getInt("return_code"));
        // Before the pass is bought, both the status check and the cancel answer -1.
        assertEquals(-1, host.call(8881, "{item_id:'monthly_pass'}").getInt("return_code"));
        // Arms the store to pay for the pass so that the api 5 purchase of monthly_pass succeeds.
        IapPlugin.willPay(Shop.PASS, "TX2", "RECEIPT2");
        Shop.buy(host, "monthly_pass", "p3");
        JSONObject subscribed = host.await(5);
        assertEquals(0, subscribed.getInt("return_code"));
        assertEquals("confirmed", Shop.state(host, subscribed.getString("order_id")));
        assertEquals(0, host.call(8882, "{item_id:'monthly_pass'}").getInt("return_code"));
        // Setting the pass's history to status PH01 makes 8882 answer -1 where PH00 answered 0,
        // while the cancel still succeeds.
        IapPlugin.setHistory(Shop.PASS, 1, "PH01");
        assertEquals(-1, host.call(8882, "{item_id:'monthly_pass'}").getInt("return_code"));
        assertEquals(0, host.call(8881, "{item_id:'monthly_pass'}").getInt("return_code"));
        // The cancel must reach the server as a POST logged under the member's number; on failure,
        // the assertion message shows the whole log.
        assertTrue(host.server.platform.subscriptions.toString(),
                host.server.platform.subscriptions.stream().anyMatch(s -> s.startsWith(Shop.member.memberNo + " POST")));
    }
}
