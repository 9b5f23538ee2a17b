// Stand-in for Twitter Kit's session manager (twitter-core is not served by a Maven registry): holds
// the active Twitter session.
package com.twitter.sdk.android.core;

/**
 * Held in memory only; Twitter Kit's session manager keeps the active session across app launches.
 */
public class SessionManager {

    private TwitterSession activeSession;

    public synchronized TwitterSession getActiveSession() {
        return activeSession;
    }

    public synchronized void setActiveSession(TwitterSession session) {
        activeSession = session;
    }

    public synchronized void clearActiveSession() {
        activeSession = null;
    }
}
