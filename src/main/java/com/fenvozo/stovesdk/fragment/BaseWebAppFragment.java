/*
 * Hosts a web page in an Android fragment and links it to the SDK. It sets up the WebView and
 * loads URLs with account and device headers, which are also written as cookies for the URL's
 * host. It routes custom URL schemes to SDK notifications, outside apps or new pages, and answers
 * JavaScript bridge actions through StoveJSBridge. Subclasses supply the WebView, either before
 * onViewCreated runs or later through setWebView, and implement invalidateNavigation, which
 * onPageFinished calls after each load. File uploads start in the inner chrome client, which
 * stores the page's callback in a static field and opens a chooser; onActivityResult, when it
 * receives that result, delivers the file and clears the field.
 */
package com.fenvozo.stovesdk.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.fenvozo.feed.listener.FeedViewCloseListener;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.manager.RequestManager;
import com.fenvozo.stovesdk.stovejsbridge.StoveJSBridge;
import com.fenvozo.stovesdk.stovejsbridge.StoveJSBridgeInterface;
import com.fenvozo.stovesdkcore.FeedBridge;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.StoveLogBridge;
import com.fenvozo.stovesdkcore.core.StoveCore;
import com.fenvozo.stovesdkcore.core.StoveCoreInterface;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.InitializeEntity;
import com.fenvozo.stovesdkcore.models.PurchaseWebShopResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.RealPathUtil;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements StoveJSBridgeInterface so that actions the page sends through the bridge arrive in
 * invoke and invokeSync.
 */
public abstract class BaseWebAppFragment extends Fragment implements StoveJSBridgeInterface {

    protected static final String TAG = BaseWebAppFragment.class.getSimpleName();

    /**
     * doFallback adds an intent's package name after this prefix to build a store details link for
     * an app that is not installed.
     */
    private static final String URI_SCHEME_MARKET = "market://details?id=";
    /**
     * Name of the extra read from a parsed intent: URL; when present, doFallback loads its value
     * in the same WebView.
     */
    private static final String INTENT_FALLBACK_URL = "browser_fallback_url";
    /**
     * Base of the web store address loaded when no app can handle a market link.
     */
    private static final String GOOGLEPLAY_URL = "http://play.google.com/store/apps/";

    /**
     * Request code shared by both chooser paths and checked in onActivityResult.
     */
    protected static final int FILECHOOSER_RESULTCODE = 1;
    /**
     * Static, so it is shared by every instance: at most one legacy single-Uri upload can be
     * pending, and null means none is pending.
     */
    protected static ValueCallback<Uri> mUploadMessage;
    /**
     * Pending Lollipop-and-later upload callback. It is also static and shared, and
     * onShowFileChooser cancels any previous one before storing a new one.
     */
    protected static ValueCallback<Uri[]> mFilePathCallback;

    protected int mUIID = -1;
    protected WebView mWvContent;
    /**
     * First URL passed to loadUrl since the WebView was last set. Null means nothing has been
     * loaded yet, and onPageFinished then offers back navigation only from the WebView history.
     */
    protected String mFirstUrl = null;
    /**
     * Created each time a WebView is configured. invoke replies through it, so replies need a
     * configured WebView.
     */
    private StoveJSBridge mStoveJSBridge;

    public void setUIID(int pUIID) {
        mUIID = pUIID;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mWvContent != null) {
            WebSettings settings = mWvContent.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setBuiltInZoomControls(false);
            settings.setUseWideViewPort(true);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setDomStorageEnabled(true);
            settings.setAllowFileAccess(true);
            String userAgent = settings.getUserAgentString();
            // Adds an SDK marker to the user agent so that pages can tell they are running inside
            // this WebView.
            settings.setUserAgentString(userAgent + " STOVE_MOBILE_SDK/1.9.12.0");
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Blocks HTTP subresources on HTTPS pages.
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }

