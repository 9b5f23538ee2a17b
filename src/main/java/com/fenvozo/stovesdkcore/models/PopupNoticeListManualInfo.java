/*
 * Carries the manual popup notice answer, which is only a return code and the page to show; both
 * are plain get/set pairs, 0 or null until set.
 */
package com.fenvozo.stovesdkcore.models;

/**
 * Manual popup notice answer: the page to show (return_url).
 */
public class PopupNoticeListManualInfo {

    private int return_code;
    private String return_url;

    public int getReturn_code() {
        return return_code;
    }

    public void setReturn_code(int return_code) {
        this.return_code = return_code;
    }

    public String getReturn_url() {
        return return_url;
    }

    public void setReturn_url(String return_url) {
        this.return_url = return_url;
    }
}
