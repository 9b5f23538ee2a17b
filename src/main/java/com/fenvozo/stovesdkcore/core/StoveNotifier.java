/*
 * Delivers SDK results to a single registered observer as JSON text, built either by serializing a
 * result model with StoveGson or by assembling a JSONObject field by field. Nearly every notify
 * method follows the same order: check isValidObserver, pass the string to observer.onReceive,
 * then hand the same text to setLastMessage, which stores it through StoveShare and also as the
 * last error when return_code is not 0. addStoveObserver must be called before any notification is
 * delivered; without an observer, messages are dropped and a toast is shown instead. setContext
 * supplies the application context that setLastMessage, the toasts and StoveLogBridge use.
 * Initialize, login, logout, register and failed-purchase notifications also send log events
 * through StoveLogBridge whenever a context is set, even if no observer exists.
 */
package com.fenvozo.stovesdkcore.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.fenvozo.stovesdkcore.StoveLogBridge;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveLoginInfoManager;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.iab.google.IabResult;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.CancelSubscribeModel;
import com.fenvozo.stovesdkcore.models.CertifiedEmailResult;
import com.fenvozo.stovesdkcore.models.CharacterInfoList;
import com.fenvozo.stovesdkcore.models.CheckOfferwallExistResult;
import com.fenvozo.stovesdkcore.models.ConfigInfoModel;
import com.fenvozo.stovesdkcore.models.ContextModel;
import com.fenvozo.stovesdkcore.models.GameAccessTokenModel;
import com.fenvozo.stovesdkcore.models.GetMarketGameListResult;
import com.fenvozo.stovesdkcore.models.GetPushModel;
import com.fenvozo.stovesdkcore.models.GetSubscribeModel;
import com.fenvozo.stovesdkcore.models.InitializeModel;
import com.fenvozo.stovesdkcore.models.LaunchUIModel;
import com.fenvozo.stovesdkcore.models.LoginInfo;
import com.fenvozo.stovesdkcore.models.LoginModel;
import com.fenvozo.stovesdkcore.models.LogoutModel;
import com.fenvozo.stovesdkcore.models.MemberInfoResult;
import com.fenvozo.stovesdkcore.models.OnlineAccessTokenResult;
import com.fenvozo.stovesdkcore.models.PurchaseModel;
import com.fenvozo.stovesdkcore.models.PurchaseWebShopResult;
import com.fenvozo.stovesdkcore.models.ReceivePushModel;
import com.fenvozo.stovesdkcore.models.RegisterModel;
import com.fenvozo.stovesdkcore.models.SetPushModel;
import com.fenvozo.stovesdkcore.models.UnregisterModel;
import com.fenvozo.stovesdkcore.models.UpdateInfo;
import com.fenvozo.stovesdkcore.models.ValidCharacterModel;
import com.fenvozo.stovesdkcore.utils.JSONUtil;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in one lazily created instance reached only through the private getInstance, so
 * callers use only the static methods.
 */
public class StoveNotifier {

    private static final String TAG = "StoveNotifier";

    /**
     * Callback that receives each notification as one string, usually JSON; only one observer is
     * held at a time.
     */
    public interface StoveObserver {
        void onReceive(String message);
    }

    /**
     * Created on the first getInstance call and never reset or replaced afterwards.
     */
    private static StoveNotifier instance;

    /**
     * A single slot: a later addStoveObserver call replaces the earlier observer, and null here
     * means every notification is dropped.
     */
    private StoveObserver observer;

    /**
     * Application context from setContext; it stays null until setContext runs, and the log bridge
     * branches check it before sending.
     */
    private Context context;

    private StoveNotifier() {
    }

    /**
     * Logs every call at info level, so each notification writes several getInstance lines to the
     * log.
     */
    private static StoveNotifier getInstance() {
        StoveLogger.i(TAG, "getInstance()");
        if (instance == null) {
            synchronized (StoveNotifier.class) {
                instance = new StoveNotifier();
            }
        }
        return instance;
    }

    /**
     * Replaces any previous observer rather than adding a second one; passing null turns delivery
     * off.
     */
    public static void addStoveObserver(StoveObserver observer) {
        getInstance().observer = observer;
    }

    /**
     * Keeps only the application context, so no Activity is held by the singleton; the argument
     * must not be null because getApplicationContext is called on it.
     */
    public static void setContext(Context context) {
        getInstance().context = context.getApplicationContext();
    }

