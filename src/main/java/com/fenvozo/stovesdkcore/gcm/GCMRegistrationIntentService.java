/*
 * Fetches a GCM registration token for the sender id held in the app resources and saves it
 * through StoveShare as the push id, but only when Google Play services reports itself usable.
 * onHandleIntent runs on the IntentService worker thread, which is where the blocking getToken
 * call runs. StoveInstanceIDListenerService starts this service again whenever the token is
 * refreshed.
 */
package com.fenvozo.stovesdkcore.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.iid.InstanceID;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.io.IOException;

public class GCMRegistrationIntentService extends IntentService {
    private final static String TAG = GCMRegistrationIntentService.class.getSimpleName();

    public GCMRegistrationIntentService() { super(TAG); }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (checkPlayService(this)) {
            InstanceID instanceID = InstanceID.getInstance(this);

            String token;
            try {
                // Blocks until the token arrives. On IOException nothing is saved, so any push id
                // stored earlier stays in place.
                token = instanceID.getToken(getString(R.string.gcm_defaultSenderId), "GCM", null);
                StoveShare.setPushId(this, token);
                StoveLogger.d(TAG, "Token : " + token);
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }

    private boolean checkPlayService(Context context) {
        boolean flag;

        GoogleApiAvailability _googleApiAvailability = GoogleApiAvailability.getInstance();
        int availabilityStatus = _googleApiAvailability.isGooglePlayServicesAvailable(context);
        // Only SUCCESS returns true. The two failure cases differ only in what they log, and
        // neither shows the user a resolution dialog.
        if (availabilityStatus == ConnectionResult.SUCCESS) {
            flag = true;
        } else if (_googleApiAvailability.isUserResolvableError(availabilityStatus)) {
            Log.e(TAG, "error not available google-play-service...");
            flag = false;
        } else {
            Log.i(TAG, "This device is not supported.");
            flag = false;
        }

        return flag;
    }
}
