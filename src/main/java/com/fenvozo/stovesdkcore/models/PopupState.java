/*
 * Tracks one list request behind a popup screen: which list it is (AUTO or ADS), how far it has
 * got, and the code, message and extra info of its outcome.
 */
package com.fenvozo.stovesdkcore.models;

/**
 * Progress of one list request behind a popup screen (auto notices or ads), with its error.
 */
public class PopupState {

    public enum API_TYPE { AUTO, ADS }

    /**
     * state is null, not READY, until setState runs; the class enforces no order among READY,
     * ONGOING, DONE and ERROR.
     */
    public enum API_STATE { READY, ONGOING, DONE, ERROR }

    /**
     * Write-only here, since setApi has no matching getter.
     */
    private API_TYPE api;
    private API_STATE state;
    private int returnCode;
    private String errorMessage;
    private String extraInfo;

    public void setApi(API_TYPE api) {
        this.api = api;
    }

    public API_STATE getState() {
        return state;
    }

    public void setState(API_STATE state) {
        this.state = state;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }
}
