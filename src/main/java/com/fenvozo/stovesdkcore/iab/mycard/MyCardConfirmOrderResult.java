package com.fenvozo.stovesdkcore.iab.mycard;

/**
 * Result the MyCard pay page hands back through the JS bridge when payment ends: returnCode ("0"
 * when paid) and returnMessage.
 */
public class MyCardConfirmOrderResult extends Response {
    /**
     * Both codes are strings, so test success with "0".equals(getReturnCode()), not a numeric
     * compare.
     */
    private String returnCode;
    private String returnMessage;

    public String getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public String getReturnMessage() {
        return returnMessage;
    }

    public void setReturnMessage(String returnMessage) {
        this.returnMessage = returnMessage;
    }
}
