package com.fenvozo.stovesdkcore.models;

/**
 * Server answer to the game access token request.
 */
public class GameAccessTokenResult extends BaseResult {

    /**
     * This field is filled from the server's answer. It is null if the key is absent.
     */
    private String game_access_token;

    public GameAccessTokenResult(int apiId, String requestId) {
        super(apiId, requestId);
    }

    public String getGame_access_token() {
        return game_access_token;
    }
}
