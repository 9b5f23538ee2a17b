/*
 * Holds the SDK's server endpoints as shared mutable static strings, most of which stay null until
 * initUrls runs. initUrls reads the launching zone from OnlineSetting and picks base hosts for
 * dev, qa, qa2, sandbox, pilot or any other value. It then builds the endpoint fields by joining a
 * base host, a versioned path prefix and a relative path. Several URLs also include the game id,
 * market game id, screen orientation, currency, nation or default locale language as read during
 * that call, so initUrls must run after those settings are in place, and again if they change. It
 * finishes by handing control to FeedBridge and AppAuthPresenter.
 */
package com.fenvozo.stovesdkcore;

import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.presenter.AppAuthPresenter;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.Locale;

/**
 * Only static members: callers read the fields directly, and initUrls rewrites them for the
 * current zone.
 */
public class StoveURL {
    /**
     * Version path prefixes start and end with a slash, so base host + prefix + relative path
     * joins with no doubled or missing separator. Some paths in initUrls spell the version inline
     * instead, such as "/auth/v4/init" or "/member/v3/info". Changing a constant here leaves those
     * paths unchanged.
     */
    final public static String STOVE_SERVER_AUTH_VERSION = "/auth/v2/";
    final public static String STOVE_SERVER_AUTH_VERSION3 = "/auth/v3/";
    final public static String STOVE_SERVER_AUTH_VERSION4 = "/auth/v4/";
    final public static String STOVE_SERVER_AUTH_VERSION5 = "/auth/v5/";
    final public static String STOVE_SERVER_BILLING_VERSION = "/billing/v2/";
    final public static String STOVE_SERVER_MEMBER_VERSION = "/member/v2/";
    final public static String STOVE_SERVER_MEMBER_VERSION3 = "/member/v3/";
    final public static String STOVE_SERVER_MEMBER_VERSION4 = "/member/v4/";
    /**
     * Unlike the other member prefixes, this one carries a dotted version. initUrls uses it for
     * the password and the newer terms endpoints.
     */
    final public static String STOVE_SERVER_MEMBER_VERSION_NEW = "/member/v1.0/";
    final public static String STOVE_ADS_VERSION = "/ads/v1/";

    /**
     * Null until initUrls runs. It is then set to the api base + "/auth/v2/" + "wakeup".
     */
    public static String STOVE_SERVER_URL_AUTH_WAKEUP;

    //Stove Game Server
    final public static String STOVE_API_DEFAULT_SERVER_URL = "apis.sdkhost.example";
    final public static String STOVE_SDKWEB_DEFAULT_SERVER_URL = "sdkweb.sdkhost.example";
    final public static String MYCARD_DEFAULT_SERVER_URL = ".mycard520.com.tw";

    /**
     * Base URLs chosen per zone. Every derived endpoint starts with one of these, which is why
     * initUrls assigns them before building anything else.
     */
    public static String STOVE_API_SERVER_URL;
    public static String STOVE_SDKWEB_SERVER_URL;
    public static String MYCARD_SERVER_URL;
    public static String ONLINE_MEMBER_UNREGIST_URL;

    /**
     * Endpoint fields from here on hold either a complete URL or a format template whose %s slots
     * callers fill. They are null before initUrls and must not be read before it runs.
     */
    public static String STOVE_SERVER_API_AUTHCODE;
    public static String STOVE_SERVER_API_BILLING_CHECK_OOAP;

    public static String STOVE_SERVER_API_VALID_REGISTER;
    public static String STOVE_SERVER_API_ANALYSIS;
    public static String STOVE_SERVER_API_GAME_INFO;
    public static String STOVE_SERVER_API_GAME_PUSH;
    /**
     * Set per zone in the same branch as the base hosts. The friend list and friend invite
     * templates build on it, so it must be assigned before them.
     */
    public static String STOVE_SERVER_API_GAME_FRIEND_URL;

    public static String STOVE_SERVER_API_REQUEST_COUPON;
    public static String STOVE_SERVER_API_REQUEST_GAME_FRIEND_LIST;
    public static String STOVE_SERVER_API_REQUEST_QUICK_FRIEND_INVITE;

    public static String STOVE_SERVER_API_AUTH_JOIN;
    public static String STOVE_SERVER_API_TEMPCODE;
    public static String STOVE_SERVER_API_MEMBER_INFO;
    public static String STOVE_SERVER_API_MEMBER_LINK_ACCOUNT;
    public static String STOVE_SERVER_API_MEMBER_LINK_ACCOUNT_CHECK;
    public static String STOVE_SERVER_API_MEMBER_CHARACTER_OVERWRITE;
    public static String STOVE_SERVER_API_MEMBER_CHARACTER_OVERWRITE_CHECK;
    public static String STOVE_SERVER_API_PUSH_READ;
    public static String STOVE_SERVER_API_AUTH_VALID_ACCOUNT;

