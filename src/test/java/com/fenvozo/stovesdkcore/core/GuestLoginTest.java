/*
 * Covers guest sign-in (account_type 0) on a fresh device. The terms screen's start button creates
 * a guest with the privacy and push terms agreed, and a restart signs the same member back in
 * without starting any activity or adding members. Declining the guest warning raised by api 1
 * gets 39003. A refresh token written to the guest file on external storage is checked with the
 * server and reused. GameHost.start queues calls as "id body" strings, await returns a queued
 * call's result, and tearDown hands the last host to SignIn.finish.
 */
package com.fenvozo.stovesdkcore.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.fenvozo.chaosmasters.google.GameHost;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdkcore.StoveDefine;
import com.fenvozo.stovesdkcore.utils.StoveSimpleCrypto;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import standin.Platform;

/** A guest agrees to the terms, is created and signed in, and the next run signs in as the same guest. */
@RunWith(RobolectricTestRunner.class)
public class GuestLoginTest {
    /**
     * Held in a field so tearDown can finish whichever host the test ended with, including the one
     * that restart returns.
     */
    private GameHost host;

    @After
    public void tearDown() {
        SignIn.finish(host);
    }

    @Test
    public void newGuestAgreesToTermsAndComesBackNextRun() throws Exception {
        host = GameHost.start("0 {}", "16 {}");
        StoveActivity terms = host.screen(StoveActivity.class);
        SignIn.tick(terms);
        terms.findViewById(R.id.btnStart).performClick();
        JSONObject login = host.await(16);
        assertEquals(0, login.getInt("return_code"));
        assertEquals(0, login.getJSONObject("login_info").getInt("account_type"));
        long memberNo = login.getJSONObject("login_info").getLong("member_no");
        Platform.Member guest = host.server.platform.members.get(memberNo);
        assertEquals(0, guest.accountType);
        assertEquals("Y", guest.terms.get(Platform.GAME_ID + "|PRIVACY"));
        assertEquals("Y", guest.terms.get(Platform.GAME_ID + "|PUSH"));

        // Counting members before the restart lets the last assertion show that no second guest
        // was created.
        int members = host.server.platform.members.size();
        host = SignIn.restart(host, "0 {}", "16 {}");
        assertEquals(memberNo, host.await(16).getJSONObject("login_info").getLong("member_no"));
        // No started activity means the returning guest skips the terms screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(members, host.server.platform.members.size());
    }

    @Test
    public void theGuestWarningCanBeDeclined() throws Exception {
        host = GameHost.start("0 {}", "1 {\"account_type\":0}");
        host.await(0);
        // The warning appears only after initialize has run, so the test idles until the dialog
        // exists.
        GameHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, "the guest warning");
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(host.activity.getString(R.string.guest_login_warning), shadowOf(warning).getMessage().toString());
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(39003, host.await(1).getInt("return_code"));
    }

    @Test
    public void aGuestFileFromAnEarlierInstallIsCheckedAndUsed() throws Exception {
        host = GameHost.start("0 {}");
        host.await(0);
        Platform.Member guest = SignIn.member(host, 0, null);
        Platform.Token token = new Platform.Token();
        token.value = "RE-guest-file";
        token.kind = "refresh";
        token.memberNo = guest.memberNo;
        // Long.MAX_VALUE keeps the token from expiring while the test runs.
        token.expiresAt = Long.MAX_VALUE;
        host.server.platform.tokens.put(token.value, token);
        File file = new File(StoveDefine.SDCARD_PATH + "/.StovePlatform/StoveGuestlive.txt");
        file.getParentFile().mkdirs();
        // The file holds the token value passed through StoveSimpleCrypto.encrypt, which is the
        // form the SDK reads back on api 16.
        Files.writeString(file.toPath(), StoveSimpleCrypto.encrypt("STOVE_PASSWORD_KEY_NONE", token.value));

        JSONObject login = host.call(16, "{}");
        assertEquals(guest.memberNo, login.getJSONObject("login_info").getLong("member_no"));
        assertTrue(host.server.requests.stream().anyMatch(r -> r.contains("/auth/v3/check_use_game") && r.contains(token.value)));
        // Removed so that later tests start without a guest file.
        file.delete();
    }
}
