/*
 * Shows a community feed web page inside a pull-to-refresh layout and links the page to native
 * code through a JavaScript bridge. Construction runs init, which inflates the layout and attaches
 * the web clients and the bridge. It then loads one of three things: a detail URL, an instance
 * search built from the tag parameter, or the home or search list. Every list load goes through
 * loadingUrl. That method records lastUrl, sets a playId cookie and adds auth headers only when
 * the URL matches a feed service base. Page actions reach invoke, where token-expiry requests
 * refresh tokens and then either reload or hand the tokens back through bridge callbacks, all
 * sharing retryCount. Create and edit actions launch the writer activity and start a polling
 * thread that reloads or resets the view when CreateFeedWatcher flags change.
 */
package com.fenvozo.stovesdk.feed.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.fenvozo.stovesdk.feed.QosFeedWriterActivity;
import com.fenvozo.stovesdk.feed.data.ExtensionTag;
import com.fenvozo.stovesdk.feed.data.FeedImageList;
import com.fenvozo.stovesdk.feed.data.FeedInfo;
import com.fenvozo.stovesdk.feed.data.FeedInfoResponse;
import com.fenvozo.stovesdk.feed.data.QosFeedParameter;
import com.fenvozo.stovesdk.feed.network.App;
import com.fenvozo.stovesdk.feed.network.QosHttpManager;
import com.fenvozo.stovesdk.feed.utils.CreateFeedWatcher;
import com.fenvozo.stovesdk.feed.utils.QosFeedAccessTokenManager;
import com.fenvozo.stovesdk.feed.utils.QosFeedPreference;
import com.fenvozo.stovesdk.feed.utils.QosFeedUtils;
import com.fenvozo.stovesdk.feed.view.listener.FeedViewListener;
import com.fenvozo.stovesdk.stovejsbridge.StoveJSBridge;
import com.fenvozo.stovesdkcore.core.StoveCore;
import com.fenvozo.stovesdkcore.core.StoveCoreInterface;
import com.fenvozo.stovesdkcore.utils.PhoneUtils;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the token listener for managers built with this view, so a reported token reloads
 * lastUrl and an error shows a toast.
 */
public class QosFeedContentView extends QosFeedView implements QosFeedAccessTokenManager.QosFeedAccessTokenListener {

    /**
     * Compared with <=, so requests still go out while retryCount is 0 through 3. After four
     * failures in a row, the three requestAccessToken methods stop sending until a success sets
     * the count back to zero.
     */
    private static final int MAX_RETRY_COUNT = 3;
    // feed create스레드
    private Thread thread;

    private QosHttpManager qosHttpManager;

    protected ArrayList<String> fixedTags; // 고정될 게시판 태그

    /**
     * Set only by the five-argument constructor, and read only while feedListType is INSTANCE_TYPE
     * to build the search URL and the writer parameters.
     */
    private QosFeedParameter instanceParameter; // 게시판 파라미터

    // home type 일때는 home으로, search type 일때는 search로 설정 된다. default 는 HOME_TYPE

    private Feed feedListType = Feed.HOME_TYPE;

    /**
     * Appended as search_type to instance loads whose URL does not already carry that key.
     */
    private String searchType; // 검색 타입


    /**
     * Passed to QosFeedUtils.isCommunityMode when a link is followed, to decide whether the back
     * button is enabled.
     */
    private int mUiId = 0;

    /**
     * Failure counter shared by all token-refresh paths. Each success sets it back to 0 and each
     * reported error adds 1.
     */
    private int retryCount;


    /**
     * Bound to the main looper so that the watcher thread and token callbacks can post view work
     * to the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * An empty value means no detail page. init loads this URL in place of the feed list when it
     * is non-empty.
     */
    private String mDetailUrl = "";

    public QosFeedContentView(Context context) {
        super(context);
        init(context);
    }

    public QosFeedContentView(Context context, FeedViewListener listener) {
        super(context, listener);

        init(context);
    }

    public QosFeedContentView(Context context, int uiId, FeedViewListener listener) {
        super(context, listener);

        mUiId = uiId;

        init(context);
    }


    /**
     * Fields are assigned before init because init picks what to load from feedListType,
     * searchType and mDetailUrl.
     */
    public QosFeedContentView(Context context, FeedViewListener listener, Feed feedType, String searchType) {
        super(context, listener);

        feedListType = feedType;

        this.searchType = searchType;

        init(context);
    }

    public QosFeedContentView(Context context, FeedViewListener listener, Feed feedType, String searchType, QosFeedParameter parameter) {
        super(context, listener);

        feedListType = feedType;

        this.searchType = searchType;

        // instanceParameter must be set before init, because an INSTANCE_TYPE init goes straight
        // to loadingSearchResult, which reads it.
        instanceParameter = parameter;

        init(context);
    }

