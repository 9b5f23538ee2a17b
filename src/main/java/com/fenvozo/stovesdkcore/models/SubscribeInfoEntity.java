package com.fenvozo.stovesdkcore.models;

/**
 * Body giving the server a subscription order's store status and its period.
 */
public class SubscribeInfoEntity {

    /**
     * All fields are Strings and are stored as given. The dates are not checked or reformatted
     * here.
     */
    private String order_id;
    private String status_code;
    private String start_date;
    private String end_date;

    public SubscribeInfoEntity(String orderId, String statusCode, String startDate, String endDate) {
        this.order_id = orderId;
        this.status_code = statusCode;
        this.start_date = startDate;
        this.end_date = endDate;
    }
}
