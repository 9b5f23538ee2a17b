package com.fenvozo.stovesdkcore.models;

import com.google.gson.JsonElement;

/**
 * Friend graph answer to a friend list request (result, message, value, pagination), also sent
 * to the game as api 201.
 */
public class GameFriendListEntity extends BaseResult {

    private String result;
    private String message;
    private JsonElement value;
    /**
     * value and pagination are JsonElements, so any shape the server sends is passed on to the
     * game.
     */
    private JsonElement pagination;

    public GameFriendListEntity(int returnCode, String returnMessage) {
        // The request id is null and the api id is fixed at 201.
        super(201, null, returnCode, returnMessage);
    }

    public String getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public JsonElement getValue() {
        return value;
    }

    /**
     * The setters replace what was read from the server before it is sent on.
     */
    public void setValue(JsonElement value) {
        this.value = value;
    }

    public JsonElement getPagination() {
        return pagination;
    }

    public void setPagination(JsonElement pagination) {
        this.pagination = pagination;
    }
}
