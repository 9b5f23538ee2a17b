package com.fenvozo.chaosmasters.google;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.fenvozo.stovesdkcore.service.HeartbeatService;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import standin.StandInServer;

/**
 * Test host: starts the stand-in server, runs the program's start (GameActivity) with the given
 * calls, waits for the observer's results, and opens the screens the SDK starts as the system would.
 */
public class GameHost {
    public final StandInServer server;
    public final ActivityController<GameActivity> controller;
    public final GameActivity activity;
    /**
     * These are indices of results already returned by await, so two results for the same api are
     * handed out in order, each once.
     */
    private final Set<Integer> taken = new HashSet<>();

    private GameHost(String... calls) throws Exception {
        // This path is resolved against the working directory the tests run from.
        server = StandInServer.start(new File("stubs/patch"));
        // the heartbeat service the SDK binds once a character is set, bound as the system would
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HeartbeatService.class),
                Robolectric.buildService(HeartbeatService.class).create().get().onBind(null));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                .putExtra(GameActivity.EXTRA_CALLS, String.join("\n", calls));
        controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
        activity = controller.get();
    }

    /** Starts the game with the calls ("apiId json" each), invoked one after another as results arrive. */
    public static GameHost start(String... calls) throws Exception {
        return new GameHost(calls);
    }

    /** Runs the main looper, with short real pauses for background work, until the condition holds. */
    public static void idleUntil(java.util.function.BooleanSupplier condition, String what) {
        // The deadline is 20 s of wall time. The sleeps let background threads progress, which
        // idling the main looper alone does not do.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // The looper is idled before the check so results posted to the main thread are in the
            // list.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Waits for the next result for apiId that no earlier await took. */
    public JSONObject await(int apiId) {
        JSONObject[] found = new JSONObject[1];
        idleUntil(() -> {
            for (int i = 0; i < activity.results.size(); i++) {
                try {
                    JSONObject json = new JSONObject(activity.results.get(i));
                    // A result without api_id reads as -1 and never matches. Text that does not
                    // parse is skipped.
                    if (!taken.contains(i) && json.optInt("api_id", -1) == apiId) {
                        taken.add(i);
                        found[0] = json;
                        return true;
                    }
                } catch (Exception e) {
                    // not a JSON object: skip it
                }
            }
            return false;
        }, "api " + apiId + " result; results so far: " + activity.results);
        return found[0];
    }

    /** Invokes an api as the game does and waits for its result. */
    public JSONObject call(int apiId, String json) throws Exception {
        // await takes the oldest result for this api that has not been taken. A result left over
        // from an earlier invoke of the same api that was never awaited would be returned instead.
        com.fenvozo.stovesdk.api.StoveSdk.getInstance().invoke(activity, apiId, new JSONObject(json));
        return await(apiId);
    }

    /** Opens the next activity the SDK started (as the system would) and returns it resumed. */
    public <T extends Activity> T screen(Class<T> type) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent, so each call opens the next started
        // activity.
        idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null,
                "a started activity");
        // A different activity fails the run instead of being skipped.
        if (!type.getName().equals(next[0].getComponent().getClassName())) {
            throw new AssertionError("started " + next[0] + ", not " + type.getName());
        }
        T screen = Robolectric.buildActivity(type, next[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }
}
