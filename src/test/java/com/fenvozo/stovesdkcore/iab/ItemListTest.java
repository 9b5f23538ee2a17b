/*
 * Checks the item list (api 15) and price lookup (api 41) on a GOOGLE_PLAY shop where Play lists
 * only the GEMS sku. Both results carry a context.item_info array, which item() searches by market
 * id. The test expects Play's price and currency for a listed item, the server's price for an
 * unlisted one, and no entry for the reward-point item.
 */
package com.fenvozo.stovesdkcore.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.StandInBillingService;
import com.fenvozo.chaosmasters.google.GameHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The market item list (api 15) and Play prices for given items (api 41). */
@RunWith(RobolectricTestRunner.class)
public class ItemListTest {

    /**
     * Searches context.item_info in order and returns the first entry whose market_item_id
     * matches, or null when none does; the test uses null to assert that an item is absent.
     */
    private static JSONObject item(JSONObject result, String marketItemId) throws Exception {
        JSONArray items = result.getJSONObject("context").getJSONArray("item_info");
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("market_item_id").equals(marketItemId)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void itemListWithPlayPrices() throws Exception {
        GameHost host = Shop.open("GOOGLE_PLAY");
        StandInBillingService.setSku("inapp", Shop.GEMS, "100 Gems", 1_200_000_000L, "KRW");

        JSONObject list = host.call(15, "{}");
        assertEquals(0, list.getInt("return_code"));
        JSONObject gems = item(list, Shop.GEMS);
        assertEquals("KRW", gems.getString("currency"));
        // The reported price equals the raw amount given to setSku, 1_200_000_000, compared within
        // a delta of 1.
        assertEquals(1.2e9, gems.getDouble("price"), 1);
        assertTrue(gems.getBoolean("isSyncIAB"));
        // an item Play does not list keeps the server's price, unsynced; the reward-point ("_ooap_") item is left out
        JSONObject unlisted = item(list, Shop.PASS);
        assertEquals(4.99, unlisted.getDouble("price"), 0.001);
        assertFalse(unlisted.getBoolean("isSyncIAB"));
        assertEquals(null, item(list, Shop.REWARD));
        // Three entries remain: GEMS and PASS among them, with REWARD dropped.
        assertEquals(3, list.getJSONObject("context").getJSONArray("item_info").length());

        JSONObject prices = host.call(41, "{item_info:[{item_id:'gem_100',market_item_id:'" + Shop.GEMS + "'}]}");
        assertEquals(0, prices.getInt("return_code"));
        assertEquals(1.2e9, item(prices, Shop.GEMS).getDouble("price"), 1);
        // Api 41 needs item_info as a non-empty array, so both an empty array and a single object
        // fail with 39002.
        assertEquals(39002, host.call(41, "{item_info:[]}").getInt("return_code"));
        assertEquals(39002, host.call(41, "{item_info:{item_id:'gem_100'}}").getInt("return_code"));
    }
}
