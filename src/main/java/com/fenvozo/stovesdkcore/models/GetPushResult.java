package com.fenvozo.stovesdkcore.models;

/**
 * Server answer to reading the service push state.
 */
public class GetPushResult extends BaseResult {

    /**
     * Has no setter here. It keeps its default false unless the answer fills it.
     */
    private boolean is_active;

    public GetPushResult(int apiId, String requestId) {
        super(apiId, requestId);
    }

    /**
     * The odd name comes from the is_active field with the usual "is" prefix added for a boolean
     * getter.
     */
    public boolean isIs_active() {
        return is_active;
    }
}