    /**
     * The model is serialized once for the observer and again for setLastMessage, then logged
     * through its toString; nothing at all happens when no observer is set.
     */
    public static void notifyBaseModel(BaseResult baseModel) {
        if (isValidObserver()) {
            getInstance().observer.onReceive(StoveGson.gson.toJson(baseModel));
            getInstance().setLastMessage(StoveGson.gson.toJson(baseModel));
            getInstance().showNotfiyLog(baseModel);
        }
    }

    /**
     * return_code and return_message are written twice, again as resultCode and resultMessage, so
     * a receiver reading either naming gets the same values. A JSONException is only logged, and
     * whatever fields were already put are still delivered.
     */
    public static void notifyPlayerProfile(int apiNumber, String requestId, int returnCode, String returnMessage) {
        JSONObject json = new JSONObject();
        try {
            json.put("api_id", apiNumber);
            json.put("request_id", requestId);
            json.put("return_code", returnCode);
            json.put("return_message", returnMessage);
            json.put("resultCode", returnCode);
            json.put("resultMessage", returnMessage);
        } catch (JSONException e) {
            StoveLogger.w(TAG, e.getMessage(), e);
        }
        if (isValidObserver()) {
            getInstance().observer.onReceive(json.toString());
            getInstance().setLastMessage(json.toString());
            StoveLogger.i(TAG, json.toString());
        }
    }

    /**
     * Builds exactly the same message shape as notifyPlayerProfile, with both key namings.
     */
    public static void notifyStats(int apiNumber, String requestId, int returnCode, String returnMessage) {
        JSONObject json = new JSONObject();
        try {
            json.put("api_id", apiNumber);
            json.put("request_id", requestId);
            json.put("return_code", returnCode);
            json.put("return_message", returnMessage);
            json.put("resultCode", returnCode);
            json.put("resultMessage", returnMessage);
        } catch (JSONException e) {
            StoveLogger.w(TAG, e.getMessage(), e);
        }
        if (isValidObserver()) {
            getInstance().observer.onReceive(json.toString());
            getInstance().setLastMessage(json.toString());
            StoveLogger.i(TAG, json.toString());
        }
    }

    /**
     * request_id and return_message are left out when empty, and returnValue is nested under the
     * caller's key only when both the key and the value are present. For example, requestId "r1",
     * apiNumber 5, code 0, an empty message and key "data" give
     * {"request_id":"r1","api_id":5,"return_code":0,"data":{...}}.
     */
    public static void notifyCustom(String requestId, int apiNumber, int returnCode, String returnMessage, String returnValueKey, JSONObject returnValue) {
        JSONObject json = new JSONObject();
        try {
            if(!TextUtils.isEmpty(requestId)) {
                json.put("request_id", requestId);
            }
            json.put("api_id", apiNumber);
            json.put("return_code", returnCode);
            if(!TextUtils.isEmpty(returnMessage)) {
                json.put("return_message", returnMessage);
            }
            if(!TextUtils.isEmpty(returnValueKey) && returnValue != null) {
                json.put(returnValueKey, returnValue);
            }
        } catch (Exception e) {
            StoveLogger.w(TAG, "", e);
        }
        if (isValidObserver()) {
            getInstance().observer.onReceive(json.toString());
            getInstance().setLastMessage(json.toString());
            StoveLogger.i(TAG, json.toString());
        }
    }

    /**
     * Same layout as notifyCustom, but the nested value is a JSONArray.
     */
    public static void notifyCustomArray(String requestId, int apiNumber, int returnCode, String returnMessage, String returnValueKey, JSONArray returnValue) {
        JSONObject json = new JSONObject();
        try {
            if(!TextUtils.isEmpty(requestId)) {
                json.put("request_id", requestId);
            }
            json.put("api_id", apiNumber);
            json.put("return_code", returnCode);
            if(!TextUtils.isEmpty(returnMessage)) {
                json.put("return_message", returnMessage);
            }
            if(!TextUtils.isEmpty(returnValueKey) && returnValue != null) {
                json.put(returnValueKey, returnValue);
            }
        } catch (Exception e) {
            StoveLogger.w(TAG, "", e);
        }
        if (isValidObserver()) {
            getInstance().observer.onReceive(json.toString());
            getInstance().setLastMessage(json.toString());
            StoveLogger.i(TAG, json.toString());
        }
    }

