/*
 * Runs one popup session: it requests ad banners and, unless the launching intent asks for ads
 * only, automatic notice popups, then shows each returned item in its own WebView. Both loaders
 * report back through notifyData, which holds display until the ADS request has settled, so
 * banners are shown before notices. Shared state ties the flow together: mPopupStateMap tracks
 * each request as READY, ONGOING, DONE or ERROR, mPopupList is the queue of items still to show,
 * and mIsShowing decides which caller starts display. When the queue is empty and every request
 * has settled, close builds a single result code and extra info, notifies it and finishes.
 */
package com.fenvozo.stovesdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.fenvozo.stovesdk.R;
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
 * Display and navigation work on mWvContent, which layoutInit first takes from the layout and
 * showPopup later replaces for each popup.
 */
public class AdsPopupFragment extends BaseWebFragment {
	
	private final String TAG = "AdsPopupFragment";
	private ImageButton mIbClose, mIbBack, mIbForward, mIbRefresh, mIbHome;
	private Button mCloseWithDisallowed;
	private LinearLayout mAdsPopupWebViewContainer;
	private View mPopupNavigationContainer;
	
	private boolean mIsMenuHidden;	// Menu의 visibility
	private String requestId;
	private AdsPopupLoader mAdsPopupLoader;
	private AutoPopupLoader mAutoPopupLoader;
	/**
	 * When true, only the ADS entry is put in mPopupStateMap, so requestApi never starts the
	 * automatic popup request and close counts a single key.
	 */
	private boolean mAdsOnly;
	
	private Object mTargetModel;										// webview에 표시되는 광고/팝업 정보
	private HashMap<String, PopupState> mPopupStateMap = new HashMap<>();	// 정보 조회 히스토리 완료/오류/미조회 API 정보
	private ArrayList<Object> mPopupList = new ArrayList<>();	// webview에 표시할 광고/팝업 정보
	/**
	 * compareAndSet on this flag in notifyData lets only the first settled response start nextUrl;
	 * doWait resets it so a later response can restart display.
	 */
	private AtomicBoolean mIsShowing = new AtomicBoolean(false);	// webview에 표시하는 여부
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The request id and UI id read here are echoed back in the LaunchUIModel built by close.
		if (getActivity().getIntent() != null) {
			requestId = getActivity().getIntent().getStringExtra("palmple_requestid");
			setUIID(getActivity().getIntent().getIntExtra("UIID", -1));
			
			String adsOnlyStr = getActivity().getIntent().getStringExtra("adsOnly");
			if (adsOnlyStr == null) {
				// With no adsOnly extra, no view is created, no request is started and the
				// fragment shows nothing.
				return null;
			} else {
				// Only "true" in any letter case sets ads-only mode; any other value, such as
				// "false" or "yes", keeps both requests.
				if (adsOnlyStr.equalsIgnoreCase("true")) {
					mAdsOnly = true;
				}
			}
		}
		View view = inflater.inflate(R.layout.fragment_popupnotice, container, false);
		
		layoutInit(view);
		
		// The map is emptied before seeding because isApiFinished and close iterate over every
		// key, so it must hold exactly the requests made in this session.
		mPopupStateMap.clear();
		
		if (!mAdsOnly) {	// ADS만 요청하는 경우가 아니면 자동 팝업도 처리
			PopupState stateInfo = new PopupState();
			stateInfo.setState(PopupState.API_STATE.READY);
			stateInfo.setApi(PopupState.API_TYPE.AUTO);
			
			mPopupStateMap.put(PopupState.API_TYPE.AUTO.name(), stateInfo);
		}
		
		PopupState stateInfo = new PopupState();
		stateInfo.setState(PopupState.API_STATE.READY);
		stateInfo.setApi(PopupState.API_TYPE.ADS);
		
		mPopupStateMap.put(PopupState.API_TYPE.ADS.name(), stateInfo);
		
		// This must run after layoutInit, because showLoading changes the visibility of
		// mPopupNavigationContainer and mIbClose.
		requestApi();
		
