// Stand-in for Google's InstanceIDListenerService (play-services-iid is not served by a Maven
// registry): the service the system calls when the Instance ID token must be refreshed.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