    /**
     * Auth endpoints mix versions. init, login, join and valid_account use v4, autologin and
     * heartbeat use v3, and most of the rest use v2.
     */
    public static String STOVE_SERVER_API_AUTH_INITIALIZE;
    public static String STOVE_SERVER_API_AUTH_LOGIN;
    public static String STOVE_SERVER_API_AUTH_AUTO_LOGIN;
    public static String STOVE_SERVER_API_AUTH_LOGOUT;
    public static String STOVE_SERVER_API_AUTH_REFRESH_ACCESSTOKEN;
    public static String STOVE_SERVER_API_AUTH_HEARTBEAT;
    public static String STOVE_SERVER_API_AUTH_VAILD_CHARACTER;
    public static String STOVE_SERVER_API_AUTH_GAMEACCESSTOKEN;
    public static String STOVE_SERVER_API_AUTH_ACCESS_TOKEN;
    public static String STOVE_SERVER_API_AUTH_FIND_PASSWORD;
    public static String STOVE_SERVER_API_AUTH_VERIFY_EMAIL;
    public static String STOVE_SERVER_API_AUTH_CHANGE_PASSWD;
    public static String STOVE_SERVER_API_AUTH_CHECK_USE_GAME;
    public static String STOVE_SERVER_API_AUTH_FRAGMENT_COMPLETE;

    /**
     * Billing endpoints all sit under the billing v2 prefix. The item and market list URLs also
     * embed the market game id at build time.
     */
    public static String STOVE_SERVER_API_BILLING_ITEM;
    public static String STOVE_SERVER_API_BILLING_ORDER;
    public static String STOVE_SERVER_API_BILLING_MYCARD_ORDER;
    public static String STOVE_SERVER_API_BILLING_VALIDATE_ORDER;
    public static String STOVE_SERVER_API_BILLING_CONFIRM_ORDER;
    public static String STOVE_SERVER_API_BILLING_CONFIRM_ORDER_GIFT;
    public static String STOVE_SERVER_API_BILLING_CONFIRM_MYCARD_ORDER;
    public static String STOVE_SERVER_API_BILLING_CONFIRM_MYCARD_ORDER_GIFT;
    public static String STOVE_SERVER_API_BILLING_RESULT_MYCARD;
    public static String STOVE_SERVER_API_BILLING_MARKET_GAME_LIST;
    public static String STOVE_SERVER_API_BILLING_ORDER_OOAP;
    public static String STOVE_SERVER_API_BILLING_CONFIRM_OOAP_ORDER;
    public static String STOVE_SERVER_API_BILLING_STOVE_ITEM_ID;

    /**
     * Ads base host. The banner list and offerwall-exists URLs are built from it rather than from
     * the sdkweb host, despite their SDKWEB names.
     */
    public static String STOVE_ADS_URL;
    public static String STOVE_SERVER_API_SDKWEB_POPUPNOTICE_AUTO;
    public static String STOVE_SERVER_API_SDKWEB_POPUPNOTICE_MANUAL;
    public static String STOVE_SERVER_API_SDKWEB_POPUPNOTICE_ADS;
    public static String STOVE_SERVER_URL_SDKWEB_TERMS_OF_USE;
    public static String STOVE_SERVER_URL_SDKWEB_PRIVACYPOLICY;
    public static String STOVE_SERVER_URL_SDKWEB_PRIVACYPOLICY_DETAIL;
    public static String STOVE_SERVER_URL_SDKWEB_MANAGEMENT;
    public static String STOVE_SERVER_URL_SDKWEB_SMS_AGREE;
    public static String STOVE_SERVER_URL_SDKWEB_EVENT;
    public static String STOVE_SERVER_URL_SDKWEB_FAQ;
    public static String STOVE_SERVER_URL_SDKWEB_INQUIRY;
    public static String STOVE_SERVER_URL_SDKWEB_EXITPOPUP;
    public static String STOVE_SERVER_URL_SDKWEB_COUPON;
    public static String STOVE_SERVER_URL_SDKWEB_GAMENEWS;
    public static String STOVE_SERVER_URL_SDKWEB_FREECHARGE;
    public static String STOVE_SERVER_URL_SDKWEB_COMMUNITY_URL;
    public static String STOVE_SERVER_URL_SDKWEB_POLICY_USABLE;
    public static String STOVE_SERVER_URL_SDKWEB_INVITE;
    public static String STOVE_SERVER_URL_SDKWEB_RESOURCE;