    /**
     * Unlike the object and array versions, the value is also skipped when it is an empty string,
     * not only when it is null.
     */
    public static void notifyCustomString(String requestId, int apiNumber, int returnCode, String returnMessage, String returnValueKey, String returnValue) {
        JSONObject json = new JSONObject();
        try {
            if(!TextUtils.isEmpty(requestId)) {
                json.put("request_id", requestId);
            }
            json.put("api_id", apiNumber);
            json.put("return_code", returnCode);
            if(!TextUtils.isEmpty(returnMessage)) {
                json.put("return_message", returnMessage);
            }
            if(!TextUtils.isEmpty(returnValueKey) && !TextUtils.isEmpty(returnValue)) {
                json.put(returnValueKey, returnValue);
            }
        } catch (Exception e) {
            StoveLogger.w(TAG, "", e);
        }
        if (isValidObserver()) {
            getInstance().observer.onReceive(json.toString());
            getInstance().setLastMessage(json.toString());
            StoveLogger.i(TAG, json.toString());
        }
    }

    /**
     * game_access_token is added only when a non-empty token is given, so a failure result can be
     * sent without one.
     */
    public static void notifyPasswordChanged(int apiNumber, String requestId, int returnCode, String returnMessage, String gameAccessToken) {
        JSONObject json = new JSONObject();
        try {
            json.put("api_id", apiNumber);
            json.put("return_code", returnCode);
            if(!TextUtils.isEmpty(requestId)) {
                json.put("request_id", requestId);
            }
            if(!TextUtils.isEmpty(returnMessage)) {
                json.put("return_message", returnMessage);
            }
            if(!TextUtils.isEmpty(gameAccessToken)) {
                json.put("game_access_token", gameAccessToken);
            }
        } catch (Exception e) {
            StoveLogger.w(TAG, "", e);
        }
        if (isValidObserver()) {
            getInstance().observer.onReceive(json.toString());
            getInstance().setLastMessage(json.toString());
            StoveLogger.i(TAG, json.toString());
        }
    }

    public static void notifyReceivePush(ReceivePushModel receivePushModel) {
        if (isValidObserver()) {
            getInstance().observer.onReceive(StoveGson.gson.toJson(receivePushModel));
            getInstance().setLastMessage(StoveGson.gson.toJson(receivePushModel));
            getInstance().showNotfiyLog(receivePushModel);
        }
    }

    /**
     * Delivery to the observer comes first; the log bridge work below runs only when a context
     * exists and the initialize return_code is 0.
     */
    public static void notifyInitialize(InitializeModel initializeModel) {
        if (isValidObserver()) {
            getInstance().observer.onReceive(StoveGson.gson.toJson(initializeModel));
            getInstance().setLastMessage(StoveGson.gson.toJson(initializeModel));
            getInstance().showNotfiyLog(initializeModel);
        }

        if (getInstance().context != null && initializeModel.getReturn_code() == 0) {
            StoveLogBridge logBridge = StoveLogBridge.getInstance(getInstance().context);
            logBridge.sendInitialize();

          // Temporary links stored earlier are forwarded to the log bridge now; a null or empty
          // map skips the whole block.
          Map<String, String> temporaryStoveLinkMap = StoveShare.getTempStoveLinkList(getInstance().context);
          StoveLogger.d(TAG, "tempStoveLinkList : " + (temporaryStoveLinkMap == null ? "null" : temporaryStoveLinkMap
                .toString()));
          if (temporaryStoveLinkMap != null && temporaryStoveLinkMap.size() > 0) {
            JSONObject jsonObject = new JSONObject();
            Set<String> keyList = temporaryStoveLinkMap.keySet();
            if (null != keyList) {
              // Each entry is copied on its own, so a failing entry is logged and skipped while
              // the rest are still sent.
              for (String key : keyList) {
                try {
                  JSONUtil.put(jsonObject, key, temporaryStoveLinkMap.get(key));
                } catch (Exception e) {
                  StoveLogger.w(TAG, e.getMessage(), e);
                }
              }
            }
            // The links are wrapped under "stove_links" and sent pretty-printed as a custom
            // action.
            JSONObject customParamJsonObject = new JSONObject();
            JSONUtil.put(customParamJsonObject, "stove_links", jsonObject);

            logBridge
                .sendCustomAction(StoveLogBridge.CustomActionType.CUSTOM_ACTION_TYPE_STOVELINK_SAVE, "", "",
                    StoveUtils.getPrettyFormat(customParamJsonObject.toString()),
                    "stove_mobile_sdk", -1);
            // Runs only in this branch, after the custom action has been handed to the log bridge.
            StoveShare.removeTempStoveLink(getInstance().context, true, null);
          }

        }
    }

    /**
     * sendLogin receives the full model JSON whatever its return code, and it runs even when no
     * observer is set.
     */
    public static void notifyLogin(LoginModel loginModel) {
        if (isValidObserver()) {
            getInstance().observer.onReceive(StoveGson.gson.toJson(loginModel));
            getInstance().setLastMessage(StoveGson.gson.toJson(loginModel));
            getInstance().showNotfiyLog(loginModel);
        }

        if(getInstance().context != null) {
            StoveLogBridge logBridge = StoveLogBridge.getInstance(getInstance().context);
            logBridge.sendLogin(StoveGson.gson.toJson(loginModel));
        }
    }

