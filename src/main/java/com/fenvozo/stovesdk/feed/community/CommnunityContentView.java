/*
 * Shows the community web page inside a feed view and connects it to the SDK. Initialization
 * checks the network, reads layout and allowed-host settings from the online config, and seeds
 * WebView cookies and headers with account tokens before loading a URL built from the UI id and
 * community parameters. FeedWebviewClient filters every navigation: it sends custom schemes,
 * intent URLs and hosts not on the allow list to outside activities, and keeps allowed hosts in
 * the WebView. The page calls native code through the JS bridge's invoke method, and network
 * results come back through onResponse, onErrorResponse and onCommonError, matched by request id
 * and the pending action in mInvokeAction. File picks started by the WebView or by the chooseMedia
 * action return through onAttachResult, which either passes URIs to the stored WebView callbacks
 * or uploads the file.
 */
package com.fenvozo.stovesdk.feed.community;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fenvozo.stovesdk.api.StoveSdk;
import com.fenvozo.stovesdk.community.fragment.CommunityMainFragment;
import com.fenvozo.stovesdk.feed.R;
import com.fenvozo.stovesdk.feed.community.data.CommunityAccessTokenManager;
import com.fenvozo.stovesdk.feed.community.data.CommunityAccessTokenResponse;
import com.fenvozo.stovesdk.feed.community.data.CommunityParam;
import com.fenvozo.stovesdk.feed.community.data.GuestBookInfo;
import com.fenvozo.stovesdk.feed.data.FileChooerData;
import com.fenvozo.stovesdk.feed.utils.CommunityUtil;
import com.fenvozo.stovesdk.feed.utils.CreateFeedWatcher;
import com.fenvozo.stovesdk.feed.utils.QosFeedUtils;
import com.fenvozo.stovesdkcore.utils.RealPathUtil;
import com.fenvozo.stovesdk.feed.view.FeedWebView;
import com.fenvozo.stovesdk.feed.view.QosFeedView;
import com.fenvozo.stovesdk.feed.view.listener.FeedViewListener;
import com.fenvozo.stovesdk.stovejsbridge.StoveJSBridge;
import com.fenvozo.stovesdkcore.StoveAPI;
import com.fenvozo.stovesdkcore.StoveLogBridge;
import com.fenvozo.stovesdkcore.core.StoveCore;
import com.fenvozo.stovesdkcore.core.StoveCoreInterface;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.DeviceInfo;
import com.fenvozo.stovesdkcore.models.InitializeEntity;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.PhoneUtils;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ViewConstructor")
public class CommnunityContentView extends QosFeedView implements ResFromNet {
    private static final String TAG = CommnunityContentView.class.getSimpleName();
    private Context mContext;

    private CommunityNetwork mCommunityNetwork;
    /**
     * Static, so it is shared by every instance of this view. The 4.1–4.4 file chooser stores it,
     * and onAttachResult consumes it and resets it to null.
     */
    private static ValueCallback<Uri> mUploadMessage;
    /**
     * Set by onShowFileChooser on API 21+ and consumed and cleared by onAttachResult. Being
     * static, a newer chooser replaces the callback of any earlier instance.
     */
    private static ValueCallback<Uri[]> mFilePathCallback;

    /**
     * Selects the community URL through QosFeedUtils. It also decides whether the guest-book URL
     * form is used and whether init loads the page at once.
     */
    private int mUiId = 0;
    private CommunityParam mCommunityParam;
    private GuestBookInfo mGuestBookInfo;
    /**
     * Name of the bridge action waiting for a token response, or empty when none is pending. Each
     * token result handler sends its callback under this name and then resets it to empty.
     */
    private String mInvokeAction = "";
    private LinearLayout mMainWebView;
    private ImageButton mBtnClose;
    private ImageButton mBtnCloseLeft;
    private ImageButton mBtnBack;
    /**
     * Filled from COMMUNITY_CLOSE_BUTTON_POSITION in init. While it stays false, showButton shows
     * the right-hand close button.
     */
    private boolean mIsShowLeftCloseButton = false;

    /**
     * Assigned only by openFileChooserFromInvoke. When it is non-null and flagged as coming from
     * invoke, onAttachResult uploads the picked file instead of answering a WebView chooser.
     */
    private FileChooerData mFileChooerData;
    /**
     * Remembered by loadWebView(String) and handed back to the page by the requestTempCardNo
     * action, which sends "-1" when it is null or empty.
     */
    private String mTempCardNo;
    private ProgressBarDialog mProgressBarDialog;
    /**
     * Hosts parsed from the COMMUNITY_ALLOWED_HOST config entry. While the list is empty, hasHost
     * returns false, so every ordinary URL is opened outside the WebView.
     */
    private ArrayList<String> mHostArray;

    /**
     * Prefixed to an intent's package name in doFallback to open that package's store listing.
     */
    private static final String URI_SCHEME_MARKET = "market://details?id=";
    /**
     * Name of the extra that doFallback reads from a parsed intent: URI.
     */
    private static final String INTENT_FALLBACK_URL = "browser_fallback_url";
    /**
     * Kept between calls so that showStoveAlertDialog reuses one dialog. It is reset to null when
     * the user confirms.
     */
    private AlertDialog mStoveAlertDialog = null;

    /**
     * Used for the guest book. The fields are assigned before init because init may call
     * loadWebView, which reads mUiId, mCommunityParam and, for the guest-book UI id,
     * mGuestBookInfo.
     */
    public CommnunityContentView(Context context, int pUiId, CommunityParam pCommunityParam, GuestBookInfo pGuestBookInfo, FeedViewListener pFeedViewListener) {
        super(context, pFeedViewListener);
        this.mUiId = pUiId;
        mCommunityParam = pCommunityParam;
        mGuestBookInfo = pGuestBookInfo;
        init(context);
    }

    /**
     * Leaves mGuestBookInfo null, so it fits UI ids other than the guest book, which is the only
     * branch of loadWebView that reads it.
     */
    public CommnunityContentView(Context context, int pUiId, CommunityParam pCommunityParam, FeedViewListener pFeedViewListener) {
        super(context, pFeedViewListener);
        this.mUiId = pUiId;
        mCommunityParam = pCommunityParam;
        init(context);
    }

    protected void onDetachedFromWindow() {

        super.onDetachedFromWindow();
    }

