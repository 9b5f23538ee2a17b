/*
 * Observer result for api 10. The short constructor leaves game_access_token null; the long one
 * also stores the token it is given.
 */
package com.fenvozo.stovesdkcore.models;

/**
 * Result of get game access token (api 10).
 */
public class GameAccessTokenModel extends BaseResult {

    private String game_access_token;

    public GameAccessTokenModel(String requestId, int returnCode, String returnMessage) {
        super(10, requestId, returnCode, returnMessage);
    }

    public GameAccessTokenModel(String requestId, int returnCode, String returnMessage, String gameAccessToken) {
        super(10, requestId, returnCode, returnMessage);
        this.game_access_token = gameAccessToken;
    }
}
