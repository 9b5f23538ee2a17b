/*
 * Catches the Play Store install-referrer broadcast, URL-decodes its referrer extra and saves the
 * result through StoveShare so other code can read it later.
 */
package com.fenvozo.stovesdkcore.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.net.URLDecoder;

public class StoveCoreReceiver extends BroadcastReceiver {


    private static final String TAG = "StoveCoreReceiver";

    public StoveCoreReceiver() {
        StoveLogger.i(null, "StoveCoreReceiver()");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        StoveLogger.i(TAG, "onReceive()");

        try {
            if (intent != null) {
                // Other broadcast actions are ignored, so nothing is stored for them.
                if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
                    String rawReferrer = intent.getStringExtra("referrer");
                    StoveLogger.i(TAG, "rawReferrer = " + rawReferrer);

                    if (rawReferrer != null) {
                        // The referrer arrives percent-encoded, so it is decoded as UTF-8 before
                        // saving.
                        String referrer = URLDecoder.decode(rawReferrer, "UTF-8");
                        StoveLogger.i(TAG, "referrer = " + referrer);

                        StoveShare.setReferrerInfo(context, referrer);
                    }
                }
            }
        }
        catch (Exception e) {
            StoveLogger.i(TAG, e.toString());
        }
    }
}
