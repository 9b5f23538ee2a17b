/*
 * Downloads a JSON configuration file from a CDN host named in the app's manifest metadata,
 * validates it, and serves its values through getters. loadSetting starts an AsyncTask:
 * onPreExecute builds two URL templates, doInBackground requests the versioned file and, on 403 or
 * 404, a fallback file under version 0.0.0, then parses the body into the shared settingInfo field
 * and validates it. The callback is invoked from doInBackground, so it runs on the background
 * thread with 0 on success, 39999 or the HTTP code otherwise. Every failure clears settingInfo,
 * and the getters then return fixed defaults, so their values are only meaningful after a
 * successful load.
 */
package com.fenvozo.stovesdkcore.models.online;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.network.StoveHttpResponse;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.HashMap;

public class OnlineSetting implements OnlineSettingInterface {

    private final String TAG = "OnlineSetting";

    /**
     * Key names whose string values match the constant names, with the one exception of
     * PURCHASE_EXTRA_LOG_SEND.
     */
    public static final String COUPON_URL = "COUPON_URL";
    public static final String COUPON_URL_SECOND = "COUPON_URL_SECOND";
    public static final String STOVE_SOCIAL_TYPE = "STOVE_SOCIAL_TYPE";
    public static final String CREATE_CHARACTER_IMAGE_URL = "CREATE_CHARACTER_IMAGE_URL";
    public static final String COMMUNITY_SCHEMES_LIST = "COMMUNITY_SCHEMES_LIST";
    public static final String COMMUNITY_ALLOWED_HOST = "COMMUNITY_ALLOWED_HOST";
    public static final String COMMUNITY_WEB_COOKIE_HOST_LIST = "COMMUNITY_WEB_COOKIE_HOST_LIST";
    public static final String PURGE_COOKIE = "PURGE_COOKIE";
    public static final String COMMUNITY_CACHE_MODE = "COMMUNITY_CACHE_MODE";
    public static final String COMMUNITY_IMAGE_QUALITY = "COMMUNITY_IMAGE_QUALITY";
    public static final String COMMUNITY_EXPIRE_MINUTE = "COMMUNITY_EXPIRE_MINUTE";
    public static final String COMMUNITY_CLOSE_BUTTON_POSITION = "COMMUNITY_CLOSE_BUTTON_POSITION";
    public static final String COMMUNITY_HOME_URL = "COMMUNITY_HOME_URL";
    public static final String COMMUNITY_GUEST_BOOK_URL = "COMMUNITY_GUEST_BOOK_URL";
    public static final String COMMUNITY_WRITE_URL = "COMMUNITY_WRITE_URL";
    public static final String COMMUNITY_API_URL = "COMMUNITY_API_URL";
    public static final String COMMUNITY_API_CREATE_MEDIA_URL = "COMMUNITY_API_CREATE_MEDIA_URL";
    public static final String COMMUNITY_API_ONLINE_ACCESSTOKEN_URL = "COMMUNITY_API_ONLINE_ACCESSTOKEN_URL";
    public static final String COMMUNITY_API_REONLINE_ACCESSTOKEN_URL = "COMMUNITY_API_REONLINE_ACCESSTOKEN_URL";
    public static final String COMMUNITY_STOVE_LINK_BASE_URL = "COMMUNITY_STOVE_LINK_BASE_URL";
    public static final String MYCARD_PAY_URL = "MYCARD_PAY_URL";
    public static final String TERMS_TYPE_SUFFIX = "TERMS_TYPE_SUFFIX";
    public static final String NOTICE_RETURN_MODE_ENABLE = "NOTICE_RETURN_MODE_ENABLE";
    public static final String THIRD_PARTY_AUTH = "THIRD_PARTY_AUTH";
    public static final String RETURN_TOKEN = "RETURN_TOKEN";
    public static final String GDS_URL = "GDS_URL";
    public static final String TRANSFER_PALMPLE_WEBVIEW_URL = "TRANSFER_PALMPLE_WEBVIEW_URL";
    /**
     * The value differs from the constant name, so any lookup with this key uses
     * "ENABLE_DETAIL_PURCHASE_LOG".
     */
    public static final String PURCHASE_EXTRA_LOG_SEND = "ENABLE_DETAIL_PURCHASE_LOG";
    public static final String DEFAULT_GDS_INFO = "DEFAULT_GDS_INFO";

    public static final String EMAIL_MAX_LENGTH = "EMAIL_MAX_LENGTH";

    public static final String STOVE_DIALOG_YN = "STOVE_DIALOG_YN";

