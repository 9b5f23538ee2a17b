/*
 * Fetches the popup banner ads for the current game and device, drops those that
 * StoveShare.checkPopupAdsList rejects, and sorts the rest. onTask runs getAdsPopup, which builds
 * a JSON body from OnlineSetting, Stove and StoveShare values, adds locale and SDK headers, and
 * posts it through StoveUrlRequest. The body's return_code and return_message are copied into a
 * PopupAdsListInfo. On a server-side or HTTP failure, a one-entry JSON array describing the error
 * is left in extra_info for getExtraInfo to read after the task has run.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.PopupAds;
import com.fenvozo.stovesdkcore.models.PopupAdsListInfo;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 광고 팝업 공지 로더
 *
 */
public class AdsPopupLoader extends LoadTask<PopupAdsListInfo> {

    private final static String TAG = "AdsPopupLoader";
    private Context context;
    /**
     * Holds the last error description, or "" after a successful call. It stays null until
     * getAdsPopup first runs, because the constructor does not set it.
     */
    private String extra_info;

    /**
     * Instantiates a new ads popup loader.
     *
     * @param context  the context
     * @param listener the listener
     */
    public AdsPopupLoader(Context context, OnLoadListener<PopupAdsListInfo> listener) {
        super(listener);
        this.context = context;
    }

    /**
     * getAdsPopup catches its own exceptions inside its try and returns null without calling
     * loadFail. Only an exception thrown before that try, or escaping it, reaches loadFail with
     * code 39001 here.
     */
    @Override
    public PopupAdsListInfo onTask() {
        try {
            return getAdsPopup();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
            return null;
        }
    }

