/*
 * Sends one stats request for a character, picking the call from the integer "type" in a JSON
 * parameter object. requestStats builds JSON headers with the access token and formats the stats
 * URL with "character_id". It then POSTs the "stats" body for types 0 and 1, returning a
 * StatsRecordEntity, or sends a GET for type 2, returning a StatsReadEntity.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.models.StatsReadEntity;
import com.fenvozo.stovesdkcore.models.StatsRecordEntity;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RequestStatsLoader extends LoadTask<Object> {

	private static final String TAG = "RequestStatsLoader";
	private Context context;
	private String onlineAccessToken;
	private JSONObject params;

	public RequestStatsLoader(Context context, JSONObject params, String onlineAccessToken, OnLoadListener<Object> onLoadListener) {
		super(onLoadListener);
		this.context = context;
		this.onlineAccessToken = onlineAccessToken;
		this.params = params;
	}

	@Override
	public Object onTask() {
		try {
			// An exception becomes a loadFail call with code 39001 and "Network Error.", and the
			// result is null.
			return requestStats();
		} catch (Exception e) {
			loadFail(39001, "Network Error.");
			return null;
		}
	}

	private Object requestStats() {

		StoveLogger.d(TAG, "requestStats()");

		Map<String, String> headers = new HashMap<>();
		headers.put("content-type", "application/json");
		headers.put("authorization", onlineAccessToken);
		headers.put("accept", "application/json");

		// Null params returns null without calling loadFail, as an unknown type does below.
		if(null == params) return null;

		// A missing or non-numeric type reads as 0, so that input records stats.
		int type = params.optInt("type");
		String CharacterNo = params.optString("character_id");
		String accessCharacterStatsUrl = String.format(StoveURL.STOVE_SERVER_URL_STATS, CharacterNo);
		String statsEntity = "";
		String statName = "";

		if(false == TextUtils.isEmpty(params.optString("stats").toString())){
			statsEntity = params.optString("stats").toString();
		}

		if(false == TextUtils.isEmpty(params.optString("statName").toString())){
			statName = params.optString("statName").toString();
			// All spaces are stripped, so "hp max" becomes "hpmax".
			statName = statName.replace(" ","");
		}

		switch (type) {
			case 0:
				// Types 0 and 1 send the same request.
				return new StoveUrlRequest().requestPost(context, accessCharacterStatsUrl, headers, statsEntity, StatsRecordEntity.class);
			case 1:
				return new StoveUrlRequest().requestPost(context, accessCharacterStatsUrl, headers, statsEntity, StatsRecordEntity.class);
			case 2:
				if(!TextUtils.isEmpty(statName)) {
					Uri.Builder url = Uri.parse(accessCharacterStatsUrl).buildUpon();
					// The whole pair "statName=<name>" becomes the value of parameter q. For the
					// name hp, the URL gains q=statName%3Dhp once the builder encodes the equals
					// sign.
					String queryParamsStr = "statName=" + statName;
					url.appendQueryParameter("q", queryParamsStr);
					accessCharacterStatsUrl = url.build().toString();
				}
				return new StoveUrlRequest().requestGet(context, accessCharacterStatsUrl, headers, StatsReadEntity.class);
		}

		return null;
	}
}
