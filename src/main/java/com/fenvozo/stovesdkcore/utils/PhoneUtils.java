package com.fenvozo.stovesdkcore.utils;

import android.content.Context;

/**
 * Device state checks for the feed screens.
 */
public class PhoneUtils {
    /**
     * Delegates entirely to StoveUtils.isAvailableNetwork and adds no check of its own.
     */
    public static boolean isNetworkConnected(Context context) {
        return StoveUtils.isAvailableNetwork(context);
    }
}
