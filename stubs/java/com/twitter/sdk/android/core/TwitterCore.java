// Stand-in for Twitter Kit's TwitterCore (twitter-core is not served by a Maven registry).
package com.twitter.sdk.android.core;

public class TwitterCore {

    private static final TwitterCore instance = new TwitterCore();

    private final SessionManager sessionManager = new SessionManager();

    /**
     * Works before Twitter.initialize(); Twitter Kit's getInstance throws IllegalStateException
     * until that has run.
     */
    public static TwitterCore getInstance() {
        return instance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}