		return view;
	}
	
	@Override
	public void invalidateNavigation(boolean canIbHomeEnabled, boolean backButtonEnabled, boolean forwardButtonEnabled) {
		// Only mWvContent is null-checked here; the three buttons must have been found by
		// layoutInit.
		if (mWvContent != null) {
			mIbHome.setEnabled(canIbHomeEnabled);
			mIbBack.setEnabled(backButtonEnabled);
			mIbForward.setEnabled(forwardButtonEnabled);
		}
	}
	
	/**
	 * The layout WebView, the popup container and the navigation bar start hidden until showPopup
	 * runs; back, forward and home stay disabled until invalidateNavigation enables them.
	 */
	private void layoutInit(View view) {
		mWvContent = view.findViewById(R.id.activity_popupnotice_webview);
		mWvContent.setVisibility(View.GONE);
		
		mAdsPopupWebViewContainer = view.findViewById(R.id.adsPopupWebViewContainer);
		mAdsPopupWebViewContainer.setVisibility(View.GONE);
		
		mPopupNavigationContainer = view.findViewById(R.id.popupNavigationContainer);
		mPopupNavigationContainer.setVisibility(View.GONE);
		
		mIbClose = view.findViewById(R.id.ib_close);
		if (mIbClose != null) {
			mIbClose.setOnClickListener(onClickListener);
		}
		
		mIbBack = view.findViewById(R.id.ib_back);
		if (mIbBack != null) {
			mIbBack.setOnClickListener(onClickListener);
			mIbBack.setEnabled(false);
		}
		
		mIbForward = view.findViewById(R.id.ib_forward);
		if (mIbForward != null) {
			mIbForward.setOnClickListener(onClickListener);
			mIbForward.setEnabled(false);
		}
		
		mIbRefresh = view.findViewById(R.id.ib_refresh);
		if (mIbRefresh != null) {
			mIbRefresh.setOnClickListener(onClickListener);
		}
		
		mIbHome = view.findViewById(R.id.ib_home);
		if (mIbHome != null) {
			mIbHome.setOnClickListener(onClickListener);
			mIbHome.setEnabled(false);
		}
		
		mCloseWithDisallowed = view.findViewById(R.id.bt_close);
		if (mCloseWithDisallowed != null) {
			mCloseWithDisallowed.setOnClickListener(onClickListener);
		}
	}
	
	/**
	 * 메뉴 보이기/감추기
	 * @param isHiddenFlag 메뉴 감추기 할 때는 true, 보여주기 할 때는 false
	 */
	private void hiddenMenu(boolean isHiddenFlag) {
		// Only the four navigation buttons change; the close button and bt_close stay as they are.
		// Notices show the menu and ads hide it.
		if (isHiddenFlag) {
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
	
	private PopupState getAdsPopupState() {
		return mPopupStateMap.get(PopupState.API_TYPE.ADS.name());
	}
	
	private PopupState getAutoPopupState() {
		return mPopupStateMap.get(PopupState.API_TYPE.AUTO.name());
	}
	
	// API 요청하는 메소드
	private void requestApi() {
		showLoading();	// API 조회 결과를 받기 이전 단계에서는 로딩을 보여줌
		
		mIsShowing.set(false);	// 표시 상태와 표시할 목록 초기화
		mPopupList.clear();
		
		// Both requests are started back to back and may finish in any order; notifyData sorts out
		// the display order.
		if (mPopupStateMap.containsKey(PopupState.API_TYPE.ADS.name())) {
			requestAds();	// ADS tick api 요청
		}
		
		if (mPopupStateMap.containsKey(PopupState.API_TYPE.AUTO.name())) {
			requestAuto();	// 자동 팝업 요청
		}
	}
	
	// popup ads
	private void requestAds() {
		final PopupState stateInfo = getAdsPopupState();
		if (stateInfo == null) {
			return;
		}
		
		// Marking the state ONGOING before starting the load makes needWait and isApiFinished
		// treat ADS as pending until a callback settles it.
		stateInfo.setState(PopupState.API_STATE.ONGOING);
		
		// ADS-tick-API 요청
		mAdsPopupLoader = new AdsPopupLoader(getActivity(), new LoadTask.OnLoadListener<PopupAdsListInfo>() {
			@Override
			public void onLoadSuccess(PopupAdsListInfo result) {
				StoveLogger.printMessageForDelayCheck(TAG, "ADS팝업 API 통신 완료");
				StoveProgress.destroyProgressBar();
				
				if(result != null) {
					StoveLogger.d(TAG,"[AdsPopupLoader], returnCode : " + result.getReturn_code() + ", returnMessage : " + result.getReturn_message());
					StoveLogger.d(TAG,"[AdsPopupLoader], result.getBanner_list().size() : " + (result.getBanner_list() == null ? "null" : result.getBanner_list().size()));
					
					stateInfo.setReturnCode(result.getReturn_code());
					stateInfo.setErrorMessage(result.getReturn_message());
					
					// A return code of 0 queues the banners; any other code marks ERROR and keeps
					// the loader's extra info, which close later parses into its result.
					if(result.getReturn_code() == 0) {
						ArrayList<PopupAds> bannerList = result.getBanner_list();
						StoveLogger.d(TAG, "[AdsPopupLoader], bannerList : " + bannerList);
						
						// ADS는 목록 앞쪽에 추가
						sortData(bannerList, PopupState.API_TYPE.ADS);
						
						stateInfo.setState(PopupState.API_STATE.DONE);
						stateInfo.setExtraInfo(null);
						
						notifyData();
					} else {
						stateInfo.setState(PopupState.API_STATE.ERROR);
						stateInfo.setExtraInfo(mAdsPopupLoader.getExtraInfo());
						error(PopupState.API_TYPE.ADS, stateInfo.getReturnCode(), stateInfo.getErrorMessage());
					}
				} else {
					// A null result is recorded as code 39001 "Network Error", the same values
					// onLoadFail stores.
					stateInfo.setReturnCode(39001);
					stateInfo.setErrorMessage("Network Error");
					stateInfo.setState(PopupState.API_STATE.ERROR);
					stateInfo.setExtraInfo(null);
					
					error(PopupState.API_TYPE.ADS, 39001, "Network Error");
				}
			}
			
			@Override
			public void onLoadFail(int returnCode, String returnMessage) {
				StoveLogger.w(TAG,"[AdsPopupLoader], onLoadFail(), returnCode : " + returnCode + ", returnMessage : " + returnMessage);
				
				// The state always stores 39001 here; the loader's own code and message go to
				// error(), which logs only the api type, so close reports 39001.
				stateInfo.setReturnCode(39001);
				stateInfo.setErrorMessage("Network Error");
				stateInfo.setState(PopupState.API_STATE.ERROR);
				stateInfo.setExtraInfo(null);
				
				error(PopupState.API_TYPE.ADS, returnCode, returnMessage);
			}
		});
		
		StoveLogger.printMessageForDelayCheck(TAG, "ADS팝업 API 통신 호출");
		LoadManager.startLoad(mAdsPopupLoader);
	}
	
	// 자동 팝업
	private void requestAuto() {
		final PopupState stateInfo = getAutoPopupState();
		if (stateInfo == null) {
			return;
		}
		
		// Mirrors requestAds, except that a success appends notices to the end of the queue
		// instead of the front.
		stateInfo.setState(PopupState.API_STATE.ONGOING);
		
		// 자동 공지팝업 조회
		mAutoPopupLoader = new AutoPopupLoader(getActivity(), new LoadTask.OnLoadListener<PopupNoticeListInfo>() {
			@Override
			public void onLoadSuccess(PopupNoticeListInfo result) {
				StoveLogger.printMessageForDelayCheck(TAG, "자동팝업 API 통신 완료");
				StoveProgress.destroyProgressBar();
				
				if(result != null) {
					StoveLogger.d(TAG,"[AutoPopupLoader], returnCode : " + result.getReturn_code() + ", returnMessage : " + result.getReturn_message());
					StoveLogger.d(TAG,"[AutoPopupLoader], result.getNotice_list().size() : " + (result.getNotice_list() == null ? "null" : result.getNotice_list().size()));
					
					stateInfo.setReturnCode(result.getReturn_code());
					stateInfo.setErrorMessage(result.getReturn_message());
					
					if(result.getReturn_code() == 0) {
						ArrayList<NoticeListInfo> noticeList = result.getNotice_list();
						StoveLogger.d(TAG, "[AutoPopupLoader], noticeList : " + noticeList);
						
						// 자동 팝업은 목록 뒤쪽에 추가
						sortData(noticeList, PopupState.API_TYPE.AUTO);
						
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
			public void onLoadFail(int returnCode, String returnMessage) {
				StoveLogger.w(TAG,"[AutoPopupLoader], onLoadFail(), returnCode : " + returnCode + ", returnMessage : " + returnMessage);
				
				stateInfo.setReturnCode(39001);
				stateInfo.setErrorMessage("Network Error");
				stateInfo.setState(PopupState.API_STATE.ERROR);
				stateInfo.setExtraInfo(null);
				
				error(PopupState.API_TYPE.AUTO, returnCode, returnMessage);
			}
		});
		
		StoveLogger.printMessageForDelayCheck(TAG, "자동팝업 API 통신 호출");
		LoadManager.startLoad(mAutoPopupLoader);
	}
	
	// 자료정렬
	private void sortData(ArrayList<?> dataList, PopupState.API_TYPE apiType) {
		if (dataList != null && dataList.size() > 0) {
			synchronized (mPopupList) {
				if (apiType == PopupState.API_TYPE.ADS) {
					if (!mPopupList.isEmpty()) {
						mPopupList.addAll(0, dataList);
					} else {
						mPopupList.addAll(dataList);
					}
				} else {
					mPopupList.addAll(dataList);
				}
			}
		}
	}
	
	/**
	 * Called after every response, whether success or error. Example: AUTO answers first, needWait
	 * is true and doWait shows loading; then ADS answers, needWait is false, compareAndSet
	 * succeeds and nextUrl shows the first banner.
	 */
	private void notifyData() {
		StoveLogger.d(TAG, "notifyData()");
		
		if (needWait()) {	// ADS 응답이 아직 오지 않았다면 대기
			doWait();
			return;
		}
		
		if (mIsShowing.compareAndSet(false, true)) {
			StoveLogger.d(TAG, "compareAndSet!");
			nextUrl();
		}
	}
	
	/**
	 * Clearing mIsShowing lets the next notifyData start display. If every request has already
	 * settled and items are queued, display is started directly instead.
	 */
	private void doWait() {
		StoveLogger.d(TAG, "doWait()");
		
		mIsShowing.set(false);
		
		// 대기 중 로딩창 표시
		showLoading();
		
		if (isApiFinished()) {	// 모든 작업이 끝났다면
			synchronized (mPopupList) {
				if (!mPopupList.isEmpty()) {
					mIsShowing.set(true);
					nextUrl();
				}
			}
		}
	}
	
	/**
	 * A failed request still goes through notifyData, so its settled ERROR state can release the
	 * wait and allow close once everything is done.
	 */
	private void error(PopupState.API_TYPE apiType, int returnCode, String returnMessage) {
		StoveLogger.d(TAG, "error(), api : " + apiType.name());
		notifyData();
	}
	
	private void close() {
		// These defaults are reported unchanged when no request ended in ERROR.
		String returnMessage = "Closed UI - " + mUIID;
		int returnCode = 0;
		
		String extraInfo = null;
		
		// 결과 생성
		JSONArray jsonArray = new JSONArray();
		Set<String> keys = mPopupStateMap.keySet();
		int errorCount = 0;
		if (keys != null) {
			// For each ERROR entry, the extra info is parsed as a JSON array whose first element
			// is a string holding a JSON object. A parse failure is only logged, and the entry
			// still counts as an error. HashMap order is unspecified, so with several errors any
			// one of them may supply the final code and message.
			for (String k : keys) {
				PopupState stateInfo = mPopupStateMap.get(k);
				if (stateInfo.getState() == PopupState.API_STATE.ERROR) {
					try {
						// JSONArray형태로 변환된 extra정보를 JSONObject instance로 변경
						JSONArray convertedInfo = new JSONArray(stateInfo.getExtraInfo());
						JSONObject jobj = new JSONObject(convertedInfo.getString(0));
						
						if (jobj.length() > 0) {
							jsonArray.put(jobj);
						}
					} catch (Exception e) {
						StoveLogger.w(TAG, e.getMessage(), e);
					}
					
					returnCode = stateInfo.getReturnCode();
					returnMessage = stateInfo.getErrorMessage();
					
					errorCount++;
				}
			}
			
			// With two requests, both failing gives 39001 "Network Error" and one failing gives -2
			// "Partial Fail". With a single request, its own error code and message are kept.
			if (keys.size() > 1 && errorCount > 0) {
				if (keys.size() == errorCount) {
					returnCode = 39001;
					returnMessage = "Network Error";
				} else {
					returnCode = -2;
					returnMessage = "Partial Fail";
				}
			}
		}
		
		// The extra info is attached only when at least one non-empty object was parsed.
		if(jsonArray.length() > 0) {
			extraInfo = jsonArray.toString();
			
			StoveToast.showDevToast(getActivity(), "LaunchUI", returnCode, "Closed UI : " + mUIID + " (" + extraInfo + ")");
			StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, returnCode, returnMessage, mUIID, extraInfo));
		} else {
			StoveToast.showDevToast(getActivity(), "LaunchUI", returnCode, "Closed UI : " + mUIID);
			StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, returnCode, returnMessage, mUIID));
		}
		
		// finish runs after the notification, so the listener receives the result before the
		// screen closes.
		finish();
	}
	
	/**
	 * Takes the head of the queue under the lock, so items are shown in sortData order and each is
	 * shown once.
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
		
		// An empty queue ends the session only if no request is still READY or ONGOING; otherwise
		// it waits for more items.
		if (obj == null) {	// next data가 없는 경우
			StoveLogger.d(TAG, "nextUrl(), obj is null");
			if (isApiFinished()) {	// 모든 작업이 끝났다면
				close();
			} else {	// showing은 idle 상태이지만, 데이터를 취득해서 넣어줘야 하는 경우
				doWait();
			}
			return;
		}
		
		String url = "";
		// Notices show the navigation menu and ads hide it; any other type leaves url empty and is
		// skipped.
		if (obj instanceof NoticeListInfo) {
			NoticeListInfo info = (NoticeListInfo) obj;
			mIsMenuHidden = false;
			url = info.getNotice_url();
		} else if (obj instanceof PopupAds) {
			PopupAds info = (PopupAds) obj;
			mIsMenuHidden = true;
			url = info.getUrl();
		}
		
		// An item without a URL is skipped by recursing to the next one; mTargetModel keeps the
		// last item actually shown.
		if (!StoveUtils.isNull(url)) {	// 접근할 URL을 가지고 있지 않은 경우 next로 이동
			mTargetModel = obj;
			showPopup(url);
		} else {
			nextUrl();
		}
		 // The flag is a field, so after a recursive skip this applies the value set by the last
		 // item processed.
		 hiddenMenu(mIsMenuHidden);
	}
	
	/**
	 * Returns true when no entry is READY or ONGOING; an empty map also returns true.
	 */
	private boolean isApiFinished() {
		Set<String> keys = mPopupStateMap.keySet();
		if (keys != null) {
			for (String k : keys) {
				PopupState stateInfo = mPopupStateMap.get(k);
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
	 * ADS API 응답을 기다려야 하는지 여부
	 * @return ADS API가 완료/오류 상태가 아니면 true
	 */
	private boolean needWait() {
		// Only the ADS state is checked. Notices that arrive earlier are queued but not shown
		// until ADS is DONE or ERROR. Without an ADS entry, the method returns false.
		StoveLogger.d(TAG, "needWait(), mPopupStateMap.size() : " + mPopupStateMap.size());
		
		if (getAdsPopupState() != null) {
			StoveLogger.d(TAG, "needWait(), has ADS, state -> " + getAdsPopupState().getState().name());
			if (getAdsPopupState().getState() != PopupState.API_STATE.DONE && getAdsPopupState().getState() != PopupState.API_STATE.ERROR) {
				return true;
			}
		}
		
		return false;
	}
	
	// url을 webview에 로딩해서 보여주는
	private void showPopup(String url) {
		StoveLogger.d(TAG, "showPopup(), url : " + url);
		dismissLoading();
		
		setWebView(new WebView(getActivity()));
		
		mAdsPopupWebViewContainer.removeAllViews();
		mAdsPopupWebViewContainer.addView(mWvContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		mAdsPopupWebViewContainer.setVisibility(View.VISIBLE);
		loadUrl(url);
	}
	
	/**
	 * Only an ENABLE_INDICATOR value of "0" after trimming, such as " 0 ", turns the progress bar
	 * off. A missing value, an empty value or any exception keeps it on.
	 */
	private void showLoading() {
		boolean enable_indicator = true;
		
		try {
			// 전달받은 indicator flag가 0인 경우에는 loading indicator가 노출되지 않음
			Map<String, String> configMap = OnlineSetting.getInstance().getSettingInfo().getCONFIG_INFO();
			if (configMap.get("ENABLE_INDICATOR") != null) {
				String enableIndicatorStr = configMap.get("ENABLE_INDICATOR");
				
				if (!StoveUtils.isNull(enableIndicatorStr)) {
					enableIndicatorStr = enableIndicatorStr.trim();
					enableIndicatorStr = enableIndicatorStr.toLowerCase();
					
					enable_indicator = !enableIndicatorStr.equals("0");
				}
			}
		} catch (Exception e) {
			StoveLogger.w(TAG, "", e);
		}
		
		if (enable_indicator) {
			StoveProgress.createProgressBar(getActivity(), false);
		}
		
		// The navigation bar and close button are hidden while loading, so the queue cannot be
		// advanced until dismissLoading shows them again.
		mPopupNavigationContainer.setVisibility(View.GONE);
		mIbClose.setVisibility(View.GONE);
	}
	
	private void dismissLoading() {
		StoveProgress.destroyProgressBar();
		
		mPopupNavigationContainer.setVisibility(View.VISIBLE);
		mIbClose.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The close button just moves to the next popup. bt_close first records a time through
	 * StoveShare, keyed by the shown item's notice seq or event no, and then moves on.
	 */
	private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
		@Override
		public void onSingleClick(View v) {
			if (v == mIbClose) {
				nextUrl();
			} else if (mCloseWithDisallowed == v) {
				// mTargetModel is null until some item has been shown, so nothing is recorded in
				// that case.
				if (mTargetModel != null) {
					if (mTargetModel instanceof NoticeListInfo) {
						StoveShare.setPopupNoticeTime(getActivity(), ((NoticeListInfo) mTargetModel).getNotice_seq());
					} else if (mTargetModel instanceof PopupAds) {
						StoveShare.setPopupAdsTime(getActivity(), ((PopupAds) mTargetModel).getEvent_no());
					}
				}
				
				nextUrl(); // 다음 팝업으로 이동
			} else if (mIbBack == v) {
				if (mWvContent.canGoBack()) {
					mWvContent.goBack();
				}
			} else if (mIbForward == v) {
				if (mWvContent.canGoForward()) {
					mWvContent.goForward();
				}
			} else if (mIbRefresh == v) {
				mWvContent.reload();
			} else if (mIbHome == v) {
				// Home reloads mFirstUrl, the URL kept by the base fragment, rather than the last
				// page visited.
				loadUrl(mFirstUrl);
			}
		}
	};
}
