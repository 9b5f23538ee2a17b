/*
 * Validates and dispatches player-profile requests. playerProFile checks SDK initialization,
 * login, a set nickname number and the JSON parameters, and reports each failure through a dev
 * toast plus a notifier call with observer type 500 and a numeric code. When the caller passes no
 * "token", it first runs a token-issuing loader and, on a zero return code, reads the stored token
 * before continuing. playerProfileLoader then starts the profile request and turns its response
 * into a JSON result, choosing the entity class by request type and attaching the token unless the
 * online config turns that off.
 */
package com.fenvozo.stovesdkcore.data;

import android.content.Context;
import android.text.TextUtils;

import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.loader.IssueOnlineAccessTokenLoader;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.loader.RequestPlayerProfilesLoader;
import com.fenvozo.stovesdkcore.models.OnlineAccessTokenResponse;
import com.fenvozo.stovesdkcore.models.PlayerProfilesEntity;
import com.fenvozo.stovesdkcore.models.PlayerProfilesOtherEntity;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;

import java.util.Map;

import org.json.JSONObject;

public class StovePlayerProfiles { //플레이어 프로파일

    private static final String TAG = "StovePlayerProfiles";

    /**
     * These are the values expected in the request's "type" field; types 0, 2, 4, 6 and 8 also
     * need a non-empty "character_id".
     */
    public static final int CREATE_CHARACTER = 0;      //캐릭터 생성
    public static final int CREATE_MEMBER = 1;         //회원 생성
    public static final int UPDATE_CHARACTER = 2;      //캐릭터 정보 수정
    public static final int UPDATE_MEMBER = 3;         //회원 정보 수정
    public static final int DELETE_CHARACTER = 4;      //캐릭터 삭제
    public static final int DELETE_MEMBER = 5;         //회원 삭제
    public static final int READ_CHARACTER = 6;        //캐릭터 정보 조회
    public static final int READ_MEMBER = 7;           //회원 정보 조회
    public static final int READ_CHARACTERS = 8;       //다수의 캐릭터 정보 조회
    public static final int READ_MEMBERS = 9;          //다수의 회원 정보 조회

    /**
     * Checks run in order and stop at the first failure, so a rejected call sends exactly one
     * notification; results of accepted calls arrive only through the loader listeners.
     */
    public static void playerProFile(Context context, String requestId, JSONObject jInfo) {

        if(!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "playerProFile", 39005, "No Initialized");
            StoveNotifier.notifyPlayerProfile(500, requestId, 39005, "No Initialized");
            return;
        }
        // Only a negative member number counts as not logged in; zero passes this check.
        if(Stove.getMemberNo() < 0L) {
            StoveToast.showDevToast(context, "playerProFile", 39006, "No Logged in");
            StoveNotifier.notifyPlayerProfile(500, requestId, 39006, "No Logged in");
            return;
        }
        // A nickname number of zero or less means no character is set; this reuses code 39006 with
        // a different message.
        if(Stove.getAccountInfo().getNicknameNo() <=0) {
            StoveToast.showDevToast(context, "playerProFile", 39006, "No SetCharcter");
            StoveNotifier.notifyPlayerProfile(500, requestId, 39006, "No SetCharcter");
            return;
        }
        if (jInfo == null || !jInfo.has("type")) {
            StoveToast.showDevToast(context, "playerProFile", 39002, "Invalid Param");
            StoveNotifier.notifyPlayerProfile(500, requestId, 39002, "Invalid Param");
            return;
        }
        // optInt yields 0 when "type" is not readable as an int, so a non-numeric type is handled
        // as CREATE_CHARACTER; numbers outside 0 to 9 are not rejected here.
        int methodType = jInfo.optInt("type");
        // READ_CHARACTERS therefore needs both "character_id" and "character_ids".
        if ((methodType == StovePlayerProfiles.CREATE_CHARACTER || methodType == StovePlayerProfiles.UPDATE_CHARACTER || methodType == StovePlayerProfiles.DELETE_CHARACTER ||
                methodType == StovePlayerProfiles.READ_CHARACTER || methodType == StovePlayerProfiles.READ_CHARACTERS)
                && TextUtils.isEmpty(jInfo.optString("character_id"))) {
            StoveToast.showDevToast(context, "playerProFile", 39002, "Invalid Param");
            StoveNotifier.notifyPlayerProfile(500, requestId, 39002, "Invalid Param");
            return;
        }
        // Multi-read requests also need their id list; READ_MEMBERS checks only "member_ids", not
        // "character_id".
        if((methodType == StovePlayerProfiles.READ_CHARACTERS && TextUtils.isEmpty(jInfo.optString("character_ids")))
                || (methodType == StovePlayerProfiles.READ_MEMBERS && TextUtils.isEmpty(jInfo.optString("member_ids")))) {
            StoveToast.showDevToast(context, "playerProFile", 39002, "Invalid Param");
            StoveNotifier.notifyPlayerProfile(500, requestId, 39002, "Invalid Param");
            return;
        }

