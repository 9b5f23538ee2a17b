/*
 * Holds shared constants: integer codes for login, account-link, account, terms and update types,
 * and string keys for Intent actions, Intent extras, billing fields, local storage, request and
 * response fields and marketing events. Other classes pass these values between screens, storage
 * and servers, so a key written in one place must match the key read in another. Almost every
 * field is a compile-time constant. Java copies such values into each class that uses them, so
 * changing one means recompiling every class that reads it. Only SDCARD_PATH and
 * THIRD_PARTY_AUTH_PRIORITY are built at run time, and the small TermsTypePrefix enum has run-time
 * values too.
 */
package com.fenvozo.stovesdkcore;

import android.os.Environment;

/**
 * The class has only static members and never changes its own fields. SDCARD_PATH is not a
 * compile-time constant. It is computed once, when this class is initialized, by calling
 * Environment.getExternalStorageDirectory and turning the File into its absolute path text through
 * string concatenation. The result then stays fixed for the life of the process.
 */
public class StoveDefine {

    /**
     * OS Type
     */
    public static final int OS_TYPE_ANDROID = 1;

    /**
     * Layout Setting Type
     */
    public static final int STOVE_LOGIN_MODULE_TYPE_GUEST           = 0;      //게스트
    /**
     * Login module codes skip 4, 5, 7 and 8. From guest through join, each value equals the
     * STOVE_ACCOUNT_TYPE_* code with the same service name. For example, Google is 9 in both sets,
     * so an int read as one kind of code keeps the same number as the other.
     */
    public static final int STOVE_LOGIN_MODULE_TYPE_STOVE           = 1;      // 스토브 회원
    public static final int STOVE_LOGIN_MODULE_TYPE_FACEBOOK        = 2;      //페북
    public static final int STOVE_LOGIN_MODULE_TYPE_TWITTER         = 3;      //트위터
    public static final int STOVE_LOGIN_MODULE_TYPE_NAVER           = 6;      //네이버
    public static final int STOVE_LOGIN_MODULE_TYPE_GOOGLE          = 9;      //구글
    public static final int STOVE_LOGIN_MODULE_TYPE_EMAIL           = 10;     //이메일
    public static final int STOVE_LOGIN_MODULE_TYPE_REFRESH_TOKEN   = 11;     // 리프레쉬 토큰
    public static final int STOVE_LOGIN_MODULE_TYPE_JOIN            = 12;     //회원가입
    /**
     * No STOVE_ACCOUNT_TYPE_* field uses 13, so this is the one login module value without a
     * same-numbered account type.
     */
    public static final int STOVE_LOGIN_MODULE_TYPE_STOVEAPP        = 13;     // 스토브 앱 로그인




    /**
     * Social Graph Task Type
     */
    public static final int STOVE_SOCIAL_GRAPH_TYPE_AUTO       = 0;      //자동로그인

    /**
     * 서비스 유형 체크
     */
    public static final String EXTRA_NAME_SERVICE_ORDER_CONFIRM = "EXTRA:service_order_confirm";
    /**
     * Each of these extra names carries the literal prefix EXTRA:, unlike the stove_-prefixed
     * plugin extras further down. An Intent finds an extra only by its exact string, so sender and
     * receiver must use the same constant.
     */
    public static final String EXTRA_NAME_SERVICE_RUNNING       = "EXTRA:service_running";
    public static final String EXTRA_NAME_SERVICE_HEART_BEAT    = "EXTRA:service_heart_beat";
    public static final String EXTRA_NAME_BILLING_GIFT_R_NO     = "EXTRA:billing_gift_rNo";
    public static final String EXTRA_NAME_BILLING_PLUGIN_MODE   = "EXTRA:billing_pluginmode";
    public static final String EXTRA_NAME_RESTORE_BILLING       = "EXTRA:restore_billing";
    /**
     * The item id and nickname number keys here differ in text from STOVE_BILLING_MARKET_ITEM_ID
     * and NICKNAME_NO. Values stored under one of them are not found under the others.
     */
    public static final String EXTRA_NAME_BILLING_ITEMID        = "EXTRA:billing_itemid";
    public static final String EXTRA_NAME_BILLING_NICKNAMENO    = "EXTRA:billing_nicknameno";
    public static final String EXTRA_NAME_BILLING_PURCHASE_FORM   = "EXTRA:billing_purchase_form";

