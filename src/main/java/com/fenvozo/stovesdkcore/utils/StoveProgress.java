/*
 * Keeps one shared, statically held progress dialog. A create call builds and shows it only when
 * none exists, and destroyProgressBar dismisses and clears it so the next create builds a fresh
 * one. The outsideTouch argument chooses between a cancelable window that ignores touches and a
 * non-cancelable one with FLAG_NOT_TOUCH_MODAL.
 */
package com.fenvozo.stovesdkcore.utils;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

public class StoveProgress {

    private static final String TAG = "StoveProgress";
    public static final int MODE_DEFAULT_IMAGE = 0;
    public static final int MODE_STOVE_IMAGE = 1;
    /**
     * Holds the dialog, and through it the context given to create, until destroyProgressBar
     * clears it.
     */
    private static StoveProgressDialog mStoveProgressDialog;

    public static void createProgressBar(Context context, boolean outsideTouch, int mode) {
        StoveLogger.d(TAG, "createProgressBar");
        try {
            // When a dialog already exists the call is ignored, even if mode or outsideTouch
            // differ.
            if (mStoveProgressDialog == null && context != null) {
                mStoveProgressDialog = new StoveProgressDialog(context, mode);
                // Not focusable and not touchable, so touches go to what lies beneath the window;
                // the back key can cancel it.
                if (outsideTouch) {
                    mStoveProgressDialog.setCancelable(true);
                    mStoveProgressDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                    mStoveProgressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    mStoveProgressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                } else {
                    // Back-key cancel is disabled, and FLAG_NOT_TOUCH_MODAL passes touches outside
                    // the window to windows behind it.
                    mStoveProgressDialog.setCancelable(false);
                    mStoveProgressDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                    mStoveProgressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                    mStoveProgressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }
                mStoveProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // The dialog is shown only for an Activity that is not finishing. With any other
                // context it is still stored but hidden, and later creates are ignored until
                // destroyProgressBar runs.
                if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
                    mStoveProgressDialog.show();
                }
            }
        } catch (Exception e) {
            // If construction succeeded but a later step threw, the instance stays stored.
            StoveLogger.w(TAG, "", e);
        }
    }

    public static void createProgressBar(Context context, boolean outsideTouch) {
        createProgressBar(context, outsideTouch, MODE_DEFAULT_IMAGE);
    }

    public static void destroyProgressBar() {
        StoveLogger.d(TAG, "destroyProgressBar");
        try {
            if (mStoveProgressDialog != null) {
                if (mStoveProgressDialog.isShowing()) {
                    mStoveProgressDialog.dismiss();
                }
                // Cleared whether or not the dialog was showing, so the next create builds a new
                // one.
                mStoveProgressDialog = null;
            }
        } catch (Exception e) {
            StoveLogger.w(TAG, "", e);
        }
    }

}
