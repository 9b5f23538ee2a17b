/*
 * Static helpers that read the OnlineSetting config to pick the community host for a content URL,
 * and to decide from a start status code whether the community rather than the feed is open.
 */
package com.fenvozo.stovesdk.feed.utils;

import android.text.TextUtils;

import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 커뮤니티 관련 기능에 대한 유틸 클래스
 */
public class CommunityUtil {
    private static final String TAG = "CommunityUtil";

    /**
     * 컨텐츠 URL에 따라서 컨텐츠 호스트 변경 메소드
     *
     * @param urlString 보고자 하는 컨텐츠 URL
     * @return 커뮤니티 호스트
     */
    public static String getCommunityHost(String urlString) {
        StoveLogger.i(TAG, "getCommunityHost urlString : " + urlString);
        String communityHost;

        // 커뮤니티 호스트 처리
        if (OnlineSetting.getInstance().getConfigInfo() == null ||
                !OnlineSetting.getInstance().getConfigInfo().containsKey("COMMUNITY_WEB_COOKIE_HOST_LIST") ||
                TextUtils.isEmpty(OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_WEB_COOKIE_HOST_LIST"))) {
            return getDefaultHost(urlString);
        }

        try {
            String communityHostList = URLDecoder.decode(
                    OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_WEB_COOKIE_HOST_LIST"), "UTF-8");
            JSONObject jsonObject = new JSONObject(communityHostList);
            JSONArray jsonArray = jsonObject.getJSONArray("host");
            for (int i = 0; i < jsonArray.length(); i++) {
                if (urlString.contains(jsonArray.getString(i))) {
                    communityHost = jsonArray.getString(i);
                    return communityHost;
                }
            }
        } catch (Exception e) {
            StoveLogger.w(TAG, e.getMessage(), e);
            return getDefaultHost(urlString);
        }

        return getDefaultHost(urlString);
    }

    public static String getDefaultHost(String urlString) {
        try {
            URL url = new URL(urlString);
            return url.getHost();
        } catch (MalformedURLException e) {
            StoveLogger.w(TAG, e.getMessage(), e);
        }

        // Reached only when urlString cannot be parsed as a URL.
        return ".community.example";
    }

    public static boolean isCommunityOpen(int startErrorCode) {
        // 200, 204 and 206 count as a successful start. For any other code the community is open
        // only when STOVE_SOCIAL_TYPE equals COMMUNITY, ignoring case, so code 500 with no setting
        // gives false.
        if (startErrorCode != 200 && startErrorCode != 204 && startErrorCode != 206) {
            if (OnlineSetting.getInstance().getConfigInfo() != null && OnlineSetting.getInstance().getConfigInfo().containsKey("STOVE_SOCIAL_TYPE")) {
                return "COMMUNITY".equalsIgnoreCase(OnlineSetting.getInstance().getConfigInfo().get("STOVE_SOCIAL_TYPE"));
            } else {
                return false;
            }
        }

        // After a successful start the community is open unless the type is FEED, so code 200 with
        // no setting gives true.
        if (OnlineSetting.getInstance().getConfigInfo() != null && OnlineSetting.getInstance().getConfigInfo().containsKey("STOVE_SOCIAL_TYPE")) {
            return !"FEED".equalsIgnoreCase(OnlineSetting.getInstance().getConfigInfo().get("STOVE_SOCIAL_TYPE"));
        }
        return true;
    }
}
