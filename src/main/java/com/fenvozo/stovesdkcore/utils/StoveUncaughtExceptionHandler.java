package com.fenvozo.stovesdkcore.utils;

import android.content.Context;
import android.util.Log;

import com.fenvozo.stovesdkcore.data.StoveShare;

/**
 * Installed by initialize as the process-wide handler: it stores the crash's stack trace in
 * StoveShare (cleared again by the next successful initialize) and then hands the exception to
 * the handler that was installed before it.
 */
public class StoveUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "StoveUncaughtExceptionHandler";

    private final Context mContext;
    private final Thread.UncaughtExceptionHandler mPreviousHandler;

    public StoveUncaughtExceptionHandler(Context context) {
        // The application context is kept because this handler lives as long as the process.
        mContext = context.getApplicationContext();
        // This is whichever handler was the default when this object was constructed. The crash is
        // passed on to it afterwards.
        mPreviousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Storing is guarded so that a failure here cannot stop the exception from reaching the
        // previous handler.
        try {
            StoveShare.setUncaughtInfo(mContext, Log.getStackTraceString(throwable));
        } catch (Exception e) {
            StoveLogger.w(TAG, e.getMessage(), e);
        }
        // With no previous handler, nothing more happens after the trace is stored.
        if (mPreviousHandler != null) {
            mPreviousHandler.uncaughtException(thread, throwable);
        }
    }
}
