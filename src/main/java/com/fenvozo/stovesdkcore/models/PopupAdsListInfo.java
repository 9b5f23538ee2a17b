/*
 * Groups the ad banner list answer: a return code and message beside the banners, each with a
 * plain getter and setter.
 */
package com.fenvozo.stovesdkcore.models;

import java.util.ArrayList;

/**
 * Ad banner list answer.
 */
public class PopupAdsListInfo {

    private int return_code;
    private String return_message;
    /**
     * Null until set; because PopupAds is Comparable, Collections.sort can order this list by
     * display_order.
     */
    private ArrayList<PopupAds> banner_list;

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

    public ArrayList<PopupAds> getBanner_list() {
        return banner_list;
    }

    public void setBanner_list(ArrayList<PopupAds> banner_list) {
        this.banner_list = banner_list;
    }
}