            mWvContent.setWebViewClient(new StoveWebViewClient());
            mWvContent.setWebChromeClient(new StoveWebChormeClient());
            // The bridge is attached to the WebView and then given this fragment as its handler,
            // so page actions reach invoke.
            mStoveJSBridge = new StoveJSBridge();
            mStoveJSBridge.addBridgeTo(mWvContent);
            mStoveJSBridge.setBridgeInterface(this);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager cookieManager = CookieManager.getInstance();
                // Lets content from other hosts inside this WebView keep its cookies; this call
                // exists only on Lollipop and later.
                cookieManager.setAcceptThirdPartyCookies(mWvContent, true);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mWvContent.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
            } else {
                mWvContent.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Remote debugging of web content is enabled only when one of the SDK log flags is
                // on.
                if (StoveConfig.STOVE_FLAG_SHOW_LOG || StoveConfig.STOVE_FLAG_HELP_LOG) {
                    WebView.setWebContentsDebuggingEnabled(true);
                }
            }
        } else {
            StoveLogger.e(TAG, "WebView is null");
            // The fragment cannot work without a WebView, so the whole host activity is closed.
            getActivity().finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent pData) {
        if (requestCode == FILECHOOSER_RESULTCODE && resultCode == Activity.RESULT_OK) {
            if (mUploadMessage != null) {
                if (pData != null && resultCode == Activity.RESULT_OK) {
                    pData.getData();
                }

                mUploadMessage.onReceiveValue(getResultUri(getActivity(), pData));
                // Cleared after delivery so that a later result does not reach a request that has
                // already been answered.
                mUploadMessage = null;
            } else {
                if (mFilePathCallback != null) {
                    Uri[] resultUriArray = new Uri[]{getResultUri(getActivity(), pData)};
                    mFilePathCallback.onReceiveValue(resultUriArray);
                    mFilePathCallback = null;
                }
            }
        } else {
            if (mFilePathCallback != null) mFilePathCallback.onReceiveValue(null);
            if (mUploadMessage != null) mUploadMessage.onReceiveValue(null);

            mFilePathCallback = null;
            mUploadMessage = null;
        }
    }

    @Override
    public void onDetach() {
        if (mWvContent != null) {
            mWvContent.destroyDrawingCache();
            mWvContent.destroy();
            mWvContent = null;
        }
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(TAG);
        StoveProgress.destroyProgressBar();
        super.onDetach();
    }

    @Override
    public Object invokeSync(String name, String arguments) throws Throwable {
        return null;
    }

    @Override
    public void invoke(String action, final String params) throws Throwable {
        StoveLogger.i(TAG, "invoke action : " + action);
        if ("openCommunity".equals(action)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 1. communtiy_url 로 커뮤니티 열기
                        JSONObject res = new JSONObject(params);
                        String commnunity_url = res.optString("landing");
                        res.put("ui_num", 200);
                        res.put("commnunity_url", commnunity_url);
                        // Both listener methods are empty, so closing or backing out of the feed
                        // leaves this fragment unchanged.
                        FeedBridge.getInstance().openFeedMainWindow(getActivity(), res.toString(), new FeedViewCloseListener() {
                            @Override public void onClose(View view) {
                            }
                            @Override public void onBack(View view) {
                            }
                        });
                    } catch (Exception e) {
                        StoveLogger.w(TAG, "Parameter Put Error", e);
                    }
                }
            });
        } else if ("getAccessToken".equals(action)) {
            // Answered later, through the bridge callback, once a token is available.
            requestMobileAccessToken();
        } else if ("purchaseItem".equals(action)) {
            // Empty params, or JSON without item_id, do nothing. Otherwise the notification
            // reports code 0 and "Success" with that item id.
            if (!TextUtils.isEmpty(params)) {
                JSONObject _json_web = new JSONObject(params);
                if (_json_web.has("item_id")) {
                    PurchaseWebShopResult purchaseWebShopResult = new PurchaseWebShopResult(0, "Success", _json_web.getString("item_id"));
                    StoveNotifier.notifyPurchaseWebShop(purchaseWebShopResult);
                }
            }
        } else if ("getDeviceInfo".equals(action)) {
            // Builds the device and game details that the page requests and returns them as JSON
            // through the bridge.
            InitializeEntity entity = new InitializeEntity();
            entity.setMarket_game_id(OnlineSetting.getInstance().getMarketGameId());
            entity.setGame_version(StoveUtils.getAppVersion(getActivity()));
            entity.setDevice_info(StoveUtils.getDeviceInfo(getActivity()));
            String pushId = StoveShare.getPushId(getActivity());
            StoveLogger.i(TAG, "pushId : " + pushId);
            // A null push id or push type is replaced with an empty string. Gson leaves null
            // fields out by default, so this keeps the key present in the reply.
            if (!StoveUtils.isNull(pushId)) {
                entity.setPush_id(pushId);
            } else {
                entity.setPush_id("");
            }
            String pushType = StoveShare.getPushType(getActivity());
            if (!StoveUtils.isNull(pushType)) {
                entity.setPush_type(pushType);
            } else {
                entity.setPush_type("");
            }
            Gson gson = new Gson();
            String return_msg = gson.toJson(entity);
            // Replies use the action name as the callback name, with null in the error slot.
            mStoveJSBridge.callback("getDeviceInfo", null, return_msg);
        } else if ("getGDSInfo".equals(action)) {
            String gdsInfo = StoveShare.getGdsInfo(getActivity());
            if (!TextUtils.isEmpty(gdsInfo)) {
                mStoveJSBridge.callback("getGDSInfo", null, gdsInfo);
            } else {
                // When no GDS info is stored, the same error object is passed as both the error
                // and the result argument.
                mStoveJSBridge.callback("getGDSInfo", StoveJSBridge.buildError("error", "empty"), StoveJSBridge.buildError("error", "empty"));
            }
        } else if ("sendingDataToClient".equals(action)) {
            // Wraps the raw params string in a fixed success envelope. For example, params "abc"
            // becomes
            // {"return_code":0,"return_message":"Success","api_id":35,"received_data":"abc"},
            // which is passed to notifyResult.
            JSONObject _json_res = new JSONObject();
            try {
                _json_res.put("return_code", 0);
                _json_res.put("return_message", "Success");
                _json_res.put("api_id", 35);
                _json_res.put("received_data", params);

                StoveNotifier.notifyResult(_json_res.toString());
            } catch (JSONException e) {
                StoveLogger.e(TAG, "sendingDataToClient Exception : " + e.getLocalizedMessage());
            }
        } else if ("closeWebview".equals(action)) {
            // getActivity is checked before posting, but run() calls it again later.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override public void run() {
                        FragmentManager fm = getActivity().getFragmentManager();
                        // Pops the back stack, removes this fragment and then removes the
                        // stove_content view from the decor view, so the web UI disappears even
                        // when it was added directly to the window.
                        fm.popBackStack();
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.remove(BaseWebAppFragment.this).commit();
                        ViewGroup decorView = (ViewGroup) getActivity().getWindow().getDecorView();
                        if (decorView != null && decorView.findViewById(R.id.stove_content) != null) {
                            decorView.removeView((decorView).findViewById(R.id.stove_content));
                        }
                    }
                });
            }
        } else if ("sendCustomAction".equals(action)) {
            // If a nested custom_action_info object is present, only that object is sent. For
            // example, {"custom_action_info":{"a":1}} sends {"a":1}; otherwise the whole params
            // string is sent.
            JSONObject json = new JSONObject(params);
            StoveLogBridge logBridge = StoveLogBridge.getInstance(getActivity());
            if (json.has("custom_action_info")) {
                logBridge.sendCustomActionJson(json.getJSONObject("custom_action_info").toString(), null, -1);
            } else {
                logBridge.sendCustomActionJson(params, null, -1);
            }
        }
    }

    /**
     * A valid stored token is answered at once. Otherwise a refresh runs first, and the reply
     * carries whatever token is stored once it completes, whatever the status code. If the JSON
     * put fails, the reply is still sent, as "{}".
     */
    private void requestMobileAccessToken() {
        if (Stove.isValidAccessToken(getActivity())) {
            JSONObject json = new JSONObject();
            try {
                json.put("accessToken", Stove.getAccessToken(getActivity()));
            } catch (JSONException e) {
                StoveLogger.w(TAG, e.getMessage(), e);
            }

            mStoveJSBridge.callback("getAccessToken", null, json.toString());
        } else {
            StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                @Override public void onComplete(int statusCode, String responseString, String message) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("accessToken", Stove.getAccessToken(getActivity()));
                    } catch (JSONException e) {
                        StoveLogger.w(TAG, e.getMessage(), e);
                    }

                    mStoveJSBridge.callback("getAccessToken", null, json.toString());
                }
            });
        }
    }

    /**
     * Builds the request headers, copies them into cookies for the URL's host and then loads the
     * URL. If any step in the header block throws, the exception is logged and the URL still loads
     * with the headers added before the failure.
     */
    public void loadUrl(String pUrl) {
        // Only the first call since construction or setWebView records the home URL that
        // onPageFinished compares against.
        if (mFirstUrl == null) {
            mFirstUrl = pUrl;
        }
        HashMap<String, String> headerMap = new HashMap<>();
        try {
            headerMap.put("Authorization", Stove.getAccessToken(getActivity()));
            // The same nickname number is sent under two header names.
            headerMap.put("character_no", Stove.getAccountInfo().getNicknameNo() + "");
            headerMap.put("characterno", Stove.getAccountInfo().getNicknameNo() + "");
            Locale systemLocale = Locale.getDefault();
            // Formats the language and country with a hyphen: a Korean-Korea locale gives "ko-KR",
            // and a locale with no country gives "en-".
            headerMap.put("Accept-Language", systemLocale.getLanguage() + "-" + systemLocale.getCountry());
            headerMap.put("OS-Type", "A");
            // The API level as a string, for example "30".
            headerMap.put("OS-Version", Build.VERSION.SDK_INT + "");
            headerMap.put("SDK-Version", "1.9.12.0");

            headerMap.put("ADID", StoveShare.getAdvertisingId(getActivity()));
            headerMap.put("GameID", OnlineSetting.getInstance().getGameId());
            headerMap.put("account_type", Stove.getAccountType() + "");
            String gdsInfo = StoveShare.getGdsInfo(getActivity());
            // GDS-Info and ServerID are added only when they have a value.
            if (!TextUtils.isEmpty(gdsInfo)) {
                headerMap.put("GDS-Info", gdsInfo);
            }
            String world_id = Stove.getWorld_id();
            if (!TextUtils.isEmpty(world_id)) {
                headerMap.put("ServerID", world_id);
            }

            // Logs only the header names, not their values.
            StoveLogger.d(TAG, " Header : " + headerMap.keySet());
            setWebViewCookies(pUrl, headerMap);
        } catch (Exception e) {
            StoveLogger.w(TAG, "", e);
        }

        mWvContent.loadUrl(pUrl, headerMap);
    }

    /**
     * Writes each header as a cookie on the URL's host, after first removing the authorization
     * cookies left by an earlier load. The Authorization key is stored under the name
     * "Authorizationm"; for example, header Authorization "tok" becomes the cookie
     * "Authorizationm=tok". A URL that cannot be parsed throws MalformedURLException, which
     * loadUrl catches.
     */
    private void setWebViewCookies(String pUrl, Map<String, String> pMap) throws MalformedURLException {
        String host = new URL(pUrl).getHost();

        CookieManager cookieManager = CookieManager.getInstance();
        StoveUtils.removeCookie(pUrl, new String[]{"authorization", "Authorizationm"});
        cookieManager.setAcceptCookie(true);
        for (String key : pMap.keySet()) {
            String keyValue = "";
            if (key.equalsIgnoreCase("Authorization")) {
                keyValue = "Authorizationm";
            } else {
                keyValue = key;
            }
            cookieManager.setCookie(host, keyValue + "=" + pMap.get(key));
        }
        // Before Lollipop, cookies are flushed through CookieSyncManager; later versions do not
        // use it here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        }


        StoveLogger.d(TAG, "host : " + host);
        StoveLogger.d(TAG, "cookie : " + cookieManager.getCookie(pUrl));
    }

    /**
     * Replaces the current WebView: it destroys the old one, cancels pending requests and sets up
     * the new one. It then resets mFirstUrl, so the next loadUrl sets a new home URL. Passing null
     * leaves the fragment with no WebView, and initWebView then does nothing.
     */
    public void setWebView(WebView pWebview) {
        if (mWvContent != null) {
            mWvContent.destroyDrawingCache();
            mWvContent.destroy();
            mWvContent = null;
        }

        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(TAG);
        mWvContent = pWebview;
        initWebView();
        mFirstUrl = null;
    }

    /**
     * Uses the same settings, clients and bridge as onViewCreated, but does not change third-party
     * cookie acceptance.
     */
    private void initWebView() {
        if (mWvContent != null) {
            WebSettings settings = mWvContent.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setBuiltInZoomControls(false);
            settings.setUseWideViewPort(true);
            settings.setDomStorageEnabled(true);
            settings.setAllowFileAccess(true);
            String userAgent = settings.getUserAgentString();
            settings.setUserAgentString(userAgent + " STOVE_MOBILE_SDK/1.9.12.0");
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }

            mWvContent.setWebViewClient(new StoveWebViewClient());
            mWvContent.setWebChromeClient(new StoveWebChormeClient());

            mStoveJSBridge = new StoveJSBridge();
            mStoveJSBridge.addBridgeTo(mWvContent);
            mStoveJSBridge.setBridgeInterface(this);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mWvContent.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
            } else {
                mWvContent.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (StoveConfig.STOVE_FLAG_SHOW_LOG || StoveConfig.STOVE_FLAG_HELP_LOG) {
                    WebView.setWebContentsDebuggingEnabled(true);
                }
            }
        }
    }

    /**
     * Called from onPageFinished after each load. pLanding asks for a home control when the page
     * is not the first URL, and the other two flags give whether back and forward navigation are
     * possible.
     */
    public abstract void invalidateNavigation(boolean pLanding, boolean pBackActive, boolean pForwardActive);

    /**
     * Both overloads pass the URL to one handler. Returning true stops the WebView from loading
     * the URL itself; returning false lets it load.
     */
    private class StoveWebViewClient extends WebViewClient {
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return customShouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return customShouldOverrideUrlLoading(view, url);
        }

        /**
         * Checks run from top to bottom and the first match wins. Prefix tests use the lowercased
         * URL, but replacements work on the original string. Any URL that matches nothing returns
         * false and loads normally.
         */
        private boolean customShouldOverrideUrlLoading(WebView view, String url) {
            Intent intent = null;
            if (url.toLowerCase().startsWith("palmple://")) {
                // the data follows a fixed 24-character prefix
                String extra = url.substring(24);
                // The rest of the URL is split into pairs on "&" and "=", so "a=1&b=2" gives {a=1,
                // b=2}. The map is turned into a string and sent as a web game notice.
                HashMap<String, String> _map = StoveUtils.stringToMap(extra, "&", "=");
                String _data = StoveGson.hashMapToString(_map);
                StoveNotifier.notifyWebGameNotice(_data);
                return true;
            } else if (url.toLowerCase().startsWith(BaseWebAppFragment.this.getActivity().getPackageName())) {
                Uri uri = Uri.parse(url);
                Intent i = new Intent();
                i.setData(uri);
                StoveNotifier.notifyScheme(i);
                BaseWebAppFragment.this.getActivity().finish();
                return true;
            } else if (url.contains(String.format("/inquiry/game_id/%s", OnlineSetting.getInstance().getGameId()))) {
                try {
                    URL convertUrl = new URL(url);
                    String[] resultString = convertUrl.getQuery().split("=");
                    if ("false".equals(resultString[1])) {
                        BaseWebAppFragment.this.getActivity().finish();
                    } else {
                        return false;
                    }
                } catch (Exception e) {
                    StoveLogger.w(TAG, "Query Error...", e);
                    return false;
                }
                return true;
            } else {
                // Consumed without doing anything.
                if (url.toLowerCase().startsWith("palmpleui")) {
                    return true;
                } else if (url.toLowerCase().startsWith("kakaolink")) {
                    try {
                        Intent kakaoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        BaseWebAppFragment.this.startActivity(kakaoIntent);
                        return true;
                    } catch (ActivityNotFoundException e) {
                        StoveLogger.w(TAG, "", e);
                        return false;
                    }
                } else if (url.toLowerCase().startsWith("palmpleweb")) {
                    url = url.replace("palmpleweb", "http");

                    StoveUtils.openNewWebPage(getActivity(), url);
                    return true;
                } else if (url.toLowerCase().startsWith("palmplewebs")) {
                    url = url.replace("palmplewebs", "https");

                    StoveUtils.openNewWebPage(getActivity(), url);
                    return true;
                } else if (url.toLowerCase().startsWith("stoveweb")) {
                    url = url.replace("stoveweb", "http");

                    StoveUtils.openNewWebPage(getActivity(), url);
                    return true;
                } else if (url.toLowerCase().startsWith("stovewebs")) {
                    url = url.replace("stovewebs", "https");

                    StoveUtils.openNewWebPage(getActivity(), url);
                    return true;
                } else if (url.toLowerCase().startsWith("tel")) {
                    // Opens the dialer with the number already entered, without placing the call.
                    BaseWebAppFragment.this.getActivity().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                    return true;
                } else if (url.toLowerCase().startsWith("market")) {
                    try {
                        Intent goMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        goMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        BaseWebAppFragment.this.startActivity(goMarket);
                    } catch (ActivityNotFoundException e) {
                        Uri uri = Uri.parse(url);
                        view.loadUrl(GOOGLEPLAY_URL + uri.getHost() + "?" + uri.getQuery());
                    }

                    return true;
                } else if (url.toLowerCase().startsWith("intent")) {
                    try {
                        // Adding BROWSABLE and clearing the component and selector means the
                        // intent is matched by action, data and category, not by a class named in
                        // the URI.
                        intent = Intent.parseUri(url, 0);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        BaseWebAppFragment.this.startActivity(intent);

                        return true;
                    } catch (ActivityNotFoundException e) {
                        // If parsing failed, intent is still null, so doFallback returns false and
                        // the WebView loads the URL.
                        return doFallback(view, intent);
                    } catch (URISyntaxException e) {
                        return doFallback(view, intent);
                    }
                } else if (url.toLowerCase().contains("line://")) {
                    url = url.replace("palmpleweb", "https");

                    StoveUtils.openNewWebPage(getActivity(), url);
                    return true;
                } else if (url.toLowerCase().startsWith("appstore") || url.toLowerCase().startsWith("tstore") || url.toLowerCase().startsWith("onestore") || url.toLowerCase().startsWith("amzn")) {
                    try {
                        Intent storeIntent = new Intent(Intent.ACTION_VIEW);
                        storeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        storeIntent.setData(Uri.parse(url));
                        BaseWebAppFragment.this.startActivity(storeIntent);
                    } catch (Exception e) {
                        if (url.toLowerCase().startsWith("onestore") || url.toLowerCase().startsWith("tstore")) {
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setData(Uri.parse("http://onesto.re"));
                            BaseWebAppFragment.this.startActivity(intent);
                        } else if (url.toLowerCase().startsWith("appstore")) {
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setData(Uri.parse("http://me2.do/apps"));
                            BaseWebAppFragment.this.startActivity(intent);
                        } else if (url.toLowerCase().startsWith("amzn")) {
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setData(Uri.parse("https://www.amazon.com/getandroidapp"));
                            BaseWebAppFragment.this.startActivity(intent);
                        }
                    }

                    return true;
                } else if (url.contains("stovecommunity://") || url.contains("stovecommunitys://")) {
                    try {
                        String _tempURL = url.contains("stovecommunity://") ? url.replace("stovecommunity://", "http://") : url.replace("stovecommunitys://", "https://");
                        _tempURL = URLDecoder.decode(_tempURL, "UTF-8");
                        JSONObject res = new JSONObject();
                        res.put("ui_num", 200);
                        res.put("commnunity_url", _tempURL);

                        FeedBridge.getInstance().openFeedMainWindow(getActivity(), res.toString(), new FeedViewCloseListener() {
                            @Override public void onClose(View view) {
                            }
                            @Override public void onBack(View view) {
                            }
                        });
                    } catch (Exception e) {
                        StoveLogger.w(TAG, e.getMessage(), e);
                    }
                    return true;
                }
            }

            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            StoveLogger.printMessageForDelayCheck(TAG, "WebViewClient.onPageStarted(), url : " + url);
            StoveProgress.createProgressBar(getActivity(), true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            StoveLogger.printMessageForDelayCheck(TAG, "WebViewClient.onPageFinished(), url : " + url);
            StoveProgress.destroyProgressBar();
            StoveLogger.d(TAG, "onPageFinished url = " + url);
            if (mWvContent != null) {
                boolean canGoHome = false;
                boolean isBack = false;
                boolean isForward = false;

                if (mFirstUrl == null) {
                    isBack = mWvContent.canGoBack();
                    canGoHome = false;
                } else {
                    // An empty first URL counts as never matching, so home is offered on every
                    // page.
                    if (TextUtils.isEmpty(mFirstUrl) || !(mFirstUrl.equalsIgnoreCase(mWvContent.getUrl()) || mFirstUrl.equalsIgnoreCase(mWvContent.getOriginalUrl()))) {
                        canGoHome = true;
                    } else {
                        canGoHome = false;
                    }

                    if (mWvContent.canGoBack() && !(mFirstUrl.equalsIgnoreCase(mWvContent.getUrl()) || mFirstUrl.equalsIgnoreCase(mWvContent.getOriginalUrl()))) {
                        isBack = true;
                    } else {
                        isBack = false;
                    }
                }
                isForward = mWvContent.canGoForward();
                invalidateNavigation(canGoHome, isBack, isForward);
            }

            // Reads the cookies only to log them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager cookieManager = CookieManager.getInstance();
                String cookies = cookieManager.getCookie(url);
                StoveLogger.d(TAG, "cookies: " + cookies);
            }

        }

        private boolean doFallback(WebView view, Intent intent) {
            if (intent == null) return false;
            String fallbackUrl = intent.getStringExtra(INTENT_FALLBACK_URL);

            if (fallbackUrl != null) {
                view.loadUrl(fallbackUrl);
                return true;
            }
            String packageName = intent.getPackage();

            if (packageName != null) {
                BaseWebAppFragment.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URI_SCHEME_MARKET + packageName)));
                return true;
            }
            return false;
        }

    }

    /**
     * Below KitKat the chooser's data string is used as is. From KitKat on, the content Uri is
     * resolved to a file path through RealPathUtil and prefixed with "file:". Null data gives
     * null.
     */
    private Uri getResultUri(Context pContext, Intent pData) {
        Uri resultUri = null;
        if (pData != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                resultUri = Uri.parse(pData.getDataString());
            } else {
                String resultPath = "file:" + RealPathUtil.getRealPath(pContext, pData.getData());
                resultUri = Uri.parse(resultPath);
            }
        }
        StoveLogger.d(TAG, "getResultUri : " + resultUri);

        return resultUri;
    }

    /**
     * The legacy openFileChooser overloads all end in the two-argument version. It stores the
     * single-Uri callback and starts an image chooser through the host activity.
     */
    private class StoveWebChormeClient extends WebChromeClient {
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            // For Android 3.0
            StoveLogger.e(TAG, "openFileChooser() 3.0");
            openFileChooser(uploadMsg, "");
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            // For Android 3.0+
            StoveLogger.e(TAG, "openFileChooser() 3.0+");
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            // Only images can be picked on this path, whatever acceptType the page asked for.
            i.setType("image/*");
            BaseWebAppFragment.this.getActivity().startActivityForResult(Intent.createChooser(i, ""), FILECHOOSER_RESULTCODE);
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            // For Android 4.0
            StoveLogger.e(TAG, "openFileChooser() 4.0");
            openFileChooser(uploadMsg, "");
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // For Android 5.0+
            StoveLogger.d(TAG, "onShowFileChooser 5 < fileChooserParams.getAcceptTypes() : " + Arrays.toString(fileChooserParams.getAcceptTypes()));
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = filePathCallback;

            String _acceptTypes = "";
            String[] acceptTypeList = fileChooserParams.getAcceptTypes();
            for (String acceptType : acceptTypeList) {
                if (acceptType != null && acceptType.length() != 0) {
                    if (_acceptTypes.length() > 0) {
                        _acceptTypes += ",";
                    }
                    _acceptTypes += acceptType;
                }
            }

            if (_acceptTypes.length() == 0) {
                _acceptTypes = "image/*,video/*,audio/*";
            }

            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            StoveUtils.setMimeTypes(i, _acceptTypes);

            BaseWebAppFragment.this.getActivity().startActivityForResult(Intent.createChooser(i, ""), FILECHOOSER_RESULTCODE);

            return true;

        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // The three JavaScript dialog hooks return the base class result, which leaves alerts,
            // confirms and prompts to the WebView's default handling.
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

    }
}
