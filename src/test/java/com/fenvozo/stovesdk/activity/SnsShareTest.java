/*
 * Covers the share and Facebook apis on a logged-in game from LoggedInGame.start. Each api is
 * invoked through StoveSdk, and the StoveActivity it starts is opened with host.screen. The test
 * then plays the outside party: it answers the share intent, sets a Facebook AccessToken, or fires
 * the invite dialog's redirect at the WebView client. Results are picked up by api id through
 * host.await.
 */
package com.fenvozo.stovesdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.AccessToken;
import com.fenvozo.chaosmasters.google.GameHost;
import com.fenvozo.stovesdk.api.StoveSdk;
import com.fenvozo.stovesdkcore.core.LoggedInGame;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** SNS share (api 20) and the Facebook features (apis 23, 24, 25). */
@RunWith(RobolectricTestRunner.class)
public class SnsShareTest {

    /**
     * Depth-first search that returns the first WebView found under view, or null when there is
     * none.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void sharesThroughGoogleAndReportsTheResult() throws Exception {
        GameHost host = LoggedInGame.start(true).host;
        JSONObject share = new JSONObject().put("sns_type", "google").put("share_type", "text")
                .put("content_description", "I reached level 7").put("content_url", "https://game.example/7");
        // invoke returns the request id that the api's result must echo back.
        String requestId = StoveSdk.getInstance().invoke(host.activity, 20, share);
        StoveActivity screen = host.screen(StoveActivity.class);
        // The screen started an ACTION_SEND intent for a result. Answering it with RESULT_OK and
        // no data must give return code 0.
        Intent sent = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("I reached level 7", sent.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(screen).receiveResult(sent, Activity.RESULT_OK, null);
        JSONObject shared = host.await(20);
        assertEquals(0, shared.getInt("return_code"));
        assertEquals(requestId, shared.getString("request_id"));

        // link shares are no longer offered
        assertEquals(39114, host.call(20, "{\"sns_type\":\"facebook\",\"share_type\":\"url\"}").getInt("return_code"));
        assertEquals(39114, host.call(20, "{\"sns_type\":\"google\",\"share_type\":\"url\"}").getInt("return_code"));
    }

    @Test
    public void facebookFriendsInviteAndLoginState() throws Exception {
        GameHost host = LoggedInGame.start(true).host;
        // Before any Facebook sign-in, api 25 reports "N", and api 23 returns the same code once
        // its screen has opened.
        JSONObject state = host.call(25, "{}");
        assertEquals("N", state.getString("isLogin"));
        assertEquals(39006, state.getInt("return_code"));
        StoveSdk.getInstance().invoke(host.activity, 23, new JSONObject());
        host.screen(StoveActivity.class);
        assertEquals(39006, host.await(23).getInt("return_code"));

        // the player signs in to Facebook
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-1", "1234567890", "4242", null, null, null, null, null, null, null));
        // With the current token now set, api 25 must report it signed in and return that token
        // string.
        state = host.call(25, "{}");
        assertEquals("Y", state.getString("isLogin"));
        assertEquals("fb-token-1", state.getString("accessToken"));

        StoveSdk.getInstance().invoke(host.activity, 24,
                new JSONObject("{\"message\":\"Join me\",\"friends_info\":[{\"id\":\"77\"}]}"));
        host.screen(StoveActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The invite screen shows a dialog holding a WebView. The URL it loaded carries the
        // message and the recipient id as query parameters.
        WebView page = webView(dialog.getWindow().getDecorView());
        Uri url = Uri.parse(shadowOf(page).getLastLoadedUrl());
        assertTrue(url.getPath().endsWith("/dialog/apprequests"));
        assertEquals("Join me", url.getQueryParameter("message"));
        assertEquals("77", url.getQueryParameter("to"));
        // Facebook's dialog page ends by redirecting to the success URL with the request and its recipients
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "fbconnect://success?request=900&to%5B0%5D=77");
        // to%5B0%5D is the percent-encoded form of to[0]. Its value comes back as the one-element
        // array ["77"], and request 900 comes back as a string.
        JSONObject invited = host.await(24);
        assertEquals(0, invited.getInt("return_code"));
        assertEquals("900", invited.getString("request"));
        assertEquals("[\"77\"]", invited.getJSONArray("to").toString());
    }
}
