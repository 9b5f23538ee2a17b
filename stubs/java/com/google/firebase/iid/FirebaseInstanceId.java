// Stand-in for Firebase Instance ID (firebase-iid is not served by a Maven registry). There is no
// FCM server: the push token is a random id made once per installed app (application instance),
// which, as FCM does with a new token, is handed to the app's messaging service (onNewToken); the
// app stores it and sends it to its own server as its push id.
package com.google.firebase.iid;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final String token = "fcm-" + UUID.randomUUID().toString().replace("-", "");
    private Context app;

    public static synchronized FirebaseInstanceId getInstance() {
        Context app;
        try {
            // what FirebaseApp holds: the running application
            app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Each new application object gets a new token, whereas FCM's token survives app restarts.
        if (instance == null || instance.app != app) {
            instance = new FirebaseInstanceId();
            instance.app = app;
            FirebaseMessagingService.deliverNewToken(app, instance.token);
        }
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(new InstanceIdResult(token));
    }

    public String getToken() {
        return token;
    }
}
