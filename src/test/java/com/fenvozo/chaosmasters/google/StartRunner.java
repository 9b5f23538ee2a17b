/*
 * Plays the game's start from the command line. run registers the patch service's binder, builds
 * the GameActivity intent from system properties, then alternates settle and printScreen, calling
 * invokeNext each round. The loop ends when invokeNext returns false and, when patching, the state
 * shows "Finished". settle performs the system's part by opening started activities and feeding
 * start commands to the patch service. printScreen prints only what changed, using the screen,
 * dialog and shown fields.
 */
package com.fenvozo.chaosmasters.google;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.daltario.chaosmasterspatch.ChaosMastersPatchService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import standin.StandInServer;

/**
 * Runs the program's start under Robolectric, its host here (see README): the stand-in server, then GameActivity
 * with the api calls of the file -Dstart.calls (lines "apiId json"), and the patch service when -Dstart.patch
 * gives a patch URL. It does the system's part (opening the activities and the service the program starts) and
 * prints every result, and the screen the SDK shows after each call. Not a test: run it with -Dtest=StartRunner.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRunner {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The activity settle opened most recently; a newer start replaces it, and only this one is
     * printed.
     */
    private Activity screen;
    private Dialog dialog;
    /**
     * The last printed screen line, compared against so that unchanged screens are not printed
     * again.
     */
    private String shown;
    /**
     * The controller's create must run only once, however many times the service is started.
     */
    private boolean patchCreated;
    /**
     * Start ids passed to startCommand, counting up from 1.
     */
    private int patchStarts;

    @Test
    public void run() throws Exception {
        StandInServer.start(new File("stubs/patch"));
        // The controller is not created here: the binder is registered now, and settle calls
        // create the first time the game starts this service.
        ServiceController<ChaosMastersPatchService> patchService = Robolectric.buildService(ChaosMastersPatchService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ChaosMastersPatchService.class), patchService.get().onBind(null));

        String callsFile = System.getProperty("start.calls");
        Intent intent = new Intent(app, GameActivity.class);
        // The calls extra is added only when a non-empty file path is given.
        if (callsFile != null && !callsFile.isEmpty()) {
            intent.putExtra(GameActivity.EXTRA_CALLS, new String(Files.readAllBytes(Paths.get(callsFile))));
        }
        String patchUrl = System.getProperty("start.patch");
        if (patchUrl != null && !patchUrl.isEmpty()) {
            // Integer.getInteger falls back to 1 when start.resourceVer is unset or not a number.
            intent.putExtra(GameActivity.EXTRA_PATCH_URL, patchUrl)
                    .putExtra(GameActivity.EXTRA_RESOURCE_VER, Integer.getInteger("start.resourceVer", 1));
        }
        GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();

        boolean patching = patchUrl != null && !patchUrl.isEmpty();
        // The loop body runs at least once, so the first screen is printed even with no calls.
        // Later rounds continue while invokeNext returns true, or while a patch is not yet
        // "Finished".
        do {
            settle(patchService);
            printScreen();
        } while (game.invokeNext() || (patching && !ChaosMastersPatchService.getState().contains("\"Finished\"")));
        // One more settle picks up anything the last call or the patch started.
        settle(patchService);
        if (patching) {
            System.out.println("PATCH " + ChaosMastersPatchService.getState());
        }
    }

    /** Runs the loopers until nothing new has come for a while, opening what the program started. */
    private void settle(ServiceController<ChaosMastersPatchService> patchService) throws InterruptedException {
        // A 3-second quiet window: each opened activity or patch start resets it. Each pass
        // advances the main looper by 50 ms and also sleeps 50 ms of real time, so background
        // threads can make progress.
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 3000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                try {
                    // The started class is loaded by name and built as the system would build it.
                    // A class missing from the classpath is only printed.
                    Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
                    screen = Robolectric.buildActivity(type, started).setup().get();
                } catch (ClassNotFoundException e) {
                    System.out.println("STARTED " + started);
                }
                quietSince = System.currentTimeMillis();
            }
            Intent service = shadowOf(app).getNextStartedService();
            // Only starts aimed at the patch service are acted on; other started services are
            // taken off the queue and not run.
            if (service != null && ChaosMastersPatchService.class.getName().equals(service.getComponent().getClassName())) {
                if (!patchCreated) {
                    patchService.create();
                    patchCreated = true;
                }
                patchService.startCommand(0, ++patchStarts);
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }
    }

    private void printScreen() {
        Dialog latest = ShadowDialog.getLatestDialog();
        // A dialog is printed once: only when it is showing and differs from the last one printed.
        if (latest != null && latest != dialog && latest.isShowing()) {
            dialog = latest;
            StringBuilder texts = new StringBuilder();
            collectTexts(latest.getWindow().getDecorView(), texts);
            System.out.println("DIALOG" + texts);
        }
        // Nothing is printed until an activity has been opened, and nothing while it is finishing.
        if (screen == null || screen.isFinishing()) {
            return;
        }
        StringBuilder texts = new StringBuilder();
        // Fragment class names come before the " |" separator and view texts after it. For
        // example, a screen with no fragments and one TextView reading Hi gives " | [Hi]".
        if (screen instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
                texts.append(' ').append(fragment.getClass().getSimpleName());
            }
        }
        texts.append(" |");
        collectTexts(screen.getWindow().getDecorView(), texts);
        if (!texts.toString().equals(shown)) {
            shown = texts.toString();
            System.out.println("SCREEN " + screen.getClass().getSimpleName() + texts);
        }
    }

    /**
     * Walks the view tree depth first and adds each non-empty TextView text in brackets. A view
     * that is not VISIBLE is skipped together with all its children. Buttons count, since they are
     * TextViews.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
