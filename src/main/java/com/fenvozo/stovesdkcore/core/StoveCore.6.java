package com.fenvozo.stovesdkcore.core;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import com.fenvozo.stovesdkcore.StoveLogBridge;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.iab.tstore.OneStoreUtils;
import com.fenvozo.stovesdkcore.iab.tstore.Response;
import com.fenvozo.stovesdkcore.loader.CrossPromotionLoader;
import com.fenvozo.stovesdkcore.loader.GetMarketGameListLoader;
import com.fenvozo.stovesdkcore.loader.ItemInfoLoader;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.loader.ValidCharacterLoader;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.CancelSubscribeModel;
import com.fenvozo.stovesdkcore.models.CharacterInfoList;
import com.fenvozo.stovesdkcore.models.CrossPromotionResult;
import com.fenvozo.stovesdkcore.models.GetMarketGameListResult;
import com.fenvozo.stovesdkcore.models.GetSubscribeModel;
import com.fenvozo.stovesdkcore.models.ItemInfoModel;
import com.fenvozo.stovesdkcore.models.OrderRestoreInfoEntity;
import com.fenvozo.stovesdkcore.models.PurchaseModel;
import com.fenvozo.stovesdkcore.models.ValidCharacterModel;
import com.fenvozo.stovesdkcore.models.ValidCharacterResult;
import com.fenvozo.stovesdkcore.models.billing.ItemInfoResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveServiceUtil;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

public class StoveCore {

    /**
     * Reports the restore flag as api_id 39. The flag is only changed when params contains
     * "enable_restore"; otherwise the reply carries false even if Stove still holds an earlier
     * true. A JSON failure falls back to a BaseResult with code -1 and "Fail".
     */
    public static void setRestore(Context context, String requestId, JSONObject params) {
        boolean enabledRestore = false;
        if (params != null && params.has("enable_restore")) {
            // Under the has() check the default of true is reached only when the stored value is
            // not a boolean or boolean string.
            enabledRestore = params.optBoolean("enable_restore", true);
            Stove.setRestoreState(enabledRestore);
        }

        JSONObject callbackJson = new JSONObject();
        try {
            callbackJson.put("return_code", 0);
            callbackJson.put("return_message", "Success");
            callbackJson.put("request_id", requestId);
            callbackJson.put("api_id", 39);
            callbackJson.put("return_value", enabledRestore);
        } catch (JSONException e) {
            BaseResult baseResult = new BaseResult(39, requestId, -1, "Fail");
            StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
            return;
        }

        StoveNotifier.notifyResult(callbackJson.toString());
    }

    /**
     * Entry for a restore request answered by apiId. Order matters: with no network it notifies
     * 39001 and returns before reading stored restore info. Market type picks the path: T Store
     * and MyCard only clear the stored list, every other market goes to the Google restore.
     */
    public static void restorePurchase(final Context context, final int apiId, final String requestId, final JSONObject params) {
        StoveLogger.d("StoveCore", "Stove Restore Billing Start");

        if (!StoveUtils.isAvailableNetwork(context)) {
            BaseResult result = new BaseResult(apiId, requestId, 39001, "Network Error");
            StoveLogger.e("StoveCore", "NETWORK ERROR");
            StoveToast.showDevToast(context, "restorePurchase", 39001, "Network Error");
            StoveNotifier.notifyBaseModel(result);
            return;
        }

        ArrayList<OrderRestoreInfoEntity> restoreInfoEntityArrayList = StoveShare.getPurchaseRestoreInfoList(context);
        // With no stored restore entries, every apiId other than 37 returns silently with no
        // notification. apiId 37 continues, so the Google path can be handed a null or empty list
        // and must handle both.
        if (restoreInfoEntityArrayList == null || restoreInfoEntityArrayList.size() == 0) {
            StoveLogger.d("StoveCore", "Restore Billing Info Null");
            if (apiId != 37) {
                return;
            }
        }

        // T Store and MyCard do no restore here; they only drop every saved entry via the "all"
        // key, so stored records for these markets never survive a restore call.
        if (Stove.getMarketType().equals("SKT_T_STORE")) {
            StoveShare.removePurchaseRestoreInfo(context, "all");
        } else if (Stove.getMarketType().equals("MYCARD_STORE")) {
            StoveShare.removePurchaseRestoreInfo(context, "all");
        } else {
            restoreGoogleStore(context, restoreInfoEntityArrayList, apiId, requestId, params);
        }
    }

