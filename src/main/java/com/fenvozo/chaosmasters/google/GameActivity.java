package com.fenvozo.chaosmasters.google;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.daltario.chaosmasterspatch.ChaosMastersPatchService;
import com.fenvozo.stovesdk.api.StoveSdk;
import com.fenvozo.stovesdkcore.StoveAPI;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * The program's start: the game's part and no more. It hands the SDK its activity and an observer
 * that prints every result, invokes the api calls it is given (extra "calls": one "apiId json" a
 * line), the next one when the previous one has answered, forwards its lifecycle as apis 9991-9995,
 * and prepares the patch service when it is given a patch URL (extras "patch_url", "resource_ver").
 */
public class GameActivity extends Activity {
    private static final String TAG = "GameActivity";
    public static final String EXTRA_CALLS = "calls";
    public static final String EXTRA_PATCH_URL = "patch_url";
    public static final String EXTRA_RESOURCE_VER = "resource_ver";

    /**
     * Filled once in onCreate and drained by one call per observer result.
     */
    private final ArrayDeque<String> calls = new ArrayDeque<>();
    /** Every result the observer received, in order. */
    public final List<String> results = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StoveSdk.getInstance().onCreate(this);
        // Every result, whatever api it answers, moves the queue on by one. The next call is
        // posted, so it runs after this callback has returned.
        StoveSdk.getInstance().addStoveObserver(message -> {
            results.add(message);
            System.out.println("RESULT " + message);
            Log.i(TAG, message);
            getWindow().getDecorView().post(this::invokeNext);
        });
        String given = getIntent().getStringExtra(EXTRA_CALLS);
        if (given != null) {
            // Lines are trimmed and blank lines skipped.
            for (String line : given.split("\n")) {
                if (!line.trim().isEmpty()) {
                    calls.add(line.trim());
                }
            }
        }
        String patchUrl = getIntent().getStringExtra(EXTRA_PATCH_URL);
        if (patchUrl != null) {
            // resource_ver defaults to 1 when the extra is absent.
            ChaosMastersPatchService.prepare(this, patchUrl, getIntent().getIntExtra(EXTRA_RESOURCE_VER, 1));
            startPatchWhenPrepared();
        }
        invokeNext();
    }

    /** Polls the patch service as a game does, and starts the download once the file list is prepared. */
    private void startPatchWhenPrepared() {
        String state = ChaosMastersPatchService.getState();
        System.out.println("PATCH " + state);
        // The state is JSON text, checked for the quoted word Prepared. Otherwise it is polled
        // again every 500 ms with no limit.
        if (state.contains("\"Prepared\"")) {
            ChaosMastersPatchService.start("Calculating", "Patching", "Finished");
        } else {
            getWindow().getDecorView().postDelayed(this::startPatchWhenPrepared, 500);
        }
    }

    /** Invokes the next given call, if any; returns whether there was one. */
    public boolean invokeNext() {
        String line = calls.poll();
        if (line == null) {
            return false;
        }
        int space = line.indexOf(' ');
        // A line with no space is an api id alone and is invoked with {}.
        int apiId = Integer.parseInt(space < 0 ? line : line.substring(0, space));
        try {
            JSONObject json = new JSONObject(space < 0 ? "{}" : line.substring(space + 1));
            System.out.println("INVOKE " + apiId + " " + json);
            StoveSdk.getInstance().invoke(this, apiId, json);
        } catch (JSONException e) {
            // The line still counts as used, but nothing is invoked for it.
            System.out.println("INVALID CALL " + line);
        }
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        StoveSdk.getInstance().invoke(this, StoveAPI.STOVE_API_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StoveSdk.getInstance().invoke(this, StoveAPI.STOVE_API_RESUME);
    }

    @Override
    protected void onPause() {
        // Pause, stop and destroy are forwarded before super, while start and resume are forwarded
        // after it.
        StoveSdk.getInstance().invoke(this, StoveAPI.STOVE_API_PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        StoveSdk.getInstance().invoke(this, StoveAPI.STOVE_API_STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        StoveSdk.getInstance().invoke(this, StoveAPI.STOVE_API_DESTROY);
        super.onDestroy();
    }
}
