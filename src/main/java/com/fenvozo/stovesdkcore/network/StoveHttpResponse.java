package com.fenvozo.stovesdkcore.network;

/**
 * Raw reply of a StoveUrlRequest send: the HTTP status code and the body text (null when no body
 * could be read).
 */
public class StoveHttpResponse {
    /**
     * Stays 0 until setReturnCode is called.
     */
    private int returnCode;
    private String returnMessage;

    public int getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public String getReturnMessage() {
        return returnMessage;
    }

    public void setReturnMessage(String returnMessage) {
        this.returnMessage = returnMessage;
    }

    @Override
    public String toString() {
        // The body is printed in full, so logging this writes the whole reply text.
        return "StoveHttpResponse{code=" + returnCode + ", body=" + returnMessage + "}";
    }
}
