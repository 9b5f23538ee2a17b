/*
 * Holds the settings for sending logs as public fields with defaults. The constructor swaps the
 * default host for the LOG_HOST value from the online config.
 */
package com.fenvozo.stovelog.model;

import android.text.TextUtils;

import com.fenvozo.stovesdkcore.models.online.OnlineSetting;

import java.util.Map;

public class StoveLogSetting {
    public enum Network {
        WIFI_ONLY,
        BOTH
    }

    public String host = "https://logs.sdkhost.example/std_log";   /** 로그 전송 URL **/
    public long timeOut = 10000; /** Http 요청 타임 아웃 **/
    public Map<String, String> header = null; /** Http 해더 정보 **/
    public int numberOfRetry = 0; /** 네트워크 실패시 Retry 횟수 **/
    public Network useNetwork = Network.BOTH; /** 네트워크 상태 **/
    public String logSourceType = "sdk";

    public StoveLogSetting() {
        Map<String, String> configInfo = OnlineSetting.getInstance().getConfigInfo();
        if (configInfo != null) {
            String server_host = configInfo.get("LOG_HOST");
            // A null config map, or a LOG_HOST that is missing or empty, keeps the default host.
            if (!TextUtils.isEmpty(server_host)) {
                host = server_host;
            }
        }
    }
}
