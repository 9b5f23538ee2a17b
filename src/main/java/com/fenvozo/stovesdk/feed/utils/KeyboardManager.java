package com.fenvozo.stovesdk.feed.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardManager {
    /**
     * Returns the result of the call made: showSoftInput when isShow is true, otherwise
     * hideSoftInputFromWindow, despite the method name.
     */
    public static boolean hideSoftInputWindow(Context context, View v, boolean isShow) {
        boolean isHideSoftInput = false;
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);

        if(isShow) {
            isHideSoftInput = imm.showSoftInput(v, 0);
        } else {
            // HIDE_NOT_ALWAYS leaves a keyboard open that the user opened explicitly;
            // keyboardHidden passes 0 instead.
            isHideSoftInput = imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return isHideSoftInput;
    }

    public static void keyboardHidden(Context context, View v) {
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token is taken from v, so v must be attached to a window for the hide to
        // apply.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public static void keyboardShow(Context context, View v) {
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, 0);
    }
}
