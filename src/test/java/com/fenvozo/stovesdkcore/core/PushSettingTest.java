/*
 * Covers push consent end to end. Each test signs in a fresh e-mail member and sets a character.
 * It then drives the game apis, the switches on the settings screen or the consent dialog, and
 * checks the member's push fields and terms map on the Platform. The host and member fields are
 * filled by signIn and read by the tests and by exitGame. exitGame destroys the activity after
 * every test, so the SDK starts uninitialized again. Terms are keyed by GAME_ID plus "|SERVICE",
 * "|PUSH" or "|NIGHTPUSH".
 */
package com.fenvozo.stovesdkcore.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.Switch;

import com.fenvozo.chaosmasters.google.GameHost;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdk.api.StoveSdk;
import com.fenvozo.stovesdkcore.data.Stove;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Platform;

/** Push consent through apis 8, 9, 21, 22, the settings switches and the consent dialog. */
@RunWith(RobolectricTestRunner.class)
public class PushSettingTest {
    /**
     * Set by signIn; exitGame reads it to tear down the run.
     */
    private GameHost host;
    private Platform.Member member;

    /** Starts the game, signs a new e-mail member in (api 1) and sets a character (api 7), as a game does. */
    private void signIn() throws Exception {
        host = GameHost.start("0 {}");
        assertEquals(0, host.await(0).getInt("return_code"));
        // System.nanoTime gives each sign-in an address not used before in the run.
        String email = "push" + System.nanoTime() + "@mail.example";
        member = host.server.platform.addMember(1, email, "secret1");
        // With the service terms already agreed, api 1 can complete with the 0 asserted below.
        member.terms.put(Platform.GAME_ID + "|SERVICE", "Y");
        StoveSdk.getInstance().invoke(host.activity, 1, new JSONObject().put("account_type", 10).put("email", email).put("password", "secret1"));
        // Api 1 opens StoveActivity, and waiting for that screen lets the login run before its
        // result is awaited.
        host.screen(StoveActivity.class);
        assertEquals(0, host.await(1).getInt("return_code"));
        long character = host.server.platform.addCharacter(member.memberNo, "1", "Hero").nicknameNo;
        assertEquals(0, host.call(7, "{\"character_no\":" + character + ",\"character_name\":\"Hero\",\"world_id\":\"1\"}").getInt("return_code"));
    }

    /** The game exits (api 9993), so the next method starts the SDK afresh (uninitialized, 9993 ends the process). */
    @After
    public void exitGame() {
        if (Stove.isInitialize()) {
            host.controller.pause().stop().destroy();
        }
    }

    @Test
    public void gameReadsAndSetsPushConsent() throws Exception {
        signIn();
        // A new member starts with push active; setting is_active to false is written to
        // servicePush on the member and read back by api 8.
        assertTrue(host.call(8, "{}").getBoolean("is_active"));
        assertEquals(0, host.call(9, "{\"is_active\":false}").getInt("return_code"));
        assertFalse(member.servicePush);
        assertFalse(host.call(8, "{}").getBoolean("is_active"));

        // Type 1 sets game push and type 2 sets night push; the reply carries the full
        // member_push_info, so night is still N after the first call.
        JSONObject game = host.call(21, "{\"type\":1,\"value\":\"Y\"}").getJSONObject("member_push_info");
        assertEquals("Y", game.getString("game_service_push_yn"));
        assertEquals("N", game.getString("game_service_push_night_yn"));
        assertEquals(0, host.call(21, "{\"type\":2,\"value\":\"Y\"}").getInt("return_code"));
        assertEquals("Y", member.terms.get(Platform.GAME_ID + "|NIGHTPUSH"));
        game = host.call(22, "{}").getJSONObject("member_push_info");
        assertEquals("Y", game.getString("game_service_push_yn"));
        assertEquals("Y", game.getString("game_service_push_night_yn"));
    }

    @Test
    public void pushCallsRejectBadInputPassServerErrorsAndRenewAnExpiredToken() throws Exception {
        signIn();
        // A missing is_active, a misspelled key and the unknown type 3 are each rejected with
        // 39002.
        assertEquals(39002, host.call(9, "{}").getInt("return_code"));
        assertEquals(39002, host.call(9, "{\"active\":true}").getInt("return_code"));
        assertEquals(39002, host.call(21, "{\"type\":3,\"value\":\"Y\"}").getInt("return_code"));
        // night push before game push: the server refuses, and its code reaches the game
        assertEquals(10197, host.call(21, "{\"type\":2,\"value\":\"Y\"}").getInt("return_code"));

        // Expiring the member's access tokens forces the SDK to renew them; the calls still return
        // 0, and the change still lands on the member.
        host.server.platform.expireAccessTokens(member.memberNo);
        assertEquals(0, host.call(9, "{\"is_active\":false}").getInt("return_code"));
        assertFalse(member.servicePush);
        host.server.platform.expireAccessTokens(member.memberNo);
        assertEquals(0, host.call(22, "{}").getInt("return_code"));
    }

    @Test
    public void switchesShowTheConsentAndChangeIt() throws Exception {
        signIn();
        // Setting PUSH to Y on the member gives the settings screen a game push consent to show.
        member.terms.put(Platform.GAME_ID + "|PUSH", "Y");
        StoveSdk.getInstance().invoke(host.activity, 4, new JSONObject().put("ui_num", 4));
        StoveActivity settings = host.screen(StoveActivity.class);
        Switch push = settings.findViewById(R.id.sw_push_agree);
        Switch night = settings.findViewById(R.id.sw_night_push_agree);
        GameHost.idleUntil(push::isChecked, "the game push switch on");
        assertFalse(night.isChecked());

        // Night push is switched on first; turning game push off afterwards clears both switches
        // and writes N for both terms.
        night.performClick();
        GameHost.idleUntil(() -> "Y".equals(member.terms.get(Platform.GAME_ID + "|NIGHTPUSH")), "night push agreed");
        push.performClick();
        GameHost.idleUntil(() -> !night.isChecked(), "both switches off");
        assertFalse(push.isChecked());
        assertEquals("N", member.terms.get(Platform.GAME_ID + "|PUSH"));
        assertEquals("N", member.terms.get(Platform.GAME_ID + "|NIGHTPUSH"));
    }

    @Test
    public void consentDialogSetsGamePushAndEndsTheLogin() throws Exception {
        signIn();
        // displayPalmpleUI with the PUSH action shows the consent dialog. Its positive button sets
        // gamePush and posts a login result under api 1 that carries the given request id.
        StoveSdk.displayPalmpleUI(host.activity, "agree", "com.palmple.action.PUSH", null);
        host.screen(StoveActivity.class);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JSONObject login = host.await(1);
        assertEquals("agree", login.getString("request_id"));
        assertEquals(member.memberNo, login.getJSONObject("login_info").getLong("member_no"));
        assertTrue(member.gamePush);
    }
}
