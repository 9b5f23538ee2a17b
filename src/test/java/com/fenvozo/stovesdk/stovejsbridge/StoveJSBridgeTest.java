/*
 * Calls the bridge object the SDK registers on its web views directly, taking it from
 * Robolectric's shadow through StoveJSBridge.BRIDGE_KEYWORD, just as page script would. The
 * answers are checked either in the javascript callback URL the SDK then loads, or in the results
 * the game receives through host.await. One test walks through three pages in order, all sharing
 * the login in host. The first is the game-news layer inside the game activity, the second is the
 * same page in a StoveActivity screen, and the third is the community page that screen opens.
 */
package com.fenvozo.stovesdk.stovejsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fenvozo.chaosmasters.google.GameHost;
import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdk.api.StoveSdk;
import com.fenvozo.stovesdk.feed.OnlineAccessTokenTest;
import com.fenvozo.stovesdk.feed.R;
import com.fenvozo.stovesdk.feed.utils.QosFeedPreference;
import com.fenvozo.stovesdkcore.data.Stove;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * _StoveJSBridge in the SDK's web views, driven as a page drives it: invoke(action, data, callbackId) on
 * the object the web view exposes; the answer is the StoveJSBridge.callback the SDK loads, or what the game gets.
 */
@RunWith(RobolectricTestRunner.class)
public class StoveJSBridgeTest {
    /**
     * Set by the test's login; the game activity and the server are reached through it.
     */
    private GameHost host;

