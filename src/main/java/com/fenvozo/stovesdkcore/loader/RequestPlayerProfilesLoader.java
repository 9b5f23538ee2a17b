/*
 * Runs one player-profile request against the server, choosing the HTTP method and URL from the
 * integer "type" in a JSON parameter object. onTask delegates to requestProfile. That method
 * builds JSON headers carrying the access token, reads the optional string keys from params, then
 * switches on type to send a PUT with the "profile" body, a DELETE, a GET with an optional fields
 * filter, or a GET on an "/other" path filtered by character or member ids. Even types use the
 * character URL formatted with "character_id", and odd types use the base profile URL. Types 0 to
 * 7 return a PlayerProfilesEntity, and types 8 and 9 return a PlayerProfilesOtherEntity.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.models.PlayerProfilesEntity;
import com.fenvozo.stovesdkcore.models.PlayerProfilesOtherEntity;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RequestPlayerProfilesLoader extends LoadTask<Object> {

	private static final String TAG = "RequestPlayerProfilesLoader";
	private Context context;
	private String onlineAccessToken;
	private JSONObject params;

	public RequestPlayerProfilesLoader(Context context, JSONObject params, String onlineAccessToken, OnLoadListener<Object> onLoadListener) {
		super(onLoadListener);
		this.context = context;
		this.onlineAccessToken = onlineAccessToken;
		this.params = params;
	}

	@Override
	public Object onTask() {
		try {
			// Any exception from building or sending the request is reported through loadFail with
			// code 39001 and the text "Network Error.", and the task then yields null.
			return requestProfile();
		} catch (Exception e) {
			loadFail(39001, "Network Error.");
			return null;
		}
	}

	private Object requestProfile() {

		StoveLogger.d(TAG, "requestProfile()");

		Map<String, String> headers = new HashMap<>();
		headers.put("content-type", "application/json");
		// The token is passed as the authorization value exactly as given; no scheme prefix is
		// added here.
		headers.put("authorization", onlineAccessToken);
		headers.put("accept", "application/json");

		// Null params ends the task with a null result and without calling loadFail.
		if(null == params) return null;

		PlayerProfilesEntity playerProfilesEntity = null;
		// optInt yields 0 when "type" is missing or not numeric, so such input falls into case 0,
		// which is a PUT to the character URL.
		int type = params.optInt("type");

		String accessUrl = StoveURL.STOVE_SERVER_URL_PLAYER_PROFILE;
		String CharacterNo = params.optString("character_id");
		// This URL is built for every type. A missing "character_id" makes optString return an
		// empty string, and that empty string is what gets substituted into the template.
		String accessCharacterUrl = String.format(StoveURL.STOVE_SERVER_URL_PLAYER_PROFILE_CHARACTER, CharacterNo);
		String profileEntity = "";
		String fields = "";
		String member_key = "";
		String character_nos = "";

		if(false == TextUtils.isEmpty(params.optString("profile").toString())){
			profileEntity = params.optString("profile").toString();
		}

		if(false == TextUtils.isEmpty(params.optString("fields").toString())){
			fields = params.optString("fields").toString();
			// Spaces are removed, so a list such as "level, exp" is sent as "level,exp". The
			// member_ids and character_ids values below are stripped the same way.
			fields = fields.replace(" ","");
		}

		if(false == TextUtils.isEmpty(params.optString("member_ids").toString())){
			member_key = params.optString("member_ids").toString();
			member_key = member_key.replace(" ","");
		}

		if(false == TextUtils.isEmpty(params.optString("character_ids").toString())){
			character_nos = params.optString("character_ids").toString();
			character_nos = character_nos.replace(" ","");
		}

		// Types 0 and 2 send the same PUT, as do types 1 and 3. Types 4 and 5 are DELETEs with no
		// body.
		switch (type) {
			case 0:
				accessUrl = accessCharacterUrl;
				playerProfilesEntity = new StoveUrlRequest().requestPut(context, accessUrl, headers, profileEntity, PlayerProfilesEntity.class);
				return playerProfilesEntity;
			case 1:
				playerProfilesEntity = new StoveUrlRequest().requestPut(context, accessUrl, headers, profileEntity, PlayerProfilesEntity.class);
				return playerProfilesEntity;
			case 2:
				accessUrl = accessCharacterUrl;
				playerProfilesEntity = new StoveUrlRequest().requestPut(context, accessUrl, headers, profileEntity, PlayerProfilesEntity.class);
				return playerProfilesEntity;
			case 3:
				playerProfilesEntity = new StoveUrlRequest().requestPut(context, accessUrl, headers, profileEntity, PlayerProfilesEntity.class);
				return playerProfilesEntity;
			case 4:
				accessUrl = accessCharacterUrl;
				playerProfilesEntity = new StoveUrlRequest().requestDelete(context, accessUrl, headers, PlayerProfilesEntity.class);
				return playerProfilesEntity;
			case 5:
				playerProfilesEntity = new StoveUrlRequest().requestDelete(context, accessUrl, headers, PlayerProfilesEntity.class);
				return playerProfilesEntity;
			case 6:
				// The fields filter is optional, and appendQueryParameter percent-encodes the
				// value it adds.
				if(!TextUtils.isEmpty(fields)) {
					Uri.Builder url = Uri.parse(accessCharacterUrl).buildUpon();
					url.appendQueryParameter("fields", fields);
					accessCharacterUrl = url.build().toString();
				}
				playerProfilesEntity = new StoveUrlRequest().requestGet(context, accessCharacterUrl, headers, PlayerProfilesEntity.class);
				return playerProfilesEntity;
			case 7:
				if(!TextUtils.isEmpty(fields)) {
					Uri.Builder url = Uri.parse(accessUrl).buildUpon();
					url.appendQueryParameter("fields", fields);
					accessUrl = url.build().toString();
				}
				playerProfilesEntity = new StoveUrlRequest().requestGet(context, accessUrl, headers, PlayerProfilesEntity.class);
				return playerProfilesEntity;
			case 8:
				accessCharacterUrl = accessCharacterUrl + "/other";

				Uri.Builder url = Uri.parse(accessCharacterUrl).buildUpon();
				// characterNos is appended even when "character_ids" was empty, which gives an
				// empty parameter value.
				url.appendQueryParameter("characterNos", character_nos);
				accessCharacterUrl = url.build().toString();

				return new StoveUrlRequest().requestGet(context, accessCharacterUrl, headers, PlayerProfilesOtherEntity.class);
			case 9:
				accessUrl = accessUrl + "/other";

				Uri.Builder urlOther = Uri.parse(accessUrl).buildUpon();
				urlOther.appendQueryParameter("userIds", member_key);
				accessUrl = urlOther.build().toString();

				return new StoveUrlRequest().requestGet(context, accessUrl, headers, PlayerProfilesOtherEntity.class);
		}

		// Any type outside 0 to 9, including negatives, returns null without calling loadFail.
		return null;
	}
}
