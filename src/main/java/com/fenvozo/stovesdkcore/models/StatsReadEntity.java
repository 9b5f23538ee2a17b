package com.fenvozo.stovesdkcore.models;

import com.google.gson.JsonElement;

/**
 * Stats server answer to reading a character's stats (resultCode, resultMessage, value), also sent to the game as api 600 together with the
 * online access token (oat) when the config asks for it.
 */
public class StatsReadEntity extends BaseResult {

    /**
     * This is the stats server's own code. It is separate from the return code held by BaseResult.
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

    public StatsReadEntity(int apiId, String requestId) {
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
