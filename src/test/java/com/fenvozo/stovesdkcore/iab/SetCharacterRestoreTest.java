package com.fenvozo.stovesdkcore.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.android.vending.billing.StandInBillingService;
import com.fenvozo.chaosmasters.google.GameHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Platform;

/** Setting the character (api 7) restores the Play purchases left unconfirmed over three minutes ago. */
@RunWith(RobolectricTestRunner.class)
public class SetCharacterRestoreTest {

    @Test
    public void setCharacterRestoresOnlyPurchasesOlderThanThreeMinutes() throws Exception {
        GameHost host = Shop.open("GOOGLE_PLAY");
        String gems550 = Platform.PACKAGE + ".gem550";
        StandInBillingService.setSku("inapp", Shop.GEMS, "100 Gems", 1_200_000_000L, "KRW");
        StandInBillingService.setSku("inapp", gems550, "550 Gems", 5_400_000_000L, "KRW");
        // two purchases paid on Play whose purchase screens never answered (the game was killed)
        StandInBillingService.willBuy(Shop.GEMS, Shop.KEYS.getPrivate());
        // The intent that playScreen returns is dropped and never delivered back to the SDK, so
        // this purchase screen never answers, as if the game had been killed.
        Shop.buy(host, "gem_100", "old");
        Shop.playScreen();
        String old = Shop.lastOrder(host);
        StandInBillingService.willBuy(gems550, Shop.KEYS.getPrivate());
        Shop.buy(host, "gem_550", "fresh");
        Shop.playScreen();
        String fresh = Shop.lastOrder(host);

        // the device's record of the first order says it was bought four minutes ago
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("StoveSDK", 0);
        // The SDK keeps its unconfirmed orders per member, under this prefix followed by the
        // member number.
        String key = "key_order_confirm" + Shop.member.memberNo;
        JSONObject stored = new JSONObject(prefs.getString(key, null));
        JSONObject first = stored.getJSONArray("restore").getJSONObject(0);
        // Index 0 should be the first purchase; this check fails before the timestamp edit if the
        // order differs.
        assertEquals(old, first.getString("orderId"));
        // Four minutes is past the three-minute limit; the fresh order keeps its real timestamp,
        // which is only seconds old.
        first.put("purchaseTimestamp", System.currentTimeMillis() - 4 * 60_000L);
        // commit() writes synchronously, so the SDK reads the edited record on the next
        // setCharacter.
        prefs.edit().putString(key, stored.toString()).commit();

        // A return_code of 0 is the reply to api 7 itself; the restored purchase arrives
        // separately, as an api 5 result.
        assertEquals(0, Shop.setCharacter(host).getInt("return_code"));
        JSONObject restored = host.await(5);
        assertEquals(0, restored.getInt("return_code"));
        assertEquals(old, restored.getString("order_id"));
        assertEquals("old", restored.getString("payload"));
        assertEquals("confirmed", Shop.state(host, old));
        // Play consumes the purchase after the server confirms it, and that happens
        // asynchronously, so wait for it.
        Shop.awaitConsumed(Shop.GEMS);
        // the order bought under three minutes ago is left for later
        assertEquals("ordered", Shop.state(host, fresh));
        // The fresh purchase is left unconsumed, so Play still lists it as owned.
        assertTrue(Shop.owned().contains(gems550));
    }
}
