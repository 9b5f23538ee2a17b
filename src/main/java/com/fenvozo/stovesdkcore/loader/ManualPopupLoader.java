/*
 * Fetches the manual popup URL by sending a request with the device locale's language and country,
 * and turns the reply into a PopupNoticeListManualInfo. Failures from the HTTP status or from a
 * non-zero return_code still come back as a result, with a null URL and an error record in
 * extra_info. Callers read that record with getExtraInfo once the task has run.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.models.PopupNoticeListManualInfo;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManualPopupLoader extends LoadTask<PopupNoticeListManualInfo> {
    private static final String TAG = "ManualPopupLoader";
    
    private Context context;
    private String url;
    private String extra_info;
    
    public ManualPopupLoader(Context context, String url, OnLoadListener<PopupNoticeListManualInfo> listener) {
        super(listener);

        this.context = context;
        this.url = url;
        extra_info = "";
    }
    
    public PopupNoticeListManualInfo onTask() {
        try {
            // getManualPopup catches exceptions inside its own try block and returns null, so this
            // catch and error 39001 are reached only by something thrown outside it; a null from
            // getManualPopup reaches the listener through onLoadSuccess.
            return getManualPopup();
        } catch (Exception e) {
            // Network Error
            loadFail(39001, "Network Error.");
            return null;
        }
    }

    private PopupNoticeListManualInfo getManualPopup() {
        StoveLogger.d(TAG, "getManualPopup()");
        PopupNoticeListManualInfo result = new PopupNoticeListManualInfo();

        StoveUrlRequest request = new StoveUrlRequest();

        // Cleared on each call so that a successful run keeps no record from an earlier one.
        extra_info = "";
        
        try {
            Locale locale = Locale.getDefault();
            StoveUrlRequest.StoveHttpResponseWithMessage response = request.send(context, url, locale.getLanguage(), locale.getCountry());
            // Example: status 404 gives return_code 39001, a null URL, and extra_info as a JSON
            // array holding one string, the serialized object with type manual, error_code 404 and
            // the status message.
            if (response.getResponseCode() != 200)
            {
                StoveLogger.d(TAG, "response.getReturnCode() : " + response.getResponseCode());
                result.setReturn_code(39001);
                result.setReturn_url(null);

                JSONObject jinfo = new JSONObject();
                jinfo.put("type", "manual");
                jinfo.put("error_code", response.getResponseCode());
                jinfo.put("error_message", response.getResponseMessage());
                extra_info = new JSONArray().put(jinfo.toString()).toString();
                return result;
            }
            StoveLogger.d(TAG, "response.getResponseBody() : " + response.getResponseBody());
            JSONObject jresult = new JSONObject(response.getResponseBody());

            result.setReturn_code(jresult.optInt("return_code"));
            result.setReturn_url(jresult.optString("return_url"));

            // A body with return_code 5 is passed through with that code, a null URL and an
            // extra_info record that has no error_message.
            if (result.getReturn_code() != 0) {
                result.setReturn_url(null);

                JSONObject jinfo = new JSONObject();
                jinfo.put("type", "manual");
                jinfo.put("error_code", result.getReturn_code());
                extra_info = new JSONArray().put(jinfo.toString()).toString();
                return result;
            }

            // A blank return_url on success is normalized to null, so callers need to test only
            // for null.
            if (StoveUtils.isNull(result.getReturn_url()))
                result.setReturn_url(null);

        } catch (IllegalStateException e) {
            StoveLogger.e(TAG, e.toString());
            // Parsing or I/O failures return null without calling loadFail, and extra_info is left
            // as the empty string set above.
            return null;
        } catch (IOException e) {
            StoveLogger.e(TAG, e.toString());
            return null;
        } catch (Exception e) {
            StoveLogger.e(TAG, e.toString());
            return null;
        }

        return result;
    }

    /**
     * Written on the background thread; read it after the listener has been called.
     */
    public String getExtraInfo() {
        return extra_info;
    }
}
