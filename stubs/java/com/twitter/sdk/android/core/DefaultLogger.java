// Stand-in for Twitter Kit's DefaultLogger (twitter-core is not served by a Maven registry).
package com.twitter.sdk.android.core;

public class DefaultLogger {

    /**
     * The level is ignored and nothing is logged; Twitter Kit's logger filters its output by this
     * level.
     */
    public DefaultLogger(int logLevel) {
    }
}
