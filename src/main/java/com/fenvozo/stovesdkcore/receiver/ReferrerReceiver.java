/*
 * Listens for the Play Store install-referrer broadcast, URL-decodes its referrer extra and saves
 * it with StoveShare.setReferrerInfo. Other actions, a missing referrer or any exception leave the
 * stored value unchanged.
 */
package com.fenvozo.stovesdkcore.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.net.URLDecoder;

@Deprecated
public class ReferrerReceiver extends BroadcastReceiver {

	private static final String TAG = "ReferrerReceiver";

	public ReferrerReceiver() {
		StoveLogger.i(null, "ReferrerReceiver.ReferrerReceiver()");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		StoveLogger.i(TAG, "onReceive()");
		String referrer = null;
		String rawReferrer = null;

		try {
			if (intent == null) {
				return;
			}

			// Only the INSTALL_REFERRER action is handled. A null action throws here, and the
			// catch below absorbs it.
			if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
				rawReferrer = intent.getStringExtra("referrer");
				StoveLogger.i(TAG, "rawReferrer = " + rawReferrer);

				if (rawReferrer != null) {
					// The referrer arrives URL-encoded, and the decoded form is what gets stored.
					referrer = URLDecoder.decode(rawReferrer, "UTF-8");
					StoveLogger.i(TAG, "referrer = " + referrer);
					StoveShare.setReferrerInfo(context, referrer);
				}
			}
		} catch (Exception e) {
		}
	}

}
