// Stand-in for Google Cloud Messaging's GoogleCloudMessaging (play-services-gcm is not served by a
// Maven registry). There is no GCM server: a registration id is a random id made once per process.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static GoogleCloudMessaging instance;

    private final String registrationId = "gcm-" + UUID.randomUUID().toString().replace("-", "");

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    public String register(String senderId) throws IOException {
        // Ignores senderId; the real call blocks on the network.
        return registrationId;
    }

    /**
     * "gcm" for a push message, unless the intent says another message type.
     */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? "gcm" : type;
    }
}
