// Stand-in for Firebase Cloud Messaging's RemoteMessage (firebase-messaging is not served by a Maven
// registry): one received push, holding only its data payload.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data == null ? new HashMap<String, String>() : new HashMap<>(data);
    }

    public Map<String, String> getData() {
        return data;
    }
}