    /**
     * Depth-first search of the view tree for the first WebView; id 0 accepts any WebView, any
     * other id only a WebView with that id, and null means none was found.
     */
    private static WebView find(View view, int id) {
        if (view instanceof WebView && (id == 0 || view.getId() == id)) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Polls until the web view appears under the activity's decor view, then returns it.
     */
    private static WebView await(Activity activity, int id) {
        WebView[] web = new WebView[1];
        GameHost.idleUntil(() -> (web[0] = find(activity.getWindow().getDecorView(), id)) != null, "a web view");
        return web[0];
    }

    /** Invokes the action as the page does and returns the callback the SDK loads into the page. */
    private static JSONObject call(WebView web, String action, String data) throws Exception {
        // The action name plus System.nanoTime makes each callback id unique, so a callback left
        // from an earlier call cannot match the prefix.
        String id = action + "-" + System.nanoTime();
        ((StoveJSBridge) shadowOf(web).getJavascriptInterface(StoveJSBridge.BRIDGE_KEYWORD)).invoke(action, data, id);
        // The SDK answers by loading javascript:StoveJSBridge.callback("<id>", <error>, <value>)
        // into the web view; the test waits until that URL is the last one loaded.
        String prefix = "javascript:StoveJSBridge.callback(\"" + id + "\", ";
        GameHost.idleUntil(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith(prefix), action + " callback");
        // args holds `<error>, <value>)`. The text before the first ", " is stored raw as error.
        // The rest, minus the closing ')', is parsed by JSONTokener, so a quoted value becomes a
        // string. For example, `null, "abc")` gives error "null" and value abc.
        String args = shadowOf(web).getLastLoadedUrl().substring(prefix.length());
        int split = args.indexOf(", ");
        return new JSONObject().put("error", args.substring(0, split))
                .put("value", new org.json.JSONTokener(args.substring(split + 2, args.length() - 1)).nextValue());
    }

    /**
     * Invokes with the fixed id "x" and waits for nothing, for actions whose effect is checked at
     * the game or on the server instead.
     */
    private static void invoke(WebView web, String action, String data) {
        ((StoveJSBridge) shadowOf(web).getJavascriptInterface(StoveJSBridge.BRIDGE_KEYWORD)).invoke(action, data, "x");
    }

    /**
     * The layer answers token, device and GDS queries, passes purchases and page data on to the
     * game as apis 28 and 35, logs custom actions and closes itself. The screen version opens the
     * community, whose bridge handles its own token requests and a close reported as ui 200.
     */
    @Test
    public void actionsAnswerThePageOrReachTheGame() throws Exception {
        host = OnlineAccessTokenTest.login("bridge@test.example", "Hero");

        // the game news layer (BaseWebAppFragment)
        StoveSdk.getInstance().invoke(host.activity, 4, new JSONObject("{\"ui_num\":3}"));
        WebView layer = await(host.activity, 0);
        // The value is a JSON string holding an object, so it is parsed a second time to read
        // accessToken.
        assertEquals(Stove.getAccessToken(host.activity), new JSONObject(call(layer, "getAccessToken", "").getString("value")).getString("accessToken"));
        assertEquals("CHAOSMASTERS_GOOGLE", new JSONObject(call(layer, "getDeviceInfo", "").getString("value")).getString("market_game_id"));
        assertEquals("US", new JSONObject(call(layer, "getGDSInfo", "").getString("value")).getString("nation"));
        invoke(layer, "purchaseItem", "{\"item_id\":\"gem_100\"}");
        assertEquals("gem_100", host.await(28).getString("item_id"));
        invoke(layer, "sendingDataToClient", "{\"stage\":3}");
        // The page's data reaches the game as the received_data string, unchanged.
        assertEquals("{\"stage\":3}", host.await(35).getString("received_data"));
        invoke(layer, "sendCustomAction", "{\"custom_action_info\":{\"action_type\":\"web_click\",\"action_param\":{\"button\":\"buy\"}}}");
        // sendCustomAction shows up only as a log line on the server containing the action type.
        GameHost.idleUntil(() -> host.server.platform.logs.stream().anyMatch(l -> l.contains("\"action_type\":\"web_click\"")), "the page's log");
        invoke(layer, "closeWebview", "");
        // After closeWebview, no WebView remains anywhere in the game activity's view tree.
        GameHost.idleUntil(() -> find(host.activity.getWindow().getDecorView(), 0) == null, "the layer closed");

        // the same page in the SDK's own screen (BaseWebFragment), which opens the community from it
        StoveSdk.getInstance().invoke(host.activity, 4, new JSONObject("{\"ui_num\":3,\"popup_layer_type\":false}"));
        StoveActivity screen = host.screen(StoveActivity.class);
        WebView page = await(screen, 0);
        assertEquals(Stove.getAccessToken(host.activity), new JSONObject(call(page, "getAccessToken", "").getString("value")).getString("accessToken"));
        invoke(page, "openCommunity", "{\"landing\":\"https://sdkweb.sdkhost.example/community/home?board_key=guild\"}");
        // openCommunity adds a webview_feed web view to the same screen, loading the landing URL
        // given by the page.
        WebView community = await(screen, R.id.webview_feed);
        assertEquals("https://sdkweb.sdkhost.example/community/home?board_key=guild", shadowOf(community).getLastLoadedUrl());

        // the community page (CommnunityContentView)
        JSONObject token = new JSONObject(call(community, "requestAccessToken", "").getString("value"));
        // requestAccessToken answers with the feed token kept in QosFeedPreference, which the
        // server lists as an "online" token.
        assertEquals(QosFeedPreference.getFeedAccessToken(screen), token.getString("authorization"));
        assertEquals("online", host.server.platform.tokens.get(token.getString("authorization")).kind);
        assertEquals("-1", new JSONObject(call(community, "requestTempCardNo", "").getString("value")).getString("requestTempCardNo"));
        // syncAccessToken with empty data comes back with an error text rather than a value.
        assertTrue(call(community, "syncAccessToken", "").getString("error").contains("arguments is empty"));
        assertEquals("US", new JSONObject(call(community, "getGDSInfo", "").getString("value")).getString("nation"));
        invoke(community, "sendingDataToClient", "{\"card\":1}");
        assertEquals("{\"card\":1}", host.await(35).getString("received_data"));
        invoke(community, "closeCommunity", "{\"return_code\":5,\"return_message\":\"posted\"}");
        JSONObject closed = host.await(4);
        // closeCommunity is reported to the game as api 4 with ui_num 200, carrying the page's own
        // return code and message.
        assertEquals(200, closed.getInt("ui_num"));
        assertEquals(5, closed.getInt("return_code"));
        assertEquals("posted", closed.getString("return_message"));
        // Only the community view is removed; the screen and its page stay open.
        assertNull(screen.getWindow().getDecorView().findViewById(R.id.webview_feed));
        // a page asking for a new online token again within 10 s is taken as failing: the community closes
        invoke(page, "openCommunity", "{\"landing\":\"https://sdkweb.sdkhost.example/community/home\"}");
        community = await(screen, R.id.webview_feed);
        // The first request is awaited through call so its token has been issued; the second is
        // sent without waiting, and the game's api 4 result shows the community closed.
        call(community, "requestAccessToken", "");
        invoke(community, "requestAccessToken", "");
        assertEquals(-1, host.await(4).getInt("return_code"));

        invoke(page, "closeWebview", "");
        assertEquals("Closed UI - 3", host.await(4).getString("return_message"));
        // closeWebview on the screen's page reports the close of ui 3 and finishes the screen
        // activity.
        assertTrue(screen.isFinishing());
    }
}
