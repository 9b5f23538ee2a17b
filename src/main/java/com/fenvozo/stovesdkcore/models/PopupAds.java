/*
 * Holds one ad banner and sorts by display_order ascending through Integer.compare; for example,
 * orders 2 and 5 put the banner with 2 first, and ties compare equal.
 */
package com.fenvozo.stovesdkcore.models;

/**
 * One ad banner; lists of them sort by display_order.
 */
public class PopupAds implements Comparable<PopupAds> {

    private long event_no;
    private int display_order;
    private String url;

    public long getEvent_no() {
        return event_no;
    }

    public int getDisplay_order() {
        return display_order;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int compareTo(PopupAds other) {
        return Integer.compare(display_order, other.display_order);
    }
}
