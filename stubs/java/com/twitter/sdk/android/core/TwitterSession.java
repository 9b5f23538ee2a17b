// Stand-in for Twitter Kit's TwitterSession (twitter-core is not served by a Maven registry): the
// signed-in Twitter account.
package com.twitter.sdk.android.core;

public class TwitterSession {

    private final long userId;
    private final String userName;

    /**
     * Holds no auth token, unlike Twitter Kit's session.
     */
    public TwitterSession(long userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