    public static void notifyLogout(LogoutModel logoutModel) {
        if (isValidObserver()) {
            getInstance().observer.onReceive(StoveGson.gson.toJson(logoutModel));
            getInstance().setLastMessage(StoveGson.gson.toJson(logoutModel));
            getInstance().showNotfiyLog(logoutModel);
        }

        // Unlike login, the logout log event is sent only for return_code 0.
        if (getInstance().context != null && logoutModel.getReturn_code() == 0) {
            StoveLogBridge logBridge = StoveLogBridge.getInstance(getInstance().context);
            logBridge.sendLogout();
        }
    }

    public static void notifyUnregister(UnregisterModel unregisterModel) {
        if (isValidObserver()) {
            getInstance().observer.onReceive(StoveGson.gson.toJson(unregisterModel));
            getInstance().setLastMessage(StoveGson.gson.toJson(unregisterModel));
            getInstance().showNotfiyLog(unregisterModel);
        }
    }

    /**
     * Every backslash is removed from the serialized text. A nested JSON string that Gson escaped
     * as {\"a\":1} therefore reaches the observer, and the stored last message, as {"a":1}.
     */
    public static void notifyConfigInfo(ConfigInfoModel configInfoModel) {
        if (isValidObserver()) {
            getInstance().observer.onReceive(StoveGson.gson.toJson(configInfoModel).replace("\\", ""));
            getInstance().setLastMessage(StoveGson.gson.toJson(configInfoModel).replace("\\", ""));
            getInstance().showNotfiyLog(configInfoModel);
        }
    }

    /**
     * The string is delivered unchanged. It is parsed afterwards only to log api_id and
     * return_code, which optInt reports as 0 when absent; a parse failure is just logged.
     */
    public static void notifyConfigInfo(String message) {
        if (isValidObserver()) {
            getInstance().observer.onReceive(message);
            getInstance().setLastMessage(message);
        }
        if (message != null) {
            try {
                JSONObject temp = new JSONObject(message);

                StoveLogger.i(TAG, "api_id:" + temp.optInt("api_id") + "/returnCode:" + temp.optInt("return_code"));
            } catch (JSONException e) {
                StoveLogger.w(TAG, e.getMessage(), e);
            }
        }
    }

    public static void notifyGetSubscribe(GetSubscribeModel getSubscribeModel) {
        if (isValidObserver()) {
            getInstance().observer.onReceive(StoveGson.gson.toJson(getSubscribeModel));
            getInstance().setLastMessage(StoveGson.gson.toJson(getSubscribeModel));

            getInstance().showNotfiyLog(getSubscribeModel);
        }
    }

    public static void notifyCancelSubscribe(CancelSubscribeModel cancelSubscribeModel) {
        if (isValidObserver()) {
            getInstance().observer.onReceive(StoveGson.gson.toJson(cancelSubscribeModel));
            getInstance().setLastMessage(StoveGson.gson.toJson(cancelSubscribeModel));

            getInstance().showNotfiyLog(cancelSubscribeModel);
        }
    }

    /**
     * Purchase results go only to the observer; the extra failure logging is done by
     * notifyPurchaseFailed.
     */
    public static void notifyPurchase(PurchaseModel purchaseModel) {
        if (isValidObserver()) {
            getInstance().observer.onReceive(StoveGson.gson.toJson(purchaseModel));
            getInstance().setLastMessage(StoveGson.gson.toJson(purchaseModel));

            getInstance().showNotfiyLog(purchaseModel);
        }
    }

    /**
     * Delivers like notifyPurchase, then, when Stove.getPurchaseExtraLog() is on and a context is
     * set, also sends a custom action log describing the failure.
     */
    public static void notifyPurchaseFailed(PurchaseModel purchaseModel, String action_type) {
        if (isValidObserver()) {
            getInstance().observer.onReceive(StoveGson.gson.toJson(purchaseModel));
            getInstance().setLastMessage(StoveGson.gson.toJson(purchaseModel));
            getInstance().showNotfiyLog(purchaseModel);
        }
        //결제 실패 로그를 보낸다.
    	if (Stove.getPurchaseExtraLog() && getInstance().context != null) {	
	        JSONObject customLog = new JSONObject();
	        try {
                // The model is serialized and parsed back into a JSONObject so action_param is
                // nested as an object rather than as a quoted string.
                JSONObject json = new JSONObject(StoveGson.gson.toJson(purchaseModel));
	            customLog.put("action_type", action_type);
                customLog.put("action_category1", "");
                customLog.put("action_category2", "");
	            customLog.put("action_param", json);
	            // If building the object fails partway, the exception is logged and the partly
	            // filled object is still sent to the log bridge.
	            customLog.put("action_simple_value", "0");
	        } catch (JSONException e) {
	        	 StoveLogger.w(TAG, e.getMessage(), e);
	        }
	        StoveLogBridge logBridge = StoveLogBridge.getInstance(getInstance().context);
	        logBridge.sendCustomActionJson(customLog.toString(), null, -1);
    	}
    }

