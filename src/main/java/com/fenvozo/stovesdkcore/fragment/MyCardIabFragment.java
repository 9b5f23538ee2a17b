/*
 * Runs an in-app purchase through a web payment page shown in a WebView. onCreate reads the
 * request from the launching intent and asks for item info priced in the Taiwan currency. Item
 * info success requests an order, and order success builds the billing URL from the returned auth
 * code and loads it. When the page requests its return path, the WebView is hidden and a result
 * timer starts. The page's bridge call "closeCommunity" then delivers the JSON result, which is
 * reported through StoveNotifier before finish(). Each step that fails notifies the purchase
 * result and finishes. The isLoading and isFinishing flags are shared by the WebView callbacks,
 * the two timers and the back key, and they decide which of them may still act.
 */
package com.fenvozo.stovesdkcore.fragment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.stovejsbridge.StoveJSBridge;
import com.fenvozo.stovesdk.stovejsbridge.StoveJSBridgeInterface;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.core.StoveCore;
import com.fenvozo.stovesdkcore.core.StoveCoreInterface;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.iab.mycard.MyCardConfirmOrderResult;
import com.fenvozo.stovesdkcore.iab.mycard.Response;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.loader.MyCardOrderLoader;
import com.fenvozo.stovesdkcore.models.PurchaseModel;
import com.fenvozo.stovesdkcore.models.billing.ItemInfoResult;
import com.fenvozo.stovesdkcore.models.billing.OrderResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.Currency;
import java.util.Locale;

public class MyCardIabFragment extends StoveCoreIabFragment implements StoveJSBridgeInterface {

    private static final String TAG = MyCardIabFragment.class.getName();

    private final int REQ_PERMISSION = 99;

    /**
     * Both timeouts are in milliseconds and are built on the shared request timeout. With a
     * request timeout of 30000 ms, page loading may take up to 40000 ms and the wait for a result
     * after the return page may take up to 50000 ms.
     */
    private static final long LOADING_TIMEOUT = StoveConfig.STOVE_REQUEST_TIMEOUT + 10000; // 로딩 타임아웃
    private static final long RECEIVE_RESULT_TIMEOUT = StoveConfig.STOVE_REQUEST_TIMEOUT + 10000 + 10000; // 결제 완료 후 처리 타임아웃.

    private FrameLayout flDummy;
    private ProgressBar pbMyCard; // 공통 로딩바
    private WebView wvMyCard;

    // javascript interface.
    private StoveJSBridge bridge;

    /**
     * Defaults to "N" and is overwritten from the item info context once the item lookup succeeds.
     */
    private String mSubscriptionYn = "N";
    private Response response;

    private AlertDialog cancelConfirmDialog;

    /**
     * Read once in onCreate and used in sendResult to choose between a blocking error dialog and a
     * developer toast.
     */
    private boolean showErrorDialog;
    /**
     * True from the moment the page requests its return path until a result arrives or a network
     * error is sent. While it is true the back key is ignored, page starts show the progress bar,
     * and receiveResultTimer may report a timeout.
     */
    private boolean isFinishing;
    /**
     * True between onPageStarted and onPageFinished. It gates loadingTimeoutTimer's timeout report
     * and blocks back navigation and cancel while a page is loading.
     */
    private boolean isLoading;

