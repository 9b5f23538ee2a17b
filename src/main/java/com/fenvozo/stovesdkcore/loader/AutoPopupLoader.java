/*
 * Fetches the automatic popup notices and keeps only those that StoveShare.checkPopupNoticeList
 * accepts, sorted by NoticeListInfo's ordering. onTask runs getAutoPopup, which sends a request
 * carrying only the default locale. It copies return_code and return_message from the JSON reply
 * and parses notice_list with Gson. Server-side and HTTP failures leave a one-entry JSON error
 * array in extra_info, which getExtraInfo exposes once the task has finished.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.NoticeListInfo;
import com.fenvozo.stovesdkcore.models.PopupNoticeListInfo;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 자동 팝업 공지 로더
 *
 */
public class AutoPopupLoader extends LoadTask<PopupNoticeListInfo> {

    private final static String TAG = "AutoPopupLoader";
    private Context context;
    /**
     * Reset to "" in the constructor and at the start of each getAutoPopup. It holds an error
     * array only after a failed call.
     */
    private String extra_info;

    /**
     * Instantiates a new auto popup loader.
     *
     * @param context  the context
     * @param listener the listener
     */
    public AutoPopupLoader(Context context, OnLoadListener<PopupNoticeListInfo> listener) {
        super(listener);
        this.context = context;
        extra_info = "";
    }

    /**
     * getAutoPopup catches its own exceptions and returns null without loadFail. Only exceptions
     * raised outside its try reach loadFail(39001).
     */
    @Override
    public PopupNoticeListInfo onTask() {
        try {
            return getAutoPopup();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
            return null;
        }
    }

    /**
     * 자동 팝업 조회
     *
     * @return the auto popup
     */
    private PopupNoticeListInfo getAutoPopup() {
        StoveLogger.d(TAG, "getAutoPopup()");

        PopupNoticeListInfo pNoticeInfo = new PopupNoticeListInfo();
        StoveUrlRequest request = new StoveUrlRequest();
        extra_info = "";
        try {

            Locale locale = Locale.getDefault();

            // No body or custom headers are sent here, unlike the ads request; only the URL and
            // the locale's language and country are passed.
            StoveUrlRequest.StoveHttpResponseWithMessage response = request.send(context, StoveURL.STOVE_SERVER_API_SDKWEB_POPUPNOTICE_AUTO, locale.getLanguage(), locale.getCountry());
            if (response.getResponseCode() == 200) {
                StoveLogger.d(TAG, "response.getResponseBody() : " + response.getResponseBody());

                JSONObject json = new JSONObject(response.getResponseBody());
                // optInt gives 0 for a missing return_code, which counts as success.
                pNoticeInfo.setReturn_code(json.optInt("return_code"));
                pNoticeInfo.setReturn_message(json.optString("return_message"));

                //성공일때만
                if (pNoticeInfo.getReturn_code() == 0) {
                    // The key must hold a JSON array. A missing key, or a non-array value, sets
                    // the list to null.
                    if (json.optJSONArray("notice_list") != null) {

                        // 팝업 공지 목록
                        String noticeList = json.optString("notice_list");
                        StoveLogger.d(TAG, "notice_list : " + noticeList);

                        // optString returns the array's JSON text, which Gson parses into
                        // NoticeListInfo objects.
                        pNoticeInfo.setNotice_list((ArrayList<NoticeListInfo>) StoveGson.gson.fromJson(noticeList, new TypeToken<ArrayList<NoticeListInfo>>() {
                        }.getType()));

                        // 정렬
                        if (pNoticeInfo.getNotice_list().size() > 0) {

                            // 이미 Lodaing 된것인지 체크
                            for (int i = 0; i < pNoticeInfo.getNotice_list().size(); i++) {

                                /*
                                 * 이미 한번 실행된 공지사항은 처리하지 않는다.
                                 */
                                if (!StoveShare.checkPopupNoticeList(context, pNoticeInfo.getNotice_list().get(i).getNotice_seq())) {

                                    // remove 될경우 사이즈가 줄어들어있기 때문에 한바퀴 더 돌아야한다.
                                    pNoticeInfo.getNotice_list().remove(i);
                                    // Stepping back one index re-checks the element that moved
                                    // into slot i: removing index 0 of [A,B] makes i -1, so the
                                    // next pass checks B at 0.
                                    i--;
                                }
                            }

                            List<NoticeListInfo> results = pNoticeInfo.getNotice_list();
                            for (NoticeListInfo info : results) {

                                StoveLogger.d(TAG, "info(org) : " + info.getNotice_ord());
                            }
                            // Orders by NoticeListInfo's compareTo. The logs show notice_ord
                            // before and after.
                            Collections.sort(results);
                            for (NoticeListInfo info : results) {

                                StoveLogger.d(TAG, "info(sorted) : " + info.getNotice_ord());
                            }
                        }
                    } else {
                        // A successful reply without a notice array gives a null list rather than
                        // an empty one.
                        pNoticeInfo.setNotice_list(null);
                    }
                } else {
                    // For a non-zero return_code the list is nulled and the server's code and
                    // message are kept under type "auto".
                    pNoticeInfo.setNotice_list(null);

                    JSONObject errObj = new JSONObject();
                    errObj.put("type", "auto");
                    errObj.put("error_code", pNoticeInfo.getReturn_code());
                    errObj.put("error_message", pNoticeInfo.getReturn_message());
                    // As in the ads loader, the array holds the error object serialized to a
                    // string.
                    extra_info = new JSONArray().put(errObj.toString()).toString();
                }
            } else {
                StoveLogger.d(TAG, "response.getReturnCode() : " + response.getResponseCode());

                // Non-200 statuses share code 39001. The actual status is kept only in extra_info.
                pNoticeInfo.setReturn_code(39001);
                pNoticeInfo.setReturn_message("Network Error");
                pNoticeInfo.setNotice_list(null);

                JSONObject errObj = new JSONObject();
                errObj.put("type", "auto");
                errObj.put("error_code", response.getResponseCode());
                errObj.put("error_message", response.getResponseMessage());
                extra_info = new JSONArray().put(errObj.toString()).toString();
            }

        } catch (IllegalStateException e) {
            // All failures return null and drop the partly filled pNoticeInfo.
            StoveLogger.e(TAG, e.toString());
            return null;
        } catch (IOException e) {
            StoveLogger.e(TAG, e.toString());
            return null;
        } catch (Exception e) {
            StoveLogger.e(TAG, e.toString());
            return null;
        }

        return pNoticeInfo;
    }

    /**
     * Read it after onTask; it is "" when the last call succeeded or threw.
     */
    public String getExtraInfo() {
        return extra_info;
    }

}
