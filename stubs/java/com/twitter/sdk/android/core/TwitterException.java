// Stand-in for Twitter Kit's TwitterException (twitter-core is not served by a Maven registry).
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

    public TwitterException(String message) {
        super(message);
    }
}
