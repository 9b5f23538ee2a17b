/*
 * Static helpers that show or hide the soft keyboard for a view through the system
 * InputMethodManager, looked up from the given context on every call; nothing is kept between
 * calls.
 */
package com.fenvozo.stovesdk.feed.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardManager {
    /**
     * Returns the result of the call made: showSoftInput when show is true, otherwise
     * hideSoftInputFromWindow.
     */
    public static boolean setSoftInputVisible(Context context, View v, boolean show) {
        boolean handled = false;
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);

        if(show) {
            handled = imm.showSoftInput(v, 0);
        } else {
            // Hiding goes through the view's window token; HIDE_NOT_ALWAYS leaves a keyboard that
            // was force-shown on screen.
            handled = imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return handled;
    }

    /**
     * Same hide as setSoftInputVisible(context, v, false) but with flags 0, and the result is
     * dropped.
     */
    public static void keyboardHidden(Context context, View v) {
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public static void keyboardShow(Context context, View v) {
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, 0);
    }
}