    public static final String COMMUNITY_DELAY_TIME = "COMMUNITY_DELAY_TIME";

    public static final String SHOW_MYCARD_ERROR_DIALOG_BY_STOVE = "SHOW_MYCARD_ERROR_DIALOG_BY_STOVE";

    public static final String ENABLE_INDICATOR = "ENABLE_INDICATOR";

    public static final String FACEBOOK_PERMISSIONS = "FACEBOOK_PERMISSIONS";

    /**
     * Lazily created single instance shared by every caller of getInstance.
     */
    private static OnlineSetting instance;
    /**
     * Written by the background task and read by the getters; set to null on each error path so
     * the getters fall back to defaults.
     */
    private SettingInfo settingInfo;

    /**
     * Stored by loadSetting and used by doInBackground and onPostExecute, while onPreExecute reads
     * the task's own mContext; both are the same object.
     */
    private Context ctx;

    private String STOVE_CDN_URL;
    /**
     * The two %s slots take the package name and the app version, so a host H, package pkg and
     * version 1.2.3 give H/sdkconfig/pkg/1.2.3/sdkconfig.json.
     */
    private String STOVE_CDN_URL_POSTFIX = "/sdkconfig/%s/%s/sdkconfig.json";
    private String STOVE_CDN_URL_RETRY;
    /**
     * Only the package name is substituted here; the version segment is fixed at 0.0.0.
     */
    private String STOVE_CDN_URL_RETRY_POSTFIX = "/sdkconfig/%s/0.0.0/sdkconfig.json";


    /**
     * The method is synchronized, so two threads calling it at once cannot create two instances.
     */
    public static synchronized OnlineSetting getInstance() {
        if (instance == null) {
            synchronized (OnlineSetting.class) {
                if (instance == null) instance = new OnlineSetting();
            }
        }
        return instance;
    }


    /**
     * Each call builds a new loader, because an AsyncTask instance can be executed only once; ctx
     * is overwritten on each call.
     */
    public void loadSetting(Context ctx, OnOnlineSettingCallback callback) {
        StoveLogger.i(TAG, "OnlineSetting Init");

        this.ctx = ctx;
        OnlineSettingLoader loader = new OnlineSettingLoader(callback);
        loader.setContext(ctx);
        loader.execute();
    }

    @SuppressLint("StaticFieldLeak")
    private class OnlineSettingLoader extends AsyncTask<Void, Void, Void> {
        private Context mContext;

        public void setContext(Context context) {
            mContext = context;
        }

        private OnOnlineSettingCallback onlineSettingCallback;

        OnlineSettingLoader(OnOnlineSettingCallback callback) {
            onlineSettingCallback = callback;
        }

