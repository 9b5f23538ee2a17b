package com.fenvozo.stovesdkcore.models;

/**
 * Launch UI result that also returns the server's context object (as JSON text), e.g. after a
 * profile image upload.
 */
public class ContextModel extends LaunchUIModel {

    /**
     * The context is held as JSON text, so the observer receives a string, not a nested object.
     */
    private String context;

    public ContextModel(String requestId, int returnCode, String returnMessage, int uiNum, String context) {
        super(requestId, returnCode, returnMessage, uiNum);
        this.context = context;
    }
}
