/*
 * Groups the automatic popup notice answer: a return code and message beside the notices, each
 * with a plain getter and setter.
 */
package com.fenvozo.stovesdkcore.models;

import java.util.ArrayList;

/**
 * Automatic popup notice list answer.
 */
public class PopupNoticeListInfo {

    private int return_code;
    private String return_message;
    /**
     * Null until set; NoticeListInfo is Comparable and Parcelable, so this list can be sorted by
     * notice_ord and put into a Bundle.
     */
    private ArrayList<NoticeListInfo> notice_list;

    public int getReturn_code() {
        return return_code;
    }

    public void setReturn_code(int return_code) {
        this.return_code = return_code;
    }

    public String getReturn_message() {
        return return_message;
    }

    public void setReturn_message(String return_message) {
        this.return_message = return_message;
    }

    public ArrayList<NoticeListInfo> getNotice_list() {
        return notice_list;
    }

    public void setNotice_list(ArrayList<NoticeListInfo> notice_list) {
        this.notice_list = notice_list;
    }
}
