/*
 * Checks the offerwall for a logged-in game: api 40 reports through return_value whether the
 * platform has one, and api 4 with ui_num 23 opens it as a web page in StoveActivity. The test
 * flips the test server's offerwallExists flag and expires the member's access tokens to show the
 * check still answers with return_code 0 after a stale session, then opens the page, reads its URL
 * and headers, and closes it.
 */
package com.fenvozo.stovesdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.fenvozo.chaosmasters.google.GameHost;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdk.api.StoveSdk;
import com.fenvozo.stovesdkcore.core.LoggedInGame;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The offerwall: whether one exists (api 40) and the offerwall page (launchUI 23). */
@RunWith(RobolectricTestRunner.class)
public class OfferwallTest {

    @Test
    public void checksAndShowsTheOfferwall() throws Exception {
        LoggedInGame game = LoggedInGame.start(true);
        GameHost host = game.host;
        assertTrue(host.call(40, "{}").getBoolean("return_value"));
        // an expired session is refreshed and the check made again
        host.server.platform.offerwallExists = false;
        host.server.platform.expireAccessTokens(game.member.memberNo);
        JSONObject none = host.call(40, "{}");
        assertEquals(0, none.getInt("return_code"));
        assertFalse(none.getBoolean("return_value"));
        // The refresh request in the server log shows the expired token was renewed rather than
        // the call simply failing.
        assertTrue(host.server.requests.stream().anyMatch(r -> r.startsWith("POST https://apis.sdkhost.example/auth/v2/refresh_accesstoken")));
        host.server.platform.offerwallExists = true;

        StoveSdk.getInstance().invoke(host.activity, 4, new JSONObject("{\"ui_num\":23}"));
        ActivityController<StoveActivity> screen = LoggedInGame.screen(host);
        WebView page = screen.get().findViewById(R.id.webview);
        assertEquals("https://m-prm.portal.example/", shadowOf(page).getLastLoadedUrl());
        // The page request carries the character's nickname number, as text, in a character_no
        // header.
        assertEquals(game.character.nicknameNo + "", shadowOf(page).getLastAdditionalHttpHeaders().get("character_no"));
        screen.get().findViewById(R.id.btnClose).performClick();
        assertTrue(screen.get().isFinishing());
        // Finishing alone leaves the controller's activity alive under Robolectric, so the test
        // drives it through destroy before awaiting the api 4 close result.
        screen.pause().stop().destroy();
        assertEquals("Closed UI - 23", host.await(4).getString("return_message"));
    }
}
