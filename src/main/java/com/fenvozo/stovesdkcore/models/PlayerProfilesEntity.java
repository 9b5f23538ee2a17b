package com.fenvozo.stovesdkcore.models;

import com.google.gson.JsonElement;

/**
 * Profile server answer to writing, deleting or reading a profile (resultCode, resultMessage, value), also sent to the game as api 500 together with the
 * online access token (oat) when the config asks for it.
 */
public class PlayerProfilesEntity extends BaseResult {

    /**
     * This is the profile server's own code. It is separate from the return code held by
     * BaseResult.
     */
    private int resultCode;
    private String resultMessage;
    /**
     * Can be any JSON shape the server sends.
     */
    private JsonElement value;
    /**
     * Stays null unless setOat is called.
     */
    private String oat;

    public PlayerProfilesEntity(int apiId, String requestId) {
        super(apiId, requestId);
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public void setOat(String oat) {
        this.oat = oat;
    }
}
