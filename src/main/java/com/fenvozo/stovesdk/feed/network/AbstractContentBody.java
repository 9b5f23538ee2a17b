package com.fenvozo.stovesdk.feed.network;

import java.io.OutputStream;

/**
 * One part of a multipart request body, written as a whole (boundary line, headers, content).
 */
public abstract class AbstractContentBody {

    /**
     * No IOException is declared, so an implementation has to handle its own write failures.
     */
    public abstract void writeTo(OutputStream out);
}
