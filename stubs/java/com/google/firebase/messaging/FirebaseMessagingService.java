// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (firebase-messaging is not served
// by a Maven registry). There is no FCM connection: a run or a test hands a push to the app's service
// with deliverMessage(), the way the system would start the service and call onMessageReceived; the
// Instance ID stand-in hands a new token to the app's service with deliverNewToken() (onNewToken).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.util.Log;

import java.util.Map;

public class FirebaseMessagingService extends Service {

    private static final String TAG = "FirebaseMessagingService";

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Creates the given service on the application context and calls onMessageReceived with a
     * message carrying {@code data}, on the calling thread.
     */
    public static void deliverMessage(Context context, Class<? extends FirebaseMessagingService> serviceClass,
            Map<String, String> data) throws ReflectiveOperationException {
        Log.d(TAG, "deliverMessage " + serviceClass.getName() + " " + data);
        FirebaseMessagingService service = serviceClass.getDeclaredConstructor().newInstance();
        service.attachBaseContext(context.getApplicationContext());
        service.onCreate();
        // Runs on the caller's thread, whereas FCM calls onMessageReceived on a background thread
        // of the service.
        service.onMessageReceived(new RemoteMessage(data));
        service.onDestroy();
    }

    /**
     * Creates the app's services for com.google.firebase.MESSAGING_EVENT and calls onNewToken with
     * {@code token}, on the calling thread.
     */
    public static void deliverNewToken(Context context, String token) {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(event, 0)) {
            try {
                FirebaseMessagingService service = (FirebaseMessagingService) Class.forName(info.serviceInfo.name)
                        .getDeclaredConstructor().newInstance();
                service.attachBaseContext(context.getApplicationContext());
                service.onCreate();
                service.onNewToken(token);
                service.onDestroy();
            } catch (ReflectiveOperationException e) {
                Log.w(TAG, "deliverNewToken " + info.serviceInfo.name, e);
            }
        }
    }
}
