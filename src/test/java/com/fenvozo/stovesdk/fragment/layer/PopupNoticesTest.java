/*
 * Drives the SDK's popup-notice and ad-banner UIs through StoveSdk.invoke with api 4 under
 * Robolectric, starting each test from a game signed in by LoggedInGame.start(true). Each test
 * checks which page each web view loads, what result a close reports to the game, and whether the
 * layer or screen goes away afterwards. The shown and banner helpers poll through
 * GameHost.idleUntil until a web view has loaded a URL different from the one given. This makes
 * each assertion wait for the next page instead of reading the page that is still loaded. Results
 * come back through host.await(4), or through host.call for calls that close at once.
 */
package com.fenvozo.stovesdk.fragment.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.fenvozo.chaosmasters.google.GameHost;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdk.api.StoveSdk;
import com.fenvozo.stovesdkcore.core.LoggedInGame;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Popup notices (launchUI 8, 9) and ad banners (8 with ads, 24): as in-game layer (the default), screen or overlay. */
@RunWith(RobolectricTestRunner.class)
public class PopupNoticesTest {

    /**
     * Base of the pages the server returns; each expected notice URL is this base plus
     * /popup/notice/ and the notice sequence number.
     */
    private static final String WEB = "https://sdkweb.sdkhost.example";

    /**
     * Returns the first URL the web view with webViewId has loaded that differs from after; with
     * after null, any loaded page is accepted, because url[0] is tested for null first.
     */
    private static String shown(GameHost host, int webViewId, String after) {
        String[] url = new String[1];
        // The one-element array carries the last URL read out of the lambda, since a lambda cannot
        // assign a local variable.
        GameHost.idleUntil(() -> {
            WebView page = host.activity.findViewById(webViewId);
            // While the layer is not yet inflated, findViewById gives null, url stays null and
            // polling goes on.
            url[0] = page == null ? null : shadowOf(page).getLastLoadedUrl();
            return url[0] != null && !url[0].equals(after);
        }, "a page after " + after);
        return url[0];
    }

    /**
     * Builds the notice records, as Gson objects, that are added to the server's popupNotices
     * list.
     */
    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /**
     * Notice 1 is on the server from the start and notice 2 is added here. The first run must show
     * notice 2 and then notice 1. The second run shows only notice 1, because notice 2 was
     * dismissed through bt_close.
     */
    @Test
    public void showsNoticesInOrderAndRemembersDontShowToday() throws Exception {
        GameHost host = LoggedInGame.start(true).host;
        // Notice 2 has notice_ord 0 and its own URL, which the first wait must return before
        // notice 1 appears.
        JsonObject second = json("{\"notice_seq\":2,\"notice_ord\":0,\"notice_title\":\"Maintenance\",\"notice_url\":\"" + WEB + "/popup/notice/2\"}");
        host.server.platform.popupNotices.add(second);
        // invoke answers at once with a request id; the close result read later must carry this
        // same id.
        String requestId = StoveSdk.getInstance().invoke(host.activity, 4, new JSONObject("{\"ui_num\":8}"));
        assertEquals(WEB + "/popup/notice/2", shown(host, R.id.activity_popupnotice_webview, null));
        // "don't show today" on the first, then the layer's close on the second
        host.activity.findViewById(R.id.bt_close).performClick();
        // Passing notice 2's URL as after makes the wait ignore the page still loaded and return
        // only once the web view moves on.
        assertEquals(WEB + "/popup/notice/1", shown(host, R.id.activity_popupnotice_webview, WEB + "/popup/notice/2"));
        host.activity.findViewById(R.id.btnLayerClose).performClick();
        JSONObject closed = host.await(4);
        assertEquals("Closed UI - 8", closed.getString("return_message"));
        assertEquals(requestId, closed.getString("request_id"));
        // The stove_content view is gone from the game activity, so the in-game layer was removed
        // on close.
        assertNull(host.activity.findViewById(R.id.stove_content));

        // Same request again: notice 2 is now left out, so notice 1 is the first page shown.
        StoveSdk.getInstance().invoke(host.activity, 4, new JSONObject("{\"ui_num\":8}"));
        assertEquals(WEB + "/popup/notice/1", shown(host, R.id.activity_popupnotice_webview, null));
        host.activity.findViewById(R.id.btnLayerClose).performClick();
        assertEquals("Closed UI - 8", host.await(4).getString("return_message"));
        // Takes back the notice added at the start so the server's list is as it was before the
        // test.
        host.server.platform.popupNotices.remove(second);
    }

    /**
     * Like shown, but the page sits in the WebView at index 0 of adsPopupWebViewContainer; an
     * absent or empty container counts as nothing loaded yet.
     */
    private static String banner(GameHost host, String after) {
        String[] url = new String[1];
        GameHost.idleUntil(() -> {
            ViewGroup box = host.activity.findViewById(R.id.adsPopupWebViewContainer);
            url[0] = box == null || box.getChildCount() == 0 ? null : shadowOf((WebView) box.getChildAt(0)).getLastLoadedUrl();
            return url[0] != null && !url[0].equals(after);
        }, "a page after " + after);
        return url[0];
    }

