package com.fenvozo.stovesdkcore.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * Receives a GCM message and hands it to MyIntentService while holding a wake lock; the service
 * releases it through completeWakefulIntent when it is done.
 */
public class MyBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// An explicit component sends the message only to MyIntentService in this app's package.
		ComponentName comp = new ComponentName(context.getPackageName(), MyIntentService.class.getName());
		startWakefulService(context, intent.setComponent(comp));
		// Marks the broadcast as handled for the sender of an ordered broadcast.
		setResultCode(Activity.RESULT_OK);
	}
}
