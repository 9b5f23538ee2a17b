package com.fenvozo.stovesdk.stovejsbridge;

/**
 * Handler of the actions a web page sends through StoveJSBridge.
 */
public interface StoveJSBridgeInterface {
    /**
     * Handles an action asynchronously; answers go back through StoveJSBridge.callback.
     */
    void invoke(String action, String data) throws Throwable;

    /**
     * Handles an action and returns its answer, which the bridge hands to the page as JSON.
     */
    Object invokeSync(String action, String data) throws Throwable;
}
