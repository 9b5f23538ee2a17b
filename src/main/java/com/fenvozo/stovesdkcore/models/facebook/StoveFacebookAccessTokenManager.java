/*
 * Process-wide holder, created on first use, for one Facebook AccessToken; each setAccessToken
 * replaces the value stored before.
 */
package com.fenvozo.stovesdkcore.models.facebook;

import com.facebook.AccessToken;

/**
 * Keeps the Facebook access token of the last Facebook sign-in.
 */
public class StoveFacebookAccessTokenManager {

    private static StoveFacebookAccessTokenManager instance;

    private AccessToken accessToken;

    private StoveFacebookAccessTokenManager() {
    }

    /**
     * Synchronized so that two threads calling it first at the same time still share one instance.
     */
    public static synchronized StoveFacebookAccessTokenManager getInstance() {
        if (instance == null) {
            instance = new StoveFacebookAccessTokenManager();
        }
        return instance;
    }

    public void setAccessToken(AccessToken accessToken) {
        this.accessToken = accessToken;
    }
}