        // optString returns an empty string for a missing key, so oat stays empty and the
        // token-issuing branch is taken.
        String oat = "";
        if (!TextUtils.isEmpty(jInfo.optString("token"))) {
            oat = jInfo.optString("token");
        }
        if (!TextUtils.isEmpty(oat)) {
            playerProfileLoader(context, requestId, jInfo, oat);
        } else {
            IssueOnlineAccessTokenLoader itemLoader = new IssueOnlineAccessTokenLoader(context, new LoadTask.OnLoadListener<OnlineAccessTokenResponse>() {
                @Override
                public void onLoadSuccess(OnlineAccessTokenResponse response) {
                    if (response.getReturn_code() == 0) {
                        // The token is read from the shared token store after a successful issue,
                        // not from the response object.
                        String oat = StoveOnlineAccessTokenShare.getOnlineAccessToken(context);
                        playerProfileLoader(context, requestId, jInfo, oat);
                    } else {
                        // A non-zero return code is forwarded with the server's message, while a
                        // transport failure below is reported as 39001.
                        StoveNotifier.notifyPlayerProfile(500, requestId, response.getReturn_code(), response.getReturn_message());
                    }
                }

                @Override
                public void onLoadFail(int errorCode, String msg) {
                    StoveNotifier.notifyPlayerProfile(500, requestId, 39001, "Network Error");
                }
            });
            LoadManager.startLoad(itemLoader);
        }

    }

    /**
     * methodType is read again from jInfo so the listener can choose the response class.
     */
    private static void playerProfileLoader(Context context, String requestId, JSONObject jInfo, String oat){
        int methodType = jInfo.optInt("type");
        // Defaults to true; only a config value of exactly "0" disables returning the token.
        boolean RETURN_TOKEN = true;
        try {
            Map<String, String> online_config_table = OnlineSetting.getInstance().getSettingInfo().getCONFIG_INFO();
            if(online_config_table.get("RETURN_TOKEN") != null && online_config_table.get("RETURN_TOKEN").equals("0")) {
                RETURN_TOKEN = false;
            }
        } catch (Exception e) {
            // Any exception while reading the settings is only logged, leaving RETURN_TOKEN true.
            StoveLogger.w(TAG, "", e);
        }
        // The anonymous listener can capture only effectively final locals, and RETURN_TOKEN is
        // reassigned above, so it is copied here.
        final boolean finalRETURN_TOKEN = RETURN_TOKEN;
        LoadManager.startLoad(new RequestPlayerProfilesLoader(context, jInfo, oat, new LoadTask.OnLoadListener<Object>(){
            @Override
            public void onLoadSuccess(Object response) {
                if(response != null) {
                    // Multi-reads are cast to PlayerProfilesOtherEntity and all other types to
                    // PlayerProfilesEntity; a response of the other class would throw
                    // ClassCastException.
                    if(methodType == StovePlayerProfiles.READ_CHARACTERS || methodType == StovePlayerProfiles.READ_MEMBERS) {
                        PlayerProfilesOtherEntity resultItem = (PlayerProfilesOtherEntity)response;
                        resultItem.setRequest_id(requestId);
                        resultItem.setOb_type(500);
                        // Copies the result code and message into the return fields so the
                        // serialized JSON carries them with the request id and observer type 500.
                        resultItem.setReturn_code(resultItem.getResultCode());
                        resultItem.setReturn_message(resultItem.getResultMessage());
                        if(finalRETURN_TOKEN) {
                            resultItem.setOat(oat);
                        }
                        // On success the whole entity is serialized with Gson and sent through
                        // notifyResult instead of notifyPlayerProfile.
                        StoveNotifier.notifyResult(StoveGson.gson.toJson(resultItem));
                    } else {
                        PlayerProfilesEntity resultItem = (PlayerProfilesEntity)response;
                        resultItem.setRequest_id(requestId);
                        resultItem.setOb_type(500);
                        resultItem.setReturn_code(resultItem.getResultCode());
                        resultItem.setReturn_message(resultItem.getResultMessage());
                        if(finalRETURN_TOKEN) {
                            resultItem.setOat(oat);
                        }
                        StoveNotifier.notifyResult(StoveGson.gson.toJson(resultItem));
                    }
                } else {
                    // A null response is reported exactly like a network failure, with code 39001.
                    StoveNotifier.notifyPlayerProfile(500, requestId, 39001, "Network Error");
                }
            }

            @Override
            public void onLoadFail(int errorCode, String msg) {
                StoveNotifier.notifyPlayerProfile(500, requestId, 39001, "Network Error");
            }
        }));
    }


}
