/*
 * Checks that a restarted game signs in again from the refresh token an earlier e-mail sign-in
 * stored, through api 1 without an account type or through api 29. SignIn.restart returns a new
 * GameHost that runs the queued calls in order. The tests cover the stored token, expiry and
 * member being restored, the error codes when nothing usable is stored, and a logout when the
 * server ended the session with 11244 or 11243.
 */
package com.fenvozo.stovesdkcore.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fenvozo.chaosmasters.google.GameHost;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Platform;

/** The next run signs in again with the stored refresh token (api 1 without account type, api 29). */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {
    /**
     * Replaced on every restart; tearDown finishes whichever host is current.
     */
    private GameHost host;

    @After
    public void tearDown() {
        SignIn.finish(host);
    }

    @Test
    public void nextRunSignsInWithTheStoredLogin() throws Exception {
        host = GameHost.start("0 {}");
        host.await(0);
        Platform.Member member = SignIn.member(host, 1, "kim@mail.test");
        host.server.platform.addCharacter(member.memberNo, "w1", "Hero");
        SignIn.emailLogin(host, "kim@mail.test");
        // The refresh token stored by the first sign-in must later appear in the auto-login
        // request.
        String refreshToken = StoveShare.getLoginRefreshToken(RuntimeEnvironment.getApplication());

        // api 1 with empty arguments, after api 0, signs in from the stored login without any
        // screen.
        host = SignIn.restart(host, "0 {}", "1 {}");
        JSONObject login = host.await(1);
        assertEquals(0, login.getInt("return_code"));
        assertEquals(member.memberNo, login.getJSONObject("login_info").getLong("member_no"));
        assertEquals("Hero", login.getJSONArray("character_info_list").getJSONObject(0).getString("nickname"));
        assertTrue(host.server.requests.stream().anyMatch(r -> r.contains("/auth/v3/autologin") && r.contains(refreshToken)));
        Context app = RuntimeEnvironment.getApplication();
        Platform.Token token = host.server.platform.tokens.get(StoveShare.getAccessToken(app));
        assertEquals("access", token.kind);
        assertEquals(member.memberNo, token.memberNo);
        long expiry = StoveShare.getAccessTokenExpireTime(app) - System.currentTimeMillis();
        // The stored expiry minus now must fall within (EXPIRES_IN - 60 s, EXPIRES_IN], which
        // allows up to a minute between the server issuing the token and this check.
        assertTrue("expiry " + expiry, expiry > Platform.EXPIRES_IN - 60_000 && expiry <= Platform.EXPIRES_IN);

        // api 29 also restores the member; a second api 29 in the same run returns 39008 instead.
        host = SignIn.restart(host, "0 {}", "29 {}");
        assertEquals(member.memberNo, host.await(29).getJSONObject("login_info").getLong("member_no"));
        assertEquals(39008, host.call(29, "{}").getInt("return_code"));
    }

    @Test
    public void withoutAUsableLoginTheGameIsTold() throws Exception {
        // Queue order matters: 1 and 29 before api 0 return 39005, and 29 after api 0 with no
        // stored login returns 39015. The last call, api 1 with account type 11 and a refresh
        // token the server does not know, returns 11235.
        host = GameHost.start("1 {}", "29 {}", "0 {}", "29 {}", "1 {\"account_type\":11,\"refresh_token\":\"RE-unknown\"}");
        assertEquals(39005, host.await(1).getInt("return_code"));
        assertEquals(39005, host.await(29).getInt("return_code"));
        host.await(0);
        assertEquals(39015, host.await(29).getInt("return_code"));
        assertEquals(11235, host.await(1).getInt("return_code"));
    }

    @Test
    public void aSessionEndedElsewhereLogsOut() throws Exception {
        host = GameHost.start("0 {}");
        host.await(0);
        Platform.Member member = SignIn.member(host, 1, "lee@mail.test");
        SignIn.emailLogin(host, "lee@mail.test");
        // With the member's sessions ended by code 11244, auto-login through api 29 reports 11244.
        // The member number is reset to -1, and a further api 29 finds no stored login and returns
        // 39015.
        host.server.platform.killSessions(member.memberNo, 11244);

        host = SignIn.restart(host, "0 {}", "29 {}");
        assertEquals(11244, host.await(29).getInt("return_code"));
        assertEquals(-1, Stove.getMemberNo());
        assertEquals(39015, host.call(29, "{}").getInt("return_code"));

        SignIn.emailLogin(host, "lee@mail.test");
        // The same happens with code 11243 through api 1, which also clears the member number.
        host.server.platform.killSessions(member.memberNo, 11243);
        host = SignIn.restart(host, "0 {}", "1 {}");
        assertEquals(11243, host.await(1).getInt("return_code"));
        assertEquals(-1, Stove.getMemberNo());
    }
}