    /**
     * Member endpoints. Some leave member_no as a %s slot, while others end with "member_no/" so
     * the caller appends the number directly.
     */
    public static String STOVE_SERVER_URL_MEMBER_USERDETAIL;
    public static String STOVE_SERVER_URL_MEMBER_SET_USERINFO;
    public static String STOVE_SERVER_URL_MEMBER_REGISTER;
    public static String STOVE_SERVER_URL_MEMBER_UNREGISTER;
    public static String STOVE_SERVER_URL_MEMBER_GET_PUSHSTATE;
    public static String STOVE_SERVER_URL_MEMBER_SET_PUSHSTATE;
    public static String STOVE_SERVER_URL_MEMBER_CERTIFIED_EMAIL;
    public static String STOVE_SERVER_URL_MEMBER_SEND_SMS;
    public static String STOVE_SERVER_URL_MEMBER_VERIFY_SMS;
    public static String STOVE_SERVER_URL_MEMBER_UPLOAD_PROFILE_IMAGE;
    public static String STOVE_SERVER_URL_MEMBER_CHECK_PASSWORD;
    public static String STOVE_SERVER_URL_MEMBER_SET_PASSWORD;
    public static String STOVE_SERVER_URL_MEMBER_SWITCH_PROFILE;
    public static String STOVE_SERVER_URL_MEMBER_SET_FACEBOOK_ID;
    public static String STOVE_SERVER_URL_MEMBER_UNREGISTER_CANCEL;
    public static String STOVE_SERVER_URL_MEMBER_AGREEMENT;
    public static String STOVE_SERVER_URL_MEMBER_GET_TERMS;
    public static String STOVE_SERVER_URL_MEMBER_SET_TERMS;
    public static String STOVE_SERVER_URL_MEMBER_PUSHINFO;
    public static String STOVE_SERVER_URL_MEMBER_GET_TERMS_NEW;
    public static String STOVE_SERVER_URL_MEMBER_SET_TERMS_NEW;
    public static String STOVE_SERVER_URL_MEMBER_PUSHINFO_NEW;
    public static String STOVE_SERVER_URL_MEMBER_CROSS_PROMOTION;
    public static String STOVE_SERVER_URL_MEMBER_CROSS_PROMOTION_JOIN;
    public static String STOVE_SERVER_URL_TR_MEMBER_CERTIFIED_EMAIL;
    public static String STOVE_SERVER_URL_ORDER_SUBSCRIBE;
    public static String SOCIAL_LOGGER_URL;
    public static String STOVE_SERVER_URL_MEMBER_GAMELIST;
    public static String STOVE_SERVER_ISSUE_ONLINE_ACCESSTOKEN_URL;
    public static String REFRESH_ONLINE_ACCESSTOKEN_URL;
    public static String MYCARD_WEB_BILLING_URL;
    public static String STOVE_SERVER_URL_PLAYER_PROFILE;
    public static String STOVE_SERVER_URL_PLAYER_PROFILE_CHARACTER;
    public static String STOVE_SERVER_URL_STATS;

    public static String STOVE_SERVER_API_SDKWEB_OFFERWALL_CHECK_EXIST;

    /**
     * Gamecenter endpoints. Code, login and join use the auth v3 prefix, while account linking
     * uses the member v3 prefix.
     */
    public static String STOVE_SERVER_API_PLAYERID_AUTH_CODE;
    public static String STOVE_SERVER_API_PLAYERID_LOGIN;
    public static String STOVE_SERVER_API_PLAYERID_GUEST_JOIN;
    public static String STOVE_SERVER_API_PLAYERID_LINK_ACCOUNT;

    /**
     * Per-zone offerwall host, assigned in the zone branch. It keeps a trailing slash so paths can
     * be appended.
     */
    public static String STOVE_SERVER_URL_SDKWEB_OFFERWALL;

    /**
     * These CDN hosts already have initial values. initUrls never assigns them, and unlike the
     * other host constants they are not final.
     */
    public static String STOVE_CDN_LIVE_HOST = "https://static.sdkhost.example";
    public static String STOVE_CDN_SANDBOX_HOST = "https://sandbox-static.sdkhost.example";
    public static String STOVE_CDN_QA_HOST = "https://qa-static.sdkhost.example";
    public static String STOVE_CDN_DEV_HOST = "https://dev-static.sdkhost.example";

    /**
     * Holds no state, because every member is static.
     */
    public StoveURL() {
    }

