package com.fenvozo.stovesdkcore.models;

import com.google.gson.JsonElement;

/**
 * Friend graph answer to a friend invite (result, messgae, value), also sent to the game as
 * api 200.
 */
public class GameFriendInviteEntity extends BaseResult {

    private String result;
    /**
     * The key is spelled messgae, so renaming the field changes which key is read.
     */
    private String messgae;
    private JsonElement value;

    public GameFriendInviteEntity(int returnCode, String returnMessage) {
        // The request id is null and the api id is fixed at 200.
        super(200, null, returnCode, returnMessage);
    }

    public String getResult() {
        return result;
    }

    public String getMessgae() {
        return messgae;
    }

    public JsonElement getValue() {
        return value;
    }

    public void setValue(JsonElement value) {
        this.value = value;
    }
}