    /**
     * Returned by the order request and appended to the billing URL in requestPayment.
     */
    private String authCode;
    private String billingUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (StoveConfig.STOVE_FLAG_SHOW_LOG && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // The flag is true only when the online config value equals "true", ignoring case. A
        // missing or other value leaves the error dialog off.
        String errorByStove = (String)OnlineSetting.getInstance().getConfigInfo().get("SHOW_MYCARD_ERROR_DIALOG_BY_STOVE");
        showErrorDialog = errorByStove != null && errorByStove.equalsIgnoreCase("true");

        // With no intent, nothing is requested and cancelConfirmDialog stays null, which is why
        // every later use of the dialog checks for null first.
        if (getActivity().getIntent() != null) {
            requestId = getActivity().getIntent().getStringExtra("palmple_requestid");
            String marketItemID = getActivity().getIntent().getStringExtra("palmple_message");
            payload = getActivity().getIntent().getStringExtra("payload");

            // Only a successful initPurchase starts the request chain and builds the cancel
            // dialog.
            if(initPurchase(marketItemID)) {
                // Locale.TAIWAN resolves to the TWD currency code, so the item price is requested
                // in that currency.
                String currencyCode = Currency.getInstance(Locale.TAIWAN).getCurrencyCode();
                getItemInfo(currencyCode, itemInfoListener);

                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
                alertBuilder.setTitle(R.string.passwordreset_alert_notice_backkey_button_cancel);
                alertBuilder.setMessage(R.string.common_alert_notice_cancel_payment);
                alertBuilder.setPositiveButton(R.string.setting_alert_notice_dropoutsecond_button_confirm, cancelConfirmListener);
                alertBuilder.setNegativeButton(R.string.setting_alert_notice_dropoutsecond_button_cancel, cancelConfirmListener);
                alertBuilder.setCancelable(false);
                // Built here but shown only from onBackPressed when the WebView history is deep
                // enough. Both of its buttons go through cancelConfirmListener.
                cancelConfirmDialog = alertBuilder.create();
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_iab_mycard, container, false);
        initView(rootView);
        // The bar stays visible through the item and order requests and is hidden by
        // onPageFinished or by any failure path.
        if (pbMyCard != null) {
            pbMyCard.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    private void initView(View rootView) {
        flDummy = rootView.findViewById(R.id.flDummy);

        pbMyCard = rootView.findViewById(R.id.pbMyCard);
        wvMyCard = rootView.findViewById(R.id.wvMyCard);
        WebSettings webSettings = wvMyCard.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // View Scale 100%, 글자 크기 100%, 줌 기능 사용 안함(설정 안함), 자동 크기 안함(설정 안함)
            webSettings.setTextZoom(100);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // http 호출 시 경고 미삽입.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Hardware layers are used from KitKat on and software layers below it.
            wvMyCard.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            wvMyCard.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // The client drives the loading flags and timers and detects the return path. The bridge
        // lets page scripts reach invoke on this fragment.
        wvMyCard.setWebViewClient(webViewClient);
        bridge = new StoveJSBridge();
        bridge.addBridgeTo(wvMyCard);
        bridge.setBridgeInterface(this);
    }

    /**
     * Handles the item info response. A zero code with a market item id moves on to the order
     * request. Code 90001 refreshes the access token and repeats the same item request with this
     * same listener. Every other outcome hides the bar, notifies the purchase result, dismisses
     * the cancel dialog and finishes.
     */
    private LoadTask.OnLoadListener<ItemInfoResult> itemInfoListener = new LoadTask.OnLoadListener<ItemInfoResult>() {
        @Override
        public void onLoadSuccess(ItemInfoResult result) {
            if (result != null) {
                int returnCode = result.getReturn_code();
                String returnMessage = result.getReturn_message();

                if (returnCode == 0) {
                    marketItemID = result.getContext().getMarketItemID();
                    marketItemPrice = result.getContext().getPrice();
                    mSubscriptionYn = result.getContext().getSubscribe_yn();

                    // A successful response without an item id cannot be ordered, so it is
                    // reported with code 31111 instead of going on.
                    if (marketItemID == null) {
                        StoveToast.showDevToast(getActivity(), "Purchase",
                                31111, "MarketItemId is null");
                        StoveNotifier.notifyPurchase(new PurchaseModel(requestId,
                                31111,
                                "MarketItemId is null",
                                payload));

                        if (cancelConfirmDialog != null && cancelConfirmDialog.isShowing()) {
                            cancelConfirmDialog.dismiss();
                        }

                        finish();
                    } else {
                        getMyCardOrderId(onOrderLoadListener);
                    }
                } else if (returnCode == 90001) {
                    // Inside this callback, returnCode and returnMessage are the refresh call's
                    // own parameters and hide the outer ones. A failed refresh therefore reports
                    // the refresh result, not the item info result.
                    StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                        @Override
                        public void onComplete(int returnCode, String returnMessage, String accessToken) {
                            if (returnCode == 0 && !StoveUtils.isNull(accessToken)) {
                                String currencyCode = Currency.getInstance(Locale.TAIWAN).getCurrencyCode();
                                getItemInfo(currencyCode, itemInfoListener);
                            } else {
                                if (pbMyCard != null) {
                                    pbMyCard.setVisibility(View.GONE);
                                }

                                StoveToast.showDevToast(getActivity(), "Purchase", returnCode, returnMessage);
                                StoveNotifier.notifyPurchase(new PurchaseModel(requestId, returnCode, returnMessage, orderId, payload));

                                if (cancelConfirmDialog != null && cancelConfirmDialog.isShowing()) {
                                    cancelConfirmDialog.dismiss();
                                }

                                finish();
                            }
                        }
                    });
                } else {
                    if (pbMyCard != null) {
                        pbMyCard.setVisibility(View.GONE);
                    }

                    StoveToast.showDevToast(getActivity(), "Purchase", returnCode, returnMessage);
                    StoveNotifier.notifyPurchase(new PurchaseModel(requestId, returnCode, returnMessage, payload));

                    if (cancelConfirmDialog != null && cancelConfirmDialog.isShowing()) {
                        cancelConfirmDialog.dismiss();
                    }

                    finish();
                }
            } else { // result is null.
                if (pbMyCard != null) {
                    pbMyCard.setVisibility(View.GONE);
                }

                StoveToast.showDevToast(getActivity(), "Purchase",
                        40000, "Session Error. Check Platform Server.");
                StoveNotifier.notifyPurchase(new PurchaseModel(requestId,
                        40000,
                        "Session Error. Check Platform Server.", payload));

                if (cancelConfirmDialog != null && cancelConfirmDialog.isShowing()) {
                    cancelConfirmDialog.dismiss();
                }

                finish();
            }
        }

        @Override
        public void onLoadFail(int errCode, String errMsg) {
            if (pbMyCard != null) {
                pbMyCard.setVisibility(View.GONE);
            }

            StoveToast.showDevToast(getActivity(), "Purchase", errCode, errMsg);
            StoveNotifier.notifyPurchase(new PurchaseModel(requestId, errCode, errMsg, payload));

            if (cancelConfirmDialog != null && cancelConfirmDialog.isShowing()) {
                cancelConfirmDialog.dismiss();
            }

            finish();
        }
    };

    /**
     * Handles the order response in the same way as itemInfoListener. Success stores orderId,
     * payload and authCode, and then loads the billing page. Code 90001 refreshes the token and
     * requests the order again. Any other result, a null body or a load failure ends the purchase
     * with a notification.
     */
    private LoadTask.OnLoadListener<OrderResult> onOrderLoadListener = new LoadTask.OnLoadListener<OrderResult>() {
        @Override
        public void onLoadSuccess(OrderResult result) {
            if (result != null) {
                int returnCode = result.getReturn_code();
                String returnMessage = result.getReturn_message();

                if (returnCode == 0) {
                    orderId = result.getContext().getOrderID();
                    // The payload from the order response replaces the one read from the intent,
                    // so later notifications carry the server's value.
                    payload = result.getContext().getPayload();
                    authCode = result.getContext().getAuthCode();

                    // Load URL
                    requestPayment();
                } else if (returnCode == 90001) {
                    StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                        @Override
                        public void onComplete(int returnCode, String returnMessage, String accessToken) {
                            if (returnCode == 0 && !StoveUtils.isNull(accessToken)) {
                                getMyCardOrderId(onOrderLoadListener);
                            } else {
                                if (pbMyCard != null) {
                                    pbMyCard.setVisibility(View.GONE);
                                }

                                // As in itemInfoListener, the codes reported here come from the
                                // token refresh callback.
                                StoveToast.showDevToast(getActivity(), "Purchase", returnCode, returnMessage);
                                StoveNotifier.notifyPurchase(new PurchaseModel(requestId, returnCode, returnMessage, orderId, payload));

                                if (cancelConfirmDialog != null && cancelConfirmDialog.isShowing()) {
                                    cancelConfirmDialog.dismiss();
                                }

                                finish();
                            }
                        }
                    });
                } else {
                    if (pbMyCard != null) {
                        pbMyCard.setVisibility(View.GONE);
                    }

                    StoveToast.showDevToast(getActivity(), "Purchase", returnCode, returnMessage);
                    StoveNotifier.notifyPurchase(new PurchaseModel(requestId, returnCode, returnMessage, payload));

                    if (cancelConfirmDialog != null && cancelConfirmDialog.isShowing()) {
                        cancelConfirmDialog.dismiss();
                    }

                    finish();
                }
            } else { // result is null.
                if (pbMyCard != null) {
                    pbMyCard.setVisibility(View.GONE);
                }

                StoveToast.showDevToast(getActivity(), "Purchase",
                        40000, "Network Error.");
                StoveNotifier.notifyPurchase(new PurchaseModel(requestId,
                        40000,
                        "Network Error.", payload));

                if (cancelConfirmDialog != null && cancelConfirmDialog.isShowing()) {
                    cancelConfirmDialog.dismiss();
                }

                finish();
            }
        }