    /**
     * 스토브 가로모드, 세로모드 변환 액션변수
     */
    public static final String STOVE_ACTION_CHANGED_CONFIGURATION          = "android.intent.action.CONFIGURATION_CHANGED";

    /**
     * 스토브 Action Plugin 연동
     */
    public static final String STOVE_ACTION_FACEBOOK_FRIEND_LIST           = "com.palmple.action.GETFBFRIENDS";
    /**
     * The action strings from here down share one dotted prefix. An Intent matches an intent
     * filter only when the action text is identical, so changing a value here requires the same
     * change wherever that action string is declared.
     */
    public static final String STOVE_ACTION_FACEBOOK_INVITE                = "com.palmple.action.INVITEFBFRIENDS";
    public static final String STOVE_ACTION_DISPLAY_JOIN                   = "com.palmple.action.JOIN";
    public static final String STOVE_ACTION_DISPLAY_UNREGISTER_CANCEL      = "com.palmple.action.UNREGISTER_CANCEL";
    public static final String STOVE_ACTION_DISPLAY_CH_PWD                 = "com.palmple.action.CHANGE_PASSWD";
    public static final String STOVE_ACTION_DISPLAY_UPDATE                 = "com.palmple.action.UPDATE";
    /**
     * These two values are plain underscore words rather than dotted action names. They are
     * matched as exact strings, just like the actions around them.
     */
    public static final String STOVE_ACTION_KEY_REQUESTID                  = "palmple_requestid";
    public static final String STOVE_ACTION_KEY_MESSAGE                    = "palmple_message";
    public static final String STOVE_ACTION_DISPLAY_PERM                   = "com.palmple.action.PERMISSION";
    /**
     * These four are short lowercase option values (manual/auto, finish/recheck) placed among the
     * actions, not actions themselves. A comparison with equals matches them only in this exact
     * casing.
     */
    public static final String STOVE_PERM_CHECK_TYPE_MANUAL                = "manual";
    public static final String STOVE_PERM_CHECK_TYPE_AUTO                  = "auto";
    public static final String STOVE_PERM_ACTION_FINISH                    = "finish";
    public static final String STOVE_PERM_ACTION_RECHECK                   = "recheck";
    public static final String STOVE_ACTION_DISPLAY_PURCHASE               = "com.palmple.action.PURCHASE";
    public static final String STOVE_ACTION_DISPLAY_SMS_AGREE              = "com.palmple.action.SMS_AGREE";
    public static final String STOVE_ACTION_DISPLAY_TERMS                  = "com.palmple.action.TERMS";
    public static final String STOVE_ACTION_DISPLAY_TERMS_JOIN             = "com.palmple.action.TERMS_JOIN";
    public static final String STOVE_ATION_DISPLAY_DIALOG                  = "com.palmple.action.DIALOG";
    public static final String STOVE_ATION_DISPLAY_PUSH                    = "com.palmple.action.PUSH";
    public static final String STOVE_ACTION_DISPLAY_START                  = "com.palmple.action.START";
    public static final String STOVE_ACTION_DISPLAY_LAUNCHUI               = "com.palmple.action.LAUNCHUI";
    public static final String STOVE_ACTION_DISPLAY_LOGIN                  = "com.palmple.action.LOGIN";
    public static final String STOVE_ACTION_DISPLAY_QURARE_LOGIN           = "com.palmple.action.QURARE.LOGIN";
    public static final String STOVE_ACTION_DISPLAY_LOGIN_INPUT_ACCOUNT    = "com.palmple.action.LOGIN_INPUT_ACCOUNT";
    public static final String STOVE_ACTION_DISPLAY_SETTING                = "com.palmple.action.SETTING";
    public static final String STOVE_ACTION_DISPLAY_NOTICE                 = "com.palmple.action.NOTICE";
    public static final String STOVE_ACTION_DISPLAY_TERMS_GUEST            = "com.palmple.action.TERMS_GUEST";
    public static final String STOVE_ACTION_DISPLAY_SMS_AGREE_GUEST        = "com.palmple.action.SMS_AGREE_GUEST";
    public static final String STOVE_ACTION_DISPLAY_SLEEP                  = "com.palmple.action.SLEEP";
    public static final String STOVE_ACTION_DISPLAY_BAN                    = "com.palmple.action.BAN";
    /**
     * Unlike the other actions, this value ends in a lowercase dotted suffix. It must be matched
     * exactly as written, case included.
     */
    public static final String STOVE_ATION_DISPLAY_STOVE_APP_AUTH_LOGIN    = "com.palmple.action.app.auth";


