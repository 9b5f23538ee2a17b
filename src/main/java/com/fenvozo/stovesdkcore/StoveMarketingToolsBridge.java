/*
 * Forwards marketing-tools calls to a separately packaged SDK that is reached only by reflection.
 * A single bridge is built lazily through the nested holder class, and its constructor fetches the
 * SDK's singleton through a static getInstance() into stoveMarketingTools. Each public method
 * first rejects a null Context or an empty payload with a debug log. It then looks up the SDK
 * method by name and exact parameter types and invokes it, catching and logging any failure as a
 * warning.
 */
package com.fenvozo.stovesdkcore;

import android.content.Context;

import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import org.json.JSONObject;

/**
 * Bridge class for stove-marketing-tools-sdk
 */

public class StoveMarketingToolsBridge {
    private static final String TAG = "StoveMarketingToolsBridge";

    /**
     * Null when the SDK class could not be loaded. It is not retried later, since initialize is
     * called only from the constructor.
     */
    private Object stoveMarketingTools = null;

    public static StoveMarketingToolsBridge getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private StoveMarketingToolsBridge() {
        initialize();
    }

    private void initialize() {
        if (stoveMarketingTools == null) {
            createStoveMarketingTools();
        }
    }

    /**
     * Returns early if an SDK object already exists, so a repeat call keeps the first one.
     */
    private void createStoveMarketingTools() {
        if (stoveMarketingTools != null) {
            return;
        }
        
        try {
            stoveMarketingTools = Class
                    .forName("com.fenvozo.stovesdk.marketingtools.StoveMarketingTools")
                    .getMethod("getInstance").invoke(null);
        } catch (Exception e) {
            StoveLogger.w(TAG, "Can not create new instance of StoveMarketingTools. (reflect)" , e);
        }
    }

    public void sendMessage(Context context, String screenId) {
        if (context == null) {
            StoveLogger.d(TAG, "Can not find (Application)Context.");
            return;
        }

        // screenId is not forwarded when StoveUtils.isNull rejects it.
        if (StoveUtils.isNull(screenId)) {
            StoveLogger.d(TAG, "Empty message.");
            return;
        }
        
        try {
            // If stoveMarketingTools is null, getClass throws NullPointerException, which the
            // catch logs like any lookup or invocation failure; clearTutorial and revenue behave
            // the same way.
            stoveMarketingTools.getClass()
                    .getMethod("sendMessage", new Class[]{ Context.class, String.class })
                    .invoke(stoveMarketingTools, context, screenId);
        } catch (Exception e) {
            StoveLogger.w(TAG, "", e);
        }
    }

    public void clearTutorial(Context context) {
        if (context == null) {
            StoveLogger.d(TAG, "Can not find (Application)Context.");
            return;
        }
        
        try {
            stoveMarketingTools.getClass()
                    .getMethod("clearTutorial", new Class[]{ Context.class })
                    .invoke(stoveMarketingTools, context);
        } catch (Exception e) {
            StoveLogger.w(TAG, "", e);
        }
    }

    public void revenue(Context context, JSONObject revenueData) {
        if (context == null) {
            StoveLogger.d(TAG, "Can not find (Application)Context.");
            return;
        }
        
        // A JSONObject with no keys is treated like null and not forwarded.
        if (revenueData == null || revenueData.length() == 0) {
            StoveLogger.d(TAG, "Empty json.");
            return;
        }

        try {
            stoveMarketingTools.getClass()
                    .getMethod("revenue", new Class[]{ Context.class, JSONObject.class })
                    .invoke(stoveMarketingTools, context, revenueData);
        } catch (Exception e) {
            StoveLogger.w(TAG, "", e);
        }    
    }

    /**
     * The JVM initializes this holder class once, on the first getInstance call, so the bridge is
     * constructed lazily and a single time, even across threads.
     */
    private static class InstanceHolder {
        static final StoveMarketingToolsBridge INSTANCE = new StoveMarketingToolsBridge();
    }
}