    /**
     * Purchase Restore
     */
    public static void restorePurchase(final Context context) {
        // apiId 5 with an empty requestId and null params. Because 5 is not 37, an empty restore
        // list ends the call silently.
        restorePurchase(context, 5, "", null);
    }

    /**
     * Purchase Restore From History
     */
    public static void restorePurchaseFromHistory(final Context context) {
        // Same market split as restorePurchase, but there is no network check and an empty list
        // always returns, whatever the caller.
        ArrayList<OrderRestoreInfoEntity> restoreInfoEntityArrayList = StoveShare.getPurchaseRestoreInfoList(context);
        if (restoreInfoEntityArrayList == null || restoreInfoEntityArrayList.size() == 0) {
            StoveLogger.d("StoveCore", "Restore Billing Info Null");
            return;
        }

        if (Stove.getMarketType().equals("SKT_T_STORE")) {
            StoveShare.removePurchaseRestoreInfo(context, "all");
        } else if (Stove.getMarketType().equals("MYCARD_STORE")) {
            StoveShare.removePurchaseRestoreInfo(context, "all");
        } else {
            restoreGoogleStoreByHistory(context, restoreInfoEntityArrayList);
        }
    }

    /**
     * Order of guards: initialized, then memberNo >= 0, then params hold a positive character_no,
     * a non-empty character_name and a world_id key. Each failure notifies once and returns.
     * Refresh paths call this method again with the same arguments, so the checks run again on
     * every retry.
     */
    private void setCharacter(final Context context, final String requestId, final JSONObject params) {
        StoveLogger.d("StoveCore", "setCharacter()");
        final long nicknameNo;

        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "SetCharacter", 39005, "No Initialized");
            StoveNotifier.notifySetCharacter(new ValidCharacterModel(requestId, 39005, "No Initialized"));
            return;
        }

        if (Stove.getMemberNo() < 0){
            StoveToast.showDevToast(context, "SetCharacter", 39006, "No Logged in");
            StoveNotifier.notifySetCharacter(new ValidCharacterModel(requestId, 39006, "No Logged in"));
            return;
        }

        if (params == null ||
                params.optLong("character_no") <= 0 ||
                TextUtils.isEmpty(params.optString("character_name")) ||
                !params.has("world_id")) {
            StoveToast.showDevToast(context, "SetCharacter", 39002, "Invalid Params.");
            StoveNotifier.notifySetCharacter(new ValidCharacterModel(requestId, 39002, "Invalid Params."));
            return;
        }

        if (params.length() > 0) {
            // When api_call_yn is "N", the character is registered locally and reported as success
            // at once, without waiting for the server. The loader after it runs only to call the
            // server, and its result is ignored either way. validCharacter gets a null result
            // here, so it does not notify the caller.
            if (!TextUtils.isEmpty(params.optString("api_call_yn")) && params.optString("api_call_yn").equals("N")) {
                // SDK에서 verify api 호출 및 간단한 등록 처리후 성공 응답을 함
                validCharacter(context, params.optLong("character_no"), params.optString("character_name"), params.optString("world_id"), null, "");

                StoveToast.showDevToast(context, "SetCharacter", 0, "Success");

                LoadManager.startLoad(new ValidCharacterLoader(context, params.optLong("character_no"), new LoadTask.OnLoadListener<ValidCharacterResult>() {
                    @Override
                    public void onLoadSuccess(ValidCharacterResult model) {

                    }

                    @Override
                    public void onLoadFail(int code, String message) {

                    }
                }));
            } else {
                if (Stove.isValidAccessToken(context)) {
                    try {
                        // params is already known to be non-null, and optLong("character_no") is >
                        // 0 at this point, so this negative check is reached only when getLong
                        // reads the value differently from optLong.
                        nicknameNo = params.getLong("character_no");
                        if (nicknameNo < 0) {
                            StoveToast.showDevToast(context, "SetCharacter", 39002, "39002nicknameNo is mismatch");
                            StoveNotifier.notifySetCharacter(new ValidCharacterModel(requestId, 39002, "39002nicknameNo is mismatch"));
                            return;
                        }

                        LoadManager.startLoad(new ValidCharacterLoader(context, nicknameNo, new LoadTask.OnLoadListener<ValidCharacterResult>() {
                            @Override
                            public void onLoadSuccess(ValidCharacterResult model) {
                                if (model == null) {
                                    StoveToast.showDevToast(context, "SetCharacter", 40000, "Session Error. Check Platform Server.");
                                    StoveNotifier.notifySetCharacter(new ValidCharacterModel(requestId, 40000, "Session Error. Check Platform Server."));
                                    return;
                                }

                                // Return code 0 with a world id registers the character. Then it
                                // is added to the cached character list unless an entry with the
                                // same world id and nickname number is already there, so repeated
                                // calls leave no duplicates.
                                if (model.getReturn_code() == 0) {
                                    if (model.getWorld_id() != null) {
                                        validCharacter(context, nicknameNo, model.getCharacter_name(), model.getWorld_id(), model, requestId);

                                        // An empty or null cached list is replaced by a new list
                                        // with just this character. A non-empty list is changed in
                                        // place and stored again.
                                        if (Stove.getCharacterInfoList() != null && Stove.getCharacterInfoList().size() != 0) {
                                            boolean contains = false;
                                            for (CharacterInfoList cl : Stove.getCharacterInfoList()) {
                                                if (cl.getWorld_id().equals(model.getWorld_id()) && cl.getNickname_no() == nicknameNo) {
                                                    contains = true;
                                                    break;
                                                }
                                            }
                                            if (!contains) {
                                                ArrayList<CharacterInfoList> cil = Stove.getCharacterInfoList();
                                                CharacterInfoList cl = new CharacterInfoList();
                                                cl.setNickname_no(nicknameNo);
                                                cl.setNickname(model.getCharacter_name());
                                                cl.setWorld_id(model.getWorld_id());
                                                cl.setGame_id(OnlineSetting.getInstance().getGameId());
                                                cil.add(cl);
                                                Stove.setCharacterInfoList(cil);
                                            }
                                        } else {
                                            ArrayList<CharacterInfoList> cil = new ArrayList<CharacterInfoList>();
                                            CharacterInfoList cl = new CharacterInfoList();
                                            cl.setNickname_no(nicknameNo);
                                            cl.setNickname(model.getCharacter_name());
                                            cl.setWorld_id(model.getWorld_id());
                                            cl.setGame_id(OnlineSetting.getInstance().getGameId());
                                            cil.add(cl);
                                            Stove.setCharacterInfoList(cil);
                                        }
                                    } else {
                                        // A success reply without a world id is reported through
                                        // the generic result channel as api 7 with code 39201, not
                                        // through notifySetCharacter.
                                        BaseResult result = new BaseResult(7, requestId, 39201, "Null Data");
                                        StoveNotifier.notifyResult(StoveGson.gson.toJson(result));
                                    }
                                } else if (model.getReturn_code() == 11236 || model.getReturn_code() == 90001) {
                                    refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                                        @Override
                                        public void onComplete(int resultCode, String resultMsg, String accessToken) {
                                            if (resultCode == 0 && !StoveUtils.isNull(accessToken)) {
                                                setCharacter(context, requestId, params);
                                            } else {
                                                StoveToast.showDevToast(context, "SetCharacter", resultCode, resultMsg);
                                                StoveNotifier.notifySetCharacter(new ValidCharacterModel(requestId, resultCode, resultMsg));
                                            }
                                        }
                                    });
                                } else {
                                    StoveToast.showDevToast(context, "SetCharacter", model.getReturn_code(), model.getReturn_message());
                                    StoveNotifier.notifySetCharacter(new ValidCharacterModel(requestId, model.getReturn_code(), model.getReturn_message()));
                                }
                            }

                            @Override
                            public void onLoadFail(int code, String message) {
                                StoveToast.showDevToast(context, "SetCharacter", code, message);
                                StoveNotifier.notifySetCharacter(new ValidCharacterModel(requestId, code, message));
                            }
                        }));
                    } catch (JSONException e1) {
                        StoveLogger.e("StoveCore", e1.toString());
                        StoveToast.showDevToast(context, "SetCharacter", 39002, "Invalid Params.");
                        StoveNotifier.notifySetCharacter(new ValidCharacterModel(requestId, 39002, "Invalid Params."));
                    }
                } else {
                    // An invalid local token is refreshed before any server call. If the refresh
                    // never succeeds, only the refresh error reaches the caller, so this loops at
                    // most once per successful refresh.
                    refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                        @Override
                        public void onComplete(int resultCode, String resultMsg, String accessToken) {
                            if (resultCode == 0 && !StoveUtils.isNull(accessToken)) {
                                setCharacter(context, requestId, params);
                            } else {
                                StoveToast.showDevToast(context, "SetCharacter", resultCode, resultMsg);
                                StoveNotifier.notifySetCharacter(new ValidCharacterModel(requestId, resultCode, resultMsg));
                            }
                        }
                    });
                }
            }
        }

    }

    /**
     * Sets the login state before anything else, so the restore and the later loaders run as
     * logged in. The caller is notified only when the server result and requestId are both
     * present. This means the "N" path, which passes null and an empty string, gets no second
     * notification.
     */
    public void validCharacter(final Context context, final long nicknameNo, final String nickname, final String worldId, final ValidCharacterResult result, final String requestId) {
        Stove.setLogin(true);
        Stove.getAccountInfo().setNicknameNo(nicknameNo);
        Stove.getAccountInfo().setAccount_nickname(nickname);
        Stove.setWorld_id(worldId);

        StoveServiceUtil.getInstance().enableHeartbeatService(context.getApplicationContext(), true, true);
        // This is the overload with apiId 5, so an empty restore list ends silently.
        if (Stove.getRestoreState())
            restorePurchase(context);

        if (result != null && !TextUtils.isEmpty(requestId)) {
            StoveToast.showDevToast(context, "SetCharacter", result.getReturn_code(), result.getReturn_message());
            StoveNotifier.notifySetCharacter(new ValidCharacterModel(requestId, result.getReturn_code(), result.getReturn_message(), result.getCharacter_no(), result.getCharacter_name()));
        }

        StoveLogBridge.getInstance(context).sendCustomAction(StoveLogBridge.CustomActionType.CUSTOM_ACTION_TYPE_SET_CHARACTER, null, null, null, "stove_mobile_sdk", -1);

        // On T Store, each subscription item (subscribe_yn "Y") is checked in the history. Any
        // status other than "PH00" leads to a cancel request posted on the main looper, keyed by
        // the SDK item id. History is queried by market item id instead. The outcome of the cancel
        // is ignored.
        if (Stove.getMarketType().equalsIgnoreCase("SKT_T_STORE")) {
            LoadManager.startLoad(new GetMarketGameListLoader(context, new LoadTask.OnLoadListener<GetMarketGameListResult>() {
                @Override
                public void onLoadSuccess(GetMarketGameListResult model) {
                    if (model != null) {
                        if (model.getReturn_code() == 0) {
                            for (ItemInfoModel item: model.getContext().getItem_info()){
                                if("Y".equals(item.getSubscribe_yn())){
                                    final String itemID = item.getItem_id();
                                    OneStoreUtils.historyRequest(null, context, item.getMarket_item_id(), new OneStoreUtils.OnHistoryListener() {
                                        @Override
                                        public void onResponse(boolean success, Response.Product p) {
                                            if (success && !"PH00".equals(p.status.code)) {
                                                Handler handler = new Handler(Looper.getMainLooper());
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        OneStoreUtils.cancelRequest(null, context, itemID, new OneStoreUtils.OnCancelListener() {
                                                            @Override
                                                            public void onResponse(boolean success) {
                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                }

                @Override
                public void onLoadFail(int code, String message) {

                }
            }));
        }

        // The cross promotion result is cached only on return code 0. Failures keep the earlier
        // cached value.
        LoadManager.startLoad(new CrossPromotionLoader(context, new LoadTask.OnLoadListener<CrossPromotionResult>() {
            @Override
            public void onLoadSuccess(CrossPromotionResult model) {
                if (model != null) {
                    if (model.getReturn_code() == 0) {
                        StoveShare.setCrossPromotionResult(context, model.toString());
                    }
                }
            }

            @Override
            public void onLoadFail(int code, String message) {

            }
        }));
    }

    /**
     * params must be non-null; a null value throws at length(), since only empty params are
     * reported as 39002. The item's market id is looked up first and then queried in the One Store
     * history. Success means status "PH00" and gives 0/"Success", anything else gives -1/"Fail". A
     * load with a non-zero return code or a null model never notifies the caller.
     */
    private void historySubscribe(final Context context, final String requestId, final JSONObject params) {
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "Get Subscribe", 39005, "No Initialized");
            StoveNotifier.notifyGetSubscribe(new GetSubscribeModel(requestId, 39005, "No Initialized"));
            return;
        }
        if (!Stove.isLogin()){
            StoveToast.showDevToast(context, "Get Subscribe", 39006, "No Login State.");
            StoveNotifier.notifyGetSubscribe(new GetSubscribeModel(requestId, 39006, "No Login State."));
            return;
        }

        if (params.length() > 0) {
            if (Stove.isValidAccessToken(context)) {
                final String itemID = params.optString("item_id");
                LoadManager.startLoad(new ItemInfoLoader(context, itemID, new LoadTask.OnLoadListener<ItemInfoResult>() {
                    @Override
                    public void onLoadSuccess(ItemInfoResult model) {

                        if (model != null) {
                            if (model.getReturn_code() == 0) {
                                String marketID = model.getContext().getMarketItemID();
                                OneStoreUtils.historyRequest(null, context, marketID, new OneStoreUtils.OnHistoryListener() {
                                    @Override
                                    public void onResponse(boolean success, Response.Product p) {
                                        // Both the code and the message come from the same
                                        // condition, so they always agree: 0 with "Success" or -1
                                        // with "Fail".
                                        int returnCode = (success && "PH00".equals(p.status.code)) ? 0 : -1;
                                        String returnMsg = (success && "PH00".equals(p.status.code)) ? "Success" : "Fail";
                                        StoveToast.showDevToast(context, "Cancel Subscription", returnCode, returnMsg);
                                        StoveNotifier.notifyGetSubscribe(new GetSubscribeModel(requestId, returnCode, returnMsg));
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onLoadFail(int code, String message) {
                        StoveToast.showDevToast(context, "Cancel Subscription", -1, "Fail");
                        StoveNotifier.notifyGetSubscribe(new GetSubscribeModel(requestId, -1, "Fail"));
                    }
                }));

            } else {
                refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                    @Override
                    public void onComplete(int resultCode, String resultMsg, String accessToken) {
                        if (resultCode == 0 && !StoveUtils.isNull(accessToken)) {
                            historySubscribe(context, requestId, params);
                        } else {
                            StoveToast.showDevToast(context, "cancelSubscribe", resultCode, resultMsg);
                            StoveNotifier.notifyGetSubscribe(new GetSubscribeModel(requestId, resultCode, resultMsg));
                        }
                    }
                });
            }
        } else {
            StoveToast.showDevToast(context, "Get Subscribe", 39002, "Invalid Params.");
            StoveNotifier.notifyGetSubscribe(new GetSubscribeModel(requestId, 39002, "Invalid Params."));
        }
    }

    /**
     * Unlike historySubscribe, item_id goes to the cancel request as given, with no server lookup
     * of the market item id. Non-empty params are required, and a null params throws.
     */
    private void cancelSubscribe(final Context context, final String requestId, final JSONObject params) {
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "Cancel Subscribe", 39005, "No Initialized");
            StoveNotifier.notifyCancelSubscribe(new CancelSubscribeModel(requestId, 39005, "No Initialized"));
            return;
        }
        if (!Stove.isLogin()){
            StoveToast.showDevToast(context, "Cancel Subscribe", 39006, "No Login State.");
            StoveNotifier.notifyCancelSubscribe(new CancelSubscribeModel(requestId, 39006, "No Login State."));
            return;
        }

        // Any non-empty params pass, even without item_id. In that case optString gives an empty
        // string for the cancel request.
        if (params.length() > 0) {
            if (Stove.isValidAccessToken(context)) {
                OneStoreUtils.cancelRequest(null, context, params.optString("item_id"), new OneStoreUtils.OnCancelListener() {
                    @Override
                    public void onResponse(boolean success) {
                        int returnCode = success ? 0 : -1;
                        String returnMsg = success ? "Success" : "Fail";
                        StoveToast.showDevToast(context, "Cancel Subscription", returnCode, returnMsg);
                        StoveNotifier.notifyCancelSubscribe(new CancelSubscribeModel(requestId, returnCode, returnMsg));
                    }
                });
            } else {
                refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                    @Override
                    public void onComplete(int resultCode, String resultMsg, String accessToken) {
                        if (resultCode == 0 && !StoveUtils.isNull(accessToken)) {
                            cancelSubscribe(context, requestId, params);
                        } else {
                            StoveToast.showDevToast(context, "cancelSubscribe", resultCode, resultMsg);
                            StoveNotifier.notifyCancelSubscribe(new CancelSubscribeModel(requestId, resultCode, resultMsg));
                        }
                    }
                });
            }
        } else {
            StoveToast.showDevToast(context, "Cancel Subscribe", 39002, "Invalid Params.");
            StoveNotifier.notifyCancelSubscribe(new CancelSubscribeModel(requestId, 39002, "Invalid Params."));
        }
    }

    /**
     * params must be non-null: even the early failure notices read "payload" from it. The payload
     * is echoed back in every failure so the caller can match the reply to the request.
     */
    private void purchase(final Context context, final String requestId, final JSONObject params) {
        StoveLogger.d("StoveCore", "purchase()");
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "Purchase", 39005, "No Initialized");
            StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 39005, "No Initialized", params.optString("payload")));
            return;
        }
        if(!Stove.isLogin()){
            StoveToast.showDevToast(context, "Purchase", 39006, "No Login State.");
            StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 39006, "No Login State.", params.optString("payload")));
            return;
        }

        if (params.length() > 0) {
            if (Stove.isValidAccessToken(context)) {
                // All of params is handed to the purchase UI as a JSON string under the purchase
                // action; the result reaches the caller from there, not from this method.
                displayPalmpleUI(context, requestId, "com.palmple.action.PURCHASE", params.toString());
            } else {
                //refresh AccessToken
                refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {

                    @Override
                    public void onComplete(int resultCode, String resultMsg, String accessToken) {
                        if (resultCode == 0 && !StoveUtils.isNull(accessToken)) {
                            // A successful refresh runs the purchase again with the same params,
                            // which goes through the init and login checks once more.
                            purchase(context, requestId, params);
                        } else {
                            StoveToast.showDevToast(context, "purchase", resultCode, resultMsg);
                            StoveNotifier.notifyPurchase(new PurchaseModel(requestId, resultCode, resultMsg, params.optString("payload")));
                        }
                    }
                });
            }
        } else {
            StoveToast.showDevToast(context, "Purchase", 39002, "Invalid Params.");
            StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 39002, "Invalid Params.", params.optString("payload")));
        }
    }

}