    public static void notifySetCharacter(ValidCharacterModel validCharacterModel) {
        if (isValidObserver()) {
            getInstance().observer.onReceive(StoveGson.gson.toJson(validCharacterModel));
            getInstance().setLastMessage(StoveGson.gson.toJson(validCharacterModel));

            getInstance().showNotfiyLog(validCharacterModel);
        }
    }

    public static void notifyLaunchUI(LaunchUIModel launchUIModel) {
        if (isValidObserver()) {
            getInstance().observer.onReceive(StoveGson.gson.toJson(launchUIModel));
            getInstance().setLastMessage(StoveGson.gson.toJson(launchUIModel));

            getInstance().showNotfiyLog(launchUIModel);
        }
    }

    /**
     * sendJoin gets the model JSON for every result, success or failure, as long as a context is
     * set.
     */
    public static void notifyRegister(RegisterModel registerModel) {
        if (isValidObserver()) {
            getInstance().observer.onReceive(StoveGson.gson.toJson(registerModel));
            getInstance().setLastMessage(StoveGson.gson.toJson(registerModel));
            getInstance().showNotfiyLog(registerModel);
        }

        if(getInstance().context != null) {
            StoveLogBridge logBridge = StoveLogBridge.getInstance(getInstance().context);
            logBridge.sendJoin(StoveGson.gson.toJson(registerModel));
        }
    }

    public static void notifyMarketGameList(GetMarketGameListResult getMarketGameListResult) {
        if (isValidObserver()) {
            getInstance().observer.onReceive(StoveGson.gson.toJson(getMarketGameListResult));
            getInstance().setLastMessage(StoveGson.gson.toJson(getMarketGameListResult));
            getInstance().showNotfiyLog(getMarketGameListResult);
        }
    }

    public static void notifyGameAccessToken(GameAccessTokenModel gameAccessTokenModel) {
        if (isValidObserver()) {
            getInstance().observer.onReceive(StoveGson.gson.toJson(gameAccessTokenModel));
            getInstance().setLastMessage(StoveGson.gson.toJson(gameAccessTokenModel));
            getInstance().showNotfiyLog(gameAccessTokenModel);
        }
    }

    public static void notifyEmailCertification(CertifiedEmailResult childGuardianEmailResult) {
        if (isValidObserver()) {
            getInstance().observer.onReceive(StoveGson.gson.toJson(childGuardianEmailResult));
            getInstance().setLastMessage(StoveGson.gson.toJson(childGuardianEmailResult));
            getInstance().showNotfiyLog(childGuardianEmailResult);
        }
    }

    public static void notifySetPush(SetPushModel setPushModel) {
        if (isValidObserver()) {
            getInstance().observer.onReceive(StoveGson.gson.toJson(setPushModel));
            getInstance().setLastMessage(StoveGson.gson.toJson(setPushModel));
            getInstance().showNotfiyLog(setPushModel);
        }
    }

    public static void notifyGetPush(GetPushModel getPushModel) {
        if (isValidObserver()) {
            getInstance().observer.onReceive(StoveGson.gson.toJson(getPushModel));
            getInstance().setLastMessage(StoveGson.gson.toJson(getPushModel));
            getInstance().showNotfiyLog(getPushModel);
        }
    }

    /**
     * The argument is passed through as given, without any JSON wrapping.
     */
    public static void notifyWebGameNotice(String GuestId) {
        if (isValidObserver()) {
            getInstance().observer.onReceive(GuestId);
            getInstance().setLastMessage(GuestId);
        }
    }

    /**
     * The object is converted with toString, so the argument must not be null.
     */
    public static void notifyHelpMessage(JSONObject json) {
        if (isValidObserver()) {
            getInstance().observer.onReceive(json.toString());
            getInstance().setLastMessage(json.toString());
        }
    }

    public static void notifyLogin(Context context, String requestId, int returnCode, String returnMessage, ArrayList<CharacterInfoList> characterList) {
    }

