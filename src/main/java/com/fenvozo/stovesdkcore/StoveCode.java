/*
 * Groups the SDK's result codes and their texts as compile-time constants in nested holder
 * classes, which callers read as StoveCode.Common.SUCCESS without creating any object. Common
 * holds the generic results, the local codes mostly in the 39xxx range, and their paired MSG_
 * texts. Purchase, LaunchUI, Initialize, Account and Etc each extend Common, so each one exposes
 * every Common constant beside its own. Server stands alone and holds numeric codes only. Because
 * every value is a constant expression, javac copies it into the calling classes, so changing a
 * value means recompiling those callers.
 */
package com.fenvozo.stovesdkcore;

public class StoveCode {

    /**
     * Common is a non-static inner class, yet it may declare static fields because each one is a
     * compile-time constant. Before Java 16, a static field here that was not a constant would
     * fail to compile.
     */
    public class Common {
        /**
         * Zero means success, and the generic failures below are negative (-1, -2, -100). That
         * keeps them apart from every other code in this file, all of which are positive.
         */
        public static final int SUCCESS = 0;
        /**
         * MSG_EMPTY has no int code of its own, unlike the SUCCESS/MSG_SUCCESS pair.
         */
        public static final String MSG_EMPTY = "Empty";
        public static final String MSG_SUCCESS = "Success";

        public static final int FAIL = -1;
        public static final String MSG_FAIL = "Fail";

        public static final int PARTIAL_FAIL = -2;
        public static final String MSG_PARTIAL_FAIL = "Partial Fail";

        public static final int TIMEOUT = -100;

        public static final int CHECK_PLATFORM_SERVER = 40000;
        public static final String MSG_CHECK_PLATFORM_SERVER = "Session Error. Check Platform Server.";

        /**
         * These two texts have no code beside them here; the reward-point text lines up with
         * NOT_FOUND_REWRAD_POINT_PURCHASE_DATA, which is declared further down at 39300.
         */
        public static final String MSG_NOT_FOUND_COUPON_URL = "Not Found COUPON Url";
        public static final String MSG_NOT_FOUND_REWARD_POINT_PURCHASE_DATA = "Not Found Reward Point Purchase Data";

        public static final int TASK_CANCELED = 39003;
        public static final String MSG_TASK_CANCELED = "Task canceled";
        public static final int UESR_CANCELED = 39003;
        public static final String MSG_USER_CANCELED = "User canceled";

        public static final int NETWORK_ERROR = 39001;
        public static final String MSG_NETWORK_ERROR = "Network Error";

        /**
         * Unlike the surrounding code/message pairs, RETURN_CODE, RETURN_MESSAGE, REQUEST_ID and
         * API_ID hold key names such as "return_code" and have no int code.
         */
        public static final String RETURN_CODE = "return_code";

        public static final String RETURN_MESSAGE = "return_message";

        public static final String REQUEST_ID = "request_id";

        public static final String API_ID = "api_id";


        // 파라미터가 없거나 잘못된 경우
        public static final int INVALID_PARAM = 39002;
        public static final String MSG_INVALID_PARAM = "Invalid Param";

        public static final int CHECK_NOTICE = 39004;
        public static final String MSG_CHECK_NOTICE = "Check Notice";

        // 이미 초기화 된 경우
        public static final int ALREADY_INITIALIZED = 39007;
        public static final String MSG_ALREADY_INITIALIZED = "Already Initialized";

        // 이미 로그인 된 경우
        public static final int ALREADY_LOGIN = 39008;
        public static final String MSG_ALREADY_LOGIN = "Already Logged in";

        // 초기화 되지 않은 경우
        public static final int NO_INITIALIZED = 39005;
        public static final String MSG_NO_INITIALIZED = "No Initialized";

        // 로그인 세션이 없는 경우
        public static final int NO_LOGIN = 39006;
        public static final String MSG_NO_LOGIN = "No Logged in";

        // 로그인 세션이 매칭되는 캐릭터 정보가 없는 경우
        public static final String MSG_NO_SET_CHARCTER = "No SetCharcter";

        // 회원 차단된 경우
        public static final int RESTRICTED_USER = 39009;
        public static final String MSG_RESTRICTED_USER = "Restricted User";

        // 자동 로그인시 세션이 없는 경우
        public static final int NO_AUTOLOGIN = 39015;
        public static final String MSG_NO_AUTOLOGIN = "no auto login";

        public static final int TWITTER_APP_ID_NOT_EXIST = 39018;
        public static final String MSG_CHECK_TWITTER_CONFIGURATION = "Check Twitter Configuration.";

