// Stand-in for Twitter Kit's TwitterAuthConfig (twitter-core is not served by a Maven registry):
// the app's consumer key and secret.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

    final String consumerKey;
    final String consumerSecret;

    /**
     * Null key or secret are kept as given; Twitter Kit throws IllegalArgumentException for
     * either.
     */
    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }
}
