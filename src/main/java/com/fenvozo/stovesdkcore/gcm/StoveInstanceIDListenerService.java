/*
 * Restarts token registration whenever Play services reports a refreshed instance ID token, by
 * starting GCMRegistrationIntentService, which fetches and stores the new token.
 */
package com.fenvozo.stovesdkcore.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class StoveInstanceIDListenerService extends InstanceIDListenerService {
    private final static String TAG = StoveInstanceIDListenerService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, GCMRegistrationIntentService.class);
        startService(intent);
    }
}