    /**
     * Rebuilds every zone-dependent field in one pass. The launching zone and
     * Stove.getMarketType() must be non-null, because methods are called on both. Values such as
     * the game id are joined as text at this moment, so a later change to them is not reflected
     * until the method runs again.
     */
    public static void initUrls() {
        // The zone is lowercased once here. The branches then compare it ignoring case, and the
        // same lowercased value is later passed to setAppPackage. For example, a zone of "QA"
        // becomes "qa", selects the qa hosts and is passed on as "qa".
        String env = OnlineSetting.getInstance().getLaunchingZone().toLowerCase();

        // Each branch sets the same six fields: the unregister page, the api and sdkweb bases, the
        // ads base, the MYCARD base, the offerwall host and the friend graph base. Only these
        // differ between zones; every later assignment is shared.
        if (env.equalsIgnoreCase("dev")) {
            ONLINE_MEMBER_UNREGIST_URL = "https://member-dev.portal.example/withdraw/info";

            STOVE_API_SERVER_URL = "https://dev-apis.sdkhost.example";
            STOVE_SDKWEB_SERVER_URL = "https://dev-sdkweb.sdkhost.example";
            STOVE_ADS_URL = "https://api-dev.portal.example";
            MYCARD_SERVER_URL = "https://test.mycard520.com.tw";
            STOVE_SERVER_URL_SDKWEB_OFFERWALL = "https://m-prm-dev.portal.example/";
            STOVE_SERVER_API_GAME_FRIEND_URL = "https://api-dev.portal.example/graph";
        } else if (env.equalsIgnoreCase("qa")) {
            ONLINE_MEMBER_UNREGIST_URL = "https://member-qa.portal.example/withdraw/info";

            STOVE_API_SERVER_URL = "https://qa-apis.sdkhost.example";
            STOVE_SDKWEB_SERVER_URL = "https://qa-sdkweb.sdkhost.example";
            STOVE_ADS_URL = "https://api-qa.portal.example";
            MYCARD_SERVER_URL = "https://test.mycard520.com.tw";
            STOVE_SERVER_URL_SDKWEB_OFFERWALL = "https://m-prm-qa.portal.example/";
            STOVE_SERVER_API_GAME_FRIEND_URL = "https://api-qa.portal.example/graph";
        } else if (env.equalsIgnoreCase("qa2")) {
            ONLINE_MEMBER_UNREGIST_URL = "https://member-qa.portal.example/withdraw/info";

            STOVE_API_SERVER_URL = "https://qa2-apis.sdkhost.example";
            STOVE_SDKWEB_SERVER_URL = "https://qa2-sdkweb.sdkhost.example";
            STOVE_ADS_URL = "https://api-qa.portal.example";
            MYCARD_SERVER_URL = "https://test.mycard520.com.tw";
            STOVE_SERVER_URL_SDKWEB_OFFERWALL = "https://m-prm-qa.portal.example/";
            STOVE_SERVER_API_GAME_FRIEND_URL = "https://api-qa.portal.example/graph";
        } else if (env.equalsIgnoreCase("sandbox")) {
            ONLINE_MEMBER_UNREGIST_URL = "https://member.sandboxhost.example/withdraw/info";

            STOVE_API_SERVER_URL = "https://sandbox-apis.sdkhost.example";
            STOVE_SDKWEB_SERVER_URL = "https://sandbox-sdkweb.sdkhost.example";
            STOVE_ADS_URL = "https://api.sandboxhost.example";
            MYCARD_SERVER_URL = "https://www.mycard520.com.tw";
            STOVE_SERVER_URL_SDKWEB_OFFERWALL = "https://m-prm.sandboxhost.example/";
            STOVE_SERVER_API_GAME_FRIEND_URL = "https://api.sandboxhost.example/graph";
        } else if (env.equalsIgnoreCase("pilot")) {
            ONLINE_MEMBER_UNREGIST_URL = "https://member.sandboxhost.example/withdraw/info";

            STOVE_API_SERVER_URL = "https://pilot-apis.sdkhost.example";
            STOVE_SDKWEB_SERVER_URL = "https://pilot-sdkweb.sdkhost.example";
            STOVE_ADS_URL = "https://api.sandboxhost.example";
            MYCARD_SERVER_URL = "https://www.mycard520.com.tw";
            STOVE_SERVER_URL_SDKWEB_OFFERWALL = "https://m-prm.sandboxhost.example/";
            STOVE_SERVER_API_GAME_FRIEND_URL = "https://api.sandboxhost.example/graph";
        } else {
            ONLINE_MEMBER_UNREGIST_URL = "https://member.portal.example/withdraw/info";

            STOVE_API_SERVER_URL = "https://apis.sdkhost.example";
            STOVE_SDKWEB_SERVER_URL = "https://sdkweb.sdkhost.example";
            STOVE_ADS_URL = "https://api.portal.example";
            MYCARD_SERVER_URL = "https://www.mycard520.com.tw";
            STOVE_SERVER_URL_SDKWEB_OFFERWALL = "https://m-prm.portal.example/";
            STOVE_SERVER_API_GAME_FRIEND_URL = "https://api.portal.example/graph";
        }

        // From here on, every URL is a base chosen above plus a fixed path. For example, in any
        // zone the login URL is the api base followed by "/auth/v4/login".
        STOVE_SERVER_API_ANALYSIS = STOVE_API_SERVER_URL + "/logger/putLog";
        // The %s slot is left for the caller to fill. This endpoint uses the sdkweb base, not the
        // api base.
        STOVE_SERVER_API_GAME_INFO = STOVE_SDKWEB_SERVER_URL + "/api/game/info/%s";

        // These five paths write their version inline instead of using the prefix constants, so
        // editing STOVE_SERVER_AUTH_VERSION4 or VERSION3 does not move them.
        STOVE_SERVER_API_AUTH_INITIALIZE = STOVE_API_SERVER_URL + "/auth/v4/init";
        STOVE_SERVER_API_AUTH_LOGIN = STOVE_API_SERVER_URL + "/auth/v4/login";
        STOVE_SERVER_API_AUTH_AUTO_LOGIN = STOVE_API_SERVER_URL + "/auth/v3/autologin";
        STOVE_SERVER_API_AUTH_JOIN = STOVE_API_SERVER_URL + "/auth/v4/member";
        STOVE_SERVER_API_AUTH_VALID_ACCOUNT = STOVE_API_SERVER_URL + "/auth/v4/valid_account";

        // Built from the prefix constants. Most of these are v2; heartbeat, check_use_game and
        // fragment_complete use v3.
        STOVE_SERVER_API_AUTH_LOGOUT = STOVE_API_SERVER_URL + STOVE_SERVER_AUTH_VERSION + "logout";
        STOVE_SERVER_API_AUTH_REFRESH_ACCESSTOKEN = STOVE_API_SERVER_URL + STOVE_SERVER_AUTH_VERSION + "refresh_accesstoken";
        STOVE_SERVER_API_AUTH_HEARTBEAT = STOVE_API_SERVER_URL + STOVE_SERVER_AUTH_VERSION3 + "heartbeat";
        STOVE_SERVER_API_AUTH_VAILD_CHARACTER = STOVE_API_SERVER_URL + STOVE_SERVER_AUTH_VERSION + "valid_character";
        STOVE_SERVER_API_AUTH_GAMEACCESSTOKEN = STOVE_API_SERVER_URL + STOVE_SERVER_AUTH_VERSION + "game_access_token";
        STOVE_SERVER_API_AUTH_FIND_PASSWORD = STOVE_API_SERVER_URL + STOVE_SERVER_AUTH_VERSION + "member/password";
        // The single %s sits in the middle of the path, between "member/" and "/email", so it must
        // be filled with String.format rather than appended.
        STOVE_SERVER_API_AUTH_VERIFY_EMAIL = STOVE_API_SERVER_URL + STOVE_SERVER_AUTH_VERSION + "member/%s/email";
        STOVE_SERVER_URL_AUTH_WAKEUP = STOVE_API_SERVER_URL + STOVE_SERVER_AUTH_VERSION + "wakeup";

        STOVE_SERVER_API_AUTH_CHANGE_PASSWD = STOVE_API_SERVER_URL + STOVE_SERVER_AUTH_VERSION + "password";
        STOVE_SERVER_API_AUTH_ACCESS_TOKEN = STOVE_API_SERVER_URL + STOVE_SERVER_AUTH_VERSION + "web_access_token";
        STOVE_SERVER_API_AUTH_CHECK_USE_GAME = STOVE_API_SERVER_URL + STOVE_SERVER_AUTH_VERSION3 + "check_use_game";
        STOVE_SERVER_API_AUTH_FRAGMENT_COMPLETE = STOVE_API_SERVER_URL + STOVE_SERVER_AUTH_VERSION3 + "fragment_complete";

        // Member v3 paths are written inline here rather than through
        // STOVE_SERVER_MEMBER_VERSION3.
        STOVE_SERVER_API_MEMBER_LINK_ACCOUNT = STOVE_API_SERVER_URL + "/member/v3/link_account";
        STOVE_SERVER_API_MEMBER_LINK_ACCOUNT_CHECK = STOVE_API_SERVER_URL + "/member/v3/link_account/check";
        STOVE_SERVER_API_MEMBER_CHARACTER_OVERWRITE = STOVE_API_SERVER_URL + "/member/v3/character/overwrite";
        STOVE_SERVER_API_MEMBER_CHARACTER_OVERWRITE_CHECK = STOVE_API_SERVER_URL + "/member/v3/character/overwrite/check";
        STOVE_SERVER_API_MEMBER_INFO = STOVE_API_SERVER_URL + "/member/v3/info";

        STOVE_SERVER_API_PUSH_READ = STOVE_API_SERVER_URL + "/knocker/push/read_cnt";
        STOVE_SERVER_API_VALID_REGISTER = STOVE_API_SERVER_URL + "/auth/v3/valid_register";

        // The trailing %s is filled by the caller after "active/".
        STOVE_SERVER_API_GAME_PUSH = STOVE_API_SERVER_URL + STOVE_SERVER_MEMBER_VERSION3 + "push/game_first/active/%s";

        // The market game id is fixed now, while the two %s slots are left in order for the item
        // id and then the currency. For example, a template ending
        // "item/item_id/%s?market_game_id=<id>&currency=%s" takes its item id first.
        STOVE_SERVER_API_BILLING_ITEM = STOVE_API_SERVER_URL + STOVE_SERVER_BILLING_VERSION + "item/item_id/%s?market_game_id="
                + OnlineSetting.getInstance().getMarketGameId() + "&currency=%s";

        STOVE_SERVER_API_BILLING_ORDER = STOVE_API_SERVER_URL + STOVE_SERVER_BILLING_VERSION + "order";
        STOVE_SERVER_API_BILLING_MYCARD_ORDER = STOVE_API_SERVER_URL + STOVE_SERVER_BILLING_VERSION + "mycard/order";
        STOVE_SERVER_API_BILLING_VALIDATE_ORDER = STOVE_API_SERVER_URL + STOVE_SERVER_BILLING_VERSION + "order/validate";
        STOVE_SERVER_API_BILLING_CONFIRM_ORDER = STOVE_API_SERVER_URL + STOVE_SERVER_BILLING_VERSION + "order/confirm/iap";
        STOVE_SERVER_API_BILLING_CONFIRM_ORDER_GIFT = STOVE_API_SERVER_URL + STOVE_SERVER_BILLING_VERSION + "order/confirm/gift";
        STOVE_SERVER_API_BILLING_CONFIRM_MYCARD_ORDER = STOVE_API_SERVER_URL + STOVE_SERVER_BILLING_VERSION + "mycard/confirm/iap";
        STOVE_SERVER_API_BILLING_CONFIRM_MYCARD_ORDER_GIFT = STOVE_API_SERVER_URL + STOVE_SERVER_BILLING_VERSION + "mycard/confirm/gift";
        STOVE_SERVER_API_BILLING_RESULT_MYCARD = STOVE_API_SERVER_URL + STOVE_SERVER_BILLING_VERSION + "mycard/pay_result";

        // Built from the login URL assigned above, so it must stay after that assignment. The
        // result is the api base + "/auth/v4/login/pc/member_no/%s".
        STOVE_SERVER_ISSUE_ONLINE_ACCESSTOKEN_URL = STOVE_SERVER_API_AUTH_LOGIN + "/pc/member_no/%s";

        // The market type is compared ignoring case. "GOOGLE_PLAY" takes currency and nation from
        // StoveUtils at this moment, "MYCARD_STORE" fixes them to TWD and TW, and any other value
        // uses KRW and KR.
        if (Stove.getMarketType().equalsIgnoreCase("GOOGLE_PLAY")) {
            STOVE_SERVER_API_BILLING_MARKET_GAME_LIST = STOVE_API_SERVER_URL + STOVE_SERVER_BILLING_VERSION + "item/market_game_id/"
                    + OnlineSetting.getInstance().getMarketGameId() + "/item_type/CASH_ITEM?currency=" + StoveUtils.getCurrency() + "&nation=" + StoveUtils.getNation();
        } else if (Stove.getMarketType().equalsIgnoreCase("MYCARD_STORE")) {
            STOVE_SERVER_API_BILLING_MARKET_GAME_LIST = STOVE_API_SERVER_URL + STOVE_SERVER_BILLING_VERSION + "item/market_game_id/"
                    + OnlineSetting.getInstance().getMarketGameId() + "/item_type/CASH_ITEM?currency=TWD&nation=TW";
        } else {
            STOVE_SERVER_API_BILLING_MARKET_GAME_LIST = STOVE_API_SERVER_URL + STOVE_SERVER_BILLING_VERSION + "item/market_game_id/"
                    + OnlineSetting.getInstance().getMarketGameId() + "/item_type/CASH_ITEM?currency=KRW&nation=KR";
        }

        // The automatic popup list is keyed by market game id, while the manual list below is
        // keyed by game id. The manual URL ends with "/ui_location/" so the caller appends a
        // location.
        STOVE_SERVER_API_SDKWEB_POPUPNOTICE_AUTO = STOVE_SDKWEB_SERVER_URL + "/api/notice/popup/list/market_game_id/"
                + OnlineSetting.getInstance().getMarketGameId();
        STOVE_SERVER_API_SDKWEB_POPUPNOTICE_MANUAL = STOVE_SDKWEB_SERVER_URL + "/api/notice/popup/manual/game_id/"
                + OnlineSetting.getInstance().getGameId() + "/ui_location/";
        // Depends on STOVE_ADS_URL.
        STOVE_SERVER_API_SDKWEB_POPUPNOTICE_ADS = STOVE_ADS_URL + STOVE_ADS_VERSION + "BannerUrlList";

        // These terms URLs leave the game id or company id as a %s slot. The sdkweb URLs after
        // them embed the game id now instead.
        STOVE_SERVER_URL_SDKWEB_TERMS_OF_USE = STOVE_SDKWEB_SERVER_URL + "/terms/game_id/%s/termsOfService";
        STOVE_SERVER_URL_SDKWEB_PRIVACYPOLICY = STOVE_SDKWEB_SERVER_URL + "/terms/game_id/%s/publicDataCollectionPolicy";
        STOVE_SERVER_URL_SDKWEB_PRIVACYPOLICY_DETAIL = STOVE_SDKWEB_SERVER_URL + "/terms/game_id/%s/privacyPolicy";
        STOVE_SERVER_URL_SDKWEB_MANAGEMENT = STOVE_SDKWEB_SERVER_URL + "/terms/game_id/%s/policyManagement";
        STOVE_SERVER_URL_SDKWEB_SMS_AGREE = STOVE_SDKWEB_SERVER_URL + "/terms/company_id/%s/smsAdPolicy";
        // Orientation is read once here. If the screen orientation changes later, this URL, the
        // exit popup URL and the free-charge URL keep the old value until initUrls runs again.
        STOVE_SERVER_URL_SDKWEB_EVENT = STOVE_SDKWEB_SERVER_URL + "/event/list/market_game_id/" + OnlineSetting.getInstance().getMarketGameId() + "/screen/" + StoveUtils.getOrientation();
        STOVE_SERVER_URL_SDKWEB_FAQ = STOVE_SDKWEB_SERVER_URL + "/external/help/game_id/" + OnlineSetting.getInstance().getGameId();
        STOVE_SERVER_URL_SDKWEB_INQUIRY = STOVE_SDKWEB_SERVER_URL + "/inquiry/game_id/" + OnlineSetting.getInstance().getGameId();
        STOVE_SERVER_URL_SDKWEB_EXITPOPUP = STOVE_SDKWEB_SERVER_URL + "/exitpopup/view/market_game_id/" + OnlineSetting.getInstance().getMarketGameId() + "/screen/" + StoveUtils.getOrientation();
        STOVE_SERVER_URL_SDKWEB_COUPON = STOVE_SDKWEB_SERVER_URL + "/coupon/input/game_id/" + OnlineSetting.getInstance().getGameId();
        STOVE_SERVER_URL_SDKWEB_GAMENEWS = STOVE_SDKWEB_SERVER_URL + "/notice/game_id/" + OnlineSetting.getInstance().getGameId();
        STOVE_SERVER_URL_SDKWEB_FREECHARGE = STOVE_SDKWEB_SERVER_URL + "/freecharge/view/game_id/" + OnlineSetting.getInstance().getGameId() + "/screen/" + StoveUtils.getOrientation();
        STOVE_SERVER_URL_SDKWEB_POLICY_USABLE = STOVE_SDKWEB_SERVER_URL + "/v2/terms/policy_management_usable/game_id/" + OnlineSetting.getInstance().getGameId();
        // Unlike its neighbours, this URL passes the game id as a query parameter on an HTML page
        // rather than as a path segment.
        STOVE_SERVER_URL_SDKWEB_INVITE = STOVE_SDKWEB_SERVER_URL + "/invite/page.html?gameId=" + OnlineSetting.getInstance().getGameId();
        STOVE_SERVER_URL_SDKWEB_RESOURCE = STOVE_SDKWEB_SERVER_URL + "/api/resource/game_id/" + OnlineSetting.getInstance().getGameId();

        // The member_no slot is a %s in the path, followed by a query string that already carries
        // the market game id.
        STOVE_SERVER_URL_MEMBER_USERDETAIL = STOVE_API_SERVER_URL + STOVE_SERVER_MEMBER_VERSION + "user_detail/member_no/%s?market_game_id=" + OnlineSetting.getInstance().getMarketGameId();
        STOVE_SERVER_URL_MEMBER_SET_USERINFO = STOVE_API_SERVER_URL + STOVE_SERVER_MEMBER_VERSION + "user_info";
        STOVE_SERVER_URL_MEMBER_REGISTER = STOVE_API_SERVER_URL + STOVE_SERVER_MEMBER_VERSION4 + "register";
        STOVE_SERVER_URL_MEMBER_UNREGISTER = STOVE_API_SERVER_URL + STOVE_SERVER_MEMBER_VERSION + "unregister";
        STOVE_SERVER_URL_MEMBER_GET_PUSHSTATE = STOVE_API_SERVER_URL + STOVE_SERVER_MEMBER_VERSION + "status/service/push/member_no/%s/market_game_id/" + OnlineSetting.getInstance().getMarketGameId();
        // Ends with "/active/" so the caller appends the push state after the member number has
        // filled the %s.
        STOVE_SERVER_URL_MEMBER_SET_PUSHSTATE = STOVE_API_SERVER_URL + STOVE_SERVER_MEMBER_VERSION + "setting/service/push/member_no/%s/market_game_id/" + OnlineSetting.getInstance().getMarketGameId() + "/active/";
        // Ends with "member_no/" and has no slot, so the member number is appended directly. The
        // profile image upload URL below follows the same pattern.
        STOVE_SERVER_URL_MEMBER_CERTIFIED_EMAIL = STOVE_API_SERVER_URL + STOVE_SERVER_MEMBER_VERSION + "setting/certified_email/member_no/";
        // The language comes from Locale.getDefault() now, so a locale change after this call is
        // not reflected. The two %s slots are filled in order with the member number and then the
        // phone number.
        STOVE_SERVER_URL_MEMBER_SEND_SMS = STOVE_API_SERVER_URL + STOVE_SERVER_MEMBER_VERSION + "send_cert_msg/member_no/%s/phone_no/%s/language/" + Locale.getDefault().getLanguage();
        // The slots are the certificate number first and the phone number second, the reverse of
        // the send endpoint's member-then-phone order.
        STOVE_SERVER_URL_MEMBER_VERIFY_SMS = STOVE_API_SERVER_URL + STOVE_SERVER_MEMBER_VERSION + "check_cert_no/cert_no/%s/phone_no/%s";
        STOVE_SERVER_URL_MEMBER_UPLOAD_PROFILE_IMAGE = STOVE_API_SERVER_URL + STOVE_SERVER_MEMBER_VERSION + "profile_image/upload/member_no/";
        STOVE_SERVER_URL_MEMBER_CHECK_PASSWORD = STOVE_API_SERVER_URL + STOVE_SERVER_MEMBER_VERSION + "check_password";
        // Password setting uses the dotted-version member prefix, while the password check above
        // still uses member v2.
        STOVE_SERVER_URL_MEMBER_SET_PASSWORD = STOVE_API_SERVER_URL + STOVE_SERVER_MEMBER_VERSION_NEW + "password";
        STOVE_SERVER_URL_MEMBER_SWITCH_PROFILE = STOVE_API_SERVER_URL + STOVE_SERVER_MEMBER_VERSION + "profile_image/main";
        STOVE_SERVER_URL_MEMBER_SET_FACEBOOK_ID = STOVE_API_SERVER_URL + STOVE_SERVER_MEMBER_VERSION + "fb_account_id/";
        STOVE_SERVER_URL_MEMBER_UNREGISTER_CANCEL = STOVE_API_SERVER_URL + STOVE_SERVER_MEMBER_VERSION + "unregister/cancel";
        STOVE_SERVER_URL_MEMBER_AGREEMENT = STOVE_API_SERVER_URL + STOVE_SERVER_MEMBER_VERSION + "get_member_agreement";
        STOVE_SERVER_URL_MEMBER_GET_TERMS = STOVE_API_SERVER_URL + STOVE_SERVER_MEMBER_VERSION3 + "get_terms";
        STOVE_SERVER_URL_MEMBER_SET_TERMS = STOVE_API_SERVER_URL + STOVE_SERVER_MEMBER_VERSION3 + "set_terms";
        STOVE_SERVER_URL_MEMBER_PUSHINFO = STOVE_API_SERVER_URL + STOVE_SERVER_MEMBER_VERSION3 + "pushInfo";
        // Newer terms endpoints on the dotted-version prefix. They sit alongside the v3 get_terms,
        // set_terms and pushInfo endpoints, which are also still assigned.
        STOVE_SERVER_URL_MEMBER_GET_TERMS_NEW = STOVE_API_SERVER_URL + STOVE_SERVER_MEMBER_VERSION_NEW + "terms";
        STOVE_SERVER_URL_MEMBER_SET_TERMS_NEW = STOVE_API_SERVER_URL + STOVE_SERVER_MEMBER_VERSION_NEW + "terms/agree";
        STOVE_SERVER_URL_MEMBER_PUSHINFO_NEW = STOVE_API_SERVER_URL + STOVE_SERVER_MEMBER_VERSION_NEW + "terms/push/agree";
        // These promotion paths hang directly off the api base with no version prefix.
        STOVE_SERVER_URL_MEMBER_CROSS_PROMOTION = STOVE_API_SERVER_URL + "/event/promotion/getExitInfo";
        STOVE_SERVER_URL_MEMBER_CROSS_PROMOTION_JOIN = STOVE_API_SERVER_URL + "/event/promotion/join";

        STOVE_SERVER_URL_ORDER_SUBSCRIBE = STOVE_API_SERVER_URL + STOVE_SERVER_BILLING_VERSION + "order/subscribe/info";

        SOCIAL_LOGGER_URL = STOVE_API_SERVER_URL + "/logging/sdk/bulk";

        // The %s is appended last, directly after "gamelist/".
        STOVE_SERVER_URL_MEMBER_GAMELIST = STOVE_API_SERVER_URL + STOVE_SERVER_MEMBER_VERSION + "gamelist/%s";

        // Two slots, filled with the game id and then the key.
        STOVE_SERVER_URL_SDKWEB_COMMUNITY_URL = STOVE_SDKWEB_SERVER_URL + "/resource/game_id/%s/key/%s";
        // Uses the MYCARD base chosen per zone, so dev, qa and qa2 get the test host. The auth
        // code fills the %s in the query string.
        MYCARD_WEB_BILLING_URL = MYCARD_SERVER_URL + "/MyCardPay?authCode=%s";
        STOVE_SERVER_API_TEMPCODE = STOVE_API_SERVER_URL + STOVE_SERVER_AUTH_VERSION3 + "tempcode";
        STOVE_SERVER_API_AUTHCODE = STOVE_API_SERVER_URL + STOVE_SERVER_AUTH_VERSION3 + "valid_authcode";

        STOVE_SERVER_API_REQUEST_COUPON = STOVE_API_SERVER_URL + "/coupon/v2/sdk/use";
        // Built on the friend graph base from the zone branch. It takes three %s slots, the first
        // before "/friend/" and the other two after it.
        STOVE_SERVER_API_REQUEST_GAME_FRIEND_LIST = STOVE_SERVER_API_GAME_FRIEND_URL + "/v1.0/%s/friend/%s/%s";
        STOVE_SERVER_API_REQUEST_QUICK_FRIEND_INVITE = STOVE_SERVER_API_GAME_FRIEND_URL + "/v1.0/%s/friend/add";

        // Despite the MEMBER in its name, this uses the auth v3 prefix. It ends with "member_no/"
        // for the caller to append the number.
        STOVE_SERVER_URL_TR_MEMBER_CERTIFIED_EMAIL = STOVE_API_SERVER_URL + STOVE_SERVER_AUTH_VERSION3 + "certified_email/member_no/";

        STOVE_SERVER_URL_PLAYER_PROFILE = STOVE_API_SERVER_URL + "/profile";
        // Derived from the profile URL assigned just above, so the two assignments must keep this
        // order.
        STOVE_SERVER_URL_PLAYER_PROFILE_CHARACTER = STOVE_SERVER_URL_PLAYER_PROFILE + "/character/%s";
        STOVE_SERVER_URL_STATS = STOVE_API_SERVER_URL + "/stats/record/character/%s";

        // Uses the ads base with "/ads/v1/" written inline, the same text as STOVE_ADS_VERSION.
        STOVE_SERVER_API_SDKWEB_OFFERWALL_CHECK_EXIST = STOVE_ADS_URL + "/ads/v1/ExistOfferwall";
        // These OOAP billing endpoints share the billing v2 prefix with the regular order flow.
        STOVE_SERVER_API_BILLING_CHECK_OOAP = STOVE_API_SERVER_URL + STOVE_SERVER_BILLING_VERSION + "ooap/check";
        STOVE_SERVER_API_BILLING_ORDER_OOAP = STOVE_API_SERVER_URL + STOVE_SERVER_BILLING_VERSION + "ooap/order";
        STOVE_SERVER_API_BILLING_CONFIRM_OOAP_ORDER = STOVE_API_SERVER_URL + STOVE_SERVER_BILLING_VERSION + "ooap/order/confirm/iap";

        // Has no slot or query string, so any item identifiers must travel outside the path.
        STOVE_SERVER_API_BILLING_STOVE_ITEM_ID = STOVE_API_SERVER_URL + STOVE_SERVER_BILLING_VERSION + "item_info";

        // The gamecenter flows split across prefixes. Authorization code, login and guest join are
        // under auth v3, while link_account on the last line is under member v3.
        STOVE_SERVER_API_PLAYERID_AUTH_CODE = STOVE_API_SERVER_URL + STOVE_SERVER_AUTH_VERSION3 + "gamecenter/authorization/code";
        STOVE_SERVER_API_PLAYERID_LOGIN = STOVE_API_SERVER_URL + STOVE_SERVER_AUTH_VERSION3 + "gamecenter/login";
        STOVE_SERVER_API_PLAYERID_GUEST_JOIN = STOVE_API_SERVER_URL + STOVE_SERVER_AUTH_VERSION3 + "gamecenter/join";
        STOVE_SERVER_API_PLAYERID_LINK_ACCOUNT = STOVE_API_SERVER_URL + STOVE_SERVER_MEMBER_VERSION3 + "gamecenter/link_account";

        // Called only after every assignment above, so any StoveURL field read during this call
        // already holds the values for the current zone.
        FeedBridge.getInstance().initURL();
        // Receives the lowercased zone string from the start of the method, not the raw value
        // returned by OnlineSetting.
        AppAuthPresenter.setAppPackage(env);
    }
}