    /**
     * Handles the result of a picker activity that the host fragment started. An armed
     * invoke-originated pick goes to the upload path, and any other result feeds the WebView
     * file-chooser callbacks. In the invoke path resultCode is not checked; a missing intent gives
     * a null URI and an error callback.
     */
    public void onAttachResult(int resultCode, Intent intent) {
        if (mFileChooerData != null && mFileChooerData.isFromInvoke()) {
            Uri uri = getResultUri(getContext(), intent);
            if (uri == null) {
                // The bridge receives the same error object in both error arguments, here and in
                // the other bridge error replies.
                bridge.callback("chooseMedia", StoveJSBridge.buildError("error", "not found data", "-1"),
                        StoveJSBridge.buildError("error", "not found data", "-1"));
                // Resets the shared chooser state so the next pick does not look
                // invoke-originated.
                mFileChooerData.init();
            } else {
                uri = getResultUri(getContext(), intent);
                mFileChooerData.setFileUri(uri);
                // uploadMedia checks that the file exists and its size before it sends anything.
                uploadMedia(uri);
            }
        } else {
            // WebView-initiated chooser path. Only RESULT_OK delivers URIs; any other code answers
            // with null.
            if (resultCode == Activity.RESULT_OK) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // A multi-select result arrives as ClipData, and each item's URI is copied
                    // into the array in order, e.g. two picked images give a two-element array.
                    if (intent.getClipData() != null) {
                        ClipData clipData = intent.getClipData();
                        Uri[] results = new Uri[clipData.getItemCount()];
                        for (int index = 0; index < clipData.getItemCount(); index++) {
                            ClipData.Item item = clipData.getItemAt(index);
                            results[index] = item.getUri();
                        }
                        if (mFilePathCallback != null) {
                            mFilePathCallback.onReceiveValue(results);
                        }

                    } else {
                        // A single pick arrives as the intent's data string and is wrapped in a
                        // one-element array. When both ClipData and data are absent, no callback
                        // is invoked here.
                        String dataString = intent.getDataString();
                        if (dataString != null) {
                            if (mFilePathCallback != null) {
                                mFilePathCallback.onReceiveValue(new Uri[]{Uri.parse(dataString)});
                            }
                        }
                    }
                } else {
                    // Before Lollipop, the result is converted by getResultUri, and whichever of
                    // the two callbacks is set receives it in its own form: a single Uri or a
                    // one-element array.
                    Uri result = getResultUri(getContext(), intent);
                    if (result == null) {
                        if (mUploadMessage != null) {
                            mUploadMessage.onReceiveValue(null);
                        }
                        if (mFilePathCallback != null) {
                            mFilePathCallback.onReceiveValue(null);
                        }
                    } else {
                        if (mUploadMessage != null) {
                            mUploadMessage.onReceiveValue(result);
                        }
                        if (mFilePathCallback != null) {
                            mFilePathCallback.onReceiveValue(new Uri[]{result});
                        }
                    }
                }
            } else {
                // A null value tells the WebView that the chooser ended without a file. WebView
                // expects the callback to be answered before it can show another chooser.
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                }
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                }
            }
            // Both callbacks are cleared after use so that a later result cannot reach a callback
            // the WebView has already finished with.
            mUploadMessage = null;
            mFilePathCallback = null;
        }
    }

    /**
     * The back key is always consumed. On key-down it asks the page to handle back through its
     * event bus, so the page, not the host activity, decides what back does; key-up is swallowed
     * too.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            if (event.getAction() == KeyEvent.ACTION_DOWN) {

                StringBuilder jsParam = new StringBuilder();

                jsParam.append("javascript:EventBus.$emit('native:back');");
                feedWebView.loadUrl(jsParam.toString());
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Order matters here. Fields and views are set up first, then the bridge and buttons, then
     * configuration, and the page loads last so that cookies and the host allow list exist before
     * the first navigation.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("deprecation")
    protected void init(Context context) {

        // Without a network the view is closed with code 39001 and init returns before any view is
        // inflated or the bridge is created.
        if (!StoveUtils.isAvailableNetwork(context)) {
            feedViewListener.closeContentView(39001, "Network Error");
            return;
        }

        // Registers this view's listener so that SDK events such as forced logout reach it. The
        // listener unregisters itself when it closes the view.
        StoveSdk.getInstance().setCommunityViewListener(stoveEventListener);

        setClipChildren(false);


        mContext = context;

        // Resets the token-request timestamp that the requestAccessToken action later compares
        // against in isOverTimeResquestOAT.
        CommunityAccessTokenManager.initLastTimeResquestOAT(mContext);

        // Below API 21 a CookieSyncManager instance must exist before setWebViewCookies calls its
        // sync method.
        if (android.os.Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(mContext);
        }

        if (android.os.Build.VERSION.SDK_INT >= 14) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates into this view, which lets the findViewById calls below find the web view,
        // buttons and layouts.
        inflater.inflate(R.layout.relative_layout_community_content, this);

        mMainWebView = (LinearLayout) findViewById(R.id.linear_webview);

        layoutSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.layout_swiperefresh);
        // Swipe-to-refresh is turned off, so pull gestures go to the page.
        layoutSwipeRefresh.setEnabled(false);


        feedWebView = (FeedWebView) findViewById(R.id.webview_feed);
        feedWebView.setWebViewClient(new FeedWebviewClient());
        feedWebView.setWebChromeClient(new WebChromeClient() {
            // For 3.0+ Devices (Start)
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                StoveLogger.d(getClass().getName(), "openFileChooser 3.0 <= Android Version < 4.1 : " + acceptType);
                openFileChooser(uploadMsg, acceptType, "");
            }

            // For Lollipop 5.0+ Devices
            @TargetApi(21)
            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                StoveLogger.d(TAG, "onShowFileChooser 5 < fileChooserParams.getAcceptTypes() : " + Arrays.toString(fileChooserParams.getAcceptTypes()));
                String[] acceptTypes = fileChooserParams.getAcceptTypes();
                mFilePathCallback = filePathCallback;
                String acceptType = "";
                for (String data : acceptTypes) {
                    if (data == null || data.length() == 0) {
                        continue;
                    }
                    if (acceptType.length() > 0) {
                        acceptType += ",";
                    }
                    acceptType += data;
                }
                if (acceptType.length() == 0) {
                    acceptType = "image/*,video/*,audio/*";
                }
                if (mContext instanceof Activity) {
                    Activity activity = (Activity) mContext;
                    // The fragment in the stove_content container owns the picker activity and
                    // passes its result back to onAttachResult.
                    Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.stove_content);
                    if (fragment != null && fragment instanceof CommunityMainFragment) {
                        ((CommunityMainFragment) fragment).startAttach(acceptType);
                        return true;
                    }
                }

                return false;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                StoveLogger.printMessageForDelayCheck(TAG, "WebChromeClient.onProgressChanged(), progress : " + newProgress + ", url : " + view.getUrl());
                super.onProgressChanged(view, newProgress);

            }


            // For Android 4.1 to 4.4
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                StoveLogger.d(getClass().getName(), "openFileChooser 4.1 <= Android Version < 5.0 : " + acceptType + "  capture : " + capture);
                if (TextUtils.isEmpty(acceptType)) {
                    acceptType = "image/* video/* audio/*";
                }
                mUploadMessage = uploadMsg;
                if (mContext instanceof Activity) {
                    Activity activity = (Activity) mContext;
                    Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.stove_content);
                    if (fragment != null && fragment instanceof CommunityMainFragment) {
                        ((CommunityMainFragment) fragment).startAttach(acceptType);
                    }
                }
            }


            // The oldest signature only logs and opens no chooser.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                StoveLogger.d(TAG, "openFileChooser < 3.0");
            }
            // For 3.0+ Devices (End)


        });

        // The outer view gets a translucent dark backdrop, while the inset web view stays opaque
        // white.
        setBackgroundColor(Color.parseColor("#99000000"));
        feedWebView.setBackgroundColor(Color.WHITE);


        // The bridge routes the page's native calls into invoke and invokeSync on this view, and
        // sends results back through callback.
        bridge = new StoveJSBridge();
        bridge.addBridgeTo(feedWebView);
        bridge.setBridgeInterface(this);

        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        // All three buttons start hidden. The delayed showButton call later reveals exactly one
        // close button, and the back button stays hidden.
        mBtnBack.setVisibility(View.GONE);

        mBtnClose = (ImageButton) findViewById(R.id.btnClose);
        mBtnClose.setImageResource(R.drawable.btn_sdk_x);
        mBtnClose.setVisibility(View.GONE);


        mBtnCloseLeft = (ImageButton) findViewById(R.id.btnCloseLeft);
        mBtnCloseLeft.setImageResource(R.drawable.btn_sdk_x);
        mBtnCloseLeft.setVisibility(View.GONE);

        // Sets the orientation-dependent margins once here. onConfigurationChanged applies them
        // again on rotation.
        layoutViewMarginInit();

        setEventAction();

        // Resets the feed-creation watcher flags each time a community view is built.
        CreateFeedWatcher.getInstance().setCreateFeed(false);
        CreateFeedWatcher.getInstance().setForceStop(false);

        // The network client reports its results back through this view's ResFromNet methods.
        mCommunityNetwork = new CommunityNetwork(mContext, this);

        // The button delay in milliseconds. The config value is in seconds and is multiplied by
        // 1000, e.g. "3" becomes 3000. A value that cannot be parsed leaves 0, so the buttons
        // appear at once.
        int mWebViewButtonDelayTime = 0;

        if (OnlineSetting.getInstance().getConfigInfo() != null && OnlineSetting.getInstance().getConfigInfo().containsKey("COMMUNITY_DELAY_TIME")) {
            if (!TextUtils.isEmpty(OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_DELAY_TIME"))) {
                try {
                    mWebViewButtonDelayTime = Integer.valueOf(OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_DELAY_TIME")) * 1000;
                } catch (Exception e) {
                    StoveLogger.w(TAG, e.getMessage(), e);
                }
            }
        }

        if (OnlineSetting.getInstance().getConfigInfo() != null && OnlineSetting.getInstance().getConfigInfo().containsKey("COMMUNITY_CLOSE_BUTTON_POSITION")) {
            if (!TextUtils.isEmpty(OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_CLOSE_BUTTON_POSITION"))) {
                // Any value other than RIGHT, compared without case, selects the left button, e.g.
                // "left" picks left and "Right" picks right. A missing or empty entry keeps the
                // right button.
                mIsShowLeftCloseButton = !("RIGHT".equalsIgnoreCase(OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_CLOSE_BUTTON_POSITION")));
            }
        }

        // Posting to the main looper keeps showButton's visibility changes on the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showButton();
            }
        }, mWebViewButtonDelayTime);

        mHostArray = new ArrayList<>();

        // The config value is a URL-encoded JSON object whose "host" array lists the allowed
        // hosts. It is decoded and each entry is appended; if parsing fails partway, only the
        // entries read before the failure remain.
        if (OnlineSetting.getInstance().getConfigInfo() != null && OnlineSetting.getInstance().getConfigInfo().containsKey("COMMUNITY_ALLOWED_HOST")) {
            if (!TextUtils.isEmpty(OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_ALLOWED_HOST"))) {
                String allowedHostArray = OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_ALLOWED_HOST");
                try {
                    String decodeString = URLDecoder.decode(allowedHostArray, "UTF-8");
                    StoveLogger.d(TAG, "decodeString : " + decodeString);
                    JSONObject jsonObject = new JSONObject(decodeString);
                    JSONArray jsonArray = jsonObject.getJSONArray("host");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        mHostArray.add(jsonArray.getString(i));
                        StoveLogger.d(TAG, "jsonArray.getString(i) : " + jsonArray.getString(i));
                    }
                } catch (Exception e) {
                    StoveLogger.w(TAG, e.getMessage(), e);
                }
            }
        }

        StoveLogger.i(TAG, "mWebViewButtonDelayTime : " + mWebViewButtonDelayTime);
        StoveLogger.i(TAG, "mIsLeftCloseButton : " + mIsShowLeftCloseButton);

        // Only community mode loads the page here. For other UI ids init leaves the web view
        // empty.
        if (QosFeedUtils.isCommunityMode(mUiId)) {
            loadWebView();
        }

    }

    /**
     * Back only steps through WebView history. Both close buttons report success with code 0.
     */
    private void setEventAction() {
        mBtnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (feedWebView.canGoBack()) {
                    feedWebView.goBack();
                }
            }
        });

        mBtnClose.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                feedViewListener.closeContentView(0, "Success");
            }
        });

        mBtnCloseLeft.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                feedViewListener.closeContentView(0, "Success");
            }
        });
    }


    /**
     * Runs after the configured delay. It re-hides the back button and shows only the close button
     * on the configured side.
     */
    private void showButton() {
        mBtnBack.setVisibility(View.GONE);
        if (mIsShowLeftCloseButton) {
            mBtnClose.setVisibility(View.GONE);
            mBtnCloseLeft.setVisibility(View.VISIBLE);
        } else {
            mBtnClose.setVisibility(View.VISIBLE);
            mBtnCloseLeft.setVisibility(View.GONE);
        }
    }

    /**
     * For the guest book, the URL is a format string filled with a member number and a nickname
     * number: the signed-in account's when the book is the user's own, otherwise the guest-book
     * owner's. Cookies are written before loadUrl so the first request carries them.
     */
    public void loadWebView() {
        String url;
        showStoveProgress();
        if (mUiId == StoveAPI.LAUNCHUI_VALUE_GUEST_BOOK) {
            String webUrl = QosFeedUtils.getCommunityUrl(mUiId);
            if (mGuestBookInfo.is_mine()) {
                url = String.format(webUrl, Stove.getAccountInfo().getMember_no(), Stove.getAccountInfo().getNicknameNo());
            } else {
                url = String.format(webUrl, mGuestBookInfo.getMember_no(), mGuestBookInfo.getNickname_no());
            }
        } else {
            url = getCommunityDefaultUrl();
        }
        setWebViewCookies(url);

        StoveLogger.i(TAG, " getWebViewHeader() : " + getWebViewHeader());
        StoveLogger.i(TAG, "loadWebView url : " + url);
        feedWebView.loadUrl(url, getWebViewHeader());
    }

    /**
     * Appends temp_card_no to the default URL with "?" or "&" as needed, e.g. "BASE" becomes
     * "BASE?temp_card_no=12" and "BASE?board_key=7" becomes "BASE?board_key=7&temp_card_no=12". It
     * keeps the number for the requestTempCardNo action.
     */
    public void loadWebView(String tempCardNo) {
        StoveLogger.i(TAG, "loadWebView tempCardNo : " + tempCardNo);
        showStoveProgress();
        mTempCardNo = tempCardNo;
        String communityUrl = getCommunityDefaultUrl();
        if (communityUrl.contains("?")) {
            communityUrl += "&temp_card_no=" + tempCardNo;
        } else {
            communityUrl += "?temp_card_no=" + tempCardNo;
        }
        setWebViewCookies(communityUrl);

        StoveLogger.i(TAG, "loadWebView url : " + communityUrl);
        StoveLogger.i(TAG, "getWebViewHeader() : " + getWebViewHeader());
        feedWebView.loadUrl(communityUrl, getWebViewHeader());
    }

    /**
     * Posted to this view's message queue, so the progress bar is created on the UI thread even
     * when the caller is not on it.
     */
    public void showStoveProgress() {
        post(new Runnable() {
            @Override
            public void run() {
                StoveProgress.createProgressBar(mContext, false, 1);
            }
        });
    }

    /**
     * Stale authorization, account and character cookies for the URL are removed first, and fresh
     * values are then written on the community host that CommunityUtil derives from the URL.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setWebViewCookies(String url) {
        String[] keyName = {"authorization", "authorizationm", "authorizationr", "Authorizationm", "account_type", "characterNo"};
        StoveUtils.removeCookie(url, keyName);
        String domain = CommunityUtil.getCommunityHost(url);

        CookieManager cookieManager = CookieManager.getInstance();

        // Before Lollipop, cookies live in CookieSyncManager and are synced here and again after
        // writing, so the WebView sees the new values.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        }

        cookieManager.setAcceptCookie(true);

        // The token values come from CommunityAccessTokenManager at call time, so a reload after a
        // token refresh carries the new tokens.
        cookieManager.setCookie(domain, "authorization=" + CommunityAccessTokenManager.getOnlineAccessToken(mContext));
        cookieManager.setCookie(domain, "authorizationm=" + CommunityAccessTokenManager.getMobileAccessToken(context));
        cookieManager.setCookie(domain, "authorizationr=" + CommunityAccessTokenManager.getOnlineRefreshToken(mContext));
        cookieManager.setCookie(domain, "gameno=" + QosFeedUtils.getGameNo());
        cookieManager.setCookie(domain, "characterNo=" + Stove.getAccountInfo().getNicknameNo());
        cookieManager.setCookie(domain, "ADID=" + StoveShare.getAdvertisingId(mContext));
        cookieManager.setCookie(domain, "GameID=" + OnlineSetting.getInstance().getGameId());
        cookieManager.setCookie(domain, "account_type=" + Stove.getAccountType() + "");

        String gdsInfo = StoveShare.getGdsInfo(context);
        if (!TextUtils.isEmpty(gdsInfo)) {
            cookieManager.setCookie(domain, "GDS-Info=" + gdsInfo);
        }

        // Language and country are joined with a hyphen, e.g. language "ko" and country "KR" give
        // "ko-KR". The cookie is skipped when the language is empty.
        Locale appLocale = Locale.getDefault();
        if (appLocale.getLanguage() != null && appLocale.getLanguage().length() > 0) {
            cookieManager.setCookie(domain, "Accept-Language=" + appLocale.getLanguage() + "-" + appLocale.getCountry());
        }

        // ServerID is only set when a world id exists.
        String world_id = Stove.getWorld_id();
        if (!TextUtils.isEmpty(world_id)) {
            cookieManager.setCookie(domain, "ServerID=" + world_id);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        }

        StoveLogger.d(TAG, "doamin : " + domain);
        // Cookie values hold access tokens, so only their presence is logged
        StoveLogger.d(TAG, "cookie : " + (cookieManager.getCookie(url) != null ? "set" : "none"));

    }

    /**
     * Extra headers sent only with the loadUrl calls in the two loadWebView methods. They carry
     * client metadata, while the access tokens travel as cookies.
     */
    private Map<String, String> getWebViewHeader() {
        Map<String, String> headers = new HashMap<>();

        headers.put("OS-Type", "A");
        headers.put("OS-Version", Build.VERSION.SDK_INT + "");
        // The SDK version string is fixed here and is not read from build config.
        headers.put("SDK-Version", "1.9.12.0");

        Locale appLocale = Locale.getDefault();
        if (appLocale.getLanguage() != null && appLocale.getLanguage().length() > 0) {
            headers.put("Accept-Language", appLocale.getLanguage() + "-" + appLocale.getCountry());
        }

        String gdsInfo = StoveShare.getGdsInfo(context);
        if (!TextUtils.isEmpty(gdsInfo)) {
            headers.put("GDS-Info", gdsInfo);
        }
        headers.put("ADID", StoveShare.getAdvertisingId(mContext));
        headers.put("GameID", OnlineSetting.getInstance().getGameId());
        headers.put("account_type", Stove.getAccountType() + "");

        String world_id = Stove.getWorld_id();
        if (!TextUtils.isEmpty(world_id)) {
            headers.put("ServerID", world_id);
        }

        return headers;
    }

    /**
     * Builds the default URL by appending board_key, then r_tag and w_tag lists joined with
     * commas, each with "?" or "&" as needed. For example, base "BASE", board "b1", read ["a","b"]
     * and write ["c"] give "BASE?board_key=b1&r_tag=a,b&w_tag=c". An empty or null list adds no
     * parameter.
     */
    private String getCommunityDefaultUrl() {

        String url = QosFeedUtils.getCommunityUrl(mUiId);

        if (mCommunityParam != null) {
            if (mCommunityParam.getBoardKey() != null) {
                if (url.contains("?")) {
                    url += "&board_key=" + mCommunityParam.getBoardKey();
                } else {
                    url += "?board_key=" + mCommunityParam.getBoardKey();
                }
            }
        }

        if (mCommunityParam != null) {
            if (mCommunityParam.getExtension() != null) {
                if ((mCommunityParam.getExtension().getRead() != null) && (mCommunityParam.getExtension().getRead().size() != 0)) {
                    if (url.contains("?")) {
                        url += "&r_tag=";
                    } else {
                        url += "?r_tag=";
                    }
                    for (int i = 0; i < mCommunityParam.getExtension().getRead().size(); i++) {
                        url += mCommunityParam.getExtension().getRead().get(i);
                        if (i != (mCommunityParam.getExtension().getRead().size() - 1)) {
                            url += ",";
                        }
                    }
                }

                if ((mCommunityParam.getExtension().getWrite() != null) && (mCommunityParam.getExtension().getWrite().size() != 0)) {
                    if (url.contains("?")) {
                        url += "&w_tag=";
                    } else {
                        url += "?w_tag=";
                    }
                    for (int i = 0; i < mCommunityParam.getExtension().getWrite().size(); i++) {
                        url += mCommunityParam.getExtension().getWrite().get(i);
                        if (i != (mCommunityParam.getExtension().getWrite().size() - 1)) {
                            url += ",";
                        }
                    }
                }


            }
        }

        return url;
    }


    /**
     * Only defers to the parent class.
     */
    @Override
    protected void applyAccessToken() {
        super.applyAccessToken();
    }

    /**
     * Matches the URL's host against the allow list as an exact, case-insensitive comparison, so
     * an entry "host" does not match "m.host". An empty list or a URL that cannot be parsed gives
     * false.
     */
    private boolean hasHost(String url) {
        if (mHostArray == null || mHostArray.size() == 0) {
            return false;
        }

        String host = null;

        URL userURL;
        try {
            userURL = new URL(url);
        } catch (MalformedURLException e) {
            StoveLogger.w(TAG, e.getMessage(), e);
            return false;
        }
        host = userURL.getHost();
        StoveLogger.d(TAG, "host : " + host);
        for (int i = 0; i < mHostArray.size(); i++) {
            if (host.equalsIgnoreCase(mHostArray.get(i))) {
                return true;
            }
        }

        return false;
    }


    /**
     * Tried when an intent: URI cannot be parsed or launched. A browser_fallback_url extra is used
     * first, then the store page for the intent's package; with neither, it returns false.
     */
    private boolean doFallback(WebView webView, Intent intent) {

        if (intent == null) {
            return false;
        }

        String fallbackUrl = intent.getStringExtra(INTENT_FALLBACK_URL);
        if (fallbackUrl != null) {
            // Only a fallback on an allowed host loads in this WebView; any other opens outside it.
            if (hasHost(fallbackUrl)) {
                webView.loadUrl(fallbackUrl);
            } else {
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl)));
            }
            return true;
        }

        String packageName = intent.getPackage();
        if (packageName != null) {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URI_SCHEME_MARKET + packageName)));
            return true;
        }

        return false;
    }

    /**
     * Routes every navigation in the feed web view through customShouldOverrideUrlLoading, and
     * ties the progress bar's removal to page completion.
     */
    private class FeedWebviewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            StoveLogger.printMessageForDelayCheck(TAG, "WebViewClient.onPageStared(), url : " + url, false);
            super.onPageStarted(view, url, favicon);
        }

        /**
         * The request-based overload is used on API 24+; the string overload serves older devices.
         * Both share the same routing.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            StoveLogger.i(TAG, "(Build.VERSION_CODES.N) FeedWebviewClient shouldOverrideUrlLoading : " + request.getUrl().toString());
            String url = request.getUrl().toString();
            return customShouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            StoveLogger.i(TAG, "FeedWebviewClient shouldOverrideUrlLoading : " + url);
            return customShouldOverrideUrlLoading(webView, url);
        }

        /**
         * Checks run in a fixed order: the stovebrowser scheme, the app's own package-named
         * scheme, intent: URIs, hosts not on the allow list, and finally allowed hosts. The first
         * match decides.
         */
        private boolean customShouldOverrideUrlLoading(WebView webView, String url) {
            StoveLogger.i(TAG, "customShouldOverrideUrlLoading : " + url);
            // The rest of the URL after the custom prefix is URL-decoded and opened with
            // ACTION_VIEW outside the WebView. Failures are only logged, and true is returned so
            // the WebView never loads the custom URL.
            if (url.contains("stovebrowser://")) {
                try {
                    String subUrlString = url.replace("stovebrowser://", "");
                    String decodeUrl = URLDecoder.decode(subUrlString, "UTF-8");
                    StoveLogger.i(TAG, "subUrlString : " + subUrlString);
                    StoveLogger.i(TAG, "URLUtil.isValidUrl(subUrlString) : " + URLUtil.isValidUrl(subUrlString));
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(decodeUrl));
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    StoveLogger.w(TAG, e.getMessage(), e);
                }

                return true;
            }

            // A URL starting with the app's package name is treated as the app's own scheme. It is
            // passed to StoveNotifier, and the view closes with success.
            if (url.toLowerCase().startsWith(getContext().getPackageName())) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent();
                intent.setData(uri);
                StoveNotifier.notifyScheme(intent);
                feedViewListener.closeContentView(0, "Success");
                return true;
            } else if (url.toLowerCase().startsWith("intent")) {
                Intent intent = null;
                try {
                    intent = Intent.parseUri(url, 0);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        intent.setSelector(null);
                    }
                    mContext.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException | URISyntaxException e) {
                    if (doFallback(webView, intent)) {
                        return true;
                    }
                }
                // Returning false lets the WebView handle the URL itself when neither launch nor
                // fallback worked.
                return false;

            } else if (!hasHost(url)) {
                Intent intents = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    mContext.startActivity(intents);
                } catch (ActivityNotFoundException e) {
                    StoveLogger.w(TAG, e.getMessage(), e);
                }
                return true;
            } else {
                // Allowed hosts load in this same WebView. True is returned because loadUrl has
                // already been issued.
                webView.loadUrl(url);
                return true;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            StoveLogger.printMessageForDelayCheck(TAG, "WebViewClient.onPageFinished(), url : " + url, true);

            // Only whether a cookie exists for the URL is logged, not its value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager cookieManager = CookieManager.getInstance();
                String cookie = cookieManager.getCookie(url);
                StoveLogger.d(TAG, "cookies: " + (cookie != null ? "set" : "none"));
            }

            // The progress bar from showStoveProgress is removed 500 ms after the page finishes,
            // giving the page a moment to render.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    StoveProgress.destroyProgressBar();
                }
            }, 500);
            super.onPageFinished(view, url);
        }

        /**
         * Both error overloads only log. This one is called on API 23+, the other by older WebView
         * versions.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            StoveLogger.i(TAG, "FeedWebviewClient onReceivedError : " + request.getUrl().toString() + "  errorCode : " + error.getErrorCode() + "  description : " + error.getDescription());

            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            StoveLogger.i(TAG, "FeedWebviewClient onReceivedError : " + failingUrl + "  errorCode : " + errorCode + "  description : " + description);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }


    /**
     * Dispatches the page's bridge calls by action name. Unknown actions are echoed back as action
     * and args joined by "__", e.g. action "foo" with args "{}" returns "foo__{}".
     */
    @Override
    public void invoke(String action, String args) throws Throwable {
        StoveLogger.d(TAG, "invoke action : " + action);
        StoveLogger.d(TAG, "args1: " + args);
        switch (action) {
            case "requestAccessToken":
                // An online token is requested only when isOverTimeResquestOAT allows it.
                // Otherwise the timestamp is reset and the view closes with -1. The stored action
                // tells onResponse which payload to send back.
                if (CommunityAccessTokenManager.isOverTimeResquestOAT(mContext)) {
                    mInvokeAction = action;
                    requestOnlineAccessToken();
                } else {
                    CommunityAccessTokenManager.initLastTimeResquestOAT(mContext);
                    feedViewListener.closeContentView(-1, "Fail");
                }
                break;

            // Refreshes the mobile token first; on success requestMobileAccessToken issues the
            // online token, and onResponse answers with the mobile token under this action name.
            case "requestAccessTokenM":
                mInvokeAction = action;
                requestMobileAccessToken();
                break;
            case "closeCommunity":
                closeCommnunity(args);
                break;
            case "requestTempCardNo":
                JSONObject jsonObject = new JSONObject();
                try {
                    if (mTempCardNo != null && !mTempCardNo.equals("")) {
                        jsonObject.put("requestTempCardNo", mTempCardNo);
                    } else {
                        jsonObject.put("requestTempCardNo", "-1");
                    }
                } catch (JSONException e) {
                    StoveLogger.w(TAG, e.getMessage(), e);
                }
                bridge.callback(action, null, jsonObject.toString());
                break;
            case "openShareSheet":
                openShareSheet(action, args);
                break;
            case "syncAccessToken":
                // Only empty arguments get a reply, an error.
                if (TextUtils.isEmpty(args)) {
                    bridge.callback(action, StoveJSBridge.buildError("error", "arguments is empty"), StoveJSBridge.buildError("error", "arguments is empty"));
                }
                break;
            case "chooseMedia":
                StoveLogger.i(TAG, "androidOS : " + android.os.Build.VERSION.RELEASE);
                // The native picker is used only on release 4.4.2 (API 19). On any other device
                // the page gets temp_card_no "-1" at once, and no picker opens.
                if (android.os.Build.VERSION.SDK_INT == 19 && android.os.Build.VERSION.RELEASE.equals("4.4.2")) {
                    openFileChooserFromInvoke(action, args);
                } else {
                    try {
                        JSONObject sendJson = new JSONObject();
                        sendJson.put("temp_card_no", "-1");
                        bridge.callback("chooseMedia", null, sendJson.toString());
                    } catch (JSONException e) {
                        StoveLogger.w(TAG, e.getMessage(), e);
                    }
                }
                break;
            case "getDeviceInfo":
                // Builds an InitializeEntity with the market game id, app version and device info.
                // Push id and type are replaced by empty strings when null, and Gson serializes
                // the entity as the callback payload.
                InitializeEntity initializeRequest = new InitializeEntity();
                initializeRequest.setMarket_game_id(OnlineSetting.getInstance().getMarketGameId());
                initializeRequest.setGame_version(StoveUtils.getAppVersion(mContext));


                DeviceInfo deviceInfo = StoveUtils.getDeviceInfo(mContext);
                initializeRequest.setDevice_info(deviceInfo);

                String pushId = StoveShare.getPushId(mContext);
                if (!StoveUtils.isNull(pushId)) {
                    initializeRequest.setPush_id(pushId);
                } else {
                    initializeRequest.setPush_id("");
                }

                String pushType = StoveShare.getPushType(mContext);
                if (!StoveUtils.isNull(pushType)) {
                    initializeRequest.setPush_type(pushType);
                } else {
                    initializeRequest.setPush_type("");
                }
                String json = new Gson().toJson(initializeRequest);
                bridge.callback(action, null, json);
                break;
            case "getGDSInfo":
                String gdsInfo = StoveShare.getGdsInfo(getContext());
                if (!TextUtils.isEmpty(gdsInfo)) {
                    bridge.callback(action, null, gdsInfo);
                } else {
                    bridge.callback(action, StoveJSBridge.buildError("error", "empty"), StoveJSBridge.buildError("error", "empty"));
                }
                break;
            // Wraps the page's data in a success result and passes it to
            // StoveNotifier.notifyResult. The page receives no bridge callback for this action.
            case "sendingDataToClient":
                JSONObject jsonObject1 = new JSONObject();
                try {
                    jsonObject1.put("return_code", 0);
                    jsonObject1.put("return_message", "Success");
                    jsonObject1.put("api_id", 35);
                    jsonObject1.put("received_data", args);
                    StoveNotifier.notifyResult(jsonObject1.toString());
                } catch (JSONException e) {
                    StoveLogger.e(TAG, "sendingDataToClient Exception : " + e.getLocalizedMessage());
                }
                break;
            // Sends the nested custom_action_info object when present, otherwise the whole args
            // string. Args that are not JSON make the JSONObject constructor throw out of invoke.
            case "sendCustomAction":
                JSONObject jsonObject2 = new JSONObject(args);
                StoveLogBridge storeLog = StoveLogBridge.getInstance(context);
                if (jsonObject2.has("custom_action_info")) {
                    storeLog.sendCustomActionJson(jsonObject2.getJSONObject("custom_action_info").toString(), null, -1);
                } else {
                    storeLog.sendCustomActionJson(args, null, -1);
                }
                break;
            default:
                String callbackString = action + "__" + args;
                bridge.callback(action, null, callbackString);
                break;
        }

    }

    /**
     * Synchronous bridge calls are not handled, and each returns null.
     */
    @Override
    public Object invokeSync(String action, String args) throws Throwable {
        return null;
    }

    /**
     * The request time is recorded before the token is issued, so the next requestAccessToken is
     * measured from this call.
     */
    private void requestOnlineAccessToken() {
        CommunityAccessTokenManager.setLastTimeResquestOAT(mContext);
        mCommunityNetwork.issueOnlineAccessToken();

    }


    /**
     * On success the online token is issued; onResponse then answers with the mobile token under
     * this action name.
     */
    private void requestMobileAccessToken() {
        StoveCore.refreshAccessToken(getContext(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
            @Override
            public void onComplete(int returnCode, String message, String accessToken) {
                if ((returnCode == 0) && !StoveUtils.isNull(accessToken)) {
                    mCommunityNetwork.issueOnlineAccessToken();
                }
            }
        });
    }

    /**
     * Args given as null or the literal string "null" close with success. Otherwise return_code
     * and return_message are read from the JSON, and a parse failure or missing key closes with
     * 39002 "Invalid Param".
     */
    public void closeCommnunity(String args) {
        if (feedViewListener != null) {
            if (args != null && !args.equals("null")) {
                try {

                    JSONObject closeInfo = new JSONObject(args);
                    int return_code = closeInfo.getInt("return_code");
                    String return_message = closeInfo.getString("return_message");

                    feedViewListener.closeContentView(return_code, return_message);

                } catch (JSONException e) {
                    StoveLogger.w(TAG, e.getMessage(), e);
                    feedViewListener.closeContentView(39002, "Invalid Param");
                }

            } else
                feedViewListener.closeContentView(0, "Success");
        }
    }

    @Override
    protected void hideButtonCreateFeed() {
        super.hideButtonCreateFeed();
    }

    /**
     * Loading an empty URL and then stopping halts the page's media playback. It is done only
     * while the network is connected.
     */
    public void ifPlayingYoutubeThenStop() {
        if (PhoneUtils.isNetworkConnected(getContext())) {
            if (feedWebView != null) {
                feedWebView.loadUrl("");
                feedWebView.stopLoading();
            }
        }
    }

    /**
     * Reads a "url" string from the args JSON. A missing key causes a NullPointerException, which
     * is answered with an error callback.
     */
    private void openShareSheet(final String action, String args) {

        if (QosFeedUtils.isEmptyOrNullString(action)) {
            return;
        }

        try {
            JsonObject data = new Gson().fromJson(args, JsonElement.class).getAsJsonObject();
            String url = data.get("url").getAsString();
            if (url.length() == 0) {
                bridge.callback(action, StoveJSBridge.buildError("error", "is empty"), StoveJSBridge.buildError("error", "is empty"));
            }

            openNativeShareSheet(url);
        } catch (NullPointerException e) {
            StoveLogger.w(TAG, e.getMessage(), e);
            bridge.callback(action, StoveJSBridge.buildError("error", "is null", "-1"), StoveJSBridge.buildError("error", "is empty"));
        }

    }

    /**
     * Shares the text through the system chooser, titled with the share_feed string. Empty or null
     * text opens nothing.
     */
    private void openNativeShareSheet(String str) {
        if (QosFeedUtils.isNotEmptyOrNullString(str)) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, str);
            getContext().startActivity(Intent.createChooser(sendIntent, mContext.getString(R.string.share_feed)));
        }
    }

    /**
     * Token results are read back from CommunityAccessTokenManager rather than from the response
     * object, and are sent under the pending action name, which is then cleared.
     */
    @Override
    public void onResponse(int reqID, Object object) {
        JSONObject jsonObject;
        StoveLogger.i(TAG, "onResponse reqID : " + reqID + "  object : " + object);
        if (reqID == CommunityNetwork.NET_GET_ONLINE_ACCESS_TOKEN_REQ) {
            if (mInvokeAction.equals("requestAccessToken")) {
                jsonObject = new JSONObject();
                try {
                    jsonObject.put("authorization", CommunityAccessTokenManager.getOnlineAccessToken(mContext));
                    jsonObject.put("authorizationr", CommunityAccessTokenManager.getOnlineRefreshToken(mContext));
                } catch (JSONException e) {
                    StoveLogger.w(TAG, e.getMessage(), e);
                }
                bridge.callback(mInvokeAction, null, jsonObject.toString());
                mInvokeAction = "";
            } else if (mInvokeAction.equals("requestAccessTokenM")) {
                jsonObject = new JSONObject();
                try {
                    jsonObject.put("authorizationm", CommunityAccessTokenManager.getMobileAccessToken(mContext));
                } catch (JSONException e) {
                    StoveLogger.w(TAG, e.getMessage(), e);
                }
                bridge.callback(mInvokeAction, null, jsonObject.toString());
                mInvokeAction = "";
            }
        } else if (reqID == CommunityNetwork.CREEATE_FEED_MEDIA) {

            try {
                JSONObject sendData = new JSONObject();
                sendData.put("temp_card_no", (String) object);
                sendData.put("uri", mFileChooerData.getFileUri());
                bridge.callback("chooseMedia", null, sendData.toString());
                mFileChooerData.init();
                StoveLogger.i(TAG, "CommunityNetwork.CREEATE_FEED_MEDIA");
            } catch (Exception e) {
                StoveLogger.w(TAG, e.getMessage(), e);
                bridge.callback("chooseMedia", StoveJSBridge.buildError("error", "can't upload media ", "-1"), StoveJSBridge.buildError("error", "can't upload media", "-1"));
            }

            // The upload progress dialog shown by uploadMedia is dismissed whether or not the
            // callback succeeded.
            if ((mProgressBarDialog != null) && mProgressBarDialog.isShowing()) {
                mProgressBarDialog.dismiss();
            }
        }
    }

    /**
     * For a failed token request, the error body is parsed as CommunityAccessTokenResponse to
     * return its code and message; without a pending action or body, a generic refresh error is
     * sent.
     */
    @Override
    public void onErrorResponse(int reqID, Object object) {
        StoveLogger.i(TAG, "onErrorResponse reqID : " + reqID);
        if (reqID == CommunityNetwork.NET_GET_ONLINE_ACCESS_TOKEN_REQ) {
            if (!mInvokeAction.equals("") && object != null) {
                CommunityAccessTokenResponse communityAccesstoken = new Gson().fromJson(object.toString(), CommunityAccessTokenResponse.class);
                bridge.callback(mInvokeAction, StoveJSBridge.buildError("error", communityAccesstoken.getMessage(), communityAccesstoken.getCode() + ""), StoveJSBridge.buildError("error", communityAccesstoken.getMessage(), communityAccesstoken.getCode() + ""));
            } else {
                bridge.callback(mInvokeAction, StoveJSBridge.buildError("error", "can't refresh token", "-1"), StoveJSBridge.buildError("error", "can't refresh token", "-1"));
            }
            mInvokeAction = "";
        } else if (reqID == CommunityNetwork.CREEATE_FEED_MEDIA) {
            if ((mProgressBarDialog != null) && mProgressBarDialog.isShowing()) {
                mProgressBarDialog.dismiss();
            }
            try {
                JSONObject errObject = (JSONObject) object;
                String returnCode = errObject.getString("return_code");
                String returnMessage = errObject.getString("return_message");
                bridge.callback("chooseMedia", StoveJSBridge.buildError("error", returnMessage, returnCode), StoveJSBridge.buildError("error", returnMessage, returnCode));
            } catch (Exception e) {
                StoveLogger.w(TAG, e.getMessage(), e);
                bridge.callback("chooseMedia", StoveJSBridge.buildError("error", "can't upload media ", "-1"), StoveJSBridge.buildError("error", "can't upload media", "-1"));
            }
            mFileChooerData.init();
        }
    }

    /**
     * Network-level failures. Token requests are answered only when an action is pending, and
     * uploads always answer chooseMedia and reset the chooser state.
     */
    @Override
    public void onCommonError(int reqID, Object object) {
        if (reqID == CommunityNetwork.NET_GET_ONLINE_ACCESS_TOKEN_REQ) {
            if (!mInvokeAction.equals("")) {
                bridge.callback(mInvokeAction, StoveJSBridge.buildError("error", "Network error", "-1"), StoveJSBridge.buildError("error", "Network error", "-1"));
                mInvokeAction = "";
            }
        } else if (reqID == CommunityNetwork.CREEATE_FEED_MEDIA) {
            bridge.callback("chooseMedia", StoveJSBridge.buildError("error", "Network error", "-1"), StoveJSBridge.buildError("error", "Network error", "-1"));
            mFileChooerData.init();
            if ((mProgressBarDialog != null) && mProgressBarDialog.isShowing()) {
                mProgressBarDialog.dismiss();
            }
        }
    }

    /**
     * Before KitKat the intent's data string is used as is. From KitKat on, the content URI is
     * resolved to a file path and prefixed with "file:", e.g. "/sdcard/a.jpg" becomes
     * "file:/sdcard/a.jpg". A null intent gives null.
     */
    private Uri getResultUri(Context context, Intent intent) {
        Uri uri = null;
        if (intent != null) {
            String path = null;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                path = intent.getDataString();
            else
                path = "file:" + RealPathUtil.getRealPath(context, intent.getData());
            uri = Uri.parse(path);
        }
        StoveLogger.d(TAG, "getResultUri : " + uri);
        return uri;
    }


    /**
     * Args must contain accept_type and temp_card_no, or an error is returned. The shared
     * FileChooerData is flagged as coming from invoke, which makes onAttachResult upload the
     * result.
     */
    private void openFileChooserFromInvoke(String action, String args) {
        String acceptType = null;
        String tempCardNo = null;

        try {
            JSONObject mediaObject = new JSONObject(args);
            acceptType = mediaObject.getString("accept_type");
            tempCardNo = mediaObject.getString("temp_card_no");
            mFileChooerData = FileChooerData.getInstance();
            mFileChooerData.setIsFromInvoke(true);
            mFileChooerData.setAcceptType(acceptType);
            mFileChooerData.setTempCardNo(tempCardNo);
            if (mContext instanceof Activity) {
                Activity activity = (Activity) mContext;
                Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.stove_content);
                if (fragment != null && fragment instanceof CommunityMainFragment) {
                    ((CommunityMainFragment) fragment).startAttach(acceptType);
                }
            }
        } catch (Exception e) {
            StoveLogger.w(TAG, e.getMessage(), e);
            bridge.callback(action, StoveJSBridge.buildError("error", "arguments is empty", "-1"), StoveJSBridge.buildError("error", "arguments is empty", "-1"));
        }
    }

    /**
     * Rejects missing files and files over 10 MiB (10 × 1024 × 1024 = 10,485,760 bytes), the
     * latter with a toast. Otherwise it shows the progress dialog and sends the file with its
     * metadata, and the result arrives as CREEATE_FEED_MEDIA.
     */
    private void uploadMedia(Uri uri) {
        File file = new File(uri.getPath());
        StoveLogger.d(TAG, "file.exists() : " + file.exists());
        if (!file.exists()) {
            bridge.callback("chooseMedia", StoveJSBridge.buildError("error", "arguments is empty", "-1"), StoveJSBridge.buildError("error", "arguments is empty", "-1"));
            return;
        } else {
            StoveLogger.d(TAG, "file.length() : " + file.length());
            int MAX_FILE_BYTE = 10 * (1024 * 1024);
            if (file.length() > MAX_FILE_BYTE) {
                bridge.callback("chooseMedia", StoveJSBridge.buildError("error", "arguments is empty", "-1"), StoveJSBridge.buildError("error", "arguments is empty", "-1"));
                Toast.makeText(mContext, R.string.too_big_image_file, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // The dialog is created once, reused, and shown on the UI thread; the response handlers
        // dismiss it.
        post(new Runnable() {
            @Override
            public void run() {
                if (mProgressBarDialog == null) {
                    mProgressBarDialog = new ProgressBarDialog(mContext);
                }
                if (!mProgressBarDialog.isShowing()) {
                    mProgressBarDialog.show();
                }
            }
        });

        // The upload is authorized with the current online access token and tied to the temp card
        // number and the game number.
        String accessToken = CommunityAccessTokenManager.getOnlineAccessToken(mContext);
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("card_no", "");
        params.put("media_type", mFileChooerData.getMediaType());
        params.put("media_file_size", String.valueOf(file.length()));
        params.put("temp_card_no", mFileChooerData.getTempCardNo());
        params.put("game_no", QosFeedUtils.getGameNo());
        params.put("reg_type", "SYS");

        mCommunityNetwork.createFeedMedia(params, file);
    }

    /**
     * Margins are recomputed on rotation because they differ between landscape and portrait.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        layoutViewMarginInit();
    }

    /**
     * Multiplies by the screen density and rounds, e.g. 25 dp at density 2.0 gives 50 px and at
     * 1.5 gives 37.5, rounded to 38.
     */
    public int dpToPx(int dp) {
        float scale = getResources().getDisplayMetrics().density;
        return Math.round(dp * scale);
    }

    /**
     * Compares the current display's width and height in pixels. mContext must be an Activity for
     * the cast to succeed.
     */
    protected boolean isNowLandscape() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        return (metrics.widthPixels > metrics.heightPixels);
    }


    /**
     * Landscape insets the web view by 25 dp top and bottom and 40 dp at the sides; portrait uses
     * 42 dp on top and 10 dp elsewhere. Both close buttons are positioned, whichever one is
     * visible.
     */
    public void layoutViewMarginInit() {
        RelativeLayout.LayoutParams layoutParams = null;
        RelativeLayout.LayoutParams buttonLayoutParams = null;
        RelativeLayout.LayoutParams buttonLayoutParamsLeft = null;

        layoutParams = (RelativeLayout.LayoutParams) mMainWebView.getLayoutParams();
        buttonLayoutParams = (RelativeLayout.LayoutParams) mBtnClose.getLayoutParams();
        buttonLayoutParamsLeft = (RelativeLayout.LayoutParams) mBtnCloseLeft.getLayoutParams();

        if (isNowLandscape()) {
            layoutParams.topMargin = dpToPx(25);
            layoutParams.bottomMargin = dpToPx(25);
            layoutParams.leftMargin = dpToPx(40);
            layoutParams.rightMargin = dpToPx(40);

            buttonLayoutParams.topMargin = dpToPx(25);
            buttonLayoutParams.rightMargin = dpToPx(9);

            buttonLayoutParamsLeft.topMargin = dpToPx(25);
            buttonLayoutParamsLeft.leftMargin = dpToPx(9);

        } else {
            layoutParams.topMargin = dpToPx(42);
            layoutParams.bottomMargin = dpToPx(10);
            layoutParams.leftMargin = dpToPx(10);
            layoutParams.rightMargin = dpToPx(10);

            buttonLayoutParams.topMargin = dpToPx(11);
            buttonLayoutParams.rightMargin = dpToPx(11);

            buttonLayoutParamsLeft.topMargin = dpToPx(11);
            buttonLayoutParamsLeft.leftMargin = dpToPx(11);

        }

        mMainWebView.setLayoutParams(layoutParams);
        mBtnClose.setLayoutParams(buttonLayoutParams);
        mBtnCloseLeft.setLayoutParams(buttonLayoutParamsLeft);
    }

    /**
     * Without the SDK alert dialog, the event is reported and the view closes at once; otherwise
     * the dialog defers both until the user confirms. Each closing path unregisters this listener
     * so no further events arrive.
     */
    StoveCoreInterface.StoveEventListener stoveEventListener = new StoveCoreInterface.StoveEventListener() {
        @Override
        public void notifyStoveEventAction(int returnCode, String returnMessage, boolean logout) {
            if (!Stove.useStoveAlertDialog()) {
                StoveNotifier.notifyEventIdResult(returnCode, returnMessage, logout);
                if (StoveSdk.getInstance().getViewListener() != null) {
                    StoveSdk.getInstance().getViewListener().closeView();
                }
                StoveSdk.getInstance().setCommunityViewListener(null);
                feedViewListener.closeContentView(0, "Success");
            } else {
                showStoveAlertDialog(returnCode, returnMessage, logout);
            }
        }

        @Override
        public void closeView() {
            if (StoveSdk.getInstance().getViewListener() != null) {
                StoveSdk.getInstance().getViewListener().closeView();
            }
            StoveSdk.getInstance().setCommunityViewListener(null);
            feedViewListener.closeContentView(0, "Success");
        }
    };

    /**
     * The dialog is not cancelable, so confirm is the only way out. Its message is replaced on
     * each call, and show is skipped while it is already visible.
     */
    private void showStoveAlertDialog(final int returnCode, final String returnMessage, final boolean logout) {

        if (mStoveAlertDialog == null) {
            mStoveAlertDialog = new AlertDialog.Builder(mContext).create();
        }

        mStoveAlertDialog.setMessage(returnMessage);
        mStoveAlertDialog.setCancelable(false);
        mStoveAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, mContext.getString(com.fenvozo.stovesdk.R.string.passwordreset_alert_notice_changepassword_button_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing the field makes the next event build a new dialog. The event is
                        // then reported, the SDK views are closed and this view closes with
                        // success.
                        mStoveAlertDialog = null;
                        StoveNotifier.notifyEventIdResult(returnCode, returnMessage, logout);
                        StoveSdk.getInstance().setCommunityViewListener(null);
                        if (StoveSdk.getInstance().getViewListener() != null) {
                            StoveSdk.getInstance().getViewListener().closeView();
                        }
                        dialog.dismiss();
                        feedViewListener.closeContentView(0, "Success");
                    }
                }
        );
        if (!mStoveAlertDialog.isShowing()) {
            mStoveAlertDialog.show();
        }
    }
}
