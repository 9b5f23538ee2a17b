// Stand-in for Firebase Instance ID's FirebaseInstanceIdService (firebase-iid is not served by a
// Maven registry): the service the system calls when the push token changes.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
