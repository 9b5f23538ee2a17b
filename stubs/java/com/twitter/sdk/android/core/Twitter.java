// Stand-in for Twitter Kit's Twitter entry point (twitter-core is not served by a Maven registry).
package com.twitter.sdk.android.core;

import android.util.Log;

public class Twitter {

    /**
     * Only logs here; Twitter Kit also sets up its instance from the config, which later calls
     * need.
     */
    public static void initialize(TwitterConfig config) {
        if (config.debug) {
            Log.d("Twitter", "initialize, consumer key " + (config.authConfig == null ? null : config.authConfig.consumerKey));
        }
    }
}
