package com.fenvozo.stovesdkcore.models;

/**
 * A received push message forwarded to the game as api 19.
 */
public class ReceivePushModel extends BaseResult {

    private String title;
    private String message;
    private String link_url;
    private String extras;

    public ReceivePushModel(String title, String message, String linkUrl, String extras) {
        // The api id is fixed at 19 and the status is always 0 "Success". No request started this
        // message, so the request id is null.
        super(19, null, 0, "Success");
        this.title = title;
        this.message = message;
        this.link_url = linkUrl;
        this.extras = extras;
    }
}
