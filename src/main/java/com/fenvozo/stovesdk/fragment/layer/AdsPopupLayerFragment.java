/*
 * Shows a queue of popup pages, ad entries and (unless the "adsOnly" argument is "true") notice
 * entries, one at a time in a new WebView, then reports the result and removes itself.
 * onCreateView creates one PopupState per API and starts the loaders. Each loader callback adds
 * its items to the shared mPopupList queue, marks its state DONE or ERROR and calls notifyData.
 * notifyData holds display back until the ads request has settled, and mIsShowing lets only one
 * caller start the first page. nextUrl takes the next item on each close button press or back key;
 * once the queue is empty and every API has settled, close() sends a LaunchUI notification
 * summarising errors and tears down the fragment and its host view.
 */
package com.fenvozo.stovesdk.fragment.layer;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.fragment.BaseWebAppFragment;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.loader.AdsPopupLoader;
import com.fenvozo.stovesdkcore.loader.AutoPopupLoader;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.models.LaunchUIModel;
import com.fenvozo.stovesdkcore.models.NoticeListInfo;
import com.fenvozo.stovesdkcore.models.PopupAds;
import com.fenvozo.stovesdkcore.models.PopupAdsListInfo;
import com.fenvozo.stovesdkcore.models.PopupNoticeListInfo;
import com.fenvozo.stovesdkcore.models.PopupState;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uses the base class's mWvContent, mFirstUrl, mUIID, loadUrl and setWebView; this class decides
 * which URL goes into the WebView and when.
 */
public class AdsPopupLayerFragment extends BaseWebAppFragment {

    private final String TAG  = "AdsPopupLayerFragment";

    /**
     * Taken from the "palmple_requestid" argument and echoed in every LaunchUIModel sent from
     * here, including the early failure path in onCreateView.
     */
    private String              requestId                   = "";

    private                     ImageButton mIbBack         = null;
    private                     ImageButton mIbForward      = null;
    private                     ImageButton mIbRefresh      = null;
    private                     ImageButton mIbHome         = null;
    private                     Button      mCloseWithDisallowed;
    private                     LinearLayout mAdsPopupWebViewContainer = null;
    private                     View        mPopupNavigationContainer  = null;

    /**
     * When true only the ADS state is created, so needWait, isApiFinished and close see a single
     * API.
     */
    private boolean             mAdsOnly                    = false;

    /**
     * One PopupState per requested API, keyed by its API_TYPE name; a missing key means that API
     * is not requested, which requestApi, needWait and close all rely on.
     */
    private HashMap<String, PopupState>     mPopupStateMap  = new HashMap<>();
    /**
     * Queue of items still to show, mixing PopupAds and NoticeListInfo; sortData, doWait and
     * nextUrl lock on it while reading or changing it.
     */
    private ArrayList<Object>               mPopupList      = new ArrayList<>();
    /**
     * notifyData only calls nextUrl when it flips this from false to true, so a loader finishing
     * later just adds to the queue. doWait resets it to false so a later notifyData can start
     * display again.
     */
    private AtomicBoolean                   mIsShowing      = new AtomicBoolean();
    /**
     * Set by nextUrl for each item it examines: notice pages show the browser buttons, ad pages
     * hide them.
     */
    private boolean                         mIsMenuHidden   = true;
    /**
     * The item currently displayed; the close button uses it to store a time for that notice or ad
     * before moving on.
     */
    private Object                          mTargetModel    = null;
    /**
     * Kept in a field so the error branch of its callback can read getExtraInfo, which close later
     * parses into the error array.
     */
    private AutoPopupLoader                 mAutoPopupLoader = null;
    private AdsPopupLoader                  mAdsPopupLoader  = null;
    /**
     * Called at the end of every nextUrl, including the nested calls made when an item has an
     * empty URL.
     */
    private OnAdsUrlReadyListener           mListener        = null;

    public void setOnAdsUrlReadyListener(OnAdsUrlReadyListener listener) {
        mListener = listener;
    }