    /**
     * 광고 조회
     *
     * @return the ads popup
     */
    private PopupAdsListInfo getAdsPopup() {
        StoveLogger.d(TAG, "getAdsPopup()");

        PopupAdsListInfo pAdsInfo = new PopupAdsListInfo();
        StoveUrlRequest request = new StoveUrlRequest();
        // Reset on every call so that a success does not report the previous call's error.
        extra_info = "";
        try {

            Locale locale = Locale.getDefault();

            JSONObject params = new JSONObject();
            // The body is the request payload: game id, fixed service and OS markers, access token
            // and device id, plus world_id only when Stove has one.
            params.put("service_id", OnlineSetting.getInstance().getGameId());
            params.put("service_type", "MID");
            params.put("os_type", "1");
            params.put("mobile_access_token", Stove.getAccessToken(context));
            params.put("device_id", StoveUtils.getDeviceId(context));
            // 게임사 정보
            if (!StoveUtils.isNull(Stove.getWorld_id())) {
                params.put("world_id", Stove.getWorld_id());
            }

            // 액세스 토큰은 로그에 남기지 않는다
            JSONObject logParams = new JSONObject(params.toString());
            // logParams is a copy parsed from params' text, so removing the token here leaves the
            // body that is sent unchanged.
            logParams.remove("mobile_access_token");
            StoveLogger.d(TAG, "params : " + logParams.toString());

            Map<String, String> headers = new HashMap<String, String>();
            try {

                // The language is lowercased and joined to the country, for example "ko" and "KR"
                // give "ko-KR". A locale without a country gives "ko-".
                headers.put("Accept-Language", locale.getLanguage().toLowerCase() + "-" + locale.getCountry());
                headers.put("OS-Type", "A");
                headers.put("OS-Version", "" + Build.VERSION.SDK_INT);
                headers.put("SDK-Version", "1.9.12.0");


                // GDS-Info is added only when StoveShare holds a non-empty value. A failure while
                // building headers is only logged, and the request goes out with whatever headers
                // were added.
                String gdsInfo = StoveShare.getGdsInfo(context);
                if (!TextUtils.isEmpty(gdsInfo)) {
                    headers.put("GDS-Info", gdsInfo);
                }
            } catch (Exception e){
                StoveLogger.w(TAG, "Error append headers", e);
            }

            StoveLogger.d(TAG, "headers : " + headers.toString());

            // URL 담아주고
            String url = StoveURL.STOVE_SERVER_API_SDKWEB_POPUPNOTICE_ADS;

            StoveLogger.d(TAG, "url : " + url);

            // Sends the JSON body as application/json with the headers, together with the default
            // locale's language and country.
            StoveUrlRequest.StoveHttpResponseWithMessage response = request.send(context, url, headers, params.toString(), "application/json", locale.getLanguage(), locale.getCountry());
            if (response.getResponseCode() == 200) {
                StoveLogger.d(TAG, "response.getResponseBody() : " + response.getResponseBody());

                JSONObject json = new JSONObject(response.getResponseBody());
                // optInt yields 0 when return_code is absent, so a 200 body without that key takes
                // the success branch.
                pAdsInfo.setReturn_code(json.optInt("return_code"));
                pAdsInfo.setReturn_message(json.optString("return_message"));

                //성공일때만
                if(pAdsInfo.getReturn_code() == 0) {
                    // A success without a context object leaves a null banner list instead of an
                    // empty one.
                    if(json.optJSONObject("context") != null) {

                        // 배너 광고 목록
                        String bannerList = json.optJSONObject("context").optString("banner_list");
                        StoveLogger.d(TAG, "bannerList : " + bannerList);

                        // banner_list is read as text and parsed by Gson into PopupAds objects.
                        pAdsInfo.setBanner_list((ArrayList<PopupAds>) StoveGson.gson.fromJson(bannerList, new TypeToken<ArrayList<PopupAds>>() {
                        }.getType()));

                        // 정렬
                        if (pAdsInfo.getBanner_list().size() > 0) {

                            // 이미 Lodaing 된것인지 체크
                            for (int i = 0; i < pAdsInfo.getBanner_list().size(); i++) {

                                // Items for which checkPopupAdsList returns false are removed. The
                                // i-- makes the loop re-check the index the next item has just
                                // shifted into: for [A,B,C] with B removed at i=1, i drops to 0
                                // and the next pass checks C at 1.
                                if (!StoveShare.checkPopupAdsList(context, pAdsInfo.getBanner_list().get(i).getEvent_no())) {

                                    // 저장되어 있다면
                                    pAdsInfo.getBanner_list().remove(i);
                                    i--;
                                }
                            }

                            List<PopupAds> results = pAdsInfo.getBanner_list();
                            for (PopupAds info : results) {

                                StoveLogger.d(TAG, "info(org) : " + info.getDisplay_order());
                            }
                            // Sorts by PopupAds' own compareTo. The log lines around it print
                            // display_order before and after the sort.
                            Collections.sort(results);
                            for (PopupAds info : results) {

                                StoveLogger.d(TAG, "info(sorted) : " + info.getDisplay_order());
                            }
                        }
                    } else {
                        pAdsInfo.setBanner_list(null);
                    }
                } else {
                    // A non-zero return_code means a server-side failure. The list is cleared and
                    // the code and message are recorded as type "ads".
                    pAdsInfo.setBanner_list(null);

                    JSONObject errObj = new JSONObject();
                    errObj.put("type", "ads");
                    errObj.put("error_code", pAdsInfo.getReturn_code());
                    errObj.put("error_message", pAdsInfo.getReturn_message());
                    // The array holds the error object as a string, not a nested object:
                    // ["{\"type\":\"ads\",\"error_code\":5,...}"].
                    extra_info = new JSONArray().put(errObj.toString()).toString();
                }
            } else {
                StoveLogger.d(TAG, "response.getReturnCode() : " + response.getResponseCode());
                // Any non-200 status is reported with the same 39001 code that onTask uses. The
                // real HTTP status goes only into extra_info's error_code.
                pAdsInfo.setReturn_code(39001);
                pAdsInfo.setReturn_message("Network Error");
                pAdsInfo.setBanner_list(null);

                JSONObject errObj = new JSONObject();
                errObj.put("type", "ads");
                errObj.put("error_code", response.getResponseCode());
                errObj.put("error_message", response.getResponseMessage());
                extra_info = new JSONArray().put(errObj.toString()).toString();
            }
        } catch (IllegalStateException e) {
            // Each exception path returns null, so callers cannot tell a parse error from a send
            // failure, and pAdsInfo is discarded.
            StoveLogger.e(TAG, e.toString());
            return null;
        } catch (IOException e) {
            StoveLogger.e(TAG, e.toString());
            return null;
        } catch (Exception e) {
            StoveLogger.e(TAG, e.toString());
            return null;
        }

        return pAdsInfo;
    }

    /**
     * Meaningful only after onTask has run on this instance.
     */
    public String getExtraInfo() {
        return extra_info;
    }

}
