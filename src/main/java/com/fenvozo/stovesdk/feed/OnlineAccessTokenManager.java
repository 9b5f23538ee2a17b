/*
 * Runs one online access token request for a caller and reports the outcome through StoveNotifier.
 * The constructor takes the caller's request_id and api_id and registers itself as the
 * CommunityNetwork callback. Issue or refresh starts the call, and the callbacks post a result
 * tagged with those ids, with code 0 on success.
 */
package com.fenvozo.stovesdk.feed;

import android.content.Context;

import com.fenvozo.stovesdk.feed.community.CommunityNetwork;
import com.fenvozo.stovesdk.feed.community.ResFromNet;
import com.fenvozo.stovesdk.feed.community.data.CommunityAccessTokenManager;
import com.fenvozo.stovesdk.feed.community.data.CommunityAccessTokenResponse;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.OnlineAccessTokenResult;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineAccessTokenManager implements ResFromNet {
	private static final String TAG = "OnlineAccessTokenManager";

	private Context mContext;
	private CommunityNetwork mCommunityNetwork;
	private String mRequestId;
	private int mApiId;

	public OnlineAccessTokenManager(Context context, JSONObject jsonObject) {
		this.mContext = context;

		// If request_id is missing, the exception skips api_id too, leaving mRequestId null and
		// mApiId 0, and these then appear in every result.
		try {
			mRequestId = jsonObject.getString("request_id");
			mApiId = jsonObject.getInt("api_id");
		} catch (JSONException e) {
			StoveLogger.w(TAG, e.getMessage(), e);
		}
		mCommunityNetwork = new CommunityNetwork(mContext, this);
	}

	public void issueOnlineAccessToken() {
		StoveLogger.i(TAG, "issueOnlineAccessToken");
		mCommunityNetwork.issueOnlineAccessToken();
	}

	public void refreshOnlineAccessToken() {
		StoveLogger.i(TAG, "refreshOnlineAccessToken");
		mCommunityNetwork.refreshOnlineAccessToken();
	}

	@Override
	public void onResponse(int apiKey, Object objResponse) {
		// The token is read from CommunityAccessTokenManager for this context, while the expiry
		// comes from the response object, which must be a CommunityAccessTokenResponse or the cast
		// throws.
		String accessToken = CommunityAccessTokenManager.getOnlineAccessToken(mContext);
		CommunityAccessTokenResponse communityAccessTokenResponse = ((CommunityAccessTokenResponse) objResponse);
		long expireIn = communityAccessTokenResponse.getContext().getExpire_in();
		StoveNotifier.notifyOnlineAccessToken(new OnlineAccessTokenResult(mApiId, mRequestId, 0, "Success", accessToken, expireIn));
	}

	@Override
	public void onErrorResponse(int apiKey, Object error) {
		// These defaults are sent when error is null, is not a JSONObject, or its fields cannot be
		// read.
		int code = 39001;
		String msg = "Network Error";
		if (null != error) {
			if (error instanceof JSONObject) {
				try {
					JSONObject json = (JSONObject) error;
					code = Integer.parseInt(json.getString("return_code"));
					// If return_message alone is missing, the parsed code is kept but the message
					// stays "Network Error".
					msg = json.getString("return_message");
				} catch (JSONException e) {
					StoveLogger.w(TAG, e.getMessage(), e);
				}
			}
			StoveNotifier.notifyBaseModel(new BaseResult(mApiId, mRequestId, code, msg));
		} else {
			StoveNotifier.notifyBaseModel(new BaseResult(mApiId, mRequestId, code, msg));
		}
	}

	@Override
	public void onCommonError(int apiKey, Object object) {
		StoveNotifier.notifyBaseModel(new BaseResult(mApiId, mRequestId, 39001, "Network Error"));
	}
}