    /**
     * 스토브 플러그인 변수
     */
    public static final String STOVE_EXTRA_REQID                = "stove_request_id";
    /**
     * The plugin extra keys all start with stove_. This keeps them apart from the EXTRA: keys
     * above when both sets sit in one Bundle.
     */
    public static final String STOVE_EXTRA_TRANSTER             = "stove_transfer";
    public static final String STOVE_EXTRA_TERM_TYPE            = "stove_term_type";
    public static final String STOVE_EXTRA_IS_MODULE_MENU       = "stove_is_module_menu";
    public static final String STOVE_EXTRA_MEMBERID             = "stove_member_id";
    public static final String STOVE_EXTRA_PASSWD               = "stove_password";
    public static final String STOVE_EXTRA_EMAIL_VERIFY         = "stove_email_verify";
    public static final String STOVE_EXTRA_FB_ACC_INFO          = "stove_fb_account_info";
    public static final String STOVE_EXTRA_JOIN_TYPE            = "stove_join_type";
    public static final String STOVE_EXTRA_USER_INFO            = "stove_user_info";
    public static final String STOVE_EXTRA_MODULE_UI_TRANSTER   = "stove_module_ui_transfer";
    public static final String STOVE_EXTRA_IS_PLAY_GAME_GUEST   = "stove_is_play_game_guest";
    public static final String STOVE_EXTRA_PLAY_GAME_AUTH_CODE  = "stove_play_game_auth_code";

    /**
     * 결재 변수
     */
    public static final String STOVE_BILLING_ORDER_ID            = "order_id";
    /**
     * STOVE_BILLING_TARGET_CHARACTER_NO has the same text as NICKNAME_NO, and STOVE_BILLING_NATION
     * the same as NATION. Either constant of a pair therefore reads and writes the same map or
     * JSON entry.
     */
    public static final String STOVE_BILLING_PRICE               = "price";
    public static final String STOVE_BILLING_TARGET_CHARACTER_NO = "nickname_no";
    public static final String STOVE_BILLING_NATION              = "nation";
    public static final String STOVE_BILLING_PAYLOAD             = "payload";
    public static final String STOVE_BILLING_MARKET_ITEM_ID      = "market_item_id";
    public static final String STOVE_BILLING_MARKET_ORDER_TOKEN  = "market_token_id";
    public static final String STOVE_BILLING_MARKET_ORDER_ID     = "market_order_id";

    /**
     * 마켓 타입 변수
     */
    public static final String STOVE_MARKET_TYPE_GOOGLE          = "GOOGLE_PLAY";
    /**
     * Market types are compared as strings, and each value is an uppercase identifier. A lookup
     * with other casing does not match under equals.
     */
    public static final String STOVE_MARKET_TYPE_MYCARD          = "MYCARD_STORE";
    public static final String STOVE_MARKET_TYPE_TSTORE          = "SKT_T_STORE";

    /**
     * 결재정보 유형
     */
    public static final String STOVE_BILLING_OOAP = ".rew";

