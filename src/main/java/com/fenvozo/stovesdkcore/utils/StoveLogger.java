/*
 * Static logging front end that writes every message under the single Android log tag
 * "StovePlatform" with a "[subTag] " prefix. Each call is dropped unless STOVE_FLAG_SHOW_LOG or
 * STOVE_FLAG_HELP_LOG is set, and also when subTag or message is null. It also keeps a lazily
 * created transaction id and a start/end timer for delay checks.
 */
package com.fenvozo.stovesdkcore.utils;

import android.util.Log;

import com.fenvozo.stovesdkcore.StoveConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class StoveLogger {

    private static final String LOG_NAME = "StovePlatform";
    /**
     * Created as a random UUID on the first getTranID call and reused until removeTranID clears
     * it; the next get then creates a new one.
     */
    private static String TRAN_ID = null;
    /**
     * One static start time shared by all callers, so a second start before an end overwrites the
     * first.
     */
    private static long startTime=0;

    public static String getTranID() {
        if (TRAN_ID == null) {
            TRAN_ID = UUID.randomUUID().toString();
        }
        return TRAN_ID;
    }

    public static void removeTranID() {
        TRAN_ID = null;
    }

    public static void d(String subTag, String message) {
        // The same guard appears in every level method. With a null message nothing is logged even
        // in the Throwable overloads, so w(tag, null, e) drops the exception, while an empty
        // message passes.
        if ((StoveConfig.STOVE_FLAG_SHOW_LOG || StoveConfig.STOVE_FLAG_HELP_LOG) && subTag != null && message != null) {
            Log.d(LOG_NAME, "[" + subTag + "] " + message);
        }
    }

    public static void e(String subTag, String message) {
        if ((StoveConfig.STOVE_FLAG_SHOW_LOG || StoveConfig.STOVE_FLAG_HELP_LOG) && subTag != null && message != null) {
            Log.e(LOG_NAME, "[" + subTag + "] " + message);
        }
    }

    public static void v(String subTag, String message) {
        if ((StoveConfig.STOVE_FLAG_SHOW_LOG || StoveConfig.STOVE_FLAG_HELP_LOG) && subTag != null && message != null) {
            Log.v(LOG_NAME, "[" + subTag + "] " + message);
        }
    }

    public static void i(String subTag, String message) {
        if ((StoveConfig.STOVE_FLAG_SHOW_LOG || StoveConfig.STOVE_FLAG_HELP_LOG) && subTag != null && message != null) {
            Log.i(LOG_NAME, "[" + subTag + "] " + message);
        }
    }

    public static void w(String subTag, String message) {
        if ((StoveConfig.STOVE_FLAG_SHOW_LOG || StoveConfig.STOVE_FLAG_HELP_LOG) && subTag != null && message != null) {
            Log.w(LOG_NAME, "[" + subTag + "] " + message);
        }
    }

    public static void w(String subTag, String message, Throwable throwable) {
        if ((StoveConfig.STOVE_FLAG_SHOW_LOG || StoveConfig.STOVE_FLAG_HELP_LOG) && subTag != null && message != null) {
            Log.w(LOG_NAME, "[" + subTag + "] " + message, throwable);
        }
    }

    public static void e(String subTag, String message, Throwable throwable) {
        if ((StoveConfig.STOVE_FLAG_SHOW_LOG || StoveConfig.STOVE_FLAG_HELP_LOG) && subTag != null && message != null) {
            Log.e(LOG_NAME, "[" + subTag + "] " + message, throwable);
        }
    }

    /**
     * Prints a 12-hour "hh:mm:ss.SSS" time plus epoch millis. It needs the delay-check flag and,
     * because it goes through i, one of the log flags as well.
     */
    public static void printMessageForDelayCheck(String subTag, String message) {
        if (StoveConfig.STOVE_TEST_FLAG_DELAY_CHECK) {
            long curr = System.currentTimeMillis();
            SimpleDateFormat formatter = new SimpleDateFormat("hh:mm:ss.SSS");
            Date currentTime = new Date(curr);
            String time = formatter.format(currentTime);
            i(subTag, "## " + message + " --> " + time + " (" + curr + ")");
        }
    }

    /**
     * A false isEnd records the start and logs delayTime 0. A true isEnd logs the time elapsed
     * since that start and resets it: a start at 1000 and an end at 1450 log 450. An end with no
     * start measures from 0, so it logs the whole epoch time.
     */
    public static void printMessageForDelayCheck(String subTag, String message, boolean isEnd) {
        if (StoveConfig.STOVE_TEST_FLAG_DELAY_CHECK) {
            long curr = System.currentTimeMillis();
            long delayTime = 0;
            if (isEnd){
                delayTime = curr - startTime;
                startTime =0;
            }else {
                startTime = curr;
            }

            SimpleDateFormat formatter = new SimpleDateFormat("hh:mm:ss.SSS");
            Date currentTime = new Date(curr);
            String time = formatter.format(currentTime);
            String delay = "  delayTime : " + delayTime;
            i(subTag, "## " + message + " --> " + time + " (" + curr + ")" + delay);
        }
    }
}
