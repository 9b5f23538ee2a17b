package com.fenvozo.stovesdk.feed.data;

/**
 * One entry of the feed sorting spinner.
 */
public class SortingType {

    /**
     * This is the only value an entry holds, and it is null until set.
     */
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