    /**
     * 소셜 계정연동 변수
     */
    public static final int STOVE_LINK_ACCOUNT_FACEBOOK          = 0;         //페이스북 계정연동
    /**
     * Link codes number the services differently from the login and account codes. Facebook is 0
     * here but 2 as STOVE_ACCOUNT_TYPE_FACEBOOK, and Google is 1 here but 9 there, so a link code
     * must never be passed where an account type is expected.
     */
    public static final int STOVE_LINK_ACCOUNT_GOOGLE            = 1;         //구글
    public static final int STOVE_LINK_ACCOUNT_STOVE             = 2;         //스토브
    public static final int STOVE_LINK_ACCOUNT_EMAIL             = 3;         //이메일
    public static final int STOVE_LINK_ACCOUNT_TWITTER           = 4;         //트위터

    /**
     * 이용 약관 변수
     */
    public static final int STOVE_TERM_EXIST_USER                = 2;         //이전 회원
    /**
     * Terms codes are 1 for a new member and 2 for an existing one. There is no 0, so an int field
     * left at its default of 0 matches neither.
     */
    public static final int STOVE_TERM_NEW_USER                  = 1;         //신규회원

    /**
     * Push ID
     */
    public static final String ISSUE_MEMBER_NO                   = "ISSUE_MEMBER_NO";

    /**
     * Local Storage 변수
     */
    public static final String ACCESS_TOKEN                      = "access_token";
    /**
     * The token, expiry and flag keys are lowercase. ONLINE_ACCESS_TOKEN, ONLINE_REFRESH_TOKEN and
     * the value of STOVE_LINK_TYPE are uppercase. Storage lookups by string are case-sensitive, so
     * each key must be reused exactly as defined.
     */
    public static final String REFRESH_TOKEN                     = "refresh_token";
    public static final String EXPIRES_IN                        = "expires_in";
    public static final String ACCOUNT_ID                        = "account_id";
    public static final String PUSH_ID                           = "push_id";
    public static final String GAME_FIRST_PLAY_YN                = "game_first_play_yn";
    public static final String REGIST_FLAG                       = "regist_flag";
    public static final String LINK_FLAG                         = "link_flag";
    public static final String ONLINE_ACCESS_TOKEN               = "ONLINE_ACCESS_TOKEN";
    public static final String ONLINE_REFRESH_TOKEN              = "ONLINE_REFRESH_TOKEN";
    /**
     * The stored key text is TRANSFER_CHARACTER, which does not repeat the field name. Searching
     * stored data for the field name will not find this entry.
     */
    public static final String STOVE_LINK_TYPE                   = "TRANSFER_CHARACTER";
    public static final String EMAIL_VERIFY_YN                   = "email_verify_yn";
    public static final String COMMNUNITY_TOKEN_SHARED_PREFERENCE  = "COMMNUNITY_TOKEN_SHARED_PREFERENCE";

    /**
     * Staging Cache 위치
     */
    public static final String SDCARD_PATH                       = Environment.getExternalStorageDirectory().getAbsoluteFile()+"";