        /**
         * REQUEST_BILLING_NOT_EXIST_DATA has no MSG_ text paired with it in this class.
         */
        public static final int REQUEST_BILLING_NOT_EXIST_DATA = 39102;
        public static final int DEPRECATED_FUNCTION = 39114;
        public static final String MSG_DEPRECATED_FUNCTION = "Deprecated Function";

        public static final int FACEBOOK_LOGIN_FAIL = 39110;
        public static final String MSG_FACEBOOK_LOGIN_FAIL = "Facebook Login fail";

        public static final int NOT_FOUND_REWRAD_POINT_PURCHASE_DATA = 39300;
        public static final int RESPONSE_ERROR = 39200;
        public static final int RESPONSE_NULL_DATA = 39201;
        public static final String MSG_RESPONSE_NULL_DATA = "Null Data";
        public static final int RESPONSE_INVALID_DATA = 39202;
        public static final String MSG_RESPONSE_INVALID_DATA = "Invalid Data";
        public static final int FAILED_TO_CREATE_OBJECT = 39203;
        public static final String MSG_FAILED_TO_CREATE_OBJECT = "Failed to Create Object";

        // 전달 받은 초기 데이터가 없는 경우.
        public static final String MSG_INITIALIZE_DATA_EMPTY = "Initialize data empty.";
        public static final int INITIALIZE_DATA_EMPTY = 39900;

        /**
         * These two texts use a STOVE_MESSAGE_ prefix instead of MSG_, and no int code sits beside
         * them.
         */
        public static final String STOVE_MESSAGE_NO_STOVE_LINK_DATA = "No stovelink data.";
        public static final String STOVE_MESSAGE_NOT_EXIST_DATA_RESTORE = "does not exist data";

        // InappBillingKey 잘못된 경우
        public static final String MSG_INVALID_INAPPBILLING_KEY = "Invalid InappBillingKey";

        // 지원하지 않는 계정 유형인 경우
        public static final int UNSUPPORTED_ACCOUNT_TYPE = 39025;
        public static final String MSG_UNSUPPORTED_ACCOUNT_TYPE = "Unsupported Account type";
    }

    /**
     * Server does not extend Common, so SUCCESS and the MSG_ texts cannot be reached through
     * StoveCode.Server. Its codes fall in the 1xxxx and 2xxxx ranges, plus the 9xxxx block that
     * the comment below marks as client-only.
     */
    public class Server {
        public static final int AUTH_ARGUMENT_IS_WRONG = 11001;
        public static final int AUTH_REFRESHTOKEN_IS_WRONG = 11235;
        public static final int AUTH_ACCESSTOKEN_IS_WRONG = 11236;
        public static final int AUTH_OAUTH_AUTHORIZATION_IS_WRONG = 11238;
        public static final int AUTH_SLEEP_ACCOUNT_ERROR = 11239;

        // Client 전용 ErrorCode
        public static final int AUTH_REQUEST_ACCESSTOKEN_IS_NOT_EXIST = 90000;
        public static final int AUTH_ACCESSTOKEN_INVALID = 90001;
        public static final int AUTH_SSL_ERROR = 90002;
        public static final int AUTH_EAGNETTYPE_IS_NOT_VALID = 90003;

        public static final int AUTH_PASSWORD_CHANGE = 11243;
        public static final int AUTH_REMOTE_LOGOUT = 11244;

        // 이미 계정 migration을 진행한 경우
        public static final int AUTH_ALREADY_MIGRATION = 10150;
        // 이미 가입된 계정 유형인 경우
        public static final int AUTH_ALREADY_EXISTS_ACCOUNT_TYPE = 10121;
        // 차단된 회원인 경우 (아이디)
        public static final int AUTH_THIS_MEMBER_IS_A_BAN_MEMBER = 10122;
        public static final int AUTH_EMAIL_ALREADY_CERTIFIED = 10140;
        public static final int AUTH_UNREGIST_MEMBER = 10172;
        public static final int AUTH_ERR_GUEST_REFRESH_TOKEN_EXCEPTION = 10181;

        // 아이디가 존재하지 않는경우
        public static final int AUTH_MEMBERID_DOES_NOT_EXIST = 10102;
        // 이미 존재하는 아이디인 경우
        public static final int AUTH_ALREADY_EXIST_MEMBERID = 10124;
        // 너무 짧은 아이디로 인한 에러
        public static final int AUTH_MEMBERID_IS_SHORT = 10109;
        // 너무 긴 아이디로 인한 에러
        public static final int AUTH_MEMBERID_IS_LONG = 10110;
        // 너무 짧은 패스워드로 인한 에러
        public static final int AUTH_PASSWORD_IS_SHORT = 10107;
        // 너무 긴 패스워드로 인한 에러
        public static final int AUTH_PASSWORD_IS_LONG = 10108;

