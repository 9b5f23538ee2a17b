/*
 * Signs e-mail members in through the SignIn helpers and ends their session by api 2, by the
 * settings screen's logout and drop-out buttons, and by api 3 after an access token expires. Each
 * path must leave the device with member number -1 and no stored refresh token. The server must
 * drop the tokens or mark the member withdrawn. Before initialize both apis return 39005, and a
 * repeat after sign-out returns 39006. tearDown passes the current host to SignIn.finish.
 */
package com.fenvozo.stovesdkcore.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.fenvozo.chaosmasters.google.GameHost;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdk.fragment.SettingFragment;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.stream.Collectors;

import standin.Platform;

/** Logout (api 2, the settings button) and unregister (api 3) end the session on the server and the device. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    private GameHost host;

    @After
    public void tearDown() {
        SignIn.finish(host);
    }

    /**
     * Queues only initialize and waits for it, so the sign-in that follows runs on an initialized
     * SDK.
     */
    private Platform.Member signedIn(String email) throws Exception {
        host = GameHost.start("0 {}");
        host.await(0);
        Platform.Member member = SignIn.member(host, 1, email);
        SignIn.emailLogin(host, email);
        return member;
    }

    private static void assertSignedOut() {
        assertEquals(-1, Stove.getMemberNo());
        assertTrue(TextUtils.isEmpty(StoveShare.getLoginRefreshToken(RuntimeEnvironment.getApplication())));
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        Platform.Member member = signedIn("kim@mail.test");
        // Read before logout so the test can then check that the server no longer holds this
        // token.
        String access = StoveShare.getAccessToken(RuntimeEnvironment.getApplication());
        assertEquals(0, host.call(2, "{}").getInt("return_code"));
        assertFalse(host.server.platform.tokens.containsKey(access));
        // Only this member's refresh tokens are checked; other members' tokens may remain.
        assertTrue(host.server.platform.tokens.values().stream().noneMatch(t -> t.memberNo == member.memberNo && t.kind.equals("refresh")));
        assertSignedOut();
        assertEquals(39006, host.call(2, "{}").getInt("return_code"));
        // After logout, api 29 is refused with 39015.
        assertEquals(39015, host.call(29, "{}").getInt("return_code"));
    }

    /** Signs in, chooses a character (api 7) and opens the settings screen (launchUI 4). */
    private StoveActivity settings(Platform.Member member) throws Exception {
        SignIn.emailLogin(host, member.memberId);
        Platform.Character hero = host.server.platform.addCharacter(member.memberNo, "w1", "Hero");
        host.call(7, "{\"character_no\":" + hero.nicknameNo + ",\"world_id\":\"w1\",\"character_name\":\"Hero\"}");
        // ui_num 4 asks for the settings screen, which shown then confirms on the StoveActivity
        // the SDK starts.
        SignIn.invoke(host, 4, "{\"ui_num\":4}");
        StoveActivity settings = host.screen(StoveActivity.class);
        SignIn.shown(settings, SettingFragment.class);
        return settings;
    }

    @Test
    public void theSettingsButtonsLogOutAndDropOut() throws Exception {
        host = GameHost.start("0 {}");
        host.await(0);
        StoveActivity settings = settings(SignIn.member(host, 1, "lee@mail.test"));
        settings.findViewById(R.id.ll_logout).performClick();
        // The logout confirmation is the latest alert, and its positive button completes the
        // pending api 2.
        AlertDialog logout = ShadowAlertDialog.getLatestAlertDialog();
        logout.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(0, host.await(2).getInt("return_code"));
        assertSignedOut();
        assertTrue(settings.isFinishing());

        Platform.Member member = SignIn.member(host, 1, "choi@mail.test");
        settings = settings(member);
        settings.findViewById(R.id.ll_unreigster).performClick();
        // The drop-out dialog opens later, so the test waits until the latest alert is no longer
        // the logout one.
        GameHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != logout, "the drop-out dialog");
        AlertDialog dropOut = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog text must equal the server's DIALOG_MSG_WITHDRAW_GAME resource, so the screen
        // shows the server-supplied string.
        assertEquals(host.server.platform.resources.get("DIALOG_MSG_WITHDRAW_GAME"), shadowOf(dropOut).getMessage().toString());
        dropOut.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(0, host.await(3).getInt("return_code"));
        assertEquals("withdraw", member.status);
        assertSignedOut();
    }

    @Test
    public void unregisterWithdrawsTheAccountAfterRefreshingAnExpiredToken() throws Exception {
        Platform.Member member = signedIn("park@mail.test");
        // Expiring the access tokens makes the first unregister fail, so the expected sequence is
        // unregister, a token refresh, then unregister again.
        host.server.platform.expireAccessTokens(member.memberNo);
        host.server.requests.clear();
        assertEquals(0, host.call(3, "{}").getInt("return_code"));
        assertEquals("withdraw", member.status);
        List<String> calls = host.server.requests.stream().filter(r -> r.contains("/unregister") || r.contains("/refresh_accesstoken"))
                .map(r -> r.replaceFirst(".*/(\\w+)( .*)?$", "$1")).collect(Collectors.toList());
        assertEquals(List.of("unregister", "refresh_accesstoken", "unregister"), calls);
        assertSignedOut();
        assertEquals(39006, host.call(3, "{}").getInt("return_code"));
    }

    @Test
    public void beforeInitializeTheGameIsTold() throws Exception {
        // Apis 2 and 3 are queued with no initialize, so both are answered with 39005.
        host = GameHost.start("2 {}", "3 {}");
        assertEquals(39005, host.await(2).getInt("return_code"));
        assertEquals(39005, host.await(3).getInt("return_code"));
    }
}