    public interface OnAdsUrlReadyListener {
        void onAdsUrlReady();
    }

    public AdsPopupLayerFragment() {
        mIsShowing.set(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are optional; without them requestId stays empty and both APIs are requested.
        if (getArguments() != null) {
            try {
                requestId = getArguments().getString("palmple_requestid");
                String adsOnly = getArguments().getString("adsOnly");
                if(adsOnly != null && adsOnly.equalsIgnoreCase("true")) {
                    mAdsOnly = true;
                }
            } catch(Exception e) {
                // Any failure while reading the arguments closes the UI before inflating. The
                // fragment is removed, the host view is cleared, a LaunchUI notification with code
                // 0 is still sent, and null is returned as the view.
                StoveLogger.e(TAG, "Popup Parsing Error.");
                getActivity().getFragmentManager().beginTransaction().remove(this).commit();
                clearPopupLayerMainFragment();
                StoveToast.showDevToast(getActivity(), "LaunchUI", 0, "Closed UI : " + mUIID);
                StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 0, "Success", mUIID));
                return null;
            }
        }
        View rootView = inflater.inflate(R.layout.fragment_layer_popupnotice, container, false);

        // Must run before requestApi, because showLoading hides mPopupNavigationContainer and the
        // first page later shows it.
        layoutInit(rootView);

        // AUTO is added only when not ads-only. Every state starts READY, so isApiFinished reports
        // false until each loader answers.
        mPopupStateMap.clear();
        if (!mAdsOnly) {
            PopupState autoState = new PopupState();
            autoState.setState(PopupState.API_STATE.READY);
            autoState.setApi(PopupState.API_TYPE.AUTO);
            mPopupStateMap.put(PopupState.API_TYPE.AUTO.name(), autoState);
        }
        PopupState adsState = new PopupState();
        adsState.setState(PopupState.API_STATE.READY);
        adsState.setApi(PopupState.API_TYPE.ADS);
        mPopupStateMap.put(PopupState.API_TYPE.ADS.name(), adsState);

        // From here on, the loader callbacks drive all display.
        requestApi();

