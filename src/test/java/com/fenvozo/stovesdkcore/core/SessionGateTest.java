/*
 * Drives e-mail sign-in through a game host against a server whose platform object each test
 * edits: notice and update info, config entries and member status. Each test shapes the answer,
 * signs in or restarts the host so the earlier session signs in again, waits for the screen or
 * dialog that answer opens, and taps it. It then reads the JSON reply the game receives and checks
 * return codes, member numbers and the member's status on the platform. tearDown clears the
 * platform fields the tests set and ends the host session.
 */
package com.fenvozo.stovesdkcore.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fenvozo.chaosmasters.google.GameHost;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdk.fragment.BanFragment;
import com.fenvozo.stovesdk.fragment.NoticeFragment;
import com.fenvozo.stovesdk.fragment.UpdateFragment;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.service.HeartbeatService;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

import standin.Platform;
import standin.StandInServer;

/** A login answered with a notice, ban, update, dormant or withdrawing account opens its screen or dialog. */
@RunWith(RobolectricTestRunner.class)
public class SessionGateTest {
    /**
     * Starts null in every test because JUnit makes a new instance per test; signIn creates it on
     * first use, and restart replaces it.
     */
    private GameHost host;
    /**
     * Tests write noticeInfo, updateInfo, config and member fields on this object to choose what
     * the server answers.
     */
    private Platform platform;

    @Before
    public void setUp() throws Exception {
        platform = StandInServer.start(new File("stubs/patch")).platform;
    }

    @After
    public void tearDown() {
        // Clearing these keeps a notice, update or config entry from one test out of the next
        // test's sign-in.
        platform.noticeInfo = null;
        platform.updateInfo = null;
        platform.config.clear();
        SignIn.finish(host);
    }

    /** A member who agreed to the game's terms, with the given status. */
    private Platform.Member member(String email, String status) {
        Platform.Member member = platform.addMember(1, email, SignIn.PASSWORD);
        // The agreement is stored under the game id joined to SERVICE with a pipe, with value Y.
        member.terms.put(Platform.GAME_ID + "|SERVICE", "Y");
        member.status = status;
        return member;
    }

    /** The game starts (with the given config entries) and signs in with e-mail; returns the screen the answer opened. */
    private StoveActivity signIn(String email, String... config) throws Exception {
        // Config arrives as key, value pairs: for ("NOTICE_RETURN_MODE_ENABLE", "1") the loop runs
        // once at i = 0; with an odd count the last key is dropped, since i + 1 < length fails.
        for (int i = 0; i + 1 < config.length; i += 2) {
            platform.config.put(config[i], config[i + 1]);
        }
        // A second sign-in in the same test reuses the running host instead of starting another
        // game.
        if (host == null) {
            host = GameHost.start("0 {}");
            host.await(0);
        }
        // The e-mail is spliced into the JSON unescaped, so it must not contain quotes or
        // backslashes; the reply to this call is read later as host.await(1).
        SignIn.invoke(host, 1, "{\"account_type\":10,\"email\":\"" + email + "\",\"password\":\"" + SignIn.PASSWORD + "\"}");
        return host.screen(StoveActivity.class);
    }