        @Override
        public void onLoadFail(int errCode, String errMsg) {
            if (pbMyCard != null) {
                pbMyCard.setVisibility(View.GONE);
            }

            StoveToast.showDevToast(getActivity(), "Purchase", errCode, errMsg);
            StoveNotifier.notifyPurchase(new PurchaseModel(requestId, errCode, errMsg, payload));

            if (cancelConfirmDialog != null && cancelConfirmDialog.isShowing()) {
                cancelConfirmDialog.dismiss();
            }

            finish();
        }
    };

    /**
     * Tracks page loads for the timeout, keeps navigation inside this WebView, and turns the
     * page's request for the return path into the switch to waiting for a result.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Before the return path is seen, each page start marks loading and starts the loading
            // timer. After it is seen, pages load behind the hidden WebView and only the progress
            // bar is shown.
            if (!isFinishing) {
                isLoading = true;
                loadingTimeoutTimer.start();
            } else {
                if (pbMyCard != null) {
                    pbMyCard.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Clearing the flag and the timer comes first, so a late timer finish finds isLoading
            // false and sends no error.
            isLoading = false;
            loadingTimeoutTimer.cancel();

            super.onPageFinished(view, url);

            // While waiting for the result, the WebView stays hidden even when the return page
            // finishes loading.
            if (!isFinishing) {
                if (pbMyCard != null) {
                    pbMyCard.setVisibility(View.GONE);
                }
                view.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation is loaded in this same WebView and reported as handled, so no
            // external app is opened for it.
            view.loadUrl(url);
            return true;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The request-based overload from Android N on is routed to the string version so that
            // both paths behave the same.
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // WebView calls this method off the UI thread, so the view and timer changes are
            // posted to flDummy. The request itself is not blocked and goes on loading normally.
            if (url.contains("/MyCardPay/Return")) {
                flDummy.post(new Runnable() {
                    @Override
                    public void run() {
                        wvMyCard.setVisibility(View.GONE);
                        isFinishing = true;
                        receiveResultTimer.start();
                    }
                });
            }

            return super.shouldInterceptRequest(view, url);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // From Lollipop on, the request-based overload is routed to the string version.
            return shouldInterceptRequest(view, request.getUrl().toString());
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            StoveLogger.d(TAG, "onReceivedError: " + errorCode + ", " + description + ", " + failingUrl);

            super.onReceivedError(view, errorCode, description, failingUrl);

            // Each listed WebView error code posts sendNetworkError to the UI thread, which ends
            // the purchase as a failure. Codes not listed are only logged.
            switch (errorCode) {
                case ERROR_TIMEOUT:
                case ERROR_FILE:
                case ERROR_BAD_URL:
                case ERROR_TOO_MANY_REQUESTS:
                case ERROR_UNKNOWN:
                case ERROR_UNSUPPORTED_SCHEME:
                case ERROR_REDIRECT_LOOP:
                case ERROR_AUTHENTICATION:
                case ERROR_PROXY_AUTHENTICATION:
                case ERROR_IO:
                case ERROR_CONNECT:
                case ERROR_HOST_LOOKUP:
                case ERROR_FILE_NOT_FOUND:
                case ERROR_FAILED_SSL_HANDSHAKE:
                case ERROR_UNSUPPORTED_AUTH_SCHEME:
                    flDummy.post(new Runnable() {
                        @Override
                        public void run() {
                            sendNetworkError();
                        }
                    });
                    break;
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only main-frame failures end the purchase. Failed subresources such as images or
            // scripts are ignored.
            if (request.isForMainFrame()) {
                onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            }
        }
    };

    /**
     * Starts when the return path is requested. If no bridge result has cleared isFinishing within
     * RECEIVE_RESULT_TIMEOUT, it reports a network error. Ticks are unused, and only onFinish
     * matters.
     */
    private CountDownTimer receiveResultTimer = new CountDownTimer(RECEIVE_RESULT_TIMEOUT, 500) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            if (isFinishing) {
                flDummy.post(new Runnable() {
                    @Override
                    public void run() {
                        sendNetworkError();
                    }
                });
            }
        }
    };

    /**
     * Started on each page start. If a page is still loading when it runs out, the purchase fails
     * with a network error.
     */
    private CountDownTimer loadingTimeoutTimer = new CountDownTimer(LOADING_TIMEOUT, 500) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            if (isLoading) {
                flDummy.post(new Runnable() {
                    @Override
                    public void run() {
                        sendNetworkError();
                    }
                });
            }
        }
    };


    private void getMyCardOrderId(LoadTask.OnLoadListener<OrderResult> listener) {
        StoveLogger.d(TAG, "getMyCardOrderId()");
        // The request carries the item id and price from item info together with purchase context
        // from the base fragment. The response goes to the given listener, which in practice is
        // always onOrderLoadListener.
        LoadTask myCardOrderLoader = new MyCardOrderLoader(getActivity(), false, marketItemID, marketItemPrice, isMultiCharacterGame, payload, rMemberNo, rNicknameNo, listener);
        LoadManager.startLoad(myCardOrderLoader);
    }

    private void requestPayment() {
        // A non-empty configured pay URL takes precedence: base X gives X?authCode=abc. Otherwise
        // the auth code is formatted into the built-in billing URL template.
        String myCardPayUrl = (String)OnlineSetting.getInstance().getConfigInfo().get("MYCARD_PAY_URL");
        if (StoveUtils.isNull(myCardPayUrl)) {
            billingUrl = String.format(StoveURL.MYCARD_WEB_BILLING_URL, authCode);
        } else {
            billingUrl = myCardPayUrl + "?authCode=" + authCode;
        }

        if (pbMyCard != null) {
            pbMyCard.setVisibility(View.VISIBLE);
        }
        wvMyCard.loadUrl(billingUrl);
    }

    /**
     * Clears isFinishing and stops the result timer first, so a result that arrives late cannot be
     * followed by a timeout error. The UI work is posted to flDummy, which runs it on the UI
     * thread.
     */
    private void sendResult(String methodName, String jsonResult) {
        isFinishing = false;
        receiveResultTimer.cancel();

        // 큰 따옴표 처리.
        jsonResult = jsonResult.substring(1, jsonResult.length() - 1).replace("\\\"", "\"");
        MyCardConfirmOrderResult result = StoveGson.gson.fromJson(jsonResult, MyCardConfirmOrderResult.class);

        if (result != null) {
            // The return code arrives as a string. A value that is not numeric throws here and
            // leaves the purchase unreported.
            final int returnCode = Integer.parseInt(result.getReturnCode());
            final String returnMessage = result.getReturnMessage();

            if (returnCode == 0) {
                flDummy.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pbMyCard != null) {
                            pbMyCard.setVisibility(View.GONE);
                        }

                        if (cancelConfirmDialog != null && cancelConfirmDialog.isShowing()) {
                            cancelConfirmDialog.dismiss();
                        }

                        StoveToast.showDevToast(getContext(), "Purchase", returnCode, returnMessage);
                        StoveNotifier.notifyPurchase(new PurchaseModel(requestId, returnCode, returnMessage, orderId, payload));

                        finish();
                    }
                });
            } else {
                flDummy.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pbMyCard != null) {
                            pbMyCard.setVisibility(View.GONE);
                        }

                        if (cancelConfirmDialog != null && cancelConfirmDialog.isShowing()) {
                            cancelConfirmDialog.dismiss();
                        }

                        // On failure, the notification goes out before the user sees anything.
                        // With the dialog enabled, finish waits until its button is pressed, and
                        // the dialog cannot be cancelled.
                        flDummy.setVisibility(View.GONE);

                        StoveNotifier.notifyPurchase(new PurchaseModel(requestId, returnCode, returnMessage, orderId, payload));

                        if (showErrorDialog) {
                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
                            alertBuilder.setTitle(R.string.common_ui_label_pagetitle);
                            alertBuilder.setMessage(returnMessage);
                            alertBuilder.setNegativeButton(R.string.setting_alert_notice_dropoutsecond_button_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                            alertBuilder.setCancelable(false);
                            alertBuilder.show();
                        } else {
                            StoveToast.showDevToast(getContext(), "Purchase", returnCode, returnMessage);

                            finish();
                        }
                    }
                });
            }
        } else {
            // A JSON body that parses to nothing is passed to the base failure handler with code
            // -1.
            flDummy.post(new Runnable() {
                @Override
                public void run() {
                    if (pbMyCard != null) {
                        pbMyCard.setVisibility(View.GONE);
                    }

                    if (cancelConfirmDialog != null && cancelConfirmDialog.isShowing()) {
                        cancelConfirmDialog.dismiss();
                    }

                    StoveToast.showDevToast(getContext(), "Purchase", -1, "MyCardConfirmOrderResult is null");
                    failToConfirmOrder(-1, "MyCardConfirmOrderResult is null");
                }
            });
        }
    }

    @Override
    public void invoke(String methodName, String jsonParameter) throws Throwable {
        StoveLogger.d(TAG, "invoke action : " + methodName);
        StoveLogger.d(TAG, "args1: " + jsonParameter);

        // Only "closeCommunity" delivers the payment result. Any other method name from the page
        // is logged and ignored.
        switch(methodName) {
            case "closeCommunity":
                sendResult(methodName, jsonParameter);
                break;
            default:
                break;
        }
    }

    @Override
    public Object invokeSync(String methodName, String jsonParameter) throws Throwable {
        // No synchronous bridge call is supported, so every name returns null.
        return null;
    }

    /**
     * The key is ignored while waiting for the result. With fewer than 3 history entries the
     * WebView goes back, for example from the second page to the first, but only if no page is
     * loading. With 3 or more entries the cancel confirmation is shown. With no history and no
     * load in progress, the purchase is cancelled at once.
     */
    public void onBackPressed() {
        if (!isFinishing) {
            if (wvMyCard != null && wvMyCard.canGoBack()) {
                WebBackForwardList backForwardList = wvMyCard.copyBackForwardList();
                if (backForwardList.getSize() < 3) {
                    if (!isLoading) {
                        wvMyCard.goBack();
                    }
                } else {
                    if (cancelConfirmDialog != null && !cancelConfirmDialog.isShowing()) {
                        cancelConfirmDialog.show();
                    }
                }
            } else {
                if (!isLoading) {
                    cancel();
                }
            }
        }
    }

    /**
     * Stops the loading timeout, then reports code 31105 "User canceled" and finishes. The confirm
     * dialog's positive button and onBackPressed both reach this method.
     */
    private void cancel() {
        isLoading = false;
        loadingTimeoutTimer.cancel();

        if (pbMyCard != null) {
            pbMyCard.setVisibility(View.GONE);
        }

        if (cancelConfirmDialog != null && cancelConfirmDialog.isShowing()) {
            cancelConfirmDialog.dismiss();
        }

        StoveLogger.d(TAG, "Cancel to purchase a item");
        StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 31105, "User canceled", payload));

        if (cancelConfirmDialog != null && cancelConfirmDialog.isShowing()) {
            cancelConfirmDialog.dismiss();
        }

        finish();
    }

    /**
     * The positive button cancels the purchase. Any other button only closes the dialog and leaves
     * the payment page open.
     */
    private DialogInterface.OnClickListener cancelConfirmListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int buttonFlag) {
            if (buttonFlag == DialogInterface.BUTTON_POSITIVE) {
                cancel();
            } else {
                dialogInterface.dismiss();
            }
        }
    };

    /**
     * Resets both flags and cancels both timers, so no further timeout can fire a second report.
     * It then shows a retry toast and passes the failure to the base handler with code -1.
     */
    private void sendNetworkError() {
        isLoading = false;
        isFinishing = false;
        loadingTimeoutTimer.cancel();
        receiveResultTimer.cancel();

        if (pbMyCard != null) {
            pbMyCard.setVisibility(View.GONE);
        }

        if (cancelConfirmDialog != null && cancelConfirmDialog.isShowing()) {
            cancelConfirmDialog.dismiss();
        }

        StoveToast.showToast(getContext(), R.string.common_alert_notice_try_again_later);
        failToConfirmOrder(-1, "Network Error");
    }
}