        @Override
        protected void onPreExecute() {
            // With no context the URL fields keep whatever they held before, which on a first load
            // is null, and doInBackground then reports 39999.
            if (mContext == null) {
                return;
            }

            String hostName = null;
            // An explicit environmentHost entry takes precedence; only when it is empty is the
            // environment entry mapped to a host through getEnvironmentPrefix.
            String host = StoveUtils.getMetaData(mContext, "com.fenvozo.environmentHost");
            if (!TextUtils.isEmpty(host)) {
                hostName = host;
            } else {
                String environment = StoveUtils.getMetaData(mContext, "com.fenvozo.environment");
                if (!TextUtils.isEmpty(environment)) {
                    hostName = StoveUtils.getEnvironmentPrefix(environment);
                }
            }

            STOVE_CDN_URL = hostName + STOVE_CDN_URL_POSTFIX;
            STOVE_CDN_URL_RETRY = hostName + STOVE_CDN_URL_RETRY_POSTFIX;
            StoveLogger.d(TAG, "CDN : " + STOVE_CDN_URL);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Catches the case where onPreExecute never filled the templates; settingInfo is
            // cleared so the getters return defaults.
            if (TextUtils.isEmpty(STOVE_CDN_URL) || TextUtils.isEmpty(STOVE_CDN_URL_RETRY)) {
                settingInfo = null;
                onlineSettingCallback.onComplete(39999, "");
                return null;
            }

            // 광고 ID 저장
            try {
                // The advertising ID is stored before the request, and any exception is swallowed
                // so that a failure here cannot stop the configuration load.
                StoveShare.setAdvertisingId(ctx, StoveUtils.getAdvertisingId(ctx));
            } catch (Exception e) {
                // NOP
            }

            StoveUrlRequest urlRequest = new StoveUrlRequest();
            try {
                String requestURL = String.format(STOVE_CDN_URL, ctx.getPackageName(), StoveUtils.getAppVersion(ctx));
                StoveLogger.d(TAG, "requestURL : " + requestURL);

                StoveHttpResponse returnData = urlRequest.sendGet(ctx, requestURL);
                StoveLogger.d(TAG, "Initialize-OnlineSetting ReturnCode : " + returnData.getReturnCode());

                // Only a 200 is parsed; the fallback is tried just for 403 and 404.
                if (returnData.getReturnCode() == 200) {
                    settingInfo = StoveGson.gson.fromJson(returnData.getReturnMessage(), SettingInfo.class);
                    checkOnlineSettingValue(settingInfo, onlineSettingCallback);
                } else if (returnData.getReturnCode() == 403 || returnData.getReturnCode() == 404) {
                    // 403, 404일 경우 app version을 0.0.0으로 다시 조회
                    String requestRetryURL = String.format(STOVE_CDN_URL_RETRY, ctx.getPackageName());

                    // A failed retry reports 39999 with the code and message joined without a
                    // separator, for example 404 and "Not Found" become "404Not Found".
                    returnData = urlRequest.sendGet(ctx, requestRetryURL);
                    if (returnData.getReturnCode() == 200) {
                        StoveToast.showDevToast(ctx, "Initialize-OnlineSetting", returnData.getReturnCode(), " loaded 0.0.0");

                        settingInfo = StoveGson.gson.fromJson(returnData.getReturnMessage(), SettingInfo.class);
                        checkOnlineSettingValue(settingInfo, onlineSettingCallback);
                    } else {
                        onlineSettingCallback.onComplete(39999, returnData.getReturnCode() + returnData.getReturnMessage());
                    }
                } else {
                    // Any other status, such as 500, is passed to the callback as the result code
                    // with the response message.
                    onlineSettingCallback.onComplete(returnData.getReturnCode(), returnData.getReturnMessage());
                }
            } catch (JsonSyntaxException e) {
                StoveLogger.w(TAG, e.getMessage(), e);
                // A malformed body clears the parsed result so no partly read configuration stays
                // visible to the getters.
                settingInfo = null;
                onlineSettingCallback.onComplete(39999, e.toString());
            } catch (Exception e) {
                // Any other exception during the request, parse or validation also ends in 39999
                // with the exception text.
                StoveLogger.w(TAG, e.getMessage(), e);
                settingInfo = null;
                onlineSettingCallback.onComplete(39999, e.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after doInBackground whatever the outcome, and calls
            // requestGdsInfo only when StoveShare already holds non-empty GDS info.
            if (!TextUtils.isEmpty(StoveShare.getGdsInfo(ctx))) {
                // 응답이 온 후 gds 정보 요청하기
                StoveUtils.requestGdsInfo(ctx);
            }
        }
    }

    /**
     * Returns null before the first load and after any failed load.
     */
    public SettingInfo getSettingInfo() {
        return settingInfo;
    }

    /**
     * The checks run in order, and each stops at the first missing or invalid value with
     * code 39999 and a message naming it.
     */
    private void checkOnlineSettingValue(SettingInfo settingInfo, OnOnlineSettingCallback onlineSettingCallback) {
        // GAME_INFO is checked first because every later check dereferences it.
        if (settingInfo.getGAME_INFO() == null) {
            this.settingInfo = null;
            onlineSettingCallback.onComplete(39999, "GAMEINFO is missing. check online setting.");
            return;
        }

        if (settingInfo.getSTOVE_INFO() == null) {
            this.settingInfo = null;
            onlineSettingCallback.onComplete(39999, "STOVE_INFO is missing. check online setting.");
            return;
        }

        if (StoveUtils.isNull(settingInfo.getGAME_INFO().getSTOVE_GAME_ID())) {
            this.settingInfo = null;
            onlineSettingCallback.onComplete(39999, "STOVE_GAME_ID is empty. check online setting.");
            return;
        }

        if (StoveUtils.isNull(settingInfo.getGAME_INFO().getSTOVE_LAUNCHING_ZONE())) {
            this.settingInfo = null;
            onlineSettingCallback.onComplete(39999, "STOVE_LAUNCHING_ZONE is empty. check online setting.");
            return;
        }

        // The zone is compared ignoring case against six values, so "Live" passes and
        // getLaunchingZone later returns "live".
        String zone = settingInfo.getGAME_INFO().getSTOVE_LAUNCHING_ZONE();
        if (!zone.equalsIgnoreCase("dev") &&
            !zone.equalsIgnoreCase("qa") &&
            !zone.equalsIgnoreCase("qa2") &&
            !zone.equalsIgnoreCase("sandbox") &&
            !zone.equalsIgnoreCase("live") &&
            !zone.equalsIgnoreCase("pilot")) {
            this.settingInfo = null;
            onlineSettingCallback.onComplete(39999, "STOVE_LAUNCHING_ZONE must set dev, qa, sandbox, live. check online setting.");
            return;
        }

        if (StoveUtils.isNull(settingInfo.getGAME_INFO().getSTOVE_MARKET_GAME_ID())) {
            this.settingInfo = null;
            onlineSettingCallback.onComplete(39999, "STOVE_MARKET_GAME_ID is empty. check online setting.");
            return;
        }

        // Accepts 0, 1 and 2 only; a value of 3 or -1 fails the check.
        if (settingInfo.getGAME_INFO().getSTOVE_SCREEN_ORIENTATION() < 0 || settingInfo.getGAME_INFO().getSTOVE_SCREEN_ORIENTATION() > 2) {
            this.settingInfo = null;
            onlineSettingCallback.onComplete(39999, "STOVE_SCREEN_ORIENTATION must set 0(port), 1(land), 2(auto). check online setting.");
            return;
        }

        // Reached only when every check has passed, leaving the parsed settingInfo in place for
        // the getters.
        onlineSettingCallback.onComplete(0, "Success");
    }

    @Override
    public String getMarketGameId() {
        // The trimmed ID is returned, so surrounding spaces in the file are dropped; null is
        // returned when nothing is loaded.
        if (settingInfo != null)
            return settingInfo.getGAME_INFO().getSTOVE_MARKET_GAME_ID().trim();
        else
            return null;
    }

    @Override
    public String getLaunchingZone() {
        // Lowercased so callers can compare with plain equals; defaults to "live" when nothing is
        // loaded.
        if (settingInfo != null)
            return settingInfo.getGAME_INFO().getSTOVE_LAUNCHING_ZONE().toLowerCase();
        else
            return "live";
    }

    @Override
    public int getScreenOrientation() {
        // Defaults to 2, which the validation message names auto, when nothing is loaded.
        if (settingInfo != null)
            return settingInfo.getGAME_INFO().getSTOVE_SCREEN_ORIENTATION();
        else
            return 2;
    }

    @Override
    public HashMap<String, String> getConfigInfo() {
        // Returns the parsed map itself, or null when nothing is loaded.
        if (settingInfo != null)
            return settingInfo.getCONFIG_INFO();
        else
            return null;
    }

    @Override
    public boolean isLogging() {
        // Reads from STOVE_INFO, which validation required to be present; false when nothing is
        // loaded.
        if (settingInfo != null)
            return settingInfo.getSTOVE_INFO().isSTOVE_IS_LOGGING();
        else
            return false;
    }

    @Override
    public boolean isGamePush() {
        // This and the night push flag below both read GAME_INFO and report false when nothing is
        // loaded.
        if (settingInfo != null)
            return settingInfo.getGAME_INFO().isSTOVE_POLICY_GAME_PUSH();
        else
            return false;
    }

    @Override
    public boolean isNightPush() {
        if (settingInfo != null)
            return settingInfo.getGAME_INFO().isSTOVE_POLICY_NIGHT_PUSH();
        else
            return false;
    }

    @Override
    public boolean isShowLogout() {
        // The three button display flags all default to false when nothing is loaded.
        if (settingInfo != null)
            return settingInfo.getGAME_INFO().isLOGOUT_BUTTON_DISPLAY_STATE();
        else
            return false;
    }

    @Override
    public boolean isShowUnregister() {
        if (settingInfo != null)
            return settingInfo.getGAME_INFO().isUNREGISTER_BUTTON_DISPLAY_STATE();
        else
            return false;
    }

    @Override
    public boolean isShowWithDraw() {
        if (settingInfo != null)
            return settingInfo.getGAME_INFO().isWITHDRAW_BUTTON_DISPLAY_STATE();
        else
            return false;
    }

    @Override
    public String getGameId() {
        // Unlike getMarketGameId, the value is returned without trimming.
        if (settingInfo != null)
            return settingInfo.getGAME_INFO().getSTOVE_GAME_ID();
        else
            return null;
    }

    @Override
    public String getPushExposueType() {
        // Null when nothing is loaded; otherwise the raw string from GAME_INFO.
        if (settingInfo != null)
            return settingInfo.getGAME_INFO().getPUSH_EXPOSURE_TYPE();
        else return null;
    }
}
