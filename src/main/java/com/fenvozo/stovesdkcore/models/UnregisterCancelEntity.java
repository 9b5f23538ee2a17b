package com.fenvozo.stovesdkcore.models;

/**
 * Body of the withdrawal cancel request.
 */
public class UnregisterCancelEntity {

    private long member_no;

    public UnregisterCancelEntity(long memberNo) {
        // Holds a long; SubscribeCancelEntity carries the member number as a String.
        this.member_no = memberNo;
    }
}