    public static boolean notifyScheme(Intent intent) {
        if (intent == null)
            return false;

        if (getInstance().observer == null)
            return false;

        JSONObject schemeJson = new JSONObject();
        Uri uri = intent.getData();

        if (uri != null) {
            try {
                schemeJson.put("api_id", 27);
                schemeJson.put("uri", uri.toString());
            } catch (Exception e) {
                StoveLogger.w(TAG, "", e);
            }

            getInstance().observer.onReceive(schemeJson.toString());
            getInstance().setLastMessage(schemeJson.toString());
            return true;
        }
        return false;
    }

    public static void notifyClose() {
        // A fixed success result with code 0, so setLastMessage stores it as the last message but
        // never as the last error.
        BaseResult baseModel = new BaseResult(17, "close", 0, "Success");
        if (isValidObserver()) {
            getInstance().observer.onReceive(StoveGson.gson.toJson(baseModel));
            getInstance().setLastMessage(StoveGson.gson.toJson(baseModel));
        }
    }

    public static void notifyFacebook(String result) {
        if (isValidObserver()) {
            getInstance().observer.onReceive(result);
            getInstance().setLastMessage(result);
        }
    }

    public static void notifyContextInfo(ContextModel contextModel) {
        if (isValidObserver()) {
            getInstance().observer.onReceive(StoveGson.gson.toJson(contextModel));
            getInstance().setLastMessage(StoveGson.gson.toJson(contextModel));
            getInstance().showNotfiyLog(contextModel);
        }
    }

    /**
     * Logs the model's toString at info level; a null model is ignored.
     */
    private void showNotfiyLog(BaseResult baseResult) {
        if (baseResult != null) {
            StoveLogger.i(TAG, baseResult.toString());
        }
    }

    /**
     * Builds the full login result from the account, update and character data held by Stove,
     * persists tokens, and then delegates to notifyLogin(LoginModel) so delivery and the log
     * bridge call happen in one place.
     */
    public static void notifyLogin(Context context, String requestId, int returnCode, String returnMessage) {
        UpdateInfo updateinfo = Stove.getUpdateInfo();
        AccountInfo accountInfo = Stove.getAccountInfo();
        ArrayList<CharacterInfoList> characterInfoLists = Stove.getCharacterInfoList();

        // Without account info nothing is persisted, and only the request id, code and message are
        // delivered.
        if (accountInfo == null) {
            StoveToast.showDevToast(context, "Login", returnCode, returnMessage);
            notifyLogin(new LoginModel(requestId, returnCode, returnMessage));
            return;
        }

        // 로그인 성공했을 시, refresh token, login type 저장
        StoveShare.setLoginRefreshToken(context, accountInfo.getRefresh_token());
        StoveShare.setLoginType(context, accountInfo.getAccount_type());

        LoginInfo loginInfo = new LoginInfo();
        loginInfo.setAccountType(accountInfo.getAccount_type());

        // Type 0 additionally stores the refresh token as the guest token, types 1, 2, 3, 6, 9 and
        // 10 are added to the recent login list, and any other type gets neither.
        switch (accountInfo.getAccount_type()) {
            case 0:
                StoveShare.setGuestRefreshToken(context, accountInfo.getRefresh_token());
                break;
            case 1:
            case 2:
            case 3:
            case 6:
            case 9:
            case 10:
                StoveLoginInfoManager.addRecentLoginInfo(context, accountInfo, true);
                break;
        }

        loginInfo.setMemberId(accountInfo.getMemberId());
        loginInfo.setMemberNo(accountInfo.getMember_no());
        loginInfo.setNickname(accountInfo.getAccount_nickname());
        loginInfo.setProfileImgUrl(accountInfo.getProfile_img_url());
        loginInfo.setGame_access_token(accountInfo.getGame_access_token());
        loginInfo.setEmail(accountInfo.getEmail());
        loginInfo.setEmail_verify_yn(accountInfo.getEmail_verify_yn());
        loginInfo.setPerson_verify_yn(accountInfo.getPerson_verify_yn());
        loginInfo.setCountry_cd(accountInfo.getCountry_cd());

        // The dev toast is shown on both paths, before the result is delivered.
        StoveToast.showDevToast(context, "Login", returnCode, returnMessage);

        LoginModel loginModel = new LoginModel(requestId, returnCode, returnMessage, loginInfo, updateinfo, characterInfoLists);
        // player_id is set only when the account has a non-empty one, so otherwise the model keeps
        // whatever its constructor gave it.
        if (!TextUtils.isEmpty(accountInfo.getPlayer_id())) {
            loginModel.setPlayer_id(accountInfo.getPlayer_id());
        }
        notifyLogin(loginModel);
    }

