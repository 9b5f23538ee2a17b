package com.fenvozo.stovesdk.feed;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.fenvozo.feed.listener.FeedViewCloseListener;
import com.fenvozo.stovesdk.community.fragment.CommunityMainFragment;
import com.fenvozo.stovesdk.feed.community.UploadProfileImageManager;
import com.fenvozo.stovesdk.feed.community.data.CommunityAccessTokenManager;
import com.fenvozo.stovesdk.feed.network.App;
import com.fenvozo.stovesdk.feed.utils.QosFeedUtils;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import org.json.JSONObject;

/**
 * Entry point for the feed and community features. getInstance is unsynchronized, so two threads
 * calling it at the same time can create separate instances.
 */
public class QosFeedSDK {
	private static final String TAG = QosFeedSDK.class.getSimpleName();

	// singleton pattern
	private static QosFeedSDK mSDK;
	private FeedViewCloseListener mFeedViewCloseListener;
	// Feed main view shown full screen by FeedFullscreenActivity; nothing in this version opens one.
	private View mMainView;

	public static QosFeedSDK getInstance() {
		if (mSDK == null) {
			mSDK = new QosFeedSDK();
		}
		return mSDK;
	}

	public View getMainView() {
		return mMainView;
	}

	/**
	 * Return Listener for finishing feed view
	 * 
	 * @return
	 */
	public FeedViewCloseListener getFeedViewCloseListener() {
		return mFeedViewCloseListener;
	}

	/**
	 * Set Listener for finishing feed view
	 * 
	 * @param listener
	 */
	public void setFeedViewCloseListener(FeedViewCloseListener listener) {
		mFeedViewCloseListener = listener;
	}

	/**
	 * This is open Main Feed View
	 * 
	 * @param context
	 * @param jsonParams
	 * @param listener
	 */
	public void openFeedMainWindow(Context context, String jsonParams, FeedViewCloseListener listener) {
		openCommunity(context, jsonParams, listener);
	}

	/**
	 * This is for issuing online access token.
	 * 
	 * @param context
	 * @param jsonObject
	 */
	public void issueOnlineAccessToken(Context context, JSONObject jsonObject) {
		// A new manager is built per call, so each response reports the api_id and request_id of
		// its own request.
		OnlineAccessTokenManager manager = new OnlineAccessTokenManager(context, jsonObject);
		manager.issueOnlineAccessToken();
	}

	/**
	 * This is for refreshing online access token.
	 * 
	 * @param context
	 * @param jsonObject
	 */
	public void refreshOnlineAccessToken(Context context, JSONObject jsonObject) {
		OnlineAccessTokenManager manager = new OnlineAccessTokenManager(context, jsonObject);
		manager.refreshOnlineAccessToken();
	}

	/**
	 * Does nothing unless context is an Activity. jsonParams must hold JSON object text, and a
	 * parse failure is only logged, so no window opens.
	 */
	private void openCommunity(Context context, String jsonParams, FeedViewCloseListener listener) {
		if (context instanceof Activity) {
			try {
				JSONObject argJson = new JSONObject(jsonParams);
				CommunityMainFragment.newInstance((Activity) context, listener, argJson);
			} catch (Exception e) {
				StoveLogger.w(TAG, e.getMessage(), e);
			}
		}
	}

	/**
	 * This is uploading profile image
	 * 
	 * @param context
	 * @param jsonParams
	 */
	public void requestUploadProfileImage(Context context, String jsonParams) {
		UploadProfileImageManager manager = new UploadProfileImageManager(context, jsonParams);
		manager.excuteUpload();
	}

	/**
	 * This is for removing access token
	 * 
	 * @param context
	 */
	public void removeToken(Context context) {
		CommunityAccessTokenManager.removeAllToken(context);
	}

	public void initURL(){
		// Zone names are matched case-insensitively. Any value other than live, sandbox or qa,
		// including null, selects the dev endpoints.
		String zone = OnlineSetting.getInstance().getLaunchingZone();
		if("live".equalsIgnoreCase(zone)){
			App.QOS_API = "https://apis.gamesvc.example/feed";
			App.QOS_WEB_DOMAIN = "https://qos.gamesvc.example";
			App.PLAY_STOVE_API = App.PLAY_STOVE_API_LIVE;
		}else if("sandbox".equalsIgnoreCase(zone)) {
			App.QOS_API = "https://sandbox-apis.gamesvc.example/feed";
			App.QOS_WEB_DOMAIN = "http://sandbox-qos.gamesvc.example";
			App.PLAY_STOVE_API = App.PLAY_STOVE_API_SANDBOX;
		}else if("qa".equalsIgnoreCase(zone)) {
			App.QOS_API = "https://qa-apis.gamesvc.example/feed";
			App.QOS_WEB_DOMAIN = "http://qa-qos.gamesvc.example";
			App.PLAY_STOVE_API = App.PLAY_STOVE_API_QA;
		}else{
			App.QOS_API = "https://dev-apis.gamesvc.example/feed";
			App.QOS_WEB_DOMAIN = "http://dev-qos.gamesvc.example";
			App.PLAY_STOVE_API = App.PLAY_STOVE_API_DEV;
		}

		// The suffix is appended to the freshly assigned base, so repeated calls do not stack
		// "/v1/".
		App.QOS_API += "/v1/";
		App.QOS_WEB_URL = App.QOS_WEB_DOMAIN+"/"+ QosFeedUtils.getGameNo()+"/feeds/";
		App.QOS_SEARCH_URL = App.QOS_WEB_URL+"tags?query=";
	}
}
