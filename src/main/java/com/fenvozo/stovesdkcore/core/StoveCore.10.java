package com.fenvozo.stovesdkcore.core;

import android.content.Context;
import android.text.TextUtils;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fenvozo.stovesdk.manager.RequestManager;
import com.fenvozo.stovesdkcore.StoveLogBridge;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveOnlineAccessTokenShare;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.iab.google.Purchase;
import com.fenvozo.stovesdkcore.iab.google.SkuDetails;
import com.fenvozo.stovesdkcore.loader.IssueOnlineAccessTokenLoader;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.loader.MemberInfoLoader;
import com.fenvozo.stovesdkcore.loader.RequestFriendInviteLoader;
import com.fenvozo.stovesdkcore.loader.RequestFriendListLoader;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.CouponResult;
import com.fenvozo.stovesdkcore.models.GameFriendInviteEntity;
import com.fenvozo.stovesdkcore.models.GameFriendListEntity;
import com.fenvozo.stovesdkcore.models.MemberInfoResult;
import com.fenvozo.stovesdkcore.models.OnlineAccessTokenResponse;
import com.fenvozo.stovesdkcore.models.OrderRestoreInfoEntity;
import com.fenvozo.stovesdkcore.models.PurchaseForm;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoveCore {

	/**
	 * Handles coupon redemption, with result type 107. It checks state in a fixed order:
	 * initialized, logged in (member no at least 0), character set (nickname no not 0), then
	 * coupon_id present. Each failure shows a dev toast and reports its own error code. After that
	 * it POSTs to the configured coupon URL and reports through notifyResult.
	 */
	private static void requestCoupon(final Context context, final String callback_id, JSONObject params) {
		if (!Stove.isInitialize()) {
			StoveToast.showDevToast(context, "requestCoupon", 39005, "No Initialized");
			StoveNotifier.notifyBaseModel(new BaseResult(107, callback_id, 39005, "No Initialized"));
			return;
		}

		if (Stove.getMemberNo() < 0) {
			StoveToast.showDevToast(context, "requestCoupon", 39006, "No Logged in");
			StoveNotifier.notifyBaseModel(new BaseResult(107, callback_id, 39006, "No Logged in"));
			return;
		}

		if (Stove.getAccountInfo().getNicknameNo() == 0) {
			StoveToast.showDevToast(context, "requestCoupon", 39006, "No SetCharcter");
			StoveNotifier.notifyBaseModel(new BaseResult(107, callback_id, 39006, "No SetCharcter"));
			return;
		}

		if (params == null || TextUtils.isEmpty(params.optString("coupon_id"))) {
			StoveToast.showDevToast(context, "requestCoupon", 39002, "Invalid Param");
			StoveNotifier.notifyBaseModel(new BaseResult(107, callback_id, 39002, "Invalid Param"));
			return;
		}

		try {
			Map<String, String> headers = new HashMap<String, String>();

			String accessToken = Stove.getAccessToken(context);
			if (!TextUtils.isEmpty(accessToken)) headers.put("authorization", accessToken);
			headers.put("authorization-type", "MOBILE");

			String gds_info = StoveShare.getGdsInfo(context);
			if (!TextUtils.isEmpty(gds_info)) headers.put("GDS-Info", gds_info);

			// The client language comes from the device locale and is sent as X-Client-Lang
			// whatever the GDS data says.
			String clientLang = Locale.getDefault().getLanguage().toLowerCase();
			try {
				// Reads GDS info again, this time as JSON. If it is empty, malformed or missing
				// any of the four keys, the JSONException branch fills in fixed defaults instead.
				// Keys already put before the failing one are then overwritten.
				JSONObject gdsObject = new JSONObject(StoveShare.getGdsInfo(context));
				headers.put("X-Nation", gdsObject.getString("nation"));
				headers.put("X-Lang", gdsObject.getString("lang"));
				headers.put("X-Timezone", gdsObject.getString("timezone"));
				headers.put("X-Utc-Offset", gdsObject.getString("utc_offset"));
			} catch (JSONException e) {
				StoveLogger.w("StoveCore", "", e);
				headers.put("X-Nation", "GB");
				headers.put("X-Lang", "en");
				headers.put("X-Timezone", "Etc/UTC");
				headers.put("X-Utc-Offset", "0");
				// is_default tells the server that the locale headers are fallbacks and not real
				// GDS values.
				headers.put("is_default", "true");
			}

			headers.put("X-Client-Lang", clientLang);
			headers.put("X-Device-Type", "M02");
			// The characterno header always holds the logged-in character, even when the body's
			// character_no comes from params.
			headers.put("characterno", String.valueOf(Stove.getAccountInfo().getNicknameNo()));
			StoveLogger.d("StoveCore", "requestCoupon(), headers : " + headers);

			JSONObject jsonObject = new JSONObject();

			String game_id = OnlineSetting.getInstance().getGameId();
			String coupon_no = params.optString("coupon_id");
			String world_no = Stove.getWorld_id();
			// A nickname_no in params overrides the logged-in character, and -1 means absent.
			// Because of this, a caller cannot send -1 explicitly.
			long character_no = params.optLong("nickname_no", -1);

			jsonObject.put("game_id", game_id);
			jsonObject.put("coupon_no", coupon_no);
			if (character_no != -1) jsonObject.put("character_no", character_no);
			else jsonObject.put("character_no", Stove.getAccountInfo().getNicknameNo());
			if (!StoveUtils.isNull(world_no)) jsonObject.put("world_no", world_no);

			StoveLogger.d("StoveCore", "requestCoupon(), body : " + jsonObject);

			String url = "";
			// The coupon URL comes only from the online setting's CONFIG_INFO under
			// COUPON_URL_SECOND. If the settings have not loaded, url stays empty and the request
			// ends with code -1.
			if (OnlineSetting.getInstance().getSettingInfo() != null && OnlineSetting.getInstance().getSettingInfo().getCONFIG_INFO() != null) {
				url = (String) OnlineSetting.getInstance().getSettingInfo().getCONFIG_INFO().get("COUPON_URL_SECOND");
			}

			if (StoveUtils.isNull(url)) {
				StoveToast.showDevToast(context, "requestCoupon", -1, "Not Found COUPON Url");
				StoveNotifier.notifyBaseModel(new BaseResult(107, callback_id, -1, "Not Found COUPON Url"));
				return;
			}
			StoveLogger.d("StoveCore", "requestCoupon(), url : " + url);

			JsonObjectRequest request = StoveUtils.newStoveRequest(context, "", Request.Method.POST, url, headers, jsonObject, new com.android.volley.Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					StoveLogger.d("StoveCore", "requestCoupon(), response : " + (response == null ? "null" : response.toString()));

					// Defaults to 39001 "Network Error" when the body is null or has no
					// response_code, so the caller always gets a code.
					int response_code = 39001;
					String response_message = "Network Error";
					JsonObject value = null;
					if (response != null) {
						response_code = response.optInt("response_code", 39001);
						response_message = response.optString("response_message", "Network Error");
						JSONObject valueObj = response.optJSONObject("value");
						if (valueObj != null) {
							// Converts the org.json value into a Gson JsonObject so it serializes
							// inside CouponResult.
							value = (JsonObject) new JsonParser().parse(valueObj.toString());
						}
					}

					CouponResult couponResult = new CouponResult(107, callback_id, response_code, response_message);
					if (value != null) couponResult.setValue(value);

					StoveNotifier.notifyResult(StoveGson.gson.toJson(couponResult));
				}
			}, new com.android.volley.Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					StoveLogger.w("StoveCore", "", error);
					CouponResult couponResult = new CouponResult(107, callback_id, 39001, "Network Error");
					StoveNotifier.notifyResult(StoveGson.gson.toJson(couponResult));
				}
			});
			RequestManager.getInstance(context).addToRequestQueue(request);

		} catch (Exception e) {
			StoveLogger.w("StoveCore", "", e);
			return;
		}
	}

	/**
	 * Handles member search, with result type 108. search_type must be non-empty and values must
	 * be a non-empty array. Only return code 0 is sent as a MemberInfoResult; every other code
	 * goes back as a BaseResult.
	 */
	private static void searchMemberInfo(Context context, final String callback_id, JSONObject params) {
		if (!Stove.isInitialize()) {
			StoveToast.showDevToast(context, "searchMemberInfo", 39005, "No Initialized");
			StoveNotifier.notifyBaseModel(new BaseResult(108, callback_id, 39005, "No Initialized"));
			return;
		}

		if (Stove.getMemberNo() < 0) {
			StoveToast.showDevToast(context, "searchMemberInfo", 39006, "No Logged in");
			StoveNotifier.notifyBaseModel(new BaseResult(108, callback_id, 39006, "No Logged in"));
			return;
		}

		if (Stove.getAccountInfo().getNicknameNo() == 0) {
			StoveToast.showDevToast(context, "searchMemberInfo", 39006, "No SetCharcter");
			StoveNotifier.notifyBaseModel(new BaseResult(108, callback_id, 39006, "No SetCharcter"));
			return;
		}

		if (params == null || TextUtils.isEmpty(params.optString("search_type")) || params.optJSONArray("values") == null || params.optJSONArray("values").length() == 0) {
			StoveToast.showDevToast(context, "searchMemberInfo", 39002, "Invalid Param");
			StoveNotifier.notifyBaseModel(new BaseResult(108, callback_id, 39002, "Invalid Param"));
			return;
		}

		LoadManager.startLoad(new MemberInfoLoader(context, params, new LoadTask.OnLoadListener<MemberInfoResult>() {
			@Override
			public void onLoadSuccess(MemberInfoResult result) {
				// A null result is treated as a network error (39001). The toast here is a
				// user-facing one, not a dev toast.
				if (result != null) {
					int return_code = result.getReturn_code();
					String return_message = result.getReturn_message();
					if (return_code == 0) {
						StoveToast.showDevToast(context, "searchMemberInfo", return_code, return_message);
						StoveNotifier.notifyMemberInfo(new MemberInfoResult(callback_id, return_code, return_message, result.getAccount_infos()));
					} else {
						BaseResult baseResult = new BaseResult(108, callback_id, result.getReturn_code(), result.getReturn_message());
						StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
					}
				} else {
					StoveToast.showToast(context, "Error. Member Info Search Server API");
					BaseResult baseResult = new BaseResult(108, callback_id, 39001, "Network Error");
					StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
				}
			}

			@Override
			public void onLoadFail(int returnCode, String returnMessage) {
				StoveLogger.e("StoveCore", "returnCode : " + returnCode + " returnMessage : " + returnMessage);
				BaseResult baseResult = new BaseResult(108, callback_id, 39001, "Network Error");
				StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
			}
		}));
	}

	/**
	 * Handles game friend invites, with result type 200. It runs the same three state checks as
	 * the other requests before reading params.
	 */
	private static void stoveGameFriendsAdd(Context context, final String callback_id, JSONObject params) {
		if (!Stove.isInitialize()) {
			StoveToast.showDevToast(context, "stoveGameFriendsAdd", 39005, "No Initialized");
			StoveNotifier.notifyBaseModel(new BaseResult(200, callback_id, 39005, "No Initialized"));
			return;
		}

		if (Stove.getMemberNo() < 0) {
			StoveToast.showDevToast(context, "stoveGameFriendsAdd", 39006, "No Logged in");
			StoveNotifier.notifyBaseModel(new BaseResult(200, callback_id, 39006, "No Logged in"));
			return;
		}

		if (Stove.getAccountInfo().getNicknameNo() == 0) {
			StoveToast.showDevToast(context, "stoveGameFriendsAdd", 39006, "No SetCharcter");
			StoveNotifier.notifyBaseModel(new BaseResult(200, callback_id, 39006, "No SetCharcter"));
			return;
		}

		// 0: 초대
		int friendAddType = params != null && params.has("friend_add_type") ? params.optInt("friend_add_type") : -1;
		if (friendAddType == 0) {

			// Checks only that friends_info is present and non-empty as a string. A value that is
			// not an array gets past this check and then throws inside the try block below.
			if (params == null || TextUtils.isEmpty(params.optString("friends_info"))) {
				StoveToast.showDevToast(context, "stoveGameFriendsAdd", 39002, "Invalid Param");
				StoveNotifier.notifyBaseModel(new BaseResult(200, callback_id, 39002, "Invalid Param"));
				return;
			}

			// Removes duplicate friend entries before sending. If parsing throws, the exception is
			// only logged and the invite request still goes out with params unchanged.
			try {
				JSONArray friends_info = params.getJSONArray("friends_info");
				Set<String> friendsInfoSet = new HashSet<String>();
				if (friends_info != null) {
					for (int i = 0; i < friends_info.length(); i++) {
						friendsInfoSet.add(friends_info.get(i).toString());
					}
				}
				// Rebuilds the array from the set's toString, so duplicate entries are dropped but
				// entry order is not kept. Each entry becomes the string form of the original
				// element before the set sees it.
				params.put("friends_info", new JSONArray(friendsInfoSet.toString()));
			} catch (JSONException e) {
				StoveLogger.w("StoveCore", e.getMessage(), e);
			}

			// Issues a fresh online access token first. The invite is sent only when that call
			// returns code 0, using the token read back from StoveOnlineAccessTokenShare rather
			// than from the result object.
			LoadManager.startLoad(new IssueOnlineAccessTokenLoader(context, new LoadTask.OnLoadListener<OnlineAccessTokenResponse>() {
				@Override
				public void onLoadSuccess(OnlineAccessTokenResponse result) {
					// A non-zero return code here is passed to the caller as-is, with ob_type 200.
					if (result.getReturn_code() == 0) {
						String online_access_token = StoveOnlineAccessTokenShare.getOnlineAccessToken(context);
						LoadManager.startLoad(new RequestFriendInviteLoader(context, params, online_access_token, new LoadTask.OnLoadListener<GameFriendInviteEntity>() {
							@Override
							public void onLoadSuccess(GameFriendInviteEntity result) {
								if (result != null) {
									// getResult is turned into an Integer, so a result that is not
									// numeric throws NumberFormatException inside this callback.
									GameFriendInviteEntity inviteResult = new GameFriendInviteEntity(Integer.valueOf(result.getResult()), result.getMessgae());
									inviteResult.setRequest_id(callback_id);
									inviteResult.setOb_type(200);
									inviteResult.setValue(result.getValue());
									StoveNotifier.notifyResult(StoveGson.gson.toJson(inviteResult));
								} else {
									BaseResult baseResult = new BaseResult(200, callback_id, 39001, "Network Error");
									StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
								}
							}

							@Override
							public void onLoadFail(int returnCode, String returnMessage) {
								StoveLogger.e("StoveCore", "returnCode : " + returnCode + " returnMessage : " + returnMessage);
								BaseResult baseResult = new BaseResult(200, callback_id, 39001, "Network Error");
								StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
							}
						})
						);
					} else {
						BaseResult baseResult = new BaseResult(200, callback_id, result.getReturn_code(), result.getReturn_message());
						StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
					}
				}

				@Override
				public void onLoadFail(int returnCode, String returnMessage) {
					BaseResult baseResult = new BaseResult(200, callback_id, 39001, "Network Error");
					StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
				}
			})
			);
		}
	}

	/**
	 * Handles the game friend list, with result type 201, using the same state checks as the other
	 * requests.
	 */
	private static void stoveGameFriendList(Context context, final String callback_id, JSONObject params) {
		if (!Stove.isInitialize()) {
			StoveToast.showDevToast(context, "stoveGameFriendList", 39005, "No Initialized");
			StoveNotifier.notifyBaseModel(new BaseResult(201, callback_id, 39005, "No Initialized"));
			return;
		}

		if (Stove.getMemberNo() < 0) {
			StoveToast.showDevToast(context, "stoveGameFriendList", 39006, "No Logged in");
			StoveNotifier.notifyBaseModel(new BaseResult(201, callback_id, 39006, "No Logged in"));
			return;
		}

		if (Stove.getAccountInfo().getNicknameNo() == 0) {
			StoveToast.showDevToast(context, "stoveGameFriendList", 39006, "No SetCharcter");
			StoveNotifier.notifyBaseModel(new BaseResult(201, callback_id, 39006, "No SetCharcter"));
			return;
		}

		// Works the same way as the invite flow: token first, then the list request. params is
		// passed through with no validation and may be null.
		LoadManager.startLoad(new IssueOnlineAccessTokenLoader(context, new LoadTask.OnLoadListener<OnlineAccessTokenResponse>() {
			@Override
			public void onLoadSuccess(OnlineAccessTokenResponse result) {
				if (result.getReturn_code() == 0) {
					String online_access_token = StoveOnlineAccessTokenShare.getOnlineAccessToken(context);
					LoadManager.startLoad(new RequestFriendListLoader(context, params, online_access_token, new LoadTask.OnLoadListener<GameFriendListEntity>() {
						@Override
						public void onLoadSuccess(GameFriendListEntity result) {
							if (result != null) {
								// getResult is parsed as an Integer here too. Pagination is copied
								// through so the caller can request further pages.
								GameFriendListEntity friendListEntity = new GameFriendListEntity(Integer.valueOf(result.getResult()), result.getMessage());
								friendListEntity.setRequest_id(callback_id);
								friendListEntity.setOb_type(201);
								friendListEntity.setValue(result.getValue());
								friendListEntity.setPagination(result.getPagination());
								StoveNotifier.notifyResult(StoveGson.gson.toJson(friendListEntity));
							} else {
								BaseResult baseResult = new BaseResult(201, callback_id, 39001, "Network Error");
								StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
							}
						}

						@Override
						public void onLoadFail(int returnCode, String returnMessage) {
							StoveLogger.e("StoveCore", "returnCode : " + returnCode + " returnMessage : " + returnMessage);
							BaseResult baseResult = new BaseResult(201, callback_id, 39001, "Network Error");
							StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
						}
					})
					);
				} else {
					BaseResult baseResult = new BaseResult(201, callback_id, result.getReturn_code(), result.getReturn_message());
					StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
				}
			}

			@Override
			public void onLoadFail(int returnCode, String returnMessage) {
				BaseResult baseResult = new BaseResult(201, callback_id, 39001, "Network Error");
				StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
			}
		})
		);

	}

	/**
	 * Logs a completed purchase. It does nothing unless all four arguments are non-null. Gift or
	 * self is decided by member number first and nickname number second; a receiver that matches
	 * the current account, or no receiver at all, counts as Self.
	 */
	private static void sendStoveLog(Context context, SkuDetails skuDetails, Purchase purchase, OrderRestoreInfoEntity order) {
		if(context == null || skuDetails == null || purchase == null || order == null) return;

		long receiverMemberNo = order.getReceiverMemberNo();
		long receiverNickNameNo = order.getReceiverNickNameNo();

		PurchaseForm purchaseForm;
		if (receiverMemberNo > 0) {
			if (receiverMemberNo == Stove.getAccountInfo().getMember_no()) {
				StoveLogger.i("StoveCore", "Purchase Self");
				purchaseForm = PurchaseForm.Self;
			} else {
				StoveLogger.i("StoveCore", "Purchase Gift");
				purchaseForm = PurchaseForm.Gift;
			}
		} else {
			if( receiverNickNameNo > 0){
				if( receiverNickNameNo == Stove.getAccountInfo().getNicknameNo()){
					StoveLogger.i("StoveCore", "Purchase SelfNick");
					purchaseForm = PurchaseForm.Self;
				}else{
					StoveLogger.i("StoveCore", "Purchase GiftNick");
					purchaseForm = PurchaseForm.GiftNick;
				}
			}else{
				StoveLogger.i("StoveCore", "Purchase Self");
				purchaseForm = PurchaseForm.Self;
			}
		}

		JsonObject purchaseDetailObject = new JsonObject();
		// Only Self counts as "buy"; both Gift and GiftNick are sent as "gift".
		purchaseDetailObject.addProperty("purchase_type", purchaseForm.ordinal() == PurchaseForm.Self.ordinal() ? "buy" : "gift");
		purchaseDetailObject.addProperty("item_id", order.getItemId());
		purchaseDetailObject.addProperty("item_name", skuDetails.getTitle());
		purchaseDetailObject.addProperty("cash_type", order.getMarketItemType());
		// The price is the SKU price in micros, sent as a string; for example, 1.99 is sent as
		// "1990000".
		purchaseDetailObject.addProperty("price", "" + skuDetails.getPriceAmountMicros());
		purchaseDetailObject.addProperty("currency", skuDetails.getPriceCurrencyCode());

		// Extra starts from the store's original purchase JSON and adds fields to it, so keys with
		// the same names are overwritten.
		JsonObject marketExtra = StoveGson.gson.fromJson(purchase.getOriginalJson(), JsonObject.class);
		marketExtra.addProperty("market", "google");
		marketExtra.addProperty("order_id", order.getOrderId());
		marketExtra.addProperty("payload", order.getPayload());
		if( purchaseForm.ordinal() == PurchaseForm.Gift.ordinal() || purchaseForm.ordinal() == PurchaseForm.GiftNick.ordinal()){
			marketExtra.addProperty("r_member_no", receiverMemberNo);
			marketExtra.addProperty("r_nickname_no", receiverNickNameNo);
		}else{
			// For self purchases the receiver fields are set to -1 even when the order carried the
			// buyer's own numbers.
			marketExtra.addProperty("r_member_no", -1);
			marketExtra.addProperty("r_nickname_no", -1);
		}
		purchaseDetailObject.add("extra", marketExtra);

		StoveLogBridge.getInstance(context).sendFixedAction(StoveLogBridge.ActionType.ACTION_PURCHASE, StoveGson.gson.toJson(purchaseDetailObject), null, -1);
	}

}