    public static void notifyPurchaseWebShop(PurchaseWebShopResult result) {
        if (isValidObserver()) {
            getInstance().observer.onReceive(StoveGson.gson.toJson(result));
            getInstance().setLastMessage(StoveGson.gson.toJson(result));
            getInstance().showNotfiyLog(result);
        }
    }

    public static void notifyOnlineAccessToken(OnlineAccessTokenResult accessTokenResult) {
        if (isValidObserver()) {
            getInstance().observer.onReceive(StoveGson.gson.toJson(accessTokenResult));
            getInstance().setLastMessage(StoveGson.gson.toJson(accessTokenResult));
            getInstance().showNotfiyLog(accessTokenResult);
        }
    }

    public static void notifyLocaleInfo(String text) {
        if (isValidObserver()) {
            getInstance().observer.onReceive(text);
            getInstance().setLastMessage(text);
        }
    }

    public static void notifyLoginHistory(String loginHistoryResult) {
        if (isValidObserver()) {
            getInstance().observer.onReceive(loginHistoryResult);
            getInstance().setLastMessage(loginHistoryResult);
        }
    }

    /**
     * Delivers an already-built string as is; notifyCheckOfferwallExist uses this to send its own
     * JSON.
     */
    public static void notifyResult(String result) {
        if (isValidObserver()) {
            getInstance().observer.onReceive(result);
            getInstance().setLastMessage(result);
        }
    }

    public static void notifyMemberInfo(MemberInfoResult memberInfoResult) {
        if (isValidObserver()) {
            getInstance().observer.onReceive(StoveGson.gson.toJson(memberInfoResult));
            getInstance().setLastMessage(StoveGson.gson.toJson(memberInfoResult));
            getInstance().showNotfiyLog(memberInfoResult);
        }
    }

    /**
     * Public, and it has a side effect: every call made while no observer is set shows a toast, so
     * a burst of notifications shows one toast per call.
     */
    public static boolean isValidObserver() {
        if (getInstance().observer == null) {
            StoveToast.showToast(getInstance().context, "observer Null");
            return false;
        }
        return true;
    }

    /**
     * Builds one of two shapes. When isSubNoticeClose is true, only event_id 1000 is added.
     * Otherwise request_id and api_id come from Stove's current state, and ui_num is added only
     * when that api number is 4.
     */
    public static void notifyEventIdResult(int returnCode, String returnMessage, boolean isSubNoticeClose) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("return_code", returnCode);
            jsonObject.put("return_message", returnMessage);

            if (isSubNoticeClose) {
                jsonObject.put("event_id", 1000);
            } else {
                jsonObject.put("request_id", Stove.getRequestId());
                jsonObject.put("api_id", Stove.getApiNumber());

                if (Stove.getApiNumber() == 4) {
                    jsonObject.put("ui_num", Stove.getUiNumber());
                }
            }

