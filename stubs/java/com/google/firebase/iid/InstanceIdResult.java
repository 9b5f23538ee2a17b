// Stand-in for Firebase Instance ID's InstanceIdResult (firebase-iid is not served by a Maven
// registry): the result of FirebaseInstanceId.getInstanceId().
package com.google.firebase.iid;

public class InstanceIdResult {

    private final String token;

    public InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
