package com.fenvozo.stovesdk.feed.data;

/**
 * Common head of every feed API response: return_code 0 means success.
 */
public class ResponseType {

    private int return_code;
    private String return_message;

    /**
     * An int defaults to 0, so a head that was never filled in reads as success.
     */
    public int getCode() {
        return return_code;
    }

    public void setCode(int return_code) {
        this.return_code = return_code;
    }

    public String getMessage() {
        return return_message;
    }

    public void setMessage(String return_message) {
        this.return_message = return_message;
    }
}
