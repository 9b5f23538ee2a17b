/*
 * Configures a WebView for community feed pages with one shared set of settings. Every constructor
 * calls the framework WebView constructor first and then runs initWebview, so a view built in code
 * and one inflated from XML end up configured the same way. initWebview turns on JavaScript and
 * DOM storage, adds an SDK marker to the user agent, allows mixed content, and picks a layer type
 * by API level. It enables remote debugging only when logging is on, and last it sets the cache
 * mode from the server-supplied OnlineSetting map.
 */
package com.fenvozo.stovesdk.feed.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

/**
 * 커뮤니티 웹뷰
 * WebView 를 확장 해서 사용한다.
 */
@SuppressLint("NewApi")
public class FeedWebView extends WebView {

    private static final String TAG = "FeedWebView";

    public FeedWebView(Context context) {
        super(context);
        initWebview();
    }

    /**
     * This constructor exists only on API 21 and later, hence the TargetApi annotation, so code
     * for older devices must use one of the other three constructors.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FeedWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initWebview();
    }

    public FeedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebview();
    }

    public FeedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebview();
    }

    /**
     * Needs a fully constructed WebView because it reads and changes getSettings(), which is why
     * each constructor calls it only after super(...) returns.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebview() {

        WebSettings webSettings = this.getSettings();

        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setTextZoom(100); /** 폰트 사이즈가 자동으로 변경되는 현상을 고정 **/

        // Appends to the platform's default agent string instead of replacing it, so the browser
        // identity stays intact and the SDK marker follows it after a space; the final string is
        // logged at info level.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " STOVE_MOBILE_SDK/1.9.12.0");
        StoveLogger.i(TAG, "userAgent : " + webSettings.getUserAgentString());

        /**
         * 이미지 차단 해제
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setMixedContentMode exists only from API 21, hence the version guard; compatibility
            // mode lets a secure page still load some insecure subresources such as images.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        /**
         * 크롬에서 개발자모드로 접속
         */
        if (StoveConfig.STOVE_FLAG_SHOW_LOG) {
            // remote debugging via chrome
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // setWebContentsDebuggingEnabled is static, so once the log flag turns it on it
                // applies to every WebView in the process, not only this one.
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        /**
         * KITKAT 이상은 LAYER_TYPE_HARDWARE, 그 이하는 LAYER_TYPE_SOFTWARE 적용
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // 서버 설정값 COMMUNITY_CACHE_MODE 에 따라 캐시 모드 결정
        OnlineSetting configInfo = OnlineSetting.getInstance();
        // A null map or a missing COMMUNITY_CACHE_MODE key both fall back to LOAD_DEFAULT without
        // trying to parse anything.
        if (configInfo.getConfigInfo() == null || !configInfo.getConfigInfo().containsKey("COMMUNITY_CACHE_MODE")) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            StoveLogger.d(TAG, "cache mode: LOAD_DEFAULT(not setting)");
        } else {
            // The starting value of -1 equals WebSettings.LOAD_DEFAULT, so a value that fails to
            // parse, such as "abc" or a null entry that makes parseInt throw, lands in the
            // LOAD_DEFAULT case below.
            int cacheModeValue = -1;
            try {
                cacheModeValue = Integer.parseInt(configInfo.getConfigInfo().get("COMMUNITY_CACHE_MODE"));
            } catch (NumberFormatException e) {
                StoveLogger.w(TAG, "error", e);
            }

            // Matches the parsed number against the framework cache constants: "2" gives
            // LOAD_NO_CACHE and "3" gives LOAD_CACHE_ONLY, while an unknown number such as "9"
            // takes the default branch and still gets LOAD_DEFAULT.
            switch (cacheModeValue) {
                case WebSettings.LOAD_DEFAULT:
                    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                    StoveLogger.d(TAG, "cache mode: LOAD_DEFAULT");
                    break;
                case WebSettings.LOAD_NORMAL:
                    webSettings.setCacheMode(WebSettings.LOAD_NORMAL);
                    StoveLogger.d(TAG, "cache mode: LOAD_NORMAL(deprecated)");
                    break;
                case WebSettings.LOAD_CACHE_ELSE_NETWORK:
                    webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                    StoveLogger.d(TAG, "cache mode: LOAD_CACHE_ELSE_NETWORK");
                    break;
                case WebSettings.LOAD_NO_CACHE:
                    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                    StoveLogger.d(TAG, "cache mode: LOAD_NO_CACHE");
                    break;
                case WebSettings.LOAD_CACHE_ONLY:
                    webSettings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
                    StoveLogger.d(TAG, "cache mode: LOAD_CACHE_ONLY");
                    break;
                default:
                    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                    StoveLogger.d(TAG, "cache mode: LOAD_DEFAULT(default)");
            }
        }
    }
}
