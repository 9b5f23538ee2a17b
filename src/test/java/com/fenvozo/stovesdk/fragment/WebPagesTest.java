/*
 * Checks the web pages launchUI opens for a logged-in game, either as a full StoveActivity holding
 * a WebView or as a layer added to the game's own activity. Tests read the WebView's shadow for
 * the loaded URL and extra headers, and three of the four end by awaiting an api 4 result whose
 * message is "Closed UI - " plus the ui number. The last two also drive what a page can send back:
 * link taps through its WebViewClient, and calls through the JavaScript interface registered as
 * _StoveJSBridge, which reach the game on their own api numbers.
 */
package com.fenvozo.stovesdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.fenvozo.chaosmasters.google.GameHost;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdk.api.StoveSdk;
import com.fenvozo.stovesdk.stovejsbridge.StoveJSBridge;
import com.fenvozo.stovesdkcore.core.LoggedInGame;
import com.fenvozo.stovesdkcore.data.Stove;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Map;

/** The sdkweb pages of launchUI (api 4) as StoveActivity screen and as in-game layer. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @Test
    public void showsThePageWithTheSessionAndReportsItsClose() throws Exception {
        LoggedInGame game = LoggedInGame.start(true);
        GameHost host = game.host;
        // invoke returns the request id, which the close result must echo back.
        String requestId = StoveSdk.getInstance().invoke(host.activity, 4, new JSONObject("{\"ui_num\":2}"));
        ActivityController<StoveActivity> screen = LoggedInGame.screen(host);
        WebView page = screen.get().findViewById(R.id.webview);
        String url = "https://sdkweb.sdkhost.example/external/help/game_id/CHAOSMASTERS";
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(page).getLastAdditionalHttpHeaders();
        // The member's access token is read from the test server as the value the page must
        // receive.
        String token = host.server.platform.tokens.values().stream()
                .filter(t -> t.kind.equals("access") && t.memberNo == game.member.memberNo).findFirst().get().value;
        // The session reaches the page twice: as the Authorization header and as an Authorizationm
        // cookie on the page's URL.
        assertEquals(token, headers.get("Authorization"));
        assertEquals(game.character.nicknameNo + "", headers.get("character_no"));
        assertEquals("world1", headers.get("ServerID"));
        assertEquals("CHAOSMASTERS", headers.get("GameID"));
        assertTrue(CookieManager.getInstance().getCookie(url).contains("Authorizationm=" + token));

        screen.get().findViewById(R.id.ib_close).performClick();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        JSONObject closed = host.await(4);
        assertEquals("Closed UI - 2", closed.getString("return_message"));
        // request_id ties the close result back to the invoke at the top of the test.
        assertEquals(requestId, closed.getString("request_id"));
    }

    @Test
    public void showsEventsAsInGameLayer() throws Exception {
        GameHost host = LoggedInGame.start(true).host;
        StoveSdk.getInstance().invoke(host.activity, 4, new JSONObject("{\"ui_num\":1}"));
        // The event layer is added to the game's own activity, not a new screen, so the test polls
        // that activity for the WebView.
        GameHost.idleUntil(() -> host.activity.findViewById(R.id.webview) != null, "the event layer");
        WebView page = host.activity.findViewById(R.id.webview);
        assertEquals("https://sdkweb.sdkhost.example/event/list/market_game_id/CHAOSMASTERS_GOOGLE/screen/hori", shadowOf(page).getLastLoadedUrl());
        assertEquals("world1", shadowOf(page).getLastAdditionalHttpHeaders().get("ServerID"));
        // one layer at a time: another is answered as closed at once
        assertEquals("Closed UI - 3", host.call(4, "{\"ui_num\":3}").getString("return_message"));

        // The layer's close button removes it: the close result names ui 1 and the stove_content
        // view is gone from the game activity.
        host.activity.findViewById(R.id.btnLayerClose).performClick();
        assertEquals("Closed UI - 1", host.await(4).getString("return_message"));
        assertNull(host.activity.findViewById(R.id.stove_content));
    }

    @Test
    public void handsThePageLinksOn() throws Exception {
        GameHost host = LoggedInGame.start(true).host;
        StoveSdk.getInstance().invoke(host.activity, 4, new JSONObject("{\"ui_num\":13}"));
        ActivityController<StoveActivity> screen = LoggedInGame.screen(host);
        WebView page = screen.get().findViewById(R.id.webview);
        assertEquals("https://sdkweb.sdkhost.example/invite/page.html?gameId=CHAOSMASTERS", shadowOf(page).getLastLoadedUrl());

        // a store link opens the store
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "market://details?id=com.example.other"));
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // shouldOverrideUrlLoading claimed the store link and started an activity carrying it as
        // data.
        assertEquals("market://details?id=com.example.other", store.getDataString());
        // a link into the game goes to the game (api 27) and closes the page
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "com.fenvozo.chaosmasters.google://reward?id=5"));
        assertEquals("com.fenvozo.chaosmasters.google://reward?id=5", host.await(27).getString("uri"));
        assertTrue(screen.get().isFinishing());
        // One tap yields two results: the link on api 27 first, then the close on api 4 once the
        // activity is destroyed.
        screen.pause().stop().destroy();
        assertEquals("Closed UI - 13", host.await(4).getString("return_message"));
    }

    @Test
    public void answersThePageBridge() throws Exception {
        LoggedInGame game = LoggedInGame.start(true);
        GameHost host = game.host;
        StoveSdk.getInstance().invoke(host.activity, 4, new JSONObject("{\"ui_num\":5}"));
        ActivityController<StoveActivity> screen = LoggedInGame.screen(host);
        WebView page = screen.get().findViewById(R.id.webview);
        assertEquals("https://sdkweb.sdkhost.example/inquiry/game_id/CHAOSMASTERS", shadowOf(page).getLastLoadedUrl());
        // what the page's script calls as _StoveJSBridge.invoke(action, data, callbackId)
        StoveJSBridge bridge = (StoveJSBridge) shadowOf(page).getJavascriptInterface("_StoveJSBridge");

        // An empty data string with callback id cb7; the reply is loaded back into the page as a
        // javascript URL calling StoveJSBridge.callback with the id, null and the result JSON as
        // an escaped string.
        bridge.invoke("getAccessToken", "", "cb7");
        // The reply only shows up after the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        // The token in the reply must match the one Stove holds for the game activity.
        String token = Stove.getAccessToken(host.activity);
        assertEquals("javascript:StoveJSBridge.callback(\"cb7\", null, \"{\\\"accessToken\\\":\\\"" + token + "\\\"}\")",
                shadowOf(page).getLastLoadedUrl());
        // sendingDataToClient passes its data string on to the game on api 35 unchanged and needs
        // no callback id.
        bridge.invoke("sendingDataToClient", "{\"reward\":5}", null);
        assertEquals("{\"reward\":5}", host.await(35).getString("received_data"));

        // a shop page hands the item to the game's purchase (api 28) and closes
        bridge.invoke("purchaseItem", "{\"item_id\":\"gem_100\"}", null);
        assertTrue(screen.get().isFinishing());
        // The screen is already finishing; the purchase reaches the game on api 28 after a second
        // of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("gem_100", host.await(28).getString("item_id"));
    }
}
