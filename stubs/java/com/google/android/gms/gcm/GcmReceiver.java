// Stand-in for Google Cloud Messaging's GcmReceiver (play-services-gcm is not served by a Maven
// registry). There is no GCM connection: a run or a test hands a push to the app's receiver with
// deliverMessage(), the way the system would broadcast it.
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Map;

public class GcmReceiver extends BroadcastReceiver {

    private static final String TAG = "GcmReceiver";
    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only logs, whereas the Play services receiver passes the intent on to the app's
        // GcmListenerService.
        Log.d(TAG, "onReceive " + intent);
    }

    /**
     * Creates the given receiver and calls onReceive with a receive intent whose extras are
     * {@code data}, on the calling thread.
     */
    public static void deliverMessage(Context context, Class<? extends GcmReceiver> receiverClass,
            Map<String, String> data) throws ReflectiveOperationException {
        Intent intent = new Intent(ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        for (Map.Entry<String, String> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        receiverClass.getDeclaredConstructor().newInstance().onReceive(context.getApplicationContext(), intent);
    }
}
