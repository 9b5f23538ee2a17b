/*
 * Holds process-wide SDK settings. The final version strings, timeouts and limits are constants
 * that javac inlines into callers. The non-final public static flags and client credentials can be
 * reassigned by any code at runtime, and every later read sees the change.
 */
package com.fenvozo.stovesdkcore;

/**
 * STOVE SDK 상수값 관리 클래스
 */
public class StoveConfig {

    public static boolean STOVE_TEST_FLAG_DELAY_CHECK = true;
    public static boolean STOVE_TEST_FLAG_TERMS_GLOBAL_IP_ADDRESS = false;
    /**
     * Log on/off
     */
    public static boolean STOVE_FLAG_SHOW_LOG = false;
    /**
     * 디버그용 heartbeat 주기 고정
     */
    public static boolean STOVE_FLAG_FIX_HEARTBEAT_TIME = false;
    public static boolean STOVE_FLAG_HELP_LOG = false;

    /**
     * 플랫폼 영수증 검증 Confirm단계 차단 (테스트용)
     */
    public static boolean STOVE_TEST_FLAG_BILLING_BLOCK_CONFIRM_ORDER = false;

    public static boolean STOVE_TEST_FLAG_BILLING_HISTORY_RESET = false;

    public static final String STOVE_FACEBOOK_VERSION = "4.37.0";

    public static final int STOVE_REQUEST_DEFAULT_TIMEOUT = 5000;
    /**
     * This field has no initializer, so it holds 0 rather than the 5000 of
     * STOVE_REQUEST_DEFAULT_TIMEOUT until something assigns it.
     */
    public static int STOVE_REQUEST_TIMEOUT;

    public static final String STOVE_SDK_VERSION = "1.9.12.0";

    public static String STOVE_CLIENT_ID = "sdk_client";
    public static String STOVE_CLIENT_SECRET = "YOUR_CLIENT_SECRET";

    public final static String STOVE_GOOGLE_SERVICE_VERSION = "10.2.1";

    /**
     * 최대 계정 저장 갯수
     */
    public final static int STOVE_RECENT_ACCOUNT_MAX = 3;

    public static final int STOVE_CONNECTION_TIMEOUT = 10000;
    public static final int STOVE_SOCKET_TIMEOUT = 10000;

    /**
     * Purchase
     */
    public static final int STOVE_MAX_QUERY_BILLING_HISTORY_RETRY_COUNT = 5;
    /**
     * The product is computed in int as 180000 and then widened to long; it stays far below int
     * overflow.
     */
    public static final long RESTORE_PURCHASE_TIME = 1000 * 60 * 3;
}
