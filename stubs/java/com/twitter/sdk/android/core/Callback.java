// Stand-in for Twitter Kit's Callback (twitter-core is not served by a Maven registry).
package com.twitter.sdk.android.core;

public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
