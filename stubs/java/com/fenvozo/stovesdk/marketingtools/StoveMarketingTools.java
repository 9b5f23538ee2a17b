// Stand-in for the SDK's marketing-tools module, which hands events to an ad-attribution service
// and is not part of this source tree. The SDK reaches it by reflection (StoveMarketingToolsBridge).
// There is no attribution service here: each call is recorded, in order, and logged; a run or a
// test reads the record with getHanded().
package com.fenvozo.stovesdk.marketingtools;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class StoveMarketingTools {

    private static final String TAG = "StoveMarketingTools";
    private static final StoveMarketingTools instance = new StoveMarketingTools();

    private final List<String> handed = new ArrayList<>();

    public static StoveMarketingTools getInstance() {
        return instance;
    }

    public void sendMessage(Context context, String message) {
        record("sendMessage " + message);
    }

    public void clearTutorial(Context context) {
        record("clearTutorial");
    }

    public void revenue(Context context, JSONObject revenueData) {
        record("revenue " + revenueData);
    }

    /**
     * Every call handed over so far, as "sendMessage &lt;message&gt;", "clearTutorial" or
     * "revenue &lt;json&gt;".
     */
    public synchronized List<String> getHanded() {
        return new ArrayList<>(handed);
    }

    private synchronized void record(String entry) {
        handed.add(entry);
        Log.i(TAG, entry);
    }
}