        public static final int BILLING_NO_MATCH_ORDERINFO = 20025;

        public static final int EXIST_GAME_PLAY_INFO = 13004;
    }

    /**
     * Purchase inherits all of Common, so StoveCode.Purchase.FAIL and StoveCode.Common.FAIL name
     * the same constant. A field added here under a Common name would hide the inherited one for
     * code that reads it through Purchase.
     */
    public class Purchase extends Common {

        public static final int START_BILLING_ERROR = 20000;
        public static final int INVALID_PURCHASE_FAIL = 31002;

        public static final int NOT_EXIST_ORDER_ID = 20011;

        public static final int REMOTE_EXCEPTION = 31101;
        public static final int BAD_RESPONSE = 31102;
        public static final int SIGN_FAIL = 31103;
        public static final int SEND_INTENT_FAIL = 31104;
        public static final int USER_CANCEL = 31105;
        public static final int UNKNOWN_RESPONSE = 31106;
        public static final int MISSING_TOKEN = 31107;
        public static final int UNKNOWN_ERROR = 31108;

        /**
         * Pairs with the MSG_INVALID_INAPPBILLING_KEY text inherited from Common, since Purchase
         * declares no message of its own.
         */
        public static final int INVALID_INAPPBILLING_KEY = 31109;
        public static final int INVALID_ORDER_ID = 31110;
        public static final int NOT_EXIST_MARKET_ITEM_ID = 31111;
        public static final int INVALID_MARKET_ITEM_PRICE = 31112;
        public static final int PAYLOAD_VERIFICATION_FAIL = 31113;
        public static final int EXIST_SUBSCRIBE_ITEM_ID = 31114;

        // Billing 관련 Lib에서 전달된 Bundle에 의한 Exception인 경우
        public static final int SERVICE_UNAVAILABLE = 31202;
        public static final int BILLING_UNAVAILABLE = 31203;
        public static final int ITEM_UNAVAILABLE = 31204;
        public static final int DEVELOPER_ERROR = 31205;
        public static final int RESULT_ERROR = 31206;
        public static final int ITEM_ALREADY_OWNED = 31207;
        public static final int ITEM_NOT_OWNED = 31208;
    }

    /**
     * LaunchUI also inherits every Common constant, so callers can test both the launch-specific
     * codes and generic ones such as SUCCESS through this one class.
     */
    public class LaunchUI extends Common {
        public static final int LAUNCH_UI_PARSING_ERROR = 32002;
        public static final int LAUNCH_UI_QUIT_GAME = 32004;
        public static final int LAUNCH_UI_INVALID_TARGET = 37003;
        /**
         * Holds 39002, the same value as the inherited INVALID_PARAM, so a check against either
         * constant matches the same returned code.
         */
        public static final int LAUNCH_UI_INVALID_PARAMS = 39002;
    }

    /**
     * Initialize's own codes sit at the top of the 39xxx range (39998, 39999), next to Common's
     * INITIALIZE_DATA_EMPTY at 39900.
     */
    public class Initialize extends Common {
        public static final int MISSING_CONFIGURATION = 39998;
        /**
         * The only message Initialize declares itself; it pairs with MISSING_CONFIGURATION, while
         * FACEBOOK_APP_ID_NOT_EXIST and ONLINE_SETTING_ERROR rely on the inherited texts, if any.
         */
        public static final String MSG_MISSING_CONFIGURATION = "Please check configurations.";
        public static final int FACEBOOK_APP_ID_NOT_EXIST = 39010;
        public static final int ONLINE_SETTING_ERROR = 39999;
    }

    /**
     * Account adds one code/message pair at 39500 on top of the inherited Common set.
     */
    public class Account extends Common {
        public static final int PLAYERID_ACCOUNT_ALREADY_LINK = 39500;
        public static final String MSG_PLAYERID_ACCOUNT_ALREADY_LINK = "player id account already link.";
    }

    public class Etc extends Common {
        public static final int NEED_FACEBOOK_APP = 38002;
        public static final String MSG_NEED_FACEBOOK_APP = "Not installed Facebook App";
        public static final int INVALIDATE_PASSWORD = 39016;
        public static final int INVALIDATE_EMAIL = 39017;
        /**
         * 860006 is the only six-digit value in the file, and its text uses a _STR suffix instead
         * of the MSG_ prefix, so a search by prefix for messages will miss it.
         */
        public static final int MESSENGER_WAS_ALREADY_TASK = 860006;
        public static final String MESSENGER_WAS_ALREADY_TASK_STR = "Was already task";
    }
}
