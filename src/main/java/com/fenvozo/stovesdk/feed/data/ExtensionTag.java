package com.fenvozo.stovesdk.feed.data;

import java.util.List;

/**
 * Extra tags of a feed or community board: read tags filter what is shown, write tags are added
 * to what is posted.
 */
public class ExtensionTag {

    /**
     * Either list may be null; both are held as given, not copied.
     */
    private List<String> read;
    private List<String> write;

    public List<String> getRead() {
        return read;
    }

    public void setRead(List<String> read) {
        this.read = read;
    }

    public List<String> getWrite() {
        return write;
    }

    public void setWrite(List<String> write) {
        this.write = write;
    }
}
