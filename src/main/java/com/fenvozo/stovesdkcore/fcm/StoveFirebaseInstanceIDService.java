/*
 * On each Firebase token refresh, reads the current instance-ID token, logs it, then stores it
 * with push type F through StoveShare, using this service as context.
 */
package com.fenvozo.stovesdkcore.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

public class StoveFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = StoveFirebaseInstanceIDService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {

        // getToken can return null until a token is issued; the value is passed on as read.
        final String newToken = FirebaseInstanceId.getInstance().getToken();
        StoveLogger.d(TAG, "onNewToken(), newToken : " + newToken);

        super.onTokenRefresh();
        StoveShare.setPushId(this, newToken);
        StoveShare.setPushType(this, "F");
    }
}