    /**
     * With "ads":"true", ui 8 shows the ad banner first and then the notice in the same container.
     * Because the banner was closed with bt_close, a later ui 24 has no banner left and reports
     * its close straight away.
     */
    @Test
    public void showsAdBannersBeforeNotices() throws Exception {
        GameHost host = LoggedInGame.start(true).host;
        String ad = "https://api.portal.example/ads/banner/1";
        StoveSdk.getInstance().invoke(host.activity, 4, new JSONObject("{\"ui_num\":8,\"ads\":\"true\"}"));
        assertEquals(ad, banner(host, null));
        host.activity.findViewById(R.id.bt_close).performClick();
        // The container that held the ad now holds notice 1, so the ad URL is passed as after to
        // skip the old page.
        assertEquals(WEB + "/popup/notice/1", banner(host, ad));
        host.activity.findViewById(R.id.btnLayerClose).performClick();
        assertEquals("Closed UI - 8", host.await(4).getString("return_message"));

        // the banner closed with "don't show today" is left out: nothing to show
        assertEquals("Closed UI - 24", host.call(4, "{\"ui_num\":24}").getString("return_message"));
        // The empty ui 24 adds no layer to the game activity.
        assertNull(host.activity.findViewById(R.id.stove_content));
    }

    /**
     * ui 9 picks a notice by the popupnotice_param tag and shows it in R.id.webview. Tag "main"
     * shows notice 1, while tag "shop" matches nothing and returns 10404 without opening a UI.
     */
    @Test
    public void showsTheManualNoticeOfATag() throws Exception {
        GameHost host = LoggedInGame.start(true).host;
        StoveSdk.getInstance().invoke(host.activity, 4, new JSONObject("{\"ui_num\":9,\"popupnotice_param\":\"main\"}"));
        assertEquals(WEB + "/popup/notice/1", shown(host, R.id.webview, null));
        host.activity.findViewById(R.id.btnLayerClose).performClick();
        assertEquals("Closed UI - 9", host.await(4).getString("return_message"));

        assertEquals(10404, host.call(4, "{\"ui_num\":9,\"popupnotice_param\":\"shop\"}").getInt("return_code"));
    }

    /**
     * popup_layer_type false opens the notices in a separate StoveActivity, and closing it
     * finishes that activity. Adding launch_type launch_overlay_type puts them back into the game
     * activity. ui 24 with popup_layer_type false shows the banner in its own screen as well.
     */
    @Test
    public void showsNoticesAsScreenOrOverlay() throws Exception {
        GameHost host = LoggedInGame.start(true).host;
        StoveSdk.getInstance().invoke(host.activity, 4, new JSONObject("{\"ui_num\":8,\"popup_layer_type\":false}"));
        StoveActivity screen = LoggedInGame.screen(host).get();
        // The screen's web view is read at once, without polling, once LoggedInGame.screen has
        // handed over the started activity.
        assertEquals(WEB + "/popup/notice/1", shadowOf((WebView) screen.findViewById(R.id.activity_popupnotice_webview)).getLastLoadedUrl());
        screen.findViewById(R.id.ib_close).performClick();
        assertEquals("Closed UI - 8", host.await(4).getString("return_message"));
        // ib_close both reports the close to the game and finishes the screen activity.
        assertTrue(screen.isFinishing());

        StoveSdk.getInstance().invoke(host.activity, 4, new JSONObject("{\"ui_num\":8,\"popup_layer_type\":false,\"launch_type\":\"launch_overlay_type\"}"));
        // In the overlay case the web view is looked up in host.activity, the game's own activity,
        // not in a new screen.
        assertEquals(WEB + "/popup/notice/1", shown(host, R.id.activity_popupnotice_webview, null));
        host.activity.findViewById(R.id.ib_close).performClick();
        assertEquals("Closed UI - 8", host.await(4).getString("return_message"));
        assertNull(host.activity.findViewById(R.id.stove_content));

        StoveSdk.getInstance().invoke(host.activity, 4, new JSONObject("{\"ui_num\":24,\"popup_layer_type\":false}"));
        StoveActivity ads = LoggedInGame.screen(host).get();
        ViewGroup box = ads.findViewById(R.id.adsPopupWebViewContainer);
        // The banner WebView is added to the container later, so the test waits for a child before
        // casting and reading it.
        GameHost.idleUntil(() -> box.getChildCount() > 0, "the ad banner");
        assertEquals("https://api.portal.example/ads/banner/1", shadowOf((WebView) box.getChildAt(0)).getLastLoadedUrl());
        ads.findViewById(R.id.ib_close).performClick();
        assertEquals("Closed UI - 24", host.await(4).getString("return_message"));
        assertTrue(ads.isFinishing());
    }
}