    /**
     * CP관련 변수
     */
    public static final String GAME_ACCESS_TOKEN                 = "game_access_token";
    /**
     * Most request and response keys here are snake_case text equal to the lowercased field name.
     * Some are not: STATS_NAME is statName, STATS_INFO is stats and PLAYER_PROFILES_INFO is
     * profile. Code should always reference the constant rather than retype a value.
     */
    public static final String GAME_VERSION                      = "game_version";
    public static final String PUSH_TYPE                         = "push_type";
    public static final String LANG                              = "lang";
    public static final String UI_NUM                            = "ui_num";
    public static final String CLIENT_ID                         = "client_id";
    public static final String CLIENT_SECRET                     = "client_secret";
    public static final String CONTEXT                           = "context";
    public static final String NICKNAME_NO                       = "nickname_no";
    public static final String CHARACTER_ID                      = "character_id";
    public static final String EMAIL                             = "email";
    public static final String PASSWORD                          = "password";
    public static final String JOIN_TYPE                         = "join_type";
    public static final String ERROR_MESSAGE                     = "error_message";
    public static final String ERROR_CODE                        = "error_code";
    public static final String OS_TYPE                           = "os_type";
    public static final String TIMEZONE                          = "timezone";
    public static final String UTC_OFFSET                        = "utc_offset";
    public static final String NATION                            = "nation";
    /**
     * RES_CODE, RETURN_CODE and RESPONSE_CODE further down are three different keys: res_code,
     * return_code and response_code. A value written under one is not found under another, and the
     * same holds for the three message keys.
     */
    public static final String RES_CODE                          = "res_code";
    public static final String RES_MESSAGE                       = "res_message";
    public static final String MEMBER_NO                         = "member_no";
    public static final String TOKEN                             = "token";
    public static final String EVENT_ID                          = "event_id";
    public static final String STATS_NAME                        = "statName";
    public static final String VALUE                             = "value";
    public static final String STATS_INFO                        = "stats";
    public static final String REQUEST_ID                        = "request_id";
    public static final String EXTRA_INFO                        = "extra_info";
    public static final String GUEST_FLAG                        = "guest_flag";
    public static final String RETURN_CODE                       = "return_code";
    public static final String RETURN_MESSAGE                    = "return_message";
    public static final String RETURN_VALUE                      = "return_value";
    public static final String TYPE                              = "type";
    public static final String API_ID                            = "api_id";
    public static final String PLAYER_ID                         = "player_id";
    public static final String PLAYER_PROFILES_INFO              = "profile";
    public static final String PLAYER_PROFILES_FIELDS            = "fields";
    public static final String PLAYER_PROFILES_MEMBER_IDS        = "member_ids";
    public static final String PLAYER_PROFILES_CHARACTER_IDS     = "character_ids";
    public static final String REGULATION                        = "regulation";
    public static final String IS_DEFAULT                        = "is_default";
    public static final String DEVICE_INFO                       = "device_info";
    public static final String REFERRER                          = "referrer";
    public static final String LOAD_TYPE                         = "load_type";
    public static final String LOGIN_TYPE                        = "login_type";
    public static final String LOGOUT_TYPE                       = "logout_type";
    public static final String RES_DATA                          = "res_data";
    public static final String GRANT_TYPE                        = "grant_type";
    public static final String AUTH_CODE                         = "auth_code";
    public static final String ACCOUNT_INFO                      = "account_info";


    /**
     * Market game id
     */
    public static final String MARKET_GAME_ID                    = "market_game_id";

    /**
     * 응답 키
     */
    public static final String RESPONSE_CODE                     = "response_code";
    public static final String RESPONSE_MESSAGE                  = "response_message";

    /**
     *
     * Marketing Tools
     */
    public static final String MARKETING_TOOLS_EVENT_NAME_INITIALIZE = "initialize";
    /**
     * Marketing keys use camelCase text, unlike the snake_case keys above. For example,
     * MARKETING_TOOLS_CUSTOM_USERID_NICKNAME_NO is nicknameNo, which is a different key from the
     * nickname_no of NICKNAME_NO.
     */
    public static final String MARKETING_TOOLS_EVENT_NAME_CLEAR_TUTORIAL = "clearTutorial";
    public static final String MARKETING_TOOLS_CUSTOM_USERID_WORLD_ID = "worldId";
    public static final String MARKETING_TOOLS_CUSTOM_USERID_NICKNAME_NO = "nicknameNo";
    public static final String MARKETING_TOOLS_CUSTOM_USERID_MEMBER_NO = "memberNo";
    public static final String MARKETING_TOOLS_REVENUE_PRODUCT_NAME = "productName";
    public static final String MARKETING_TOOLS_REVENUE_PRODUCT_SKU = "productSKU";
    public static final String MARKETING_TOOLS_REVENUE_PRODUCT_CATEGORY = "productCategory";
    public static final String MARKETING_TOOLS_REVENUE_PRODUCT_QUANTITY = "productQuantity";
    public static final String MARKETING_TOOLS_REVENUE_PRODUCT_PRICE = "productPrice";
    public static final String MARKETING_TOOLS_REVENUE_CURRENCY = "currency";
    public static final String MARKETING_TOOLS_REVENUE_AMOUNT = "amount";