    public QosFeedContentView(Context context, String detailUrl, FeedViewListener listener) {
        super(context, listener);

        // A non-empty detail URL wins over the list type in init's branch.
        mDetailUrl = detailUrl;

        init(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }



    /**
     * view init
     *
     * @param context
     */
    protected void init(Context context) {
        setClipChildren(false);

        // init tag
        TAG = QosFeedContentView.class.getSimpleName();

        // Runs on every init, including the lazy init from loadingDeatilUrl, so a new view starts
        // with a fresh retry budget.
        retryCount = 0;

        // On API levels below 21 the CookieSyncManager instance has to exist before loadingUrl
        // calls CookieSyncManager.getInstance().sync(); otherwise getInstance throws.
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(context);
        }

        if (Build.VERSION.SDK_INT >= 14) {
            this.setLayerType(LAYER_TYPE_HARDWARE, null);
        }

        // room stove display layout
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated children directly to this view, so the
        // later findViewById calls can find them.
        inflater.inflate(S.getLayoutId(getContext(), "linear_layout_qos_feed_home"), this);

        // swipe refresh layout
        layoutSwipeRefresh = (SwipeRefreshLayout) findViewById(S.getIdsId(getContext(), "layout_swiperefresh"));
        layoutSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            /**
             * Called when a swipe gesture triggers a refresh.
             */
            @Override
            public void onRefresh() {
                // A pull gesture reloads the current page. The spinner that the gesture shows is
                // cleared in onPageFinished.
                feedWebView.reload();
            }
        });

        // room stove feed webview
        feedWebView = (FeedWebView) findViewById(S.getIdsId(getContext(), "webview_feed"));
        // The custom client keeps link navigation inside this WebView and updates lastUrl and the
        // spinner.
        feedWebView.setWebViewClient(new FeedWebviewClient());
        feedWebView.setWebChromeClient(new WebChromeClient());

        bridge = new StoveJSBridge();
        // Once the bridge is attached, page calls arrive at invoke and invokeSync of this view,
        // through setBridgeInterface.
        bridge.addBridgeTo(feedWebView);
        bridge.setBridgeInterface(this);

        // 상세 url이 있으면 상세 페이지, instance type 일때는 검색으로, 그 외에는 loadingFeed로 분기
        if (feedListType != null) {


            // Clears both watcher flags before any load, so a watcher thread started later only
            // reacts to create or cancel signals raised after this point.
            CreateFeedWatcher.getInstance().setCreateFeed(false);
            CreateFeedWatcher.getInstance().setForceStop(false);
            // A detail URL takes priority; INSTANCE_TYPE builds a tag search; every other type
            // goes through loadingFeed.
            if (mDetailUrl != null && !mDetailUrl.equals(""))
                loadingDeatilUrl(getContext(), mDetailUrl);
            else {
                if (feedListType == Feed.INSTANCE_TYPE) {
                    searchInstanceFeed();

                } else {
                    loadingFeed();
                }
            }
        }
    }

    /**
     * Only affects later loads; it does not reload the page by itself.
     */
    public void setFeedListType(Feed feedListType) {
        this.feedListType = feedListType;
    }

    @Override
    protected void applyAccessToken() {
        super.applyAccessToken();

        // Reloads with the current list type after the parent applies the token, so an instance or
        // search view reloads its search URL, not the home page.
        loadingFeed();
    }

    /**
     * loading community feed list
     */
    public void loadingFeed() {
        // Only HOME_TYPE loads the base web URL; every other type goes through
        // loadingSearchResult.
        if (feedListType == Feed.HOME_TYPE) {
            final String url = App.QOS_WEB_URL;
            loadingUrl(url);
        } else {
            loadingSearchResult();
        }
    }

    /**
     * loading my timeline page
     */
    public void loadingMyPage() {
        long memberNo = QosFeedUtils.getMemberNo();
        // For example, member number 123 gives App.QOS_WEB_URL followed by
        // "timeline/123?mine=true".
        String url = App.QOS_WEB_URL + "timeline/" + memberNo + "?mine=true";
        loadingUrl(url);
    }

    /**
     * load detail page (initializes the view first if the webview is not ready)
     *
     * @param context context
     * @param url     detail page url
     */
    public void loadingDeatilUrl(Context context, final String url) {
        // Stored first so that, when the WebView is not ready yet, the init call that follows sees
        // a non-empty mDetailUrl and loads this page itself.
        mDetailUrl = url;
        if (feedWebView == null)
            init(context);
        else {
            CookieManager cookieManager = CookieManager.getInstance();
            // Sets the playId cookie for the feed domain before the request, as loadingUrl does.
            cookieManager.setCookie(App.QOS_WEB_DOMAIN, "playId=" + QosFeedUtils.getMemberNo());


            Map<String, String> extraHeaders = new HashMap<>();
            extraHeaders.put("authorization", QosFeedPreference.getFeedAccessToken(getContext()));
            extraHeaders.put("mauthorization", QosFeedUtils.getStoveAccessToken(getContext()));
            extraHeaders.put("gameno", QosFeedUtils.getGameNo());
            StoveLogger.d(TAG, "gameno : " + QosFeedUtils.getGameNo());
            StoveLogger.d(TAG, "feedWebView : " + feedWebView);
            StoveLogger.d(TAG, "url : " + url);
            // Auth headers go only to URLs on the feed service; any other host is loaded with no
            // extra headers.
            if (isFeedServiceUrl(url)) {
                feedWebView.loadUrl(url, extraHeaders);
            } else {
                feedWebView.loadUrl(url);
            }
        }
    }

    /**
     * whether the url points to the feed service (same scheme, host and port as the feed urls)
     *
     * @param url url to check
     * @return true if the url belongs to the feed service
     */
    private boolean isFeedServiceUrl(String url) {
        // Matches only when scheme, host and port all equal those of one of the two feed bases;
        // scheme and host are compared without regard to case. Uri.getPort returns -1 when no port
        // is written, so a URL with an explicit port of 443 does not match a base that has no
        // port, even on the same host.
        if (url == null) {
            return false;
        }
        Uri target = Uri.parse(url);
        String host = target.getHost();
        String scheme = target.getScheme();
        if (host == null || scheme == null) {
            return false;
        }
        // A base URL that is null is skipped, not treated as a match.
        for (String base : new String[]{App.QOS_WEB_URL, App.QOS_SEARCH_URL}) {
            if (base == null) {
                continue;
            }
            Uri baseUri = Uri.parse(base);
            if (host.equalsIgnoreCase(baseUri.getHost())
                    && scheme.equalsIgnoreCase(baseUri.getScheme())
                    && target.getPort() == baseUri.getPort()) {
                return true;
            }
        }
        return false;
    }


    public void reloadWebView() {
        // The spinner is shown before the reload because onPageFinished is where it is turned off.
        layoutSwipeRefresh.setRefreshing(true);
        feedWebView.reload();
    }

    /**
     * full url loading (url + params)
     *
     * @param url
     */
    private void loadingUrl(final String url) {
        // A null or empty URL does nothing at all: no spinner, no lastUrl update and no load.
        if (!QosFeedUtils.isEmptyOrNullString(url)) {

            // The spinner appears after a 100 ms delay, and only while the refresh layout is
            // enabled.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (layoutSwipeRefresh != null && layoutSwipeRefresh.isEnabled()) {
                        layoutSwipeRefresh.setRefreshing(true);
                        StoveLogger.d(TAG, "--- start refresh");
                    }
                }
            }, 100);

            // Recorded before the instance parameters are appended, so a later reload through
            // validAccessToken passes the bare URL back in and the parameters are added again.
            lastUrl = url;

            String loadUrl = url;

            // Each key is added only when the URL does not already contain it anywhere. Loading a
            // URL that already has req_type and search_type therefore does not duplicate them.
            if (feedListType == Feed.INSTANCE_TYPE) {

                if (!loadUrl.contains("req_type=")) {
                    loadUrl += "&req_type=instance_feed";
                }

                if (!loadUrl.contains("search_type=")) {
                    loadUrl += "&search_type=" + searchType;
                }
            }

            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setCookie(App.QOS_WEB_DOMAIN, "playId=" + QosFeedUtils.getMemberNo());

            // Below API level 21, cookies set through CookieManager are flushed with
            // CookieSyncManager before the page request.
            if (Build.VERSION.SDK_INT < 21) {
                CookieSyncManager.getInstance().sync();
            }

            // The feed token, the account token from QosFeedUtils and the game number go as
            // request headers, but only for feed service URLs (see isFeedServiceUrl).
            final Map<String, String> extraHeaders = new HashMap<>();
            extraHeaders.put("authorization", QosFeedPreference.getFeedAccessToken(getContext()));
            extraHeaders.put("mauthorization", QosFeedUtils.getStoveAccessToken(getContext()));
            extraHeaders.put("gameno", QosFeedUtils.getGameNo());
            StoveLogger.d(TAG, "gameno : " + QosFeedUtils.getGameNo());

            StoveLogger.d(TAG, "url : " + loadUrl);

            if (isFeedServiceUrl(loadUrl)) {
                feedWebView.loadUrl(loadUrl, extraHeaders);
            } else {
                feedWebView.loadUrl(loadUrl);
            }

        }
    }

    /**
     * loading community search result list
     */
    private void loadingSearchResult() {

        if (instanceParameter != null && instanceParameter.getExtensionTag() != null && instanceParameter.getExtensionTag().getRead() != null) {
            QosFeedUtils.isNotEmptyOrNullList(instanceParameter.getExtensionTag().getRead());
        }

        // Every type other than INSTANCE_TYPE, and an instance view with no parameter, loads the
        // search base URL unchanged.
        String url = App.QOS_SEARCH_URL;
        if (feedListType == Feed.INSTANCE_TYPE && instanceParameter != null) {
            if (QosFeedUtils.isNotEmptyOrNullString(instanceParameter.getTagList())) {
                // Strips '#' and turns spaces into commas. For example, a tag list of "#a #b"
                // becomes "a,b", appended directly to the search base.
                url += (instanceParameter.getTagList().replace("#", "").replace(" ", ","));
            }

            if (instanceParameter.getExtensionTag() != null) {
                if (QosFeedUtils.isNotEmptyOrNullList(instanceParameter.getExtensionTag().getRead())) {
                    url += "&r_tag=";
                    url += QosFeedUtils.streamString(instanceParameter.getExtensionTag().getRead()).replace("#", "").replace(" ", ",");
                }

                if (QosFeedUtils.isNotEmptyOrNullList(instanceParameter.getExtensionTag().getWrite())) {
                    url += "&w_tag=";
                    url += QosFeedUtils.streamString(instanceParameter.getExtensionTag().getWrite()).replace("#", "").replace(" ", ",");
                }
            }

            // Drops a comma that sits right before a query separator. For example, tag list "#a "
            // gives "a,", and after "&r_tag=" is appended this fixes "a,&r_tag=" to "a&r_tag=".
            url = url.replace(",&", "&");
        }

        StoveLogger.i(TAG, "loadingSearchResult url : " + url);
        loadingUrl(url);
    }

    /**
     * open community creator
     */
    private void openFeedCreator(String action, String args) {
        // Reads an optional {"tags":[...]} object, joins the tags with spaces, then splits that
        // string with QosFeedUtils.streamArrayList into the write-tag list sent to the writer. For
        // example, {"tags":["x","y"]} becomes "x y".
        Intent intent = new Intent(getContext(), QosFeedWriterActivity.class);

        QosFeedParameter param = new QosFeedParameter();

        String tags = new String();

        if (QosFeedUtils.isNotEmptyOrNullString(args)) {
            try {
                JSONObject tagObj = new JSONObject(args);
                if (tagObj.has("tags")) {
                    JSONArray tagsJSON = tagObj.getJSONArray("tags");

                    StringBuilder sb = new StringBuilder();

                    if (tagsJSON != null && tagsJSON.length() > 0) {
                        for (int i = 0; i < tagsJSON.length(); i++) {
                            sb.append(tagsJSON.getString(i));
                            if (i < tagsJSON.length() - 1) {
                                sb.append(" ");
                            }

                        }
                        tags = sb.toString();
                    }

                }

            } catch (JSONException e) {
                // Malformed JSON is only logged, and the writer still opens with an empty tag
                // string.
                StoveLogger.e(TAG, "", e);
            }
        }

        ArrayList<String> writeTag = new ArrayList<>();
        writeTag = QosFeedUtils.streamArrayList(tags, " ");

        ExtensionTag extensionTag = new ExtensionTag();

        extensionTag.setWrite(writeTag);

        param.setExtensionTag(extensionTag);

        // An instance view also passes its own tag list and read tags, so the writer gets the same
        // context as the search.
        if (feedListType == Feed.INSTANCE_TYPE && instanceParameter != null) {
            param.setTagList(instanceParameter.getTagList());
            if (instanceParameter.getExtensionTag() != null) {
                extensionTag.setRead(instanceParameter.getExtensionTag().getRead());
            }
        }

        Gson gson = new Gson();

        // The whole parameter object travels to the writer activity as a Gson JSON string in the
        // "data" extra.
        intent.putExtra("data", gson.toJson(param));

        // The watcher starts before the activity launches, so it is already polling when the
        // writer sets its flags.
        mornitoringCreating();


        getContext().startActivity(intent);


    }

    /**
     * feed updater 오픈
     */
    protected void openFeedUpdater(FeedInfo feedInfo, boolean isFirstPage) {

        Intent intent = new Intent(getContext(), QosFeedWriterActivity.class);

        QosFeedParameter param = new QosFeedParameter();
        // Unlike the creator path, no write tags are set here; only the update flag, the feed
        // info, the first-page flag and, for instances, the read tags are set.
        param.setUpdate(true);

        param.setFeedInfo(feedInfo);

        ExtensionTag extensionTag = new ExtensionTag();

        if (feedListType == Feed.INSTANCE_TYPE && instanceParameter != null) {
            param.setTagList(instanceParameter.getTagList());
            if (instanceParameter.getExtensionTag() != null) {
                extensionTag.setRead(instanceParameter.getExtensionTag().getRead());
            }
        }

        param.setExtensionTag(extensionTag);

        param.setFirstPage(isFirstPage);


        Gson gson = new Gson();

        intent.putExtra("data", gson.toJson(param));

        mornitoringCreating();


        getContext().startActivity(intent);

    }

    /**
     * feed 작성 모니터링을 따로 돌려서 작성 취소와 작성 완료 시의 동작을 처리한다.
     */
    private void mornitoringCreating() {

        // A watcher thread from an earlier create or edit that is still alive gets interrupted
        // before a new one replaces it.
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
        }

        // 피드 작성 모니터링하면서 피드 작성후 UI갱신해준다.
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                CreateFeedWatcher watcher = null;
                // Polls the watcher singleton every 50 ms. A force-stop flag ends the watch
                // without a reload, and a create flag leaves the loop to reload.
                while (true) {
                    watcher = CreateFeedWatcher.getInstance();

                    // 피드 작성 취소 처리
                    if (watcher.isForceStop()) {
                        // The flag is cleared first so the next watcher does not stop at once on
                        // the same cancel.
                        watcher.setForceStop(false);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                layoutSwipeRefresh.setRefreshing(false);
                                // 현재 높이 상태값으로 변경
                                feedViewListener.resetHeightRuler();
                            }
                        });
                        // A cancel ends the thread here and skips the reload below.
                        return;
                    }

                    // 피드 작성 처리
                    if (watcher.isCreateFeed()) {
                        break;
                    }

                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        StoveLogger.e(TAG, "", e);
                    }
                }

                // The create flag is cleared so that it fires only once and a later watcher does
                // not reload straight away.
                watcher.setCreateFeed(false);

                // 현재 높이 상태값으로 변경
                feedViewListener.resetHeightRuler();

                // The reload is posted to the main handler because WebView and spinner calls must
                // run on the UI thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        layoutSwipeRefresh.setRefreshing(true);
                        feedWebView.reload();
                    }
                });


            }
        });

        // As a daemon, the polling thread does not keep the process alive on its own.
        thread.setDaemon(true);
        thread.start();
    }


    private void searchInstanceFeed() {
        loadingSearchResult();
    }

    // bridge to webview call back
    @Override
    public Object invokeSync(String action, String args) throws Throwable {

        // No synchronous actions are handled, so every call returns null.
        Object obj = null;

        switch (action) {
            default:
                break;
        }
        return obj;
    }

    @Override
    public void invoke(String action, String args) throws Throwable {

        StoveLogger.d(TAG, "invoke action : " + action);
        StoveLogger.d(TAG, "args1: " + args);

        // Maps each page action name to its handler; both the action and the raw JSON args are
        // passed on.
        switch (action) {
            case "openShareSheet":
                openShareSheet(action, args);
                break;
            case "expireToken":
                refreshToken(action, args);
                break;
            case "expireTokenNonReload":
                refreshTokenNonReload(action, args);
                break;
            case "requestAccessToken":
                requestAccessTokenForCommunity(action, args);
                break;
            case "expireStoveToken":
                refreshStoveToken(action, args);
                break;
            case "expireStoveTokenNonReload":
                refreshStoveTokenNonReload(action, args);
                break;
            case "requestAccessTokenM":
                refreshStoveTokenForCommunity(action, args);
                break;
            case "createCard":
                openFeedCreator(action, args);
                break;
            case "editCard":
                editCard(action, args);
                break;
            case "openImageViewer":
                openImageViewer(action, args);
                break;
            case "dismissKeyboard":
                dismissKeyboard();
                break;
            case "enabledToggle":
                enableToggle(action, args);
                break;
            case "closeCommunity":
                closeCommnunity(action, args);
                break;
            default:
                StringBuffer callbackArgs = new StringBuffer();
                callbackArgs.append(action).append("__").append(args);
                // Unknown actions are echoed back. For example, action "foo" with args "{}"
                // produces the callback data "foo__{}".
                bridge.callback(action, null, callbackArgs.toString());
                break;
        }

    }


    private void editCard(String action, String args) {

        // Both the action name and the args must be present, or the edit request is dropped with
        // no callback.
        if (QosFeedUtils.isEmptyOrNullString(action) || QosFeedUtils.isEmptyOrNullString(args)) {
            return;
        }

        String cardNo = new String();
        boolean isFirstPage = false;

        try {
            JSONObject argsJSONObject = new JSONObject(args);

            // A missing card_no leaves an empty card number, and a missing is_first_page leaves
            // false; the request still goes out.
            if (argsJSONObject.has("card_no")) {
                cardNo = argsJSONObject.getString("card_no");
            }

            if (argsJSONObject.has("is_first_page")) {
                isFirstPage = argsJSONObject.getBoolean("is_first_page");
            }


        } catch (JSONException e) {
            StoveLogger.e(TAG, "", e);
        }

        String accessToken = QosFeedPreference.getFeedAccessToken(getContext());
        // Without a stored feed token the edit stops here, with no callback to the page.
        if (accessToken == null || accessToken.isEmpty()) {

            // 토큰이 없으면 더이상 진행하지 않는다.
            StoveLogger.d(TAG, "access token is null");
            return;
        }

        // Created once and reused. The listener is replaced on every edit, so only the latest
        // edit's response opens the updater.
        if (qosHttpManager == null) {
            qosHttpManager = new QosHttpManager(getContext());
        }

        final boolean finalIsFirstPage = isFirstPage;

        qosHttpManager.setQosHttpListener(new QosHttpManager.QosHttpListener() {
            @Override
            public void willRequest() {
            }

            @Override
            public void didFinishLoading(String result) {

                if (!QosFeedUtils.isEmptyOrNullString(result)) {
                    StoveLogger.d(TAG, "API_FEED_INFO : " + result);


                    Gson gson = new Gson();
                    // A null meta_content is turned into an empty object before parsing. Both the
                    // spaced and unspaced forms are handled, but only when a comma follows.
                    String tmpResult = result.replace("\"meta_content\": null,", "\"meta_content\": {},");
                    tmpResult = tmpResult.replace("\"meta_content\":null,", "\"meta_content\": {},");

                    FeedInfoResponse response = gson.fromJson(tmpResult, FeedInfoResponse.class);

                    // Code 0 opens the updater with the returned feed info; any other code shows
                    // the server message in a toast.
                    if (response.getCode() == 0) {
                        FeedInfo feedInfo = response.getContext();
                        if (feedInfo != null) {
                            openFeedUpdater(feedInfo, finalIsFirstPage);
                        }

                    } else {

                        Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                }

            }

            @Override
            public void onError(String message) {
                StoveLogger.e(TAG, message);
            }
        });

        Map<String, String> map = new HashMap<>();
        // The body carries the feed token, the card number and the game number for the "FeedInfo"
        // request.
        map.put("access_token", accessToken);
        map.put("card_no", cardNo);
        map.put("game_no", QosFeedUtils.getGameNo());

        JSONObject jsonObject = new JSONObject(map);
        StoveLogger.d(TAG, "create param card_no: " + cardNo);
        qosHttpManager.request("FeedInfo", jsonObject);

    }

    /**
     * open image viewer
     */
    private void openImageViewer(String action, String args) {
        // Null or empty args return without any callback.
        if (args == null || args.isEmpty()) {
            return;
        }

        StoveLogger.i(TAG, "openImageViewer args : " + args);

        Gson gson = new Gson();
        FeedImageList feedImageList = gson.fromJson(args, FeedImageList.class);

        // A negative index or an empty URL list is reported back through the bridge as an error,
        // and the viewer is not opened.
        if (feedImageList == null || feedImageList.getIndex() < 0
                || feedImageList.getUrls() == null || feedImageList.getUrls().size() == 0) {
            // 파라미터 에러시
            bridge.callback(action, StoveJSBridge.buildError("error", "is null or empty or can not access"), null);
        } else {
            feedViewListener.openImageViewer(feedImageList);
            bridge.callback(action, null, null);
        }

    }




    /**
     * stove share sheet
     *
     * @param arg '{"url":"share url..."}'
     */
    private void openShareSheet(String action, String arg) {
        // Expects {"url":"..."}. When args are null or the "url" key is missing, a
        // NullPointerException is raised and caught, and the page gets the "is null" error.
        if (!QosFeedUtils.isEmptyOrNullString(action)) {
            try {
                Gson gson = new Gson();
                JsonElement obj = gson.fromJson(arg, JsonElement.class);
                JsonElement urlObj = obj.getAsJsonObject().get("url");
                String urlText = urlObj.getAsString();

                // An empty URL sends the "is empty" error. openNativeShareSheet then ignores the
                // empty string, so no share sheet opens.
                if (urlText.length() == 0) {
                    bridge.callback(action, StoveJSBridge.buildError("error", "is empty"), null);
                }

                openNativeShareSheet(urlText);
            } catch (NullPointerException ex) {
                StoveLogger.e(TAG, "", ex);
                bridge.callback(action, StoveJSBridge.buildError("error", "is null"), null);
            }
        }

    }

    /**
     * native share sheet open
     *
     * @param url string
     */
    private void openNativeShareSheet(String url) {
        if (QosFeedUtils.isNotEmptyOrNullString(url)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, url);


            // Wraps the send intent in a chooser so the user picks the app that shares the
            // plain-text URL.
            getContext().startActivity(Intent.createChooser(intent, S.getString(getContext(), "share_feed")));
        }
    }




    /**
     * 새로운 스토브 Access Token 으로 Feed Access Token 발급하고 웹에 전달한다.
     *
     * @param action String
     * @param arg    arg로 url있으면 reload한다.
     *               '{"url":"url"}'
     */
    private void refreshStoveToken(String action, String arg) {
        // An optional "url" in the args replaces lastUrl, so the reload after the refresh opens
        // that page.
        if (QosFeedUtils.isNotEmptyOrNullString(arg)) {
            try {
                JSONObject obj = new JSONObject(arg);
                if (obj.has("url")) {
                    String url = obj.getString("url");
                    if (QosFeedUtils.isNotEmptyOrNullString(url)) {
                        lastUrl = new String(url);
                    }
                }
            } catch (JSONException e) {
                StoveLogger.e(TAG, "", e);
            }
        }


        // This view is the listener, so a token reported by the manager arrives in
        // validAccessToken, which reloads lastUrl.
        final QosFeedAccessTokenManager tokenManager = new QosFeedAccessTokenManager(getContext(), QosFeedContentView.this);

        StoveCore.refreshAccessToken(getContext(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
            @Override
            public void onComplete(int returnCode, String returnMessage, String accessToken) {

                // The feed token is requested only after the account refresh returns code 0 with a
                // token; a failed refresh sends nothing to the page.
                if (returnCode == 0 && !StoveUtils.isNull(accessToken)) {
                    tokenManager.requestStoveAndFeed();

                }
            }
        });

    }

    /**
     * access token reload webview none
     *
     * @param action
     * @param args
     */
    private void refreshStoveTokenNonReload(final String action, String args) {

        // Unlike the request methods below, this path does not check retryCount, but it still
        // increments it on failure.
        final QosFeedAccessTokenManager tokenManager = new QosFeedAccessTokenManager(getContext(),
                new QosFeedAccessTokenManager.QosFeedAccessTokenListener() {
                    @Override
                    public void validAccessToken(String accessToken) {
                        StoveLogger.d(TAG, "refresh stove access token");

                        retryCount = 0;

                        JSONObject data = new JSONObject();
                        try {
                            // The page gets both tokens: the new feed token as "authorization" and
                            // the current account token as "mauthorization".
                            data.put("authorization", accessToken);
                            data.put("mauthorization", QosFeedUtils.getStoveAccessToken(getContext()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        bridge.callback(action, null, data.toString());
                    }

                    @Override
                    public void onError(String message) {
                        retryCount++;
                        StoveLogger.e(TAG, message);
                        bridge.callback(action, StoveJSBridge.buildError("error", "can't refresh token"), null);

                    }
                });

        StoveCore.refreshAccessToken(getContext(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
            @Override
            public void onComplete(int returnCode, String returnMessage, String accessToken) {

                if (returnCode == 0 && !StoveUtils.isNull(accessToken)) {
                    tokenManager.requestStoveAndFeed();

                }
            }
        });
    }

    /**
     * 피드 Access Token 수신 성공 후 API 콜백. 실패 횟수가 MAX_RETRY_COUNT 이하일 때만 요청한다.
     * url로 로딩한다.
     *
     * @param action 콜백 함수명
     * @param arg    loading Url
     */
    private void refreshToken(String action, String arg) {
        // Expects {"url":"..."}; a missing or null url is caught as a NullPointerException and
        // reported as "is null".
        if (!QosFeedUtils.isEmptyOrNullString(action)) {

            try {
                Gson gson = new Gson();
                JsonElement obj = gson.fromJson(arg, JsonElement.class);
                JsonElement urlObj = obj.getAsJsonObject().get("url");
                String urlText = urlObj.getAsString();

                if (urlText.length() == 0) {
                    bridge.callback(action, StoveJSBridge.buildError("error", "is empty"), null);
                }
                // Runs even after the empty-URL error callback. On success, loadingUrl ignores an
                // empty URL.
                requestAccessTokenAndReloadWebview(action, urlText);

            } catch (NullPointerException ex) {
                StoveLogger.e(TAG, "", ex);
                bridge.callback(action, StoveJSBridge.buildError("error", "is null"), null);
            }
        }
    }

    /**
     * access token reload webview none
     *
     * @param action
     * @param args
     */
    private void refreshTokenNonReload(final String action, String args) {
        if (!QosFeedUtils.isEmptyOrNullString(action)) {

            try {

                // The args are not read; the request is made with a null URL and only hands tokens
                // back.
                requestAccessTokenNonReload(action, null);

            } catch (NullPointerException ex) {
                StoveLogger.e(TAG, "", ex);
                bridge.callback(action, StoveJSBridge.buildError("error", "is null"), null);
            }
        }
    }


    /**
     * access token reload webview
     *
     * @param action
     * @param urlText
     */
    private void requestAccessTokenAndReloadWebview(final String action, final String urlText) {
        // Once retryCount passes MAX_RETRY_COUNT, no request is made and no callback is sent.
        if (retryCount <= MAX_RETRY_COUNT) {
            QosFeedAccessTokenManager feedAccessTokenManager = new QosFeedAccessTokenManager(getContext(),
                    new QosFeedAccessTokenManager.QosFeedAccessTokenListener() {
                        @Override
                        public void validAccessToken(String accessToken) {
                            retryCount = 0;
                            // The load is posted to the main thread because the manager's callback
                            // thread is not known here.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadingUrl(urlText);
                                }
                            });


                            // Success is reported right after the reload is queued, before the
                            // page has loaded.
                            bridge.callback(action, null, null);

                        }

                        @Override
                        public void onError(String errMessage) {
                            retryCount++;
                            StoveLogger.e(TAG, errMessage);

                            bridge.callback(action, StoveJSBridge.buildError("error", "can't refresh token"), null);
                        }
                    });

            feedAccessTokenManager.request();
        }
    }

    /**
     * access token refresh without reloading webview
     *
     * @param action
     * @param urlText
     */
    private void requestAccessTokenNonReload(final String action, final String urlText) {
        // Same retry limit as requestAccessTokenAndReloadWebview, but the tokens go back to the
        // page and no reload happens.
        if (retryCount <= MAX_RETRY_COUNT) {
            QosFeedAccessTokenManager feedAccessTokenManager = new QosFeedAccessTokenManager(getContext(),
                    new QosFeedAccessTokenManager.QosFeedAccessTokenListener() {
                        @Override
                        public void validAccessToken(String accessToken) {

                            retryCount = 0;

                            JSONObject data = new JSONObject();
                            try {
                                data.put("authorization", accessToken);
                                data.put("mauthorization", QosFeedUtils.getStoveAccessToken(getContext()));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            bridge.callback(action, null, data.toString());

                        }

                        @Override
                        public void onError(String errMessage) {

                            retryCount++;
                            StoveLogger.e(TAG, errMessage);

                            bridge.callback(action, StoveJSBridge.buildError("error", "can't refresh token"), null);
                        }
                    });

            feedAccessTokenManager.request();
        }
    }

    /**
     * 피드 Access Token 수신 성공 후 API 콜백. 실패 횟수가 MAX_RETRY_COUNT 이하일 때만 요청한다.
     * 발급된 토큰을 웹에 전달한다.
     *
     * @param action 콜백 함수명
     * @param urlText      unused
     */
    private void requestAccessTokenForCommunity(String action, String urlText) {
        if (!QosFeedUtils.isEmptyOrNullString(action)) {
            try {

                // When the retry limit is exceeded, the page receives no callback for this action.
                if (retryCount <= MAX_RETRY_COUNT) {
                    QosFeedAccessTokenManager feedAccessTokenManager = new QosFeedAccessTokenManager(getContext(),
                            new QosFeedAccessTokenManager.QosFeedAccessTokenListener() {
                                @Override
                                public void validAccessToken(String accessToken) {
                                    retryCount = 0;

                                    JSONObject data = new JSONObject();
                                    try {
                                        // Only the feed token is returned here, under
                                        // "authorization".
                                        data.put("authorization", accessToken);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    bridge.callback(action, null, data.toString());
                                }

                                @Override
                                public void onError(String errMessage) {

                                    retryCount++;
                                    StoveLogger.e(TAG, errMessage);

                                    bridge.callback(action, StoveJSBridge.buildError("error", "can't refresh token"), null);
                                }
                            });

                    feedAccessTokenManager.request();
                }

            } catch (NullPointerException ex) {
                StoveLogger.e(TAG, "", ex);
                bridge.callback(action, StoveJSBridge.buildError("error", "is null"), null);
            }
        }
    }

    /**
     * 새로운 스토브 Access Token 으로 Feed Access Token 발급하고 스토브 Access Token을 웹에 전달한다.
     *
     * @param action String
     * @param arg    unused
     */
    private void refreshStoveTokenForCommunity(final String action, String arg) {

        final QosFeedAccessTokenManager tokenManager = new QosFeedAccessTokenManager(getContext(),
                new QosFeedAccessTokenManager.QosFeedAccessTokenListener() {
                    @Override
                    public void validAccessToken(String accessToken) {
                        StoveLogger.d(TAG, "refresh stove access token");

                        retryCount = 0;

                        JSONObject data = new JSONObject();
                        try {
                            // The key name "authorizationm" is what the page receives, and it
                            // carries the account token, not the feed token.
                            data.put("authorizationm", QosFeedUtils.getStoveAccessToken(getContext()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        bridge.callback(action, null, data.toString());
                    }

                    @Override
                    public void onError(String message) {
                        retryCount++;
                        StoveLogger.e(TAG, message);

                        bridge.callback(action, StoveJSBridge.buildError("error", "can't refresh token"), null);
                    }
                });

        StoveCore.refreshAccessToken(getContext(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
            @Override
            public void onComplete(int returnCode, String returnMessage, String accessToken) {

                if (returnCode == 0 && !StoveUtils.isNull(accessToken)) {
                    tokenManager.requestStoveAndFeed();

                }
            }
        });
    }

    /**
     * member history back
     */
    public void historyBack() {
        // history exit
        if (this.feedWebView.canGoBack()) {
            // The spinner is shown because the back navigation triggers a page load that
            // onPageFinished ends.
            this.feedWebView.goBack();
            layoutSwipeRefresh.setRefreshing(true);

            // Checked again after goBack, so the back button turns off once the first history
            // entry is reached.
            if ( !this.feedWebView.canGoBack() ) {
                feedViewListener.enableBackButton(false); // 맨 뒤를 예외로 처리 하기 위함.

            }
        }

    }

    @Override
    protected void hideButtonCreateFeed() {
        super.hideButtonCreateFeed();

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mHandler.removeCallbacks(this);
            }
        });
    }

    /**
     * clear history
     */
    public void clearHistory() {
        // history exit
        if (this.feedWebView.canGoBack()) {
            // History is cleared only when there is somewhere to go back to.
            this.feedWebView.clearHistory();
        }
    }

    /**
     * can go back web
     *
     * @return boolean can go back
     */
    public boolean hasHistory() {
        return this.feedWebView.canGoBack();
    }


    /**
     * dismiss keyboard by enabling the toggle button
     */
    private void dismissKeyboard() {
        // Sends enableToggle a fixed {"value":true} with a null action, which has the same effect
        // as the page sending enabledToggle with true.
        this.enableToggle(null, "{\"value\":true}");
    }

    /**
     * enable or disable toggle button
     *
     * @param arg enable string
     */
    private void enableToggle(String action, String arg) {
        // Only a JSON object that has a "value" key changes the toggle; malformed args are logged
        // and ignored.
        if (!QosFeedUtils.isEmptyOrNullString(arg)) {
            try {
                JSONObject obj = new JSONObject(arg);
                if (obj.has("value")) {
                    feedViewListener.enableToggleButton(obj.getBoolean("value"));
                }
            } catch (JSONException e) {
                StoveLogger.e(TAG, "", e);
            }
        }
    }

    @Override
    public void validAccessToken(String accessToken) {

        StoveLogger.d(TAG, "reload webview");
        // Reloads lastUrl through loadingUrl, so the fresh tokens are attached as headers for feed
        // service URLs.
        layoutSwipeRefresh.setRefreshing(true);
        loadingUrl(lastUrl);
    }



    /**
     * overridden method in QosFeedAccessTokenManager.QosFeedAccessTokenListener
     *
     * @param message error message
     */
    @Override
    public void onError(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public void ifPlayingYoutubeThenStop() {
        // Acts only when the network is connected and the WebView exists, loading an empty URL and
        // then stopping the load.
        if (PhoneUtils.isNetworkConnected(getContext()) && this.feedWebView != null) {
            this.feedWebView.loadUrl("");
            this.feedWebView.stopLoading();
        }
    }

    private void closeCommnunity(String action, String args) {
        if (feedViewListener != null) {
            // Null args close with code 0 and "Success". Otherwise return_code and return_message
            // are passed through as given.
            if (args == null) {
                feedViewListener.closeContentView(0, "Success");
            } else {
                try {
                    JSONObject argJSONObject = new JSONObject(args);
                    int retrunCode = argJSONObject.getInt("return_code");
                    String returnMessage = argJSONObject.getString("return_message");
                    feedViewListener.closeContentView(retrunCode, returnMessage);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON or a missing key closes with code 39002 and "Invalid Param".
                    feedViewListener.closeContentView(39002, "Invalid Param");
                }
            }
        }
    }

    /*******************************************************
     * Class Name : FeedWebviewClient
     ******************************************************/
    private class FeedWebviewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            StoveLogger.d(TAG, "FeedWebviewClient  onPageStarted : " + url);
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            StoveLogger.d(TAG, "url : " + url);
            StoveLogger.d(TAG, "FeedWebviewClient  shouldOverrideUrlLoading : " + url);

            // Links load in this same WebView without the auth headers, because plain loadUrl is
            // used here, not loadingUrl.
            view.loadUrl(url);

            // Keeping lastUrl in step means a later token refresh reloads the page the user
            // navigated to.
            lastUrl = url;

            layoutSwipeRefresh.setRefreshing(true);

            if (!QosFeedUtils.isCommunityMode(mUiId))
                feedViewListener.enableBackButton(true);

            // Returning true tells the WebView that this client has already handled the
            // navigation.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            StoveLogger.d(TAG, "FeedWebviewClient  onPageFinished : " + url);

            // Turns off the spinner that loadingUrl, reload, history back and link handling turned
            // on.
            if (layoutSwipeRefresh.isRefreshing()) {
                layoutSwipeRefresh.setRefreshing(false);

                StoveLogger.d(TAG, "--- end refresh: " + url);
            }

            // Cookies for the finished URL are logged only on API level 21 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager cookieManager = CookieManager.getInstance();
                String CookieStr = cookieManager.getCookie(url);
                StoveLogger.d(TAG, "cookies: " + CookieStr);
            }

            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
}
