/*
 * Checks event logging against the StandInServer's platform, whose logs list holds each log body
 * it receives. After logging in through OnlineAccessTokenTest.login, the test waits for the SDK's
 * initialize, login, set_character, deactivate and activate events. It then sends purchase and
 * action events of its own through StoveLog. Finally it points the log host at a failing name to
 * see which events stay in SharedPreferences and which reach the log after the host is restored.
 */
package com.fenvozo.stovelog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.fenvozo.chaosmasters.google.GameHost;
import com.fenvozo.stovelog.model.builder.PurchaseLogBuilder;
import com.fenvozo.stovelog.model.data.ActionInfo;
import com.fenvozo.stovelog.model.data.CharacterInfo;
import com.fenvozo.stovesdk.feed.OnlineAccessTokenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.util.List;

/** Event logging: the SDK's own events and the game's events reach the log server; retry-forever events survive a failure. */
@RunWith(RobolectricTestRunner.class)
public class StoveLogTest {

    /**
     * Waits until one single log line contains every part; parts spread over different lines do
     * not count. The timeout message lists all logs.
     */
    static void awaitLog(List<String> logs, String... parts) {
        GameHost.idleUntil(() -> logs.stream().anyMatch(l -> {
            for (String p : parts) {
                if (!l.contains(p)) {
                    return false;
                }
            }
            return true;
        }), "a log with " + String.join(", ", parts) + "; logs: " + logs);
    }

    /**
     * Searches the text of both SharedPreferences files where events waiting to be resent are
     * kept. Mode 0 is MODE_PRIVATE.
     */
    static boolean stored(Context context, String part) {
        for (String name : new String[]{"Stove_Event_Collector_Remainder", "Stove_Event_Collector_Next_Remainder"}) {
            if (context.getSharedPreferences(name, 0).getAll().toString().contains(part)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void eventsReachTheLogServerAndRetryForeverEventsAreSentLater() throws Exception {
        // Gives the data directory a million blocks, all free, so StatFs queries on it report
        // room.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 1000000, 1000000);
        GameHost host = OnlineAccessTokenTest.login("log@test.example", "Hero");
        List<String> logs = host.server.platform.logs;
        String member = "\"member_no\":\"" + host.server.platform.member("log@test.example").memberNo + "\"";
        awaitLog(logs, "\"action_type\":\"initialize\"");
        awaitLog(logs, "\"action_type\":\"login\"", member, "\"oauth_type\":\"email\"");
        awaitLog(logs, "\"action_type\":\"set_character\"", "\"server_id\":\"w1\"");
        // Pausing and then resuming the activity must produce a deactivate event and then an
        // activate event, both carrying the member number.
        host.controller.pause().resume();
        awaitLog(logs, "\"action_type\":\"deactivate\"", member);
        awaitLog(logs, "\"action_type\":\"activate\"", member);

        StoveLog log = StoveLog.getInstance(host.activity);
        // Built with PurchaseLogBuilder; the member number must be added to it before it reaches
        // the server.
        log.sendEvent(new PurchaseLogBuilder().setItemId("gem_100").setPrice("1.99").setCurrency("USD").build(), 0);
        awaitLog(logs, "\"item_id\":\"gem_100\"", "\"currency\":\"USD\"", member);
        assertTrue(log.sendAction("levelup", "{\"level\":5}", "quest", 0, false));
        awaitLog(logs, "\"action_type\":\"levelup\"", "\"level\":5", "\"event_tag\":\"quest\"");
        // The game's own action and character objects go out as given; a malformed action param is refused.
        ActionInfo action = new ActionInfo();
        action.setAction_type("craft");
        CharacterInfo character = new CharacterInfo();
        character.setCharacter_name("Aria");
        assertTrue(log.sendAction(action, character));
        awaitLog(logs, "\"action_type\":\"craft\"", "\"character_name\":\"Aria\"");
        // The action param text is cut off, so it is not valid JSON.
        assertFalse(log.sendAction("broken", null, null, "{\"level\":", "", 0, false));

        // While the log server fails, a retry-forever event is kept; a send-once event is dropped.
        String host0 = log.getSetting().host;
        log.setHost(host0 + "_down");
        assertTrue(log.sendAction("boss_kill", "raid", null, "{\"boss\":\"dragon\"}", "", -1, false));
        assertTrue(log.sendAction("lost_once", null, null, null, "", 0, false));
        // Both conditions are checked in one wait: boss_kill is stored, and lost_once has been
        // requested at the failing host. Only then is the host restored.
        GameHost.idleUntil(() -> stored(host.activity, "boss_kill") && host.server.requests.stream()
                .anyMatch(r -> r.contains("std_log_down") && r.contains("lost_once")), "both events failed, the first one stored");
        log.setHost(host0);
        // A new send after restoring the host is what the test relies on to bring the stored
        // boss_kill to the server. boss_kill must then leave the store, and lost_once must never
        // arrive.
        assertTrue(log.sendAction("back_online", null, null, null, "", 0, false));
        awaitLog(logs, "\"action_type\":\"boss_kill\"", "\"boss\":\"dragon\"", member);
        GameHost.idleUntil(() -> !stored(host.activity, "boss_kill"), "the sent event removed from the store");
        assertFalse(logs.toString().contains("lost_once"));
    }
}
