/*
 * Checks apis 10 (game access token) and 104 (access token) against the server's token table after
 * an e-mail sign-in. When the server expires the member's access tokens, api 10 refreshes the
 * token and retries. Without init or login, both apis return error codes. A refresh that fails
 * either returns a code or shows a session-ended alert. Each test stores its GameHost in host so
 * that tearDown can pass it to SignIn.finish.
 */
package com.fenvozo.stovesdkcore.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.fenvozo.chaosmasters.google.GameHost;
import com.fenvozo.stovesdkcore.data.StoveShare;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.stream.Collectors;

import standin.Platform;

/** The game access token (api 10), the mobile access token (api 104) and the refresh of an expired token. */
@RunWith(RobolectricTestRunner.class)
public class AccessTokenTest {
    private GameHost host;

    @After
    public void tearDown() {
        SignIn.finish(host);
    }

    /**
     * Starts the game with api 0 queued, waits for its result, creates an account-type-1 member
     * through SignIn.member and signs it in by e-mail.
     */
    private Platform.Member signedIn(String email) throws Exception {
        host = GameHost.start("0 {}");
        host.await(0);
        Platform.Member member = SignIn.member(host, 1, email);
        SignIn.emailLogin(host, email);
        return member;
    }

    @Test
    public void theGameGetsItsTokensAndAnExpiredOneIsRefreshed() throws Exception {
        Platform.Member member = signedIn("kim@mail.test");
        // The token from api 10 is looked up in the server's token map: it must be of kind "game"
        // and belong to the signed-in member.
        Platform.Token game = host.server.platform.tokens.get(host.call(10, "{}").getString("game_access_token"));
        assertEquals("game", game.kind);
        assertEquals(member.memberNo, game.memberNo);
        String access = host.call(104, "{}").getString("access_token");
        assertEquals(StoveShare.getAccessToken(RuntimeEnvironment.getApplication()), access);
        assertEquals(member.memberNo, host.server.platform.tokens.get(access).memberNo);

        host.server.platform.expireAccessTokens(member.memberNo);
        // Clearing the request log leaves only the requests made by the next call for the path
        // check below.
        host.server.requests.clear();
        JSONObject retried = host.call(10, "{}");
        assertEquals(0, retried.getInt("return_code"));
        assertEquals("game", host.server.platform.tokens.get(retried.getString("game_access_token")).kind);
        // Keeps the word after /auth/v2/ in each request, so a request for
        // .../auth/v2/refresh_accesstoken becomes refresh_accesstoken. The expected order is a
        // game-token request that fails on the expired token, then a refresh, then a repeat of the
        // game-token request.
        List<String> calls = host.server.requests.stream().filter(r -> r.contains("/auth/v2/"))
                .map(r -> r.replaceFirst(".*/auth/v2/(\\w+).*", "$1")).collect(Collectors.toList());
        assertEquals(List.of("game_access_token", "refresh_accesstoken", "game_access_token"), calls);
        String refreshed = host.call(104, "{}").getString("access_token");
        // After the refresh, api 104 gives a token different from the old one, with a server
        // expiry still in the future.
        assertTrue(!refreshed.equals(access) && host.server.platform.tokens.get(refreshed).expiresAt > System.currentTimeMillis());
    }

    @Test
    public void withoutASessionTheGameIsTold() throws Exception {
        // Calls run in queue order: 10 and 104 before api 0 return 39005, and the same calls after
        // api 0 but with no login return 39006.
        host = GameHost.start("10 {}", "104 {}", "0 {}", "10 {}", "104 {}");
        assertEquals(39005, host.await(10).getInt("return_code"));
        assertEquals(39005, host.await(104).getInt("return_code"));
        assertEquals(39006, host.await(10).getInt("return_code"));
        assertEquals(39006, host.await(104).getInt("return_code"));
    }

    @Test
    public void aRefreshThatFailsIsReportedOrEndsTheSession() throws Exception {
        Platform.Member member = signedIn("lee@mail.test");
        // Deletes every non-game token of the member on the server, so the refresh behind api 10
        // fails and 11235 reaches the game.
        host.server.platform.tokens.values().removeIf(t -> t.memberNo == member.memberNo && !t.kind.equals("game"));
        assertEquals(11235, host.call(10, "{}").getInt("return_code"));

        // After api 2 the member signs in again, so the next part starts from fresh tokens.
        host.call(2, "{}");
        SignIn.emailLogin(host, "lee@mail.test");
        // The server ends the member's sessions with code 11244. The next api 10 then shows an
        // alert, and only after its positive button does the game receive 11244.
        host.server.platform.killSessions(member.memberNo, 11244);
        // Invoked without waiting for a result, because that result comes only after the alert has
        // been answered.
        SignIn.invoke(host, 10, "{}");
        GameHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, "the session alert");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This session has ended.", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(11244, host.await(10).getInt("return_code"));
    }
}
