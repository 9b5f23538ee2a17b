/*
 * Holds process-wide SDK session state in one lazily created instance that is reached only through
 * static accessors, so every getter and setter works on the same object. Login flags, account
 * data, company settings and per-request values live on that instance, while access tokens and
 * expiry times go through StoveShare and the server clock offset is a static field. Each logout
 * method drops the instance, lets getInstance build a fresh one with constructor defaults and the
 * standard link types, then copies back a chosen set of settings so that mostly session data is
 * lost. afterLogout also signs out of Facebook or Twitter first, using the account type from
 * before the reset.
 */
package com.fenvozo.stovesdkcore.data;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.StoveDefine;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.CharacterInfoList;
import com.fenvozo.stovesdkcore.models.UpdateInfo;
import com.fenvozo.stovesdkcore.utils.StoveServiceUtil;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class Stove {
    /**
     * Null until the first getInstance call and again after logout, afterLogout,
     * logoutWithHeartBeat or destroy; the next access then creates a new instance.
     */
    private static Stove userInstance;

    private AccountInfo accountInfo;

    private String marketType;
    /**
     * Company settings are written together by setCompanyInfo and copied into the new instance by
     * the logout methods; world_id is not copied, so it returns to null after any reset.
     */
    private String company_image, company_name, company_id, sms_ad_policy_yn, foreign_yn, game_start_type, world_id;
    /**
     * logout and logoutWithHeartBeat carry loginAPIID over, but afterLogout does not, so there it
     * returns to 0.
     */
    private int loginAPIID, tmp_apiNumber, tmp_uiNumber;
    private String tmp_requestId;
    private boolean isInitialize, isLogin, isUpdateCancel;
    private boolean isGuestLogin = false;
    private boolean isChangeUser = false;
    private boolean isReturnNotice = false;
    private UpdateInfo updateInfo;
    private String permCheckAction;
    /**
     * A duration that getNewExpiresTime adds to the current device time.
     */
    private long expiresIn = 0;
    private String permDenyMsg = null;
    private boolean isStovePermissionAuto = true;
    /**
     * -1 means no parent member has been set, the same sentinel getMemberNo returns when there is
     * no account.
     */
    private long parent_member_no = -1;
    /**
     * Static rather than per-instance, so the server clock offset survives every logout and
     * destroy.
     */
    private static long serverIntervalTime;
    private AccountInfo easyLoginAccountInfo = null;
    /**
     * Per-instance, so it is cleared on logout and destroy along with the rest of the session.
     */
    private ArrayList<CharacterInfoList> characterInfoList;
    private JSONObject validateOrderInfo = null;
    private boolean restoreBilling = true;
    private boolean enableRestore = true;
    private String termsTypeSuffix = "";
    private boolean purchase_extra_log_send = true;
    private boolean isStoveEventState = false;
    private boolean useStoveAlertDialog = false;
    /**
     * Filled only when getInstance creates an instance; getStoveLinkType hands out this live set,
     * so any caller changes last until the next reset.
     */
    private Set<String> stoveLinkType = new HashSet<String>();

    private String client_key = "";

    /**
     * Fields not set here keep Java defaults, so after any reset isLogin is false, accountInfo is
     * null and loginAPIID is 0 unless a logout method copies a value back.
     */
    public Stove() {
        marketType = "GOOGLE_PLAY";
        isGuestLogin = false;
        isReturnNotice = false;
        sms_ad_policy_yn = "N";
        foreign_yn = "N";
        game_start_type = "";
        marketType = "GOOGLE_PLAY";
        expiresIn = 0;
        permDenyMsg = null;
        isStovePermissionAuto = true;
        parent_member_no = -1;
        easyLoginAccountInfo = null;
        validateOrderInfo = null;
        restoreBilling = true;
        enableRestore = true;
        termsTypeSuffix = "";
        purchase_extra_log_send = true;
        useStoveAlertDialog = false;
        client_key = "";
    }

    /**
     * Every static accessor goes through getInstance, so calling one after a logout quietly
     * creates the fresh instance.
     */
    public static void setGuestLogin(boolean mode) {
        getInstance().isGuestLogin = mode;
    }
    public static void setEasyLoginAccInfo(AccountInfo info) { getInstance().easyLoginAccountInfo = info; }
    public static AccountInfo getEasyLoginAccInfo() { return getInstance().easyLoginAccountInfo; }
    public static boolean isGuestLogin() {
        return getInstance().isGuestLogin;
    }

    public static boolean isStovePermissionAutoCheck() {
        return getInstance().isStovePermissionAuto;
    }

    public static void setStovePermissionAutoCheck(boolean mode) {
        getInstance().isStovePermissionAuto = mode;
    }

    public static void setPermCheckAction(String action) {
        getInstance().permCheckAction = action;
    }

    public static void setReturnNotice(boolean isReturnNotice) {
        getInstance().isReturnNotice = isReturnNotice;
    }

    public static boolean isReturnNotice() {
        return getInstance().isReturnNotice;
    }

    public static String getPermCheckAction() {
        return getInstance().permCheckAction;
    }

    public static void setPermDenyMsg(String msg) {
        getInstance().permDenyMsg = msg;
    }

    public static String getPermDenyMsg() {
        return getInstance().permDenyMsg;
    }

    public static void setChangeUser(boolean changeUser) {
        getInstance().isChangeUser = changeUser;
    }

    public static boolean getChangeUserMode() {
        return getInstance().isChangeUser;
    }

    public static void setExpiresIn(long time) {
        getInstance().expiresIn = time;
    }

    /**
     * Returns an absolute expiry: with expiresIn at 3,600,000 and the clock at 1,000,000, the
     * result is 4,600,000.
     */
    public static long getNewExpiresTime() {
        long currentTime = System.currentTimeMillis();
        return currentTime + getInstance().expiresIn;
    }

    /**
     * Stores the gap between server and device clocks: a server time of 1,000,500 read at local
     * 1,000,000 stores 500; a null or non-numeric string stores 0, so getServerTime falls back to
     * the device clock.
     */
    public static void setServerTime(String time) {
        try {
            serverIntervalTime = Long.parseLong(time) - System.currentTimeMillis();
        } catch (Exception e) {
            serverIntervalTime = 0;
        }
    }

    /**
     * Adds the stored offset to the current device time, so the estimate keeps moving with the
     * local clock between setServerTime calls.
     */
    public static long getServerTime() {
        return System.currentTimeMillis() + serverIntervalTime;
    }

    /**
     * Creation is locked on the class so concurrent first callers share one instance; the six link
     * types are added only here, so each new instance starts with exactly that set.
     */
    private static Stove getInstance() {
        synchronized (Stove.class) {
            if (userInstance == null) {
                userInstance = new Stove();
                userInstance.stoveLinkType.add("/popup/auto");
                userInstance.stoveLinkType.add("/popup/manual");
                userInstance.stoveLinkType.add("/popup/gamenews");
                userInstance.stoveLinkType.add("/popup/event");
                userInstance.stoveLinkType.add("/community/open");
                userInstance.stoveLinkType.add("/coupon");
            }
        }
        return userInstance;
    }

    public static AccountInfo getAccountInfo() {
        return getInstance().accountInfo;
    }

    public static void setAccountInfo(AccountInfo accountInfo) {
        getInstance().accountInfo = accountInfo;
    }

    public static void setUpdateInfo(UpdateInfo updateInfo) {
        getInstance().updateInfo = updateInfo;
    }

    /**
     * Update info is hidden unless the return-notice flag is on; with the flag off this returns
     * null even after setUpdateInfo.
     */
    public static UpdateInfo getUpdateInfo() {
        if(isReturnNotice())
            return getInstance().updateInfo;
        else
            return null;
    }

    /**
     * The access token is kept through StoveShare rather than on the instance, so resetting the
     * instance leaves it unchanged.
     */
    public static String getAccessToken(Context context) {
        return StoveShare.getAccessToken(context);
    }

    public static void setAccessToken(Context context, String token) {
        StoveShare.setAccessToken(context, token);
    }

    public static boolean isInitialize() {
        return getInstance().isInitialize;
    }

    public static void setInitialize(boolean initialize) {
        getInstance().isInitialize = initialize;
    }

    public static boolean isLogin() {
        return getInstance().isLogin;
    }

    public static void setLogin(boolean login) {
        getInstance().isLogin = login;
    }

    /**
     * Each account getter below falls back to a fixed value when no account is set: -1 for numbers
     * and an empty string for text.
     */
    public static int getAccountType() {
        if (getInstance().accountInfo == null)
            return -1;
        return getInstance().accountInfo.getAccount_type();
    }

    public static long getMemberNo() {
        if (getInstance().accountInfo == null)
            return -1;
        return getInstance().accountInfo.getMember_no();
    }

    public static long getNickNameNo() {
        if (getInstance().accountInfo == null)
            return -1;
        return getInstance().accountInfo.getNicknameNo();
    }

    public static String getNickName() {
        if (getInstance().accountInfo == null)
            return "";
        return getInstance().accountInfo.getAccount_nickname();
    }

    public static String getMemberId() {
        if (getInstance().accountInfo == null)
            return "";
        return getInstance().accountInfo.getMemberId();
    }

    public static String getProfileImgUrl() {
        if (getInstance().accountInfo == null)
            return "";
        return getInstance().accountInfo.getProfile_img_url();
    }

    public static String getRefreshToken() {
        if (getInstance().accountInfo != null) {
            return getInstance().accountInfo.getRefresh_token();
        } else {
            return "";
        }
    }

    /**
     * Expiry time is stored through StoveShare with the token, not on the instance.
     */
    public static long getExpire_time(Context context) {
        return StoveShare.getAccessTokenExpireTime(context);
    }

    public static void setExpire_time(Context context, long expire_time) {
        StoveShare.setAccessTokenExpireTime(context, expire_time);
    }

    public static void afterLogout(Context context) {
        // Account type is read before the instance is reset, because the reset clears accountInfo
        // and would make this -1.
        if (getAccountType() == StoveDefine.STOVE_ACCOUNT_TYPE_FACEBOOK) {
            // The Facebook SDK is initialised on demand so that logOut can run even if nothing
            // started it earlier in this process.
            if(!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(context);
            }
            LoginManager loginManager = LoginManager.getInstance();
            if(loginManager != null)
                loginManager.logOut();
        }

        if (getAccountType() == StoveDefine.STOVE_ACCOUNT_TYPE_TWITTER) {
            // Twitter keys come from app metadata, because Twitter must be initialised before its
            // session can be cleared.
            String twitterAppId = StoveUtils.getMetaData(context, "com.fenvozo.twitter.api.key");
            String twitterAppSecret = StoveUtils.getMetaData(context, "com.fenvozo.twitter.api.secret.key");

            Twitter.initialize(new TwitterConfig.Builder(context).logger(new DefaultLogger(Log.ASSERT)).twitterAuthConfig(new TwitterAuthConfig(twitterAppId, twitterAppSecret)).debug(StoveConfig.STOVE_FLAG_SHOW_LOG).build());
            if (TwitterCore.getInstance().getSessionManager() != null)
                TwitterCore.getInstance().getSessionManager().clearActiveSession();
        }
        // The application context is passed so the heartbeat service is stopped against a context
        // that outlives any single activity.
        StoveServiceUtil.getInstance().destroyHeartbeatService(context.getApplicationContext());
        // Settings are saved into locals before the reset because setting userInstance to null
        // loses them.
        String marketType = getInstance().marketType;
        String company_name = getInstance().company_name;
        String company_image = getInstance().company_image;
        String company_id = getInstance().company_id;
        String sms_ad_policy_yn = getInstance().sms_ad_policy_yn;
        String foreign_yn = getInstance().foreign_yn;
        String game_start_type = getInstance().game_start_type;
        boolean isReturnNotice = getInstance().isReturnNotice;
        boolean useAlertDialog = getInstance().useStoveAlertDialog;
        String client_key = getInstance().client_key;
        String terms_type_suffix = getInstance().termsTypeSuffix;

        // After this, the next getInstance call builds a new instance, dropping account, login
        // flag, tokens held in memory and all request values.
        userInstance = null;

        // The SDK stays marked as initialised, so a new login needs no new init call.
        getInstance().isInitialize = true;
        getInstance().marketType = marketType;
        getInstance().company_image = company_image;
        getInstance().company_id = company_id;
        getInstance().company_name = company_name;
        getInstance().sms_ad_policy_yn = sms_ad_policy_yn;
        getInstance().foreign_yn = foreign_yn;
        getInstance().game_start_type = game_start_type;
        getInstance().isReturnNotice = isReturnNotice;
        getInstance().useStoveAlertDialog = useAlertDialog;
        getInstance().client_key = client_key;
        getInstance().termsTypeSuffix = terms_type_suffix;
        // Clears the stored refresh token and web session cookies so the next login does not reuse
        // the old session.
        StoveShare.removeLoginRefreshToken(context);
        StoveUtils.removeSessionCookies(context);
    }

    /**
     * Same reset as afterLogout, but with no Facebook or Twitter sign-out, the heartbeat stopped
     * first, and loginAPIID carried over.
     */
    public static void logout(Context context) {
        StoveServiceUtil.getInstance().destroyHeartbeatService(context.getApplicationContext());

        String marketType = getInstance().marketType;
        String company_name = getInstance().company_name;
        String company_image = getInstance().company_image;
        String company_id = getInstance().company_id;
        String sms_ad_policy_yn = getInstance().sms_ad_policy_yn;
        String foreign_yn = getInstance().foreign_yn;
        String game_start_type = getInstance().game_start_type;
        int loginAPIID = getInstance().loginAPIID;
        boolean isReturnNotice = getInstance().isReturnNotice;
        boolean useAlertDialog = getInstance().useStoveAlertDialog;
        String client_key = getInstance().client_key;
        String terms_type_suffix = getInstance().termsTypeSuffix;

        userInstance = null;

        getInstance().isInitialize = true;
        getInstance().marketType = marketType;
        getInstance().company_image = company_image;
        getInstance().company_id = company_id;
        getInstance().company_name = company_name;
        getInstance().sms_ad_policy_yn = sms_ad_policy_yn;
        getInstance().foreign_yn = foreign_yn;
        getInstance().game_start_type = game_start_type;
        getInstance().loginAPIID = loginAPIID;
        getInstance().isReturnNotice = isReturnNotice;
        getInstance().useStoveAlertDialog = useAlertDialog;
        getInstance().client_key = client_key;
        getInstance().termsTypeSuffix = terms_type_suffix;
        StoveShare.removeLoginRefreshToken(context);
        StoveUtils.removeSessionCookies(context);
    }

    /**
     * Drops everything, company settings and the initialised flag included, so the next access
     * gives constructor defaults with isInitialize false.
     */
    public static void destroy(Context context) {
        userInstance = null;
        StoveServiceUtil.getInstance().destroyHeartbeatService(context.getApplicationContext());
    }

    /**
     * A token counts as valid only when one is stored and its saved expiry is still later than the
     * device clock; a missing token gives false.
     */
    public static boolean isValidAccessToken(Context context) {
        String access_token = StoveShare.getAccessToken(context);
        if (access_token != null) {
            return StoveShare.getAccessTokenExpireTime(context) > System.currentTimeMillis();
        }

        return false;
    }

    public static void setUpdateCancel(boolean cancel) {
        getInstance().isUpdateCancel = cancel;
    }

    public static boolean getUpdateCancelState() {
        return getInstance().isUpdateCancel;
    }

    /**
     * Resets the instance like logout, but termsTypeSuffix is not copied, so it returns to empty,
     * the refresh token and cookies are left in place, and the heartbeat is stopped last.
     */
    public static void logoutWithHeartBeat(Context context) {

        String marketType = getInstance().marketType;
        String company_name = getInstance().company_name;
        String company_image = getInstance().company_image;
        String company_id = getInstance().company_id;
        String sms_ad_policy_yn = getInstance().sms_ad_policy_yn;
        String foreign_yn = getInstance().foreign_yn;
        String game_start_type = getInstance().game_start_type;
        int loginAPIID = getInstance().loginAPIID;
        boolean isReturnNotice = getInstance().isReturnNotice;
        boolean useAlertDialog = getInstance().useStoveAlertDialog;
        String client_key = getInstance().client_key;

        userInstance = null;
        getInstance().accountInfo = null;

        getInstance().isInitialize = true;
        getInstance().marketType = marketType;
        getInstance().company_image = company_image;
        getInstance().company_id = company_id;
        getInstance().company_name = company_name;
        getInstance().sms_ad_policy_yn = sms_ad_policy_yn;
        getInstance().foreign_yn = foreign_yn;
        getInstance().game_start_type = game_start_type;
        getInstance().loginAPIID = loginAPIID;
        getInstance().isReturnNotice = isReturnNotice;
        getInstance().useStoveAlertDialog = useAlertDialog;
        getInstance().client_key = client_key;

        //Stop Heartbeat Service
        StoveServiceUtil.getInstance().destroyHeartbeatService(context.getApplicationContext());
    }

    public static String getMarketType() {
        return getInstance().marketType;
    }

    public static void setMarketType(String marketType) {
        getInstance().marketType = marketType;
    }

    public static void setCompanyInfo(String company_image, String company_name, String company_id, String sms_ad_policy_yn, String foreign_yn, String game_start_type) {
        getInstance().company_image = company_image;
        getInstance().company_name = company_name;
        getInstance().company_id = company_id;
        getInstance().sms_ad_policy_yn = sms_ad_policy_yn;
        getInstance().foreign_yn = foreign_yn;
        getInstance().game_start_type = game_start_type;
    }

    public static String getCompanyImageUrl() {
        return getInstance().company_image;
    }

    public static String getCompanyName() {
        return getInstance().company_name;
    }

    public static String getCompanyId() {
        return getInstance().company_id;
    }

    public static String getSmsPolicyYn() {
        return getInstance().sms_ad_policy_yn;
    }

    public static String getGameStartType() { return getInstance().game_start_type; }

    /**
     * A null or empty start type is read as normal; only guest in any letter case returns true.
     */
    public static boolean isGuestStartMode() {
        String gameStartType = getInstance().game_start_type;
        if(TextUtils.isEmpty(gameStartType)) {
            gameStartType = "normal";
        }
        if(gameStartType.toLowerCase().equals("guest")) {
            return true;
        }
        return false;
    }

    public static int getLoginAPIId() {
        return getInstance().loginAPIID;
    }

    public static void setLoginAPIID(int loginAPIID) {
        getInstance().loginAPIID = loginAPIID;
    }

    public static long getParent_member_no() {
        return getInstance().parent_member_no;
    }

    public static void setParent_member_no(long parent_member_no) {
        getInstance().parent_member_no = parent_member_no;
    }

    public static String getWorld_id() {
        return getInstance().world_id;
    }

    public static void setWorld_id(String world_id) {
        getInstance().world_id = world_id;
    }

    public static boolean canRestoreBilling() {
        return getInstance().restoreBilling;
    }

    public static void setRestoreBilling(boolean val) {
        getInstance().restoreBilling = val;
    }

    /**
     * Returns the stored list itself, so changes by callers are seen by later readers until a
     * reset.
     */
    public static ArrayList<CharacterInfoList> getCharacterInfoList() {
        return getInstance().characterInfoList;
    }

    public static void setCharacterInfoList(ArrayList<CharacterInfoList> characterInfoList) {
        getInstance().characterInfoList = characterInfoList;
    }

    public static boolean getRestoreState() {
        return getInstance().enableRestore;
    }

    public static void setRestoreState(boolean val) {
        getInstance().enableRestore = val;
    }

    public static String getTermsTypeSuffix() {
        return getInstance().termsTypeSuffix;
    }

    public static void setTermsTypeSuffix(String typeSuffix) {
        getInstance().termsTypeSuffix = typeSuffix;
    }

    public static boolean getPurchaseExtraLog() {
        return getInstance().purchase_extra_log_send;
    }

    public static void setPurchase_extra_log_send(boolean val) {
        getInstance().purchase_extra_log_send = val;
    }

    public static boolean getStoveEventState() {
        return getInstance().isStoveEventState;
    }

    public static void setStoveEventState(boolean val) {
        getInstance().isStoveEventState = val;
    }
    public static boolean useStoveAlertDialog(){
        return getInstance().useStoveAlertDialog;
    }

    public static void setUseStoveAlertDialog(boolean val){
        getInstance().useStoveAlertDialog = val;
    }

    public static int getApiNumber() {
        return getInstance().tmp_apiNumber;
    }

    public static void setApiNumber(int number) {
        getInstance().tmp_apiNumber = number;
    }

    public static String getRequestId() {
        return getInstance().tmp_requestId;
    }

    public static void setRequestId(String request) {
        getInstance().tmp_requestId = request;
    }

    public static int getUiNumber() {
        return getInstance().tmp_uiNumber;
    }

    public static void setUiNumber(int uiNumber) {
        getInstance().tmp_uiNumber = uiNumber;
    }
    /**
     * The returned set is the instance's own, not a copy.
     */
    public static Set<String> getStoveLinkType() {
        return getInstance().stoveLinkType;
    }
    public static JSONObject getValidateOrderInfo() {
        return getInstance().validateOrderInfo;
    }
    public static void setValidateOrderInfo(JSONObject info) {
        getInstance().validateOrderInfo = info;
    }
    /**
     * Same as setValidateOrderInfo with null.
     */
    public static void clearValidateOrderInfo() {
        getInstance().validateOrderInfo = null;
    }

    /**
     * Kept across every logout method, but cleared by destroy back to the empty default.
     */
    public static void setClientKey(String client_key){ getInstance().client_key = client_key; }
    public static String getClient_key() { return getInstance().client_key; }
}
