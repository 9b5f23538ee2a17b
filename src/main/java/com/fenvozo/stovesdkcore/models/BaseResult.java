package com.fenvozo.stovesdkcore.models;

/**
 * Common part of every result: the api it answers (api_id), the caller's request id and the
 * return code and message. The snake_case names are the keys of both the server's JSON and the
 * JSON the observer receives.
 */
public class BaseResult {

    /**
     * api_id may be replaced later by setOb_type.
     */
    private int api_id;
    private String request_id;
    private int return_code;
    private String return_message;

    /**
     * The return code and message stay 0 and null until they are set or read from the server's
     * JSON.
     */
    public BaseResult(int apiId, String requestId) {
        this.api_id = apiId;
        this.request_id = requestId;
    }

    public BaseResult(int apiId, String requestId, int returnCode, String returnMessage) {
        this.api_id = apiId;
        this.request_id = requestId;
        this.return_code = returnCode;
        this.return_message = returnMessage;
    }

    /**
     * Sets the api id the observer sees (the "observer type" of the result).
     */
    public void setOb_type(int ob_type) {
        // This overwrites api_id, since there is no separate field, so the server's api id is
        // lost.
        this.api_id = ob_type;
    }

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }

    public int getReturn_code() {
        return return_code;
    }

    public void setReturn_code(int return_code) {
        this.return_code = return_code;
    }

    public String getReturn_message() {
        return return_message;
    }

    public void setReturn_message(String return_message) {
        this.return_message = return_message;
    }
}
