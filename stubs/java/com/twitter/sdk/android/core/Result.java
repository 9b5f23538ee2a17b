// Stand-in for Twitter Kit's Result (twitter-core is not served by a Maven registry): the value a
// successful call hands to its Callback.
package com.twitter.sdk.android.core;

public class Result<T> {

    public final T data;

    /**
     * Takes no HTTP response, which Twitter Kit's Result carries beside data.
     */
    public Result(T data) {
        this.data = data;
    }
}