    /**
     * 사용자 유형 변수
     */
    public static final String NAVER                             = "naver";
    /**
     * Google, Facebook and Twitter are spelled here exactly as in THIRD_PARTY_AUTH_PRIORITY, so an
     * equals comparison between the two matches. Naver has no entry in that array.
     */
    public static final String GOOGLE                            = "google";
    public static final String FACEBOOK                          = "facebook";
    public static final String TWITTER                           = "twitter";



    /**
     * 사용자 계정연동 변수
     */
    public static final int STOVE_ACCOUNT_TYPE_GUEST             = 0;    // 게스트
    /**
     * For every service name shared with the login module codes, the account type repeats the same
     * number: 0, 1, 2, 3, 6, 9, 10, 11 and 12.
     */
    public static final int STOVE_ACCOUNT_TYPE_STOVE             = 1;    // 스토브
    public static final int STOVE_ACCOUNT_TYPE_FACEBOOK          = 2;    // 페이스북
    public static final int STOVE_ACCOUNT_TYPE_TWITTER           = 3;    // 트위터
    public static final int STOVE_ACCOUNT_TYPE_NAVER             = 6;    // 네이버
    public static final int STOVE_ACCOUNT_TYPE_GOOGLE            = 9;    // 구글
    public static final int STOVE_ACCOUNT_TYPE_EMAIL             = 10;   // 이메일
    public static final int STOVE_ACCOUNT_TYPE_REFRESH_TOKEN     = 11;   // 리프레쉬 토큰
    /**
     * This shares 10 with STOVE_ACCOUNT_TYPE_EMAIL, so an int holding 10 cannot tell the two
     * apart. A single switch also cannot list both constants as case labels, because Java rejects
     * duplicate case values.
     */
    public static final int STOVE_ACCOUNT_TYPE_SIMPLE            = 10;   //회원정보안입력
    public static final int STOVE_ACCOUNT_TYPE_JOIN              = 12;   //회원가입


    /**
     * 결재 변수
     */
    public static final int GOOGLE_IAB_QUERY_INVENTORY_MAX_SIZE  = 20;

    /**
     * 업데이트 유형
     */
    public static final int STOVE_UPDATE_TYPE_OPTIONAL           = 1;
    /**
     * Update codes are 1 for optional and 2 for required. A value of 0 or any other number matches
     * neither constant.
     */
    public static final int STOVE_UPDATE_TYPE_REQUIRED           = 2;

    /**
     * 이용약관 유형 키
     */
    public static final String TERMS_AGREEMENT_LIST = "terms_agreement_list" ;

    /**
     * 트위터 정보
     */
    public static final String TWITTER_API_KEY_META_KEY = "com.fenvozo.twitter.api.key";
    /**
     * This field and TWITTER_API_KEY_META_KEY hold dotted names under which values are looked up,
     * not the values themselves.
     */
    public static final String TWITTER_API_SECRET_KEY_META_KEY = "com.fenvozo.twitter.api.secret.key";

    /**
     * 각 타입별(로그인, 가입) 접두어
     */
    public enum TermsTypePrefix
    {
        /**
         * Renaming one of these constants changes the text that name() returns. Reordering them
         * changes ordinal(), so any stored or transmitted form of these values shifts with it.
         */
        SIGNIN,
        AGREE,
        VIEW
    }
    /**
     * The default suffix is the fixed text SDK. As a compile-time constant it is copied into each
     * caller, unlike the enum values above, which are resolved when the enum is loaded.
     */
    public static final String TERMS_TYPE_SUFFIX_DEFAULT = "SDK";

    /**
     * 우선순위에 맞춰서 3자 인증 페이스북, 구글, 트위터 순위로 결정
     */
    public static final String[] THIRD_PARTY_AUTH_PRIORITY = { "facebook", "google", "twitter"} ;
}