        return rootView;
    }

    @Override
    public void invalidateNavigation(boolean can_home, boolean can_back, boolean can_forward) {
        // Only acts once a WebView is set; each flag enables the matching button.
        if (mWvContent != null) {
            mIbHome.setEnabled(can_home);
            mIbBack.setEnabled(can_back);
            mIbForward.setEnabled(can_forward);
        }
    }

    private void layoutInit(View parent) {

        // The layout's own WebView stays hidden; pages are shown in new WebViews that showPopup
        // adds to mAdsPopupWebViewContainer.
        mWvContent = (WebView) parent.findViewById(R.id.activity_popupnotice_webview);
        mWvContent.setVisibility(View.GONE);

        mAdsPopupWebViewContainer = (LinearLayout) parent.findViewById(R.id.adsPopupWebViewContainer);
        mAdsPopupWebViewContainer.setVisibility(View.GONE);

        // Stays hidden until dismissLoading reveals it when a page is shown.
        mPopupNavigationContainer = parent.findViewById(R.id.popupNavigationContainer);
        mPopupNavigationContainer.setVisibility(View.GONE);

        mIbBack = (ImageButton) parent.findViewById(R.id.ib_back);
        if(mIbBack != null) {
            mIbBack.setOnClickListener(onClickListener);
            // Back, forward and home start disabled until invalidateNavigation enables them;
            // refresh is left enabled.
            mIbBack.setEnabled(false);
        }
        mIbForward = (ImageButton) parent.findViewById(R.id.ib_forward);
        if(mIbForward != null) {
            mIbForward.setOnClickListener(onClickListener);
            mIbForward.setEnabled(false);
        }
        mIbRefresh = (ImageButton) parent.findViewById(R.id.ib_refresh);
        if(mIbRefresh != null)
            mIbRefresh.setOnClickListener(onClickListener);
        mIbHome = (ImageButton) parent.findViewById(R.id.ib_home);
        if(mIbHome != null) {
            mIbHome.setOnClickListener(onClickListener);
            mIbHome.setEnabled(false);
        }

        // Advances to the next queued item after storing a time for the current one.
        mCloseWithDisallowed = (Button) parent.findViewById(R.id.bt_close);
        if (mCloseWithDisallowed != null)
            mCloseWithDisallowed.setOnClickListener(onClickListener);

    }

    /**
     * INVISIBLE rather than GONE keeps the buttons' space, so the bar layout does not shift
     * between ad and notice pages.
     */
    private void hiddenMenu(boolean hidden) {
        if (hidden) {
            mIbBack.setVisibility(View.INVISIBLE);
            mIbForward.setVisibility(View.INVISIBLE);
            mIbRefresh.setVisibility(View.INVISIBLE);
            mIbHome.setVisibility(View.INVISIBLE);
        } else {
            mIbBack.setVisibility(View.VISIBLE);
            mIbForward.setVisibility(View.VISIBLE);
            mIbRefresh.setVisibility(View.VISIBLE);
            mIbHome.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One single-click listener serves all five buttons; it dispatches by comparing the clicked
     * view with each field.
     */
    private StoveSingleClickListener onClickListener  = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if(mCloseWithDisallowed == v) {
                // Closing stores a time via StoveShare, keyed by the notice sequence or the ad
                // event number. The back key path in onBackKeyPressed skips this and just
                // advances.
                if (mTargetModel != null) {
                    if (mTargetModel instanceof NoticeListInfo) {
                        StoveShare.setPopupNoticeTime(getActivity(), ((NoticeListInfo) mTargetModel).getNotice_seq());
                    } else if (mTargetModel instanceof PopupAds){
                        StoveShare.setPopupAdsTime(getActivity(), ((PopupAds) mTargetModel).getEvent_no());
                    }
                }
                nextUrl();
            } else if(mIbBack == v) {
                if(mWvContent.canGoBack()) {
                    mWvContent.goBack();
                }
            } else if(mIbForward == v) {
                if(mWvContent.canGoForward()) {
                    mWvContent.goForward();
                }
            } else if(mIbRefresh == v) {
                mWvContent.reload();
            } else if(mIbHome == v) {
                // Home returns to mFirstUrl rather than stepping back through the history.
                loadUrl(mFirstUrl);
            }
        }
    };

    private PopupState getAdsPopupState() {
        return mPopupStateMap.get(PopupState.API_TYPE.ADS.name());
    }

    private PopupState getAutoPopupState() {
        return mPopupStateMap.get(PopupState.API_TYPE.AUTO.name());
    }

    /**
     * Resets display state, then fires both requests. ADS is requested before AUTO, but either may
     * finish first, which is why sortData and notifyData handle both orders.
     */
    private void requestApi() {
        showLoading();
        mIsShowing.set(false);
        mPopupList.clear();

        if (mPopupStateMap.containsKey(PopupState.API_TYPE.ADS.name()))
            requestAds();

        if (mPopupStateMap.containsKey(PopupState.API_TYPE.AUTO.name()))
            requestAuto();
    }

    private void requestAds() {

        // Returns early when no ADS state exists. The state is marked ONGOING before the loader
        // starts, so needWait and isApiFinished treat it as pending.
        final PopupState stateInfo = getAdsPopupState();
        if (stateInfo == null)
            return;

        stateInfo.setState(PopupState.API_STATE.ONGOING);

        mAdsPopupLoader = new AdsPopupLoader(getActivity(), new LoadTask.OnLoadListener<PopupAdsListInfo>() {
            @Override
            public void onLoadSuccess(PopupAdsListInfo ads) {

                StoveLogger.printMessageForDelayCheck(TAG, "ADS팝업 API 통신 완료");
                // The spinner is dropped here, but notifyData may create it again through doWait
                // while the other request is pending.
                StoveProgress.destroyProgressBar();
                if(ads != null) {
                   StoveLogger.d(TAG, "[AdsPopupLoader], returnCode : " + ads.getReturn_code() + ", returnMessage : " + ads.getReturn_message());
                   StoveLogger.d(TAG, "[AdsPopupLoader], result.getBanner_list().size() : " + (ads == null || ads.getBanner_list() == null ? "null" : ads.getBanner_list().size()));

                    stateInfo.setReturnCode(ads.getReturn_code());
                    stateInfo.setErrorMessage(ads.getReturn_message());
                    // Only return code 0 counts as success; any other code keeps the loader's
                    // extra info for close to report.
                    if (ads.getReturn_code() == 0) {
                        ArrayList<PopupAds> list = ads.getBanner_list();
                        StoveLogger.d(TAG, "[AdsPopupLoader], bannerList : " + list);
                        sortData(list, PopupState.API_TYPE.ADS);

                        stateInfo.setState(PopupState.API_STATE.DONE);
                        stateInfo.setExtraInfo(null);
                        notifyData();
                    } else {
                        stateInfo.setState(PopupState.API_STATE.ERROR);
                        stateInfo.setExtraInfo(mAdsPopupLoader.getExtraInfo());
                        error(PopupState.API_TYPE.ADS, stateInfo.getReturnCode(), stateInfo.getErrorMessage());
                    }
                } else {
                    // A null body is treated as a network failure with code 39001, the same as
                    // onLoadFail.
                    stateInfo.setReturnCode(39001);
                    stateInfo.setErrorMessage("Network Error");
                    stateInfo.setState(PopupState.API_STATE.ERROR);
                    stateInfo.setExtraInfo(null);

                    error(PopupState.API_TYPE.ADS, 39001, "Network Error");
                }
            }

            @Override
            public void onLoadFail(int errorCode, String errorMsg) {
                StoveLogger.w(TAG, "[AdsPopupLoader], onLoadFail(), returnCode : " + errorCode + ", returnMessage : " + errorMsg);

                // The state always gets 39001, whatever errorCode the loader reports. error only
                // logs the API name, so the values passed to it are not used further.
                stateInfo.setReturnCode(39001);
                stateInfo.setErrorMessage("Network Error");
                stateInfo.setState(PopupState.API_STATE.ERROR);
                stateInfo.setExtraInfo(null);

                error(PopupState.API_TYPE.ADS, errorCode, errorMsg);
            }
        });
        StoveLogger.printMessageForDelayCheck(TAG, "ADS팝업 API 통신 호출");
        LoadManager.startLoad(mAdsPopupLoader);
    }

    /**
     * Mirrors requestAds for the notice API. Its items go behind any queued ads, and while ADS is
     * pending its completion alone never starts display (see needWait).
     */
    private void requestAuto() {

        final PopupState stateInfo = getAutoPopupState();
        if (stateInfo == null)
            return;

        stateInfo.setState(PopupState.API_STATE.ONGOING);

        mAutoPopupLoader = new AutoPopupLoader(getActivity(), new LoadTask.OnLoadListener<PopupNoticeListInfo>() {
            @Override
            public void onLoadSuccess(PopupNoticeListInfo result) {
                StoveLogger.printMessageForDelayCheck(TAG, "자동팝업 API 통신 완료");
                StoveProgress.destroyProgressBar();
                if(result != null) {
                    StoveLogger.d(TAG, "[AutoPopupLoader], returnCode : " + result.getReturn_code() + ", returnMessage : " + result.getReturn_message());
                    StoveLogger.d(TAG, "[AutoPopupLoader], result.getNotice_list().size() : " + (result == null || result.getNotice_list() == null ? "null" : result.getNotice_list().size()));

                    stateInfo.setReturnCode(result.getReturn_code());
                    stateInfo.setErrorMessage(result.getReturn_message());
                    if (result.getReturn_code() == 0) {
                        ArrayList<NoticeListInfo> list = result.getNotice_list();
                        StoveLogger.d(TAG, "[AutoPopupLoader], noticeList : " + list);
                        sortData(list, PopupState.API_TYPE.AUTO);

                        stateInfo.setState(PopupState.API_STATE.DONE);
                        stateInfo.setExtraInfo(null);
                        notifyData();
                    } else {
                        stateInfo.setState(PopupState.API_STATE.ERROR);
                        stateInfo.setExtraInfo(mAutoPopupLoader.getExtraInfo());
                        error(PopupState.API_TYPE.AUTO, stateInfo.getReturnCode(), stateInfo.getErrorMessage());
                    }
                } else {
                    stateInfo.setReturnCode(39001);
                    stateInfo.setErrorMessage("Network Error");
                    stateInfo.setState(PopupState.API_STATE.ERROR);
                    stateInfo.setExtraInfo(null);

                    error(PopupState.API_TYPE.AUTO, 39001, "Network Error");
                }
            }

            @Override
            public void onLoadFail(int errorCode, String errorMsg) {
                StoveLogger.w(TAG, "[AutoPopupLoader], onLoadFail(), returnCode : " + errorCode + ", returnMessage : " + errorMsg);

                stateInfo.setReturnCode(39001);
                stateInfo.setErrorMessage("Network Error");
                stateInfo.setState(PopupState.API_STATE.ERROR);
                stateInfo.setExtraInfo(null);

                error(PopupState.API_TYPE.AUTO, errorCode, errorMsg);
            }
        });
        StoveLogger.printMessageForDelayCheck(TAG, "자동팝업 API 통신 호출");
        LoadManager.startLoad(mAutoPopupLoader);
    }

    /**
     * A null or empty list adds nothing. Ad items go to the front so they show before notices that
     * arrived first: queue [N1, N2] plus ads [A1] becomes [A1, N1, N2]. Notice items always go to
     * the back.
     */
    private void sortData(ArrayList<?> list, PopupState.API_TYPE api) {
        if (list != null && list.size() > 0) {
            synchronized (mPopupList) {
                if (api == PopupState.API_TYPE.ADS) {
                    if (!mPopupList.isEmpty()) {
                        mPopupList.addAll(0, list);
                    } else {
                        mPopupList.addAll(list);
                    }
                } else {
                    mPopupList.addAll(list);
                }
            }
        }
    }

    /**
     * Example: AUTO finishes first with notices while ADS is ONGOING, so needWait is true and
     * doWait only shows the spinner. When ADS then finishes, needWait is false, the
     * compare-and-set succeeds and nextUrl shows the first ad.
     */
    private void notifyData() {
        StoveLogger.d(TAG, "notifyData()");
        if (needWait()) {
            doWait();
            return;
        }
        if (mIsShowing.compareAndSet(false, true)) {
            StoveLogger.d(TAG, "compareAndSet!");
            nextUrl();
        }
    }

    /**
     * Clears mIsShowing so the next notifyData can start display, and shows the spinner while the
     * remaining request runs.
     */
    private void doWait() {
        StoveLogger.d(TAG, "doWait()");
        mIsShowing.set(false);
        showLoading();
        if (isApiFinished()) {
            synchronized (mPopupList) {
                if (!mPopupList.isEmpty()) {
                    mIsShowing.set(true);
                    nextUrl();
                }
            }
        }
    }

    /**
     * Errors go down the same notifyData path as successes, so a failed API still lets the other
     * API's items show and lets close run once all have settled.
     */
    private void error(PopupState.API_TYPE api, int errorCode, String errorMsg) {
        StoveLogger.d(TAG, "error(), api : " + api.name());
        notifyData();
    }

    /**
     * The code sent is 0 with no errors. With one API in error, it is that API's own code and
     * message. With two APIs, one ERROR out of two gives -2 "Partial Fail" and two out of two give
     * 39001 "Network Error".
     */
    private void close() {

        String returnMessage = "Closed UI - " + mUIID;
        int returnCode = 0;

        int errorCount = 0;
        int totalCount = 0;
        JSONArray errorArray = new JSONArray();
        // HashMap iteration order decides which error's code and message are kept before the
        // two-API override.
        Set<String> keys = mPopupStateMap.keySet();
        if (keys != null) {
            totalCount = keys.size();
            for (String key : keys) {
                PopupState stateInfo = mPopupStateMap.get(key);
                if (stateInfo.getState() == PopupState.API_STATE.ERROR) {
                    try {
                        // extraInfo is read as a JSON array whose first element is a JSON object
                        // string. A null or malformed value throws and is only logged; that API
                        // then adds nothing to errorArray but still counts as an error.
                        JSONArray jArray = new JSONArray(stateInfo.getExtraInfo());
                        JSONObject JO = new JSONObject(jArray.getString(0));
                        if(JO.length() > 0) {
                            errorArray.put(JO);
                        }
                    } catch (Exception e) {
                        StoveLogger.w(TAG, e.getMessage(), e);
                    }

                    returnCode = stateInfo.getReturnCode();
                    returnMessage = stateInfo.getErrorMessage();
                    errorCount++;
                }
            }

            if (totalCount > 1 && errorCount > 0) {
                if (totalCount == errorCount) {
                    returnMessage = "Network Error";
                    returnCode = 39001;
                } else {
                    returnMessage = "Partial Fail";
                    returnCode = -2;
                }
            }
        }
        
        // 단한번이라도 API에 실패하면 extra Info 메시지도 같이 보내줌.
        if(errorArray != null && errorArray.length() > 0) {
            StoveToast.showDevToast(getActivity(), "LaunchUI", returnCode, "Closed UI : " + mUIID + " (" + errorArray.toString() + ")");
            StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, returnCode, returnMessage, mUIID, errorArray.toString()));
        } else {
            StoveToast.showDevToast(getActivity(), "LaunchUI", returnCode, "Closed UI : " + mUIID);
            StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, returnCode, returnMessage, mUIID));
        }

        // Teardown runs after the notification. Failures while removing the fragment are logged,
        // and the finally block still removes the host content view.
        try {
            if(getActivity() != null) {

                if (getActivity().getFragmentManager() != null) {

                    FragmentManager fragmentManager = getActivity().getFragmentManager();
                    fragmentManager.popBackStack();
                    fragmentManager.beginTransaction().remove(this).commit();
                }
            }
        } catch(Exception e) {
            StoveLogger.w(TAG, e.getMessage(), e);
        } finally {
            try {
                clearPopupLayerMainFragment();
            } catch(Exception e) {
                StoveLogger.w(TAG, e.getMessage(), e);
            }
        }

    }

    /**
     * Public so hosts can advance the queue. It runs for the first page, the close button, the
     * back key, and each item with no URL.
     */
    public void nextUrl() {
        StoveLogger.d(TAG, "nextUrl()");

        Object obj = null;
        synchronized (mPopupList) {
            if (mPopupList.size() > 0) {
                obj = mPopupList.get(0);
                mPopupList.remove(0);
            }
        }

        
        // Empty queue: close once every API has settled, otherwise wait for the remaining loader,
        // whose notifyData calls back here.
        if (obj == null) {
            StoveLogger.d(TAG, "nextUrl(), obj is null");
            if (isApiFinished()) {
                close();
            } else {
                doWait();
            }
            return;
        }

        String url = "";
        // Items of any other type leave url empty and are skipped like items with no URL.
        if (obj instanceof NoticeListInfo) {
            NoticeListInfo item = (NoticeListInfo)obj;
            mIsMenuHidden = false;
            url = item.getNotice_url();

        } else if (obj instanceof PopupAds){
            PopupAds item = (PopupAds)obj;
            mIsMenuHidden = true;
            url = item.getUrl();
        }

        // An item with no URL is skipped by calling nextUrl again, which takes the following item.
        if (StoveUtils.isNull(url)) { // 값이 잘못 오면 다음 꺼 정보 표시..
            nextUrl();
        } else {
            mTargetModel = obj;
            showPopup(url);
        }

        // This also runs after a nested call, so the buttons follow the last item examined.
        hiddenMenu(mIsMenuHidden);

        if (mListener != null)
            mListener.onAdsUrlReady();
    }

    /**
     * READY and ONGOING count as pending; DONE and ERROR count as settled, so a failed API never
     * blocks close. With no states the result is true.
     */
    private boolean isApiFinished() {
        Set<String> keys = mPopupStateMap.keySet();
        if (keys != null) {
            for (String key : keys) {
                PopupState stateInfo = mPopupStateMap.get(key);
                if (stateInfo.getState() == PopupState.API_STATE.READY || stateInfo.getState() == PopupState.API_STATE.ONGOING) {
                    StoveLogger.d(TAG, "isApiFinished(), return false");
                    return false;
                }
            }
        }

        StoveLogger.d(TAG, "isApiFinished(), return true");
        return true;
    }

    /**
     * Only ADS can hold display back. An AUTO request still running does not, so ad results show
     * at once and notices join the queue later.
     */
    private boolean needWait() {
        StoveLogger.d(TAG, "needWait(), mPopupStateMap.size() : " + mPopupStateMap.size());
        if (getAdsPopupState() != null) {
            StoveLogger.d(TAG, "needWait(), has ADS, state -> " + getAdsPopupState().getState().name());
            if (getAdsPopupState().getState() != PopupState.API_STATE.DONE && getAdsPopupState().getState() != PopupState.API_STATE.ERROR) {
                return true; // 광고정보가 있는데 아직 처리가 끝나지 않았다면 팝업 표시는 광고 정보 끝날 때 까지 대기..
            }
        }

        return false;
    }

    /**
     * A new WebView per item discards the previous page and its history. dismissLoading runs
     * first, so the spinner is gone and the navigation bar is visible.
     */
    private void showPopup(String url) {
        StoveLogger.d(TAG, "showPopup(), url : " + url);
        dismissLoading();
        setWebView(new WebView(getActivity()));
        mAdsPopupWebViewContainer.removeAllViews();
        mAdsPopupWebViewContainer.addView(mWvContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mAdsPopupWebViewContainer.setVisibility(View.VISIBLE);
        loadUrl(url);
    }

    /**
     * The indicator is skipped only when the online config's ENABLE_INDICATOR is "0" after
     * trimming; a missing setting or any exception keeps it on.
     */
    private void showLoading() {
        // Indicator 표시
        boolean isShow = true;
        try {
            Map config = OnlineSetting.getInstance().getSettingInfo().getCONFIG_INFO();
            if(config.get("ENABLE_INDICATOR") != null) {
                String tmp = (String) config.get("ENABLE_INDICATOR");
                if(!StoveUtils.isNull(tmp) && tmp.trim().toLowerCase().equals("0")) {
                    isShow = false;
                }
            }
        } catch (Exception e) {
            StoveLogger.w(TAG, "", e);
        }

        if(isShow) {
            StoveProgress.createProgressBar(getActivity(), false);
        }

        // Hidden while loading; dismissLoading shows it again.
        mPopupNavigationContainer.setVisibility(View.GONE);
    }

    private void dismissLoading() {
        StoveProgress.destroyProgressBar();
        mPopupNavigationContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Back advances to the next item without storing a close time, and closes the UI after the
     * last item.
     */
    public void onBackKeyPressed() {
        StoveLogger.i(TAG, "onBackKeyPressed");
        nextUrl();
    }

    /**
     * Removes the view with id stove_content from the window's decor view; both the normal close
     * and the argument error in onCreateView call this.
     */
    private void clearPopupLayerMainFragment() {
        ViewGroup rootView = (ViewGroup) getActivity().getWindow().getDecorView();
        if( rootView != null ) {
            View mainView = rootView.findViewById(R.id.stove_content);
            rootView.removeView(mainView);
        }
    }
}
