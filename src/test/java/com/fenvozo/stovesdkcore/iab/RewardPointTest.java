/*
 * Places an owned reward-point purchase with an empty payload directly in the billing service, as
 * if it were bought outside the game, then has the SDK deliver it. Api 400 tells whether such a
 * purchase is waiting, and 409 must succeed with a true return_value in its body. Api 401 takes a
 * payload and the character's nickname number, then orders, confirms and consumes the purchase.
 */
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

/** Reward-point (".rew") purchases made outside the game are found (400, 409), ordered, confirmed and consumed (401). */
@RunWith(RobolectricTestRunner.class)
public class RewardPointTest {

    @Test
    public void rewardPointPurchaseIsDelivered() throws Exception {
        GameHost host = Shop.open("GOOGLE_PLAY");
        StandInBillingService.setSku("inapp", Shop.REWARD, "100 Reward Gems", 0, "KRW");
        String nickname = "{payload:'r1',nickname_no:" + Shop.character.nicknameNo + "}";
        assertFalse(host.call(400, "{}").getBoolean("return_value"));
        // With no reward purchase owned, 401 fails with 39300.
        assertEquals(39300, host.call(401, nickname).getInt("return_code"));

        StandInBillingService.setPurchase("inapp", Shop.REWARD, "", Shop.KEYS.getPrivate());
        assertTrue(host.call(400, "{}").getBoolean("return_value"));
        JSONObject both = host.call(409, "{}");
        assertEquals(both.toString(), 0, both.getInt("return_code"));
        assertTrue(both.toString(), both.toString().contains("\"return_value\":true"));

        JSONObject delivered = host.call(401, nickname);
        assertEquals(0, delivered.getInt("return_code"));
        assertEquals("r1", delivered.getString("payload"));
        assertEquals("confirmed", Shop.state(host, delivered.getString("order_id")));
        Shop.awaitConsumed(Shop.REWARD);
        // Once the purchase is consumed, 400 reports false again.
        assertFalse(host.call(400, "{}").getBoolean("return_value"));
    }
}
