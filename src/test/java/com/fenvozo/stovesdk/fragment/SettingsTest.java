/*
 * Exercises the settings screen a logged-in game opens with api 4 and ui_num 4: the member number
 * label, the push and night-push switches and how they sync with the member's terms on the test
 * server, account management, the terms list, close, logout, unregister and platform withdrawal.
 * Both tests start from LoggedInGame.start and reach the screen through open, and confirm presses
 * the positive button of the dialog on show. Consents are stored in member.terms under the game id
 * and a term name joined by a vertical bar.
 */
package com.fenvozo.stovesdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.fenvozo.chaosmasters.google.GameHost;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdk.api.StoveSdk;
import com.fenvozo.stovesdkcore.core.LoggedInGame;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import standin.Platform;

/** The settings screen (launchUI 4): member number, push switches, terms, logout and unregister. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Invokes launchUI for ui 4 from the game activity and returns the controller of the
     * StoveActivity that LoggedInGame.screen picks up.
     */
    private static ActivityController<StoveActivity> open(GameHost host) throws Exception {
        StoveSdk.getInstance().invoke(host.activity, 4, new JSONObject("{\"ui_num\":4}"));
        return LoggedInGame.screen(host);
    }

    private static void confirm() {
        // Waits for a dialog that exists and is still showing, so a dismissed dialog left from an
        // earlier step is not the one clicked.
        GameHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), "a dialog");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void showsTheMemberPushSwitchesAndTerms() throws Exception {
        LoggedInGame game = LoggedInGame.start(true);
        // Seeds push consent on the server before opening, so the switch should come up checked
        // once the screen has fetched it.
        game.member.terms.put(Platform.GAME_ID + "|PUSH", "Y");
        ActivityController<StoveActivity> screen = open(game.host);
        StoveActivity settings = screen.get();
        // Only the tail of the label is checked: a space followed by the member number.
        assertTrue(((TextView) settings.findViewById(R.id.tv_usernum)).getText().toString().endsWith(" " + game.member.memberNo));
        Switch push = settings.findViewById(R.id.sw_push_agree), night = settings.findViewById(R.id.sw_night_push_agree);
        // Push state arrives asynchronously from the server, hence the wait instead of an
        // immediate assertion.
        GameHost.idleUntil(push::isChecked, "the push consent from the server");
        assertFalse(night.isChecked());

        // Turning night push on writes Y for NIGHTPUSH on the server; turning push off afterwards
        // switches night push off on screen and writes N for PUSH.
        night.performClick();
        GameHost.idleUntil(() -> "Y".equals(game.member.terms.get(Platform.GAME_ID + "|NIGHTPUSH")), "night push consent on the server");
        push.performClick();
        GameHost.idleUntil(() -> !night.isChecked(), "night push off with push");
        assertEquals("N", game.member.terms.get(Platform.GAME_ID + "|PUSH"));

        // account management (after the certified e-mail check), then back to the settings
        settings.findViewById(R.id.ll_account_manager).performClick();
        GameHost.idleUntil(() -> settings.getSupportFragmentManager().findFragmentById(R.id.palmple_container) instanceof AccountFragment,
                "the account screen");
        // Back returns from the account fragment to settings; the looper runs a further second so
        // that transition settles before the next tap.
        settings.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settings.findViewById(R.id.ll_terms_of_use).performClick();
        GameHost.idleUntil(() -> {
            ListView list = settings.findViewById(R.id.lv_terms);
            // The terms list counts as loaded once its adapter holds four entries.
            return list != null && list.getAdapter().getCount() == 4;
        }, "the terms list");

        // Closing finishes the screen, and after destroy the game gets "Closed UI - 4" on api 4.
        settings.findViewById(R.id.btn_close).performClick();
        assertTrue(settings.isFinishing());
        screen.pause().stop().destroy();
        assertEquals("Closed UI - 4", game.host.await(4).getString("return_message"));
    }

    @Test
    public void logsOutUnregistersAndWithdraws() throws Exception {
        LoggedInGame game = LoggedInGame.start(true);
        StoveActivity settings = open(game.host).get();
        // Logout goes through a confirmation dialog and is reported on api 2.
        settings.findViewById(R.id.ll_logout).performClick();
        confirm();
        assertEquals(0, game.host.await(2).getInt("return_code"));
        assertTrue(settings.isFinishing());

        // Each step starts a fresh logged-in game, since the step before ended the session.
        game = LoggedInGame.start(true);
        settings = open(game.host).get();
        settings.findViewById(R.id.ll_unreigster).performClick();
        // the confirmation text comes from the resource API
        GameHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), "a dialog");
        assertEquals("Withdrawing deletes your game data after 7 days.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // confirm finds the same dialog and presses its positive button; the result comes on api 3
        // and the member's status on the server becomes withdraw.
        confirm();
        assertEquals(0, game.host.await(3).getInt("return_code"));
        assertEquals("withdraw", game.member.status);
        assertTrue(settings.isFinishing());

        // leaving the platform itself: the game is told to close, and the platform's withdraw page opens
        game = LoggedInGame.start(true);
        settings = open(game.host).get();
        settings.findViewById(R.id.ll_withDraw).performClick();
        assertEquals(17, game.host.await(17).getInt("api_id"));
        // The withdraw page opens outside the SDK, as an activity started with that URL as its
        // data.
        assertEquals("https://member.portal.example/withdraw/info",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertTrue(settings.isFinishing());
    }
}