            // Delivery sits inside the try, so a JSONException while building skips delivery
            // entirely and is only logged as an error.
            if (isValidObserver()) {
                getInstance().observer.onReceive(jsonObject.toString());
                getInstance().setLastMessage(jsonObject.toString());
            }
        } catch (JSONException e) {
            StoveLogger.e(TAG, "sendingDataToClient Exception : " + e.getLocalizedMessage());
        }
    }

    public static void notifyCheckOfferwallExist(CheckOfferwallExistResult result) {
        if (isValidObserver()) {
            getInstance().observer.onReceive(StoveGson.gson.toJson(result));
            getInstance().setLastMessage(StoveGson.gson.toJson(result));
            getInstance().showNotfiyLog(result);
        }
    }

    /**
     * api_id is always 40, and return_value is added only for return code 0 when the input has
     * offerwall_exist. Code 0 with {"offerwall_exist":true} gives return_value true, while code 5
     * gives no return_value at all.
     */
    public static void notifyCheckOfferwallExist(String request_id, JSONObject returnValue, int returnCode, String returnMessage) {
        JSONObject returnValueJson = new JSONObject();
        try {
            returnValueJson.put("return_code", returnCode);
            returnValueJson.put("return_message", returnMessage);
            returnValueJson.put("request_id", request_id);
            returnValueJson.put("api_id", 40);
            if (returnCode == 0 && returnValue != null && returnValue.has("offerwall_exist")) {
                returnValueJson.put("return_value", returnValue.optBoolean("offerwall_exist"));
            }
        } catch (JSONException e) {
            // If building fails, a fallback result with code -1 and message "Fail" is sent
            // instead, and the partly built object is dropped.
            BaseResult baseResultModel = new BaseResult(40, request_id, -1, "Fail");
            notifyResult(StoveGson.gson.toJson(baseResultModel));
            return;
        }
        notifyResult(returnValueJson.toString());
    }

    /**
     * With a null result, the caller's code is kept and the message comes from the fixed format
     * string. Otherwise the message comes from the result, and the code is mapped by
     * getReturnCode, which falls back to returnCode for unlisted responses.
     */
    public static void notifyRewardPointPurchase(int apiId, int returnCode, String requestId, IabResult result) {
        int rCode = returnCode;
        String rMessage = "";

        if (result == null) {
            rMessage = String.format("Null Data", "IabResult");
        } else {
            rMessage = result.getMessage();
            rCode = getReturnCode(result, returnCode);
        }

        BaseResult baseModel = new BaseResult(apiId, requestId, rCode, rMessage);
        notifyBaseModel(baseModel);
    }

    /**
     * Examples: response 3 gives 31203, responses 1 and -1005 both give 31105, and response 0 is
     * not listed, so the caller's returnCode comes back unchanged. A null iabResult also returns
     * returnCode.
     */
    public static int getReturnCode(IabResult iabResult, int returnCode) {
        int rCode = returnCode;

        if (iabResult != null) {
            // maps billing helper errors and billing response codes to SDK return codes
            switch (iabResult.getResponse()) {
                case -1008:
                    rCode = 31108;
                    break;
                case -1007:
                    rCode = 31107;
                    break;
                case -1006:
                    rCode = 31106;
                    break;
                case -1005:
                case 1:
                    rCode = 31105;
                    break;
                case -1004:
                    rCode = 31104;
                    break;
                case -1003:
                    rCode = 31103;
                    break;
                case -1002:
                    rCode = 31102;
                    break;
                case -1001:
                    rCode = 31101;
                    break;
                case 2:
                    rCode = 31202;
                    break;
                case 3:
                    rCode = 31203;
                    break;
                case 4:
                    rCode = 31204;
                    break;
                case 5:
                    rCode = 31205;
                    break;
                case 6:
                    rCode = 31206;
                    break;
                case 7:
                    rCode = 31207;
                    break;
                case 8:
                    rCode = 31208;
                    break;
                default:
                    break;
            }
        }

        return rCode;
    }

    /**
     * Produces the same message as notifyRewardPointPurchase does for the same input, including
     * the fixed text when iabResult is null.
     */
    public static String getReturnMessage(IabResult iabResult) {
        if (iabResult != null) {
            return iabResult.getMessage();
        } else {
            return String.format("Null Data", "IabResult");
        }
    }

    /**
     * Does not call setLastMessage, so the stored last message and last error are left as they
     * were.
     */
    public static void notifyLastMessage(String message) {
        if (isValidObserver()) {
            getInstance().observer.onReceive(message);
        }
    }

    /**
     * Only builds the result when an observer is set, and error must not be null. With an HTTP
     * response, its status code becomes the return code (a 404 response gives 404); without one,
     * 39001 is used. The message is always error.toString().
     */
    public static void notifyVolleyError(int apiNumber, String requestId, VolleyError error) {
        if (isValidObserver()) {
            BaseResult vResult;

            if (error.networkResponse != null) {
                StoveLogger.e(TAG, "Error : " + error.networkResponse.statusCode + " " + error.toString());
                vResult = new BaseResult(apiNumber, requestId, error.networkResponse.statusCode, error.toString());
            } else {
                StoveLogger.e(TAG, "Error : " + 39001 + " " + error.toString());
                vResult = new BaseResult(apiNumber, requestId, 39001, error.toString());
            }

            getInstance().observer.onReceive(StoveGson.gson.toJson(vResult));
            getInstance().setLastMessage(StoveGson.gson.toJson(vResult));
            getInstance().showNotfiyLog(vResult);
        }
    }

    /**
     * The text must parse as a JSON object; plain strings from the pass-through methods fail here,
     * are only logged, and store nothing. A missing return_code counts as -1, so {"api_id":3} is
     * saved both as the last error and as the last message, while {"return_code":0} is saved only
     * as the last message. The re-serialized form is stored, not the original text.
     */
    private void setLastMessage(String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            if (jsonObject.optInt("return_code", -1) != 0) {
                StoveShare.setLastError(context, jsonObject.toString());
            }
            StoveShare.setLastMessage(context, jsonObject.toString());
        } catch (JSONException e) {
            StoveLogger.w(TAG, e.getMessage(), e);
        }
    }
}
