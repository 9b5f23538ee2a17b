package com.fenvozo.stovesdkcore.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.fenvozo.stovesdkcore.StoveConfig;

/**
 * Toasts that may be requested from any thread; they are shown on the main thread. Developer
 * toasts (api results) are shown only while SDK logging is on.
 */
public class StoveToast {
    private static final String TAG = "StoveToast";
    /**
     * Bound to the main looper, so posts from any thread run on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void showDevToast(Context context, String title, int code, String message) {
        String text = "[" + title + "] " + code + " : " + message;
        StoveLogger.d(TAG, text);
        // The text is always logged. The toast appears only when logging is on.
        if (StoveConfig.STOVE_FLAG_SHOW_LOG) {
            showToast(context, text);
        }
    }

    public static void showToast(final Context context, final String message) {
        // With no context nothing is shown and no error is raised.
        if (context == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The application context stays valid even if the activity passed in has finished
                // before the post runs.
                Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToast(Context context, int resId) {
        if (context == null) {
            return;
        }
        // The string is resolved on the calling thread. An unknown resId throws here rather than
        // on the main thread.
        showToast(context, context.getString(resId));
    }
}
