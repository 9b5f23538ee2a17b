/*
 * Covers sign-up and terms consent: an api 1 call with account type 12 opens the terms screen,
 * whose start button unlocks after the ticks, and then the join screen, where join fills in the
 * e-mail and a password typed twice. The tests then read the resulting member and its terms from
 * the test server. A taken e-mail leads to a dialog that signs in the existing member, and a plain
 * e-mail login for a member with no terms on record passes through a terms screen before its
 * result arrives.
 */
package com.fenvozo.stovesdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import com.fenvozo.chaosmasters.google.GameHost;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdkcore.core.SignIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Platform;

/** Sign-up (api 1, account type 12) through the terms screen and the e-mail join screen; first-play terms. */
@RunWith(RobolectricTestRunner.class)
public class UserAgreeNewFragmentTest {
    /**
     * Shared with tearDown, which hands it to SignIn.finish after each test.
     */
    private GameHost host;

    @After
    public void tearDown() {
        SignIn.finish(host);
    }

    /** On the join screen: the e-mail and a password typed twice, then confirm. */
    private static void join(StoveActivity screen, String email) {
        SignIn.shown(screen, JoinFragment.class);
        ((EditText) screen.findViewById(R.id.et_email)).setText(email);
        ((EditText) screen.findViewById(R.id.et_password)).setText("abcd1234!");
        ((EditText) screen.findViewById(R.id.et_password_confirm)).setText("abcd1234!");
        // Both password fields carry the same value; the member created afterwards must hold
        // exactly this password.
        screen.findViewById(R.id.bt_confirm).performClick();
    }

    @Test
    public void joinWithTheRequiredTermsCreatesTheAccountAndSignsIn() throws Exception {
        host = GameHost.start("0 {}", "1 {\"account_type\":12}");
        StoveActivity screen = host.screen(StoveActivity.class);
        SignIn.tick(screen, 1);
        // The start button is the gate: it stays disabled after only the first tick and turns on
        // after the second.
        assertFalse(screen.findViewById(R.id.btnStart).isEnabled());
        SignIn.tick(screen, 2);
        assertTrue(screen.findViewById(R.id.btnStart).isEnabled());
        screen.findViewById(R.id.btnStart).performClick();
        join(screen, "new@mail.test");

        JSONObject login = host.await(1);
        assertEquals(0, login.getInt("return_code"));
        assertEquals("new@mail.test", login.getJSONObject("login_info").getString("member_id"));
        Platform.Member member = host.server.platform.member("new@mail.test");
        assertEquals("abcd1234!", member.password);
        // Terms come back keyed by game id and term name; push, left out of the ticks, is recorded
        // as N while service and privacy are Y.
        assertEquals("Y", member.terms.get(Platform.GAME_ID + "|SERVICE"));
        assertEquals("Y", member.terms.get(Platform.GAME_ID + "|PRIVACY"));
        assertEquals("N", member.terms.get(Platform.GAME_ID + "|PUSH"));
    }

    @Test
    public void aTakenEmailOffersToSignInWithIt() throws Exception {
        host = GameHost.start("0 {}", "1 {\"account_type\":12}");
        host.await(0);
        Platform.Member member = host.server.platform.addMember(1, "kim@mail.test", "abcd1234!");
        // Gives the existing member service consent, unlike the member in the first-play test
        // below, which is sent through the terms screen.
        member.terms.put(Platform.GAME_ID + "|SERVICE", "Y");
        StoveActivity screen = host.screen(StoveActivity.class);
        SignIn.tick(screen);
        screen.findViewById(R.id.btnStart).performClick();
        join(screen, "kim@mail.test");
        // A taken e-mail brings up a dialog instead of creating a member; its positive button
        // signs in the existing account.
        GameHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, "the taken e-mail dialog");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(member.memberNo, host.await(1).getJSONObject("login_info").getLong("member_no"));
    }

    @Test
    public void firstPlayTermsAreAskedAfterSignIn() throws Exception {
        host = GameHost.start("0 {}");
        host.await(0);
        Platform.Member member = host.server.platform.addMember(1, "lee@mail.test", SignIn.PASSWORD);
        // A direct e-mail login (type 10) for a member with no terms on record.
        SignIn.invoke(host, 1, "{\"account_type\":10,\"email\":\"lee@mail.test\",\"password\":\"" + SignIn.PASSWORD + "\"}");
        host.screen(StoveActivity.class);
        // Two screens come up in turn; the second is the terms screen the tick and start button
        // act on.
        StoveActivity terms = host.screen(StoveActivity.class);
        SignIn.tick(terms);
        terms.findViewById(R.id.btnStart).performClick();
        JSONObject login = host.await(1);
        assertEquals(0, login.getInt("return_code"));
        assertEquals(member.memberNo, login.getJSONObject("login_info").getLong("member_no"));
        // Consent given on that screen is stored as SERVICE Y for this game.
        assertEquals("Y", member.terms.get(Platform.GAME_ID + "|SERVICE"));
    }
}