    private static JsonObject info(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            // Every value is stored as a string, so notice_code 1 becomes "1"; each key must be a
            // String or the cast throws ClassCastException.
            o.addProperty((String) kv[i], String.valueOf(kv[i + 1]));
        }
        return o;
    }

    @Test
    public void maintenanceNoticeShowsTheNoticeScreen() throws Exception {
        platform.noticeInfo = info("notice_code", 1, "notice_title", "Maintenance", "notice_message", "Back at 10:00");
        member("kim@mail.test", "active");
        signIn("kim@mail.test");
        StoveActivity screen = host.screen(StoveActivity.class);
        SignIn.shown(screen, NoticeFragment.class);
        assertEquals("Back at 10:00", ((TextView) screen.findViewById(R.id.tv_notice_content)).getText().toString());
        screen.findViewById(R.id.bt_notice_notice).performClick();
        // Tapping the notice button completes the pending sign-in call, and its reply carries the
        // notice return code instead of a login.
        assertEquals(39004, host.await(1).getInt("return_code"));
    }

    @Test
    public void aBannedAccountSeesTheBanAndIsLoggedOut() throws Exception {
        // The ban message is pipe-separated; the reason view shows its second part, "Cheating".
        member("ban@mail.test", "banned").banNotice = info("notice_code", 2, "notice_message", "Suspended|Cheating|7 days");
        signIn("ban@mail.test");
        StoveActivity screen = host.screen(StoveActivity.class);
        SignIn.shown(screen, BanFragment.class);
        assertEquals("Cheating", ((TextView) screen.findViewById(R.id.tv_ban_member_reason)).getText().toString());
        screen.findViewById(R.id.bt_ban_member_ok).performClick();
        assertEquals(39009, host.await(1).getInt("return_code"));
        // After the ban is acknowledged, the stored member number is back to -1, meaning no one is
        // signed in.
        assertEquals(-1, Stove.getMemberNo());
    }

    @Test
    public void aForcedUpdateOpensTheStoreAndAnOptionalOneCanBeSkipped() throws Exception {
        platform.updateInfo = info("update_code", 2, "update_version", "1.1.0", "update_url", "market://details?id=" + Platform.PACKAGE);
        Platform.Member member = member("up@mail.test", "active");
        signIn("up@mail.test");
        StoveActivity screen = host.screen(StoveActivity.class);
        SignIn.shown(screen, UpdateFragment.class);
        screen.findViewById(R.id.bt_update_delete).performClick();
        // Only when the ll_wifi panel is visible does the test also tap bt_wifi_update; otherwise
        // bt_update_delete alone is expected to start the store activity.
        if (screen.findViewById(R.id.ll_wifi).getVisibility() == View.VISIBLE) {
            SignIn.nextTap();
            screen.findViewById(R.id.bt_wifi_update).performClick();
        }
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=" + Platform.PACKAGE, store.getDataString());

        // Call 2 is the one whose reply the heartbeat test reads as the logout; it ends this
        // session before the second sign-in.
        host.call(2, "{}");
        // update_code 1 is the skippable case here, and bt_update_cancel below lets the sign-in
        // finish normally.
        platform.updateInfo = info("update_code", 1, "update_version", "1.1.0", "update_url", "market://details?id=" + Platform.PACKAGE);
        signIn("up@mail.test");
        screen = host.screen(StoveActivity.class);
        SignIn.shown(screen, UpdateFragment.class);
        screen.findViewById(R.id.bt_update_cancel).performClick();
        JSONObject login = host.await(1);
        // A return code of 0 with this member's number shows the skipped update still produced a
        // full login.
        assertEquals(0, login.getInt("return_code"));
        assertEquals(member.memberNo, login.getJSONObject("login_info").getLong("member_no"));
    }

    @Test
    public void aDormantAccountIsWokenUpAndSignedIn() throws Exception {
        Platform.Member member = member("sleep@mail.test", "dormant");
        signIn("sleep@mail.test");
        // The dialog is shown asynchronously, so the test idles the looper until one exists
        // instead of reading it at once.
        GameHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, "the dormant account dialog");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JSONObject login = host.await(1);
        assertEquals(member.memberNo, login.getJSONObject("login_info").getLong("member_no"));
        // Confirming the dialog changes the member's status on the platform itself, not only in
        // the reply.
        assertEquals("active", member.status);
    }

    @Test
    public void aRecreatedDormantScreenShowsOneWorkingDialog() throws Exception {
        Platform.Member member = member("again@mail.test", "active");
        signIn(member.memberId);
        host.await(1);
        member.status = "dormant";
        // The new host sends call 0 and then call 1 with an empty body, so this sign-in depends on
        // the session from the first sign-in, not on e-mail credentials.
        host = SignIn.restart(host, "0 {}", "1 {}");
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda store the intent, because getNextStartedActivity
        // removes it from the queue once read.
        GameHost.idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, "the SDK screen");
        // Robolectric only records started activities, so the screen is built by hand from the
        // captured intent.
        ActivityController<StoveActivity> screen = Robolectric.buildActivity(StoveActivity.class, next[0]).setup();
        GameHost.idleUntil(() -> screen.get().getSupportFragmentManager().findFragmentByTag("dialog") != null, "the dormant account dialog");
        // Recreating while the dialog fragment is showing checks that restoring the screen does
        // not add a second dialog.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one fragment must remain; a dialog re-added on recreation would raise the count
        // to two.
        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().size());
        DialogFragment dialog = (DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("dialog");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(member.memberNo, host.await(1).getJSONObject("login_info").getLong("member_no"));
    }

    @Test
    public void onTheNextRunADormantOrWithdrawingAccountIsRestored() throws Exception {
        // Both statuses run in one test instance, so the host and platform carry over from one
        // iteration to the next.
        for (String status : new String[]{"dormant", "withdraw"}) {
            Platform.Member member = member(status + "@mail.test", "active");
            signIn(member.memberId);
            host.await(1);
            member.status = status;
            // Saving the current dialog lets the wait below detect a new one; in the second
            // iteration the first iteration's dialog is still the latest and would otherwise
            // satisfy the check at once.
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            host = SignIn.restart(host, "0 {}", "1 {}");
            host.screen(StoveActivity.class);
            GameHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before, "the " + status + " dialog");
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals(member.memberNo, host.await(1).getJSONObject("login_info").getLong("member_no"));
            assertEquals("active", member.status);
            // Ending the session keeps the next iteration's restart from signing in the member of
            // this one.
            host.call(2, "{}");
        }
    }

    @Test
    public void aPendingWithdrawalCanBeCancelled() throws Exception {
        Platform.Member member = member("bye@mail.test", "withdraw");
        signIn("bye@mail.test");
        GameHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, "the withdrawal dialog");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JSONObject login = host.await(1);
        assertEquals(member.memberNo, login.getJSONObject("login_info").getLong("member_no"));
        assertEquals("active", member.status);
    }

    @Test
    public void inReturnNoticeModeTheGameGetsTheNotice() throws Exception {
        platform.noticeInfo = info("notice_code", 1, "notice_title", "Maintenance", "notice_message", "Back at 10:00");
        member("ret@mail.test", "active");
        // The config entry is not cleared until tearDown, so the second sign-in below also runs in
        // return-notice mode.
        signIn("ret@mail.test", "NOTICE_RETURN_MODE_ENABLE", "1");
        host.screen(StoveActivity.class);
        JSONObject notice = host.await(1);
        assertEquals(39004, notice.getInt("return_code"));
        // In this mode the notice reaches the game as JSON under notice_info instead of only being
        // shown on the screen.
        assertEquals("Maintenance", notice.getJSONObject("notice_info").getString("notice_title"));

        // Clearing the notice leaves the forced update as the answer, which arrives with the same
        // return code but under update_info.
        platform.noticeInfo = null;
        platform.updateInfo = info("update_code", 2, "update_url", "market://details?id=" + Platform.PACKAGE);
        signIn("ret@mail.test");
        JSONObject update = host.await(1);
        assertEquals(39004, update.getInt("return_code"));
        assertEquals(2, update.getJSONObject("update_info").getInt("update_code"));
    }

    @Test
    public void inReturnNoticeModeAnOptionalUpdateIsSkippedOnTheNextRun() throws Exception {
        Platform.Member member = member("later@mail.test", "active");
        signIn("later@mail.test");
        host.await(1);
        platform.updateInfo = info("update_code", 1, "update_url", "market://details?id=" + Platform.PACKAGE);
        platform.config.put("NOTICE_RETURN_MODE_ENABLE", "1");
        // Here the restarted host's second call is 29, and its reply is read as host.await(29).
        host = SignIn.restart(host, "0 {}", "29 {}");
        String requestId = host.screen(StoveActivity.class).getIntent().getStringExtra("palmple_requestid");
        JSONObject login = host.await(29);
        assertEquals(0, login.getInt("return_code"));
        // The reply's request_id must equal the palmple_requestid extra the screen was opened
        // with, tying the skipped update to this call.
        assertEquals(requestId, login.getString("request_id"));
        assertEquals(member.memberNo, login.getJSONObject("login_info").getLong("member_no"));
    }

    @Test
    public void aHeartbeatNoticeEndsTheSession() throws Exception {
        Platform.Member member = member("beat@mail.test", "active");
        signIn("beat@mail.test");
        host.await(1);
        Platform.Character hero = platform.addCharacter(member.memberNo, "w1", "Hero");
        // A character for this member is chosen through call 7 before the notice is set for the
        // heartbeat to find.
        host.call(7, "{\"character_no\":" + hero.nicknameNo + ",\"world_id\":\"w1\",\"character_name\":\"Hero\"}");
        platform.noticeInfo = info("notice_code", 4, "notice_title", "Emergency maintenance", "notice_message", "Back soon");
        // The main looper clock advances one heartbeat period plus one second, so at least one
        // heartbeat runs after noticeInfo is set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HeartbeatService.HEART_BEAT_TIME + 1000));
        StoveActivity screen = host.screen(StoveActivity.class);
        SignIn.shown(screen, NoticeFragment.class);
        screen.findViewById(R.id.bt_notice_notice).performClick();
        JSONObject logout = host.await(2);
        // The logout reply carries "Check Notice" as its message, and the member number is cleared
        // to -1.
        assertEquals("Check Notice", logout.getString("return_message"));
        assertEquals(-1, Stove.getMemberNo());
    }
}
