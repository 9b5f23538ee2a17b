/*
 * Fetches GDS information from the URL stored under GDS_URL in OnlineSetting's CONFIG_INFO. It
 * appends the policy group, client language and device nation to the query. The raw
 * StoveHttpResponseWithMessage is returned unparsed. When there is no GDS_URL, or building or
 * sending fails, getGdsInfo returns null.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.Locale;
import java.util.Map;

/**
 * GDS Info 정보 가져온다.
 *
 */
public class GdsInfoLoader extends LoadTask<StoveUrlRequest.StoveHttpResponseWithMessage> {

    private Context context;

    private final static String TAG = "GdsInfoLoader";

    /**
     * Instantiates a new gds info loader.
     *
     * @param context  the context
     * @param listener the listener
     */
    public GdsInfoLoader(Context context, OnLoadListener<StoveUrlRequest.StoveHttpResponseWithMessage> listener) {
        super(listener);
        this.context = context;
    }

    /**
     * Null can come from getGdsInfo itself, with no loadFail. loadFail(39001) fires only for
     * exceptions that escape it.
     */
    @Override
    public StoveUrlRequest.StoveHttpResponseWithMessage onTask() {
        try {
            return getGdsInfo();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
            return null;
        }
    }

    /**
     * GDS Info 정보 가져온다.
     *
     * @return the gds info response
     */
    private StoveUrlRequest.StoveHttpResponseWithMessage getGdsInfo() {
        StoveLogger.d(TAG, "getGdsInfo()");

        StoveUrlRequest request = new StoveUrlRequest();
        try {

            // A null settings object or map throws here, and the catch below turns that into a
            // null result.
            Map<String, String> configInfo = OnlineSetting.getInstance().getSettingInfo().getCONFIG_INFO();
            // Without a GDS_URL entry, no request is made and the method returns null.
            if(configInfo.containsKey("GDS_URL")) {
                // 언어와 국가 설정
                String language = StoveUtils.getLanguage();
                String nation = StoveUtils.getNation();

                // URL 담아주고
                StringBuilder url = new StringBuilder(configInfo.get("GDS_URL"));
                // "?" is appended unconditionally, so the configured URL is expected to carry no
                // query string of its own.
                url.append("?");
                url.append("policy_grp=mobilesdk");

                // 중국어일 경우에는 간자 번자 구분
                if ("zh".equalsIgnoreCase(language)) {
                    url.append("&client_lang=");
                    url.append(language);
                    url.append("-");
                    url.append(nation);
                } else {
                    url.append("&client_lang=");
                    url.append(language);
                }
                url.append("&device_nation=");
                url.append(nation);

                StoveLogger.d(TAG, "gdsInfo URL : " + url.toString());

                Locale locale = Locale.getDefault();

                // The locale passed here comes from Locale.getDefault, separately from the
                // StoveUtils language and nation used in the query.
                return request.send(context, url.toString(), locale.getLanguage(), locale.getCountry());
            }

        } catch (Exception e) {
            // Failures are logged as warnings only, and control falls through to return null.
            StoveLogger.w(TAG, e.getMessage(), e);
        }

        return null;
    }
}
