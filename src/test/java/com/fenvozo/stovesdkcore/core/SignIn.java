package com.fenvozo.stovesdkcore.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.fenvozo.chaosmasters.google.GameHost;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdk.api.StoveSdk;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveLoginInfoManager;
import com.fenvozo.stovesdkcore.data.StoveShare;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import standin.Platform;

/** Steps the sign-in tests share: members on the stand-in, the SDK's screens, the game's restart. */
public final class SignIn {
    public static final String PASSWORD = "secret12";

    private SignIn() {
    }

    /** A member with the shared PASSWORD who already agreed to the game's terms (AccountSteps.member). */
    public static Platform.Member member(GameHost host, int type, String id) {
        return AccountSteps.member(host.server.platform, type, id, PASSWORD);
    }

    /** The game invokes an api without waiting for its result. */
    public static void invoke(GameHost host, int apiId, String json) throws Exception {
        StoveSdk.getInstance().invoke(host.activity, apiId, new JSONObject(json));
    }

    /** Signs in with e-mail and password through api 1 (account type 10, the headless login screen). */
    public static JSONObject emailLogin(GameHost host, String email) throws Exception {
        return AccountSteps.emailLogin(host, email, PASSWORD);
    }

    /** The fragment the SDK screen shows, once it is there. */
    public static <T extends Fragment> T shown(StoveActivity screen, Class<T> type) {
        Fragment[] f = new Fragment[1];
        // The array lets the lambda keep the last fragment found, so a timeout names what was
        // shown instead.
        GameHost.idleUntil(() -> type.isInstance(f[0] = screen.getSupportFragmentManager().findFragmentById(R.id.palmple_container)),
                type.getSimpleName() + ", shown: " + f[0]);
        return type.cast(f[0]);
    }

    /** On the terms screen: ticks the given rows (1 = first term) or, with none given, "agree to all". */
    public static void tick(StoveActivity screen, int... rows) {
        GameHost.idleUntil(() -> screen.findViewById(R.id.list) != null, "the terms list");
        ListView list = screen.findViewById(R.id.list);
        if (rows.length == 0) {
            // With no rows given, the list's last row, "agree to all", is ticked.
            rows = new int[]{list.getAdapter().getCount() - 1};
        }
        for (int row : rows) {
            // The row comes from the adapter with no recycled view, so it need not be on screen.
            View view = list.getAdapter().getView(row, null, list);
            ((CheckBox) view.findViewById(R.id.checkboxAgreement)).performClick();
        }
    }

    /** The next activity the screen started for a result (plain starts, request code -1, are passed over). */
    public static ShadowActivity.IntentForResult startedForResult(Activity screen) {
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        // Each poll takes the next started activity off the queue, so passed-over ones are not
        // seen again.
        GameHost.idleUntil(() -> (next[0] = shadowOf(screen).getNextStartedActivityForResult()) != null && next[0].requestCode >= 0,
                "an activity started for a result");
        return next[0];
    }

    /** Lets the screen's click guard (600 ms between clicks) pass before the next click. */
    public static void nextTap() {
        // One second is more than the 600 ms guard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Ends the game's run as the system does (its destroy invokes api 9993), so the next start is a fresh run. */
    public static GameHost restart(GameHost host, String... calls) throws Exception {
        end(host);
        return GameHost.start(calls);
    }

    /** Ends the run; destroy before initialize would end the process, as the SDK does on a device. */
    public static void end(GameHost host) {
        // A null host, no game started, and an uninitialized SDK are both skipped.
        if (host != null && Stove.isInitialize()) {
            host.controller.pause().stop().destroy();
        }
    }

    /** Ends the run and wipes the preferences the SDK caches in statics, which outlive a test method's app data. */
    public static void finish(GameHost host) {
        end(host);
        Context app = RuntimeEnvironment.getApplication();
        // commit, not apply, writes the wipe before the next method starts.
        StoveShare.getInstance(app).edit().clear().commit();
        StoveLoginInfoManager.getInstance(app, true).edit().clear().commit();
        StoveLoginInfoManager.getInstance(app, false).edit().clear().commit();
    }
}
