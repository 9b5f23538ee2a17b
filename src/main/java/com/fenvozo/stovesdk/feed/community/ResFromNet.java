package com.fenvozo.stovesdk.feed.community;

/**
 * Results of CommunityNetwork requests; the first argument is one of CommunityNetwork's request
 * codes.
 */
public interface ResFromNet {
    /**
     * The Object arguments carry no fixed type; what they hold depends on the request.
     */
    void onResponse(int reqID, Object response);

    void onErrorResponse(int reqID, Object error);

    void onCommonError(int reqID, Object error);
}
