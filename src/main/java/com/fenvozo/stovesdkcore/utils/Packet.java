package com.fenvozo.stovesdkcore.utils;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Request ids for invoke calls: unique within the process and increasing.
 */
public class Packet {
    /**
     * Seeded with the clock, so the ids usually differ from those of an earlier run.
     */
    private static final AtomicLong sequence = new AtomicLong(System.currentTimeMillis());

    public static String nextID() {
        return String.valueOf(sequence.incrementAndGet());
    }
}
