// Stand-in for Google's Instance ID (play-services-iid is not served by a Maven registry). There is
// no Instance ID server: the token is a random id made once per process.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private static InstanceID instance;

    private final String token = "iid-" + UUID.randomUUID().toString().replace("-", "");

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null) {
            instance = new InstanceID();
        }
        return instance;
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        return token;
    }
}
