/*
 * Passes the online access token and its lifetime to the game under the caller's api id; the
 * four-argument constructor leaves the token null and expire_in 0.
 */
package com.fenvozo.stovesdkcore.models;

/**
 * Result of issue/refresh online access token (api 100/101).
 */
public class OnlineAccessTokenResult extends BaseResult {

    private String access_token;
    private long expire_in;

    public OnlineAccessTokenResult(int apiId, String requestId, int returnCode, String returnMessage) {
        super(apiId, requestId, returnCode, returnMessage);
    }

    public OnlineAccessTokenResult(int apiId, String requestId, int returnCode, String returnMessage, String accessToken, long expireIn) {
        super(apiId, requestId, returnCode, returnMessage);
        this.access_token = accessToken;
        this.expire_in = expireIn;
    }
}
