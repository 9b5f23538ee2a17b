/*
 * Buys on a MYCARD_STORE shop and plays the pay WebView by hand. pay() waits for the page URL,
 * marks the order paid on the server if asked, fetches the page, pulls the argument out of its
 * closeCommunity bridge call and invokes the bridge with it. The game's result must then name the
 * order, and the server must hold that order as confirmed only in the paid case.
 */
package com.fenvozo.stovesdkcore.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.fenvozo.chaosmasters.google.GameHost;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdk.stovejsbridge.StoveJSBridge;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Purchases on MyCard: order, the MyCard pay page in the WebView, its answer through the JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class MyCardPurchaseTest {

    /** Plays the WebView's part: loads the pay page the SDK opened and runs its bridge call. */
    private static JSONObject pay(GameHost host, StoveActivity screen, boolean paid) throws Exception {
        WebView web = screen.findViewById(R.id.wvMyCard);
        // The SDK loads the page asynchronously, so the WebView's last loaded URL is polled until
        // it is set.
        GameHost.idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null, "the MyCard pay page");
        String url = shadowOf(web).getLastLoadedUrl();
        String orderId = Shop.lastOrder(host);
        assertTrue(url, url.startsWith("https://www.mycard520.com.tw/MyCardPay?authCode="));
        // Payment is recorded on the server before the page is fetched below, so the fetched
        // page's bridge call is the one the SDK acts on.
        if (paid) {
            host.server.platform.payMyCard(orderId);
        }
        String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        // The lazy group captures the argument of the page's double JSON.stringify call, up to the
        // first match of the closing pattern.
        Matcher call = Pattern.compile("call\\('closeCommunity',JSON.stringify\\(JSON.stringify\\((.*?)\\)\\),").matcher(page);
        assertTrue(page, call.find());
        ((StoveJSBridge) shadowOf(web).getJavascriptInterface("_StoveJSBridge")).invoke("closeCommunity", JSONObject.quote(call.group(1)), "closeCommunity");
        JSONObject result = host.await(5);
        assertEquals(orderId, result.getString("order_id"));
        assertEquals(paid ? "confirmed" : "ordered", Shop.state(host, orderId));
        return result;
    }

    @Test
    public void purchaseOnMyCard() throws Exception {
        GameHost host = Shop.open("MYCARD_STORE");
        JSONObject paid = pay(host, Shop.buy(host, "gem_100", "p1"), true);
        assertEquals(0, paid.getInt("return_code"));
        assertEquals("p1", paid.getString("payload"));
        // The MyCard order request sent to the server must carry nation TW.
        assertTrue(host.server.requests.stream().anyMatch(r -> r.contains("/billing/v2/mycard/order") && r.contains("\"nation\":\"TW\"")));

        JSONObject unpaid = pay(host, Shop.buy(host, "gem_100", "p2"), false);
        // An unpaid page answers with return code 1; pay() has already checked that this order
        // stays in the ordered state.
        assertEquals(1, unpaid.getInt("return_code"));
    }
}
