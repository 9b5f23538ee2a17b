package com.fenvozo.stovesdkcore.core;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.iab.google.IabHelper;
import com.fenvozo.stovesdkcore.iab.google.IabResult;
import com.fenvozo.stovesdkcore.iab.google.Inventory;
import com.fenvozo.stovesdkcore.iab.google.Purchase;
import com.fenvozo.stovesdkcore.iab.google.SkuDetails;
import com.fenvozo.stovesdkcore.loader.GetMarketGameListLoader;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.loader.RestoreConfirmOrderLoader;
import com.fenvozo.stovesdkcore.loader.ValidateOrderLoader;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.GetMarketGameListResult;
import com.fenvozo.stovesdkcore.models.ItemInfoModel;
import com.fenvozo.stovesdkcore.models.OrderRestoreInfoEntity;
import com.fenvozo.stovesdkcore.models.PurchaseModel;
import com.fenvozo.stovesdkcore.models.billing.ConfirmOrderResult;
import com.fenvozo.stovesdkcore.network.StoveHttpResponse;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoveCore {

	private static void restoreGoogleStore(final Context context,
										   ArrayList<OrderRestoreInfoEntity> restoreInfoEntities,
										   final int apiNum, final String requestId, final JSONObject params) {
		final String inAppBillingKey = StoveShare.getInAppBillingKey(context);

		if (!StoveUtils.isNull(inAppBillingKey)) {
			StoveLogger.d("StoveCore", "mInAppBillingKey != null");
			final IabHelper iabHelper = new IabHelper(context, inAppBillingKey);
			iabHelper.enableDebugLogging(StoveConfig.STOVE_FLAG_SHOW_LOG);

			iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					StoveLogger.d("StoveCore", "IabHelper Setup finished.");

					// On setup failure the helper is disposed, and a 31002 result is reported only
					// when apiNum is 37. Other callers get no notification.
					if (result.isFailure()) {
						iabHelper.dispose();
						if (apiNum == 37) {
							StoveNotifier.notifyBaseModel(new BaseResult(apiNum, requestId,
									31002, result.getMessage()));
						}
						return;
					}

					StoveLogger.d("StoveCore", "IabHelper Setup successful");

					iabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
						@Override
						public void onQueryInventoryFinished(IabResult queryResult,
															 Inventory inventory) {
							StoveLogger.d("StoveCore", "Query inventory finished.");

							if (queryResult.isFailure()) {
								if (apiNum == 37) {
									StoveNotifier.notifyBaseModel(new BaseResult(apiNum, requestId,
											31002, queryResult.getMessage()));
								}
								return;
							}

							// The member check runs only after the inventory query succeeds, so an
							// inventory failure is reported before a missing login. A member
							// number of zero or less counts as not logged in.
							if(Stove.getMemberNo() <= 0){
								if (apiNum == 37) {
									StoveNotifier.notifyBaseModel(new BaseResult(apiNum, requestId,
											39006, "No Logged in"));
								}
								return;
							}

							int ownedItemCount = 0;

							long currentDate = System.currentTimeMillis();

							// ownedItemCount stays 0 when the inventory or its owned SKU list is
							// null.
							if(inventory != null && inventory.getAllOwnedSkus() != null){
								ownedItemCount = inventory.getAllOwnedSkus().size();
							}

							if (restoreInfoEntities != null) {

								for (OrderRestoreInfoEntity orderRestoreInfoEntity : restoreInfoEntities) {
									// Outside an explicit restore, orders bought less than three minutes ago are skipped.
									if(apiNum == 37
											|| !( orderRestoreInfoEntity.getPurchaseTimestamp() > -1 && currentDate < (orderRestoreInfoEntity.getPurchaseTimestamp() + 180000L))){

										if (inventory.getPurchase(orderRestoreInfoEntity.getMarketItemId()) != null) {
											Purchase purchaseInfo = inventory.getPurchase(orderRestoreInfoEntity.getMarketItemId());

											SkuDetails skuDetails = inventory.getSkuDetails(orderRestoreInfoEntity.getMarketItemId());

											if (purchaseInfo.getDeveloperPayload() != null) {
												// The developer payload carries the SDK order id. A
												// match ties this Play purchase to the stored order.
												// A mismatch drops the stored record and reports
												// 31113 instead of confirming it.
												if (purchaseInfo.getDeveloperPayload().equals
														(orderRestoreInfoEntity.getOrderId())) {

													new RestoreConfirmOrderLoader(context,
															orderRestoreInfoEntity.getOrderId(),
															inventory.getPurchase(orderRestoreInfoEntity.getMarketItemId()).getOrderId(),
															inventory.getPurchase(orderRestoreInfoEntity.getMarketItemId()).getToken(),
															orderRestoreInfoEntity.getNickNameNo(),
															orderRestoreInfoEntity.getReceiverMemberNo(),
															orderRestoreInfoEntity.getSenderNickNameNo(),
															orderRestoreInfoEntity.getReceiverNickNameNo(),
															orderRestoreInfoEntity.getPayload(),
															new LoadTask.OnLoadListener<ConfirmOrderResult>() {
																@Override
																public void onLoadSuccess(ConfirmOrderResult confirmOrderResult) {
																	if (confirmOrderResult != null) {
																		final int return_code = confirmOrderResult.getReturn_code();
																		final String return_message = confirmOrderResult.getReturn_message();

																		if (return_code == 0) {

																			sendRevenueEvent(context, confirmOrderResult.getContext().getOrderID(), skuDetails);

																			StoveShare.removePurchaseRestoreInfo(context, confirmOrderResult.getContext().getOrderID());

																			StoveNotifier.notifyPurchase(new PurchaseModel(apiNum, orderRestoreInfoEntity.getRequestId(), return_code, return_message, confirmOrderResult.getContext().getOrderID(), confirmOrderResult.getContext().getPayload()));

																			sendStoveLog(context, skuDetails, purchaseInfo, orderRestoreInfoEntity);
																		} else {
																			// A failed confirm with no context drops the stored
																			// record. A failed confirm that carries a context
																			// keeps the record, so the order is retried on a
																			// later restore.
																			if (confirmOrderResult.getContext() == null) {
																				StoveShare.removePurchaseRestoreInfo(context, orderRestoreInfoEntity.getOrderId());
																			}
																		}
																	}
																}

																@Override
																public void onLoadFail(int returnCode, String returnMessage) {
																}
															}
													).execute();

													// Consumption is started right after the confirm
													// request, without waiting for its result.
													// Exceptions from consumeAsync are logged and do not
													// stop the restore flow.
													try {
														if (inventory.hasPurchase(orderRestoreInfoEntity.getMarketItemId())) {
															StoveLogger.d("StoveCore", "We have Item. Consuming it.");

															iabHelper.consumeAsync(inventory.getPurchase(orderRestoreInfoEntity.getMarketItemId()),
																	new IabHelper.OnConsumeFinishedListener() {
																		@Override
																		public void onConsumeFinished(Purchase purchase,
																									  IabResult result) {
																			StoveLogger.d("StoveCore", "Consumption finished. Purchase: " + purchase
																					+ ", result: " + result);

																			if (result.isSuccess()) {
																				StoveLogger.d("StoveCore", "Consumption successful. Provisioning.");
																			}

																			StoveLogger.d("StoveCore", "End consumption flow.");
																		}
																	});
														}
													} catch (Exception e) {
														StoveLogger.w("StoveCore", "", e);
													}


													// For api 37 only the first matching order is
													// confirmed and consumed. Its SKU is erased from the
													// inventory so that the owned-SKU check below no
													// longer counts it.
													if (apiNum == 37) {
														inventory.erasePurchase(purchaseInfo.getSku());
														return;
													}
												} else {
													StoveShare.removePurchaseRestoreInfo(context,
															orderRestoreInfoEntity.getOrderId());

													StoveNotifier.notifyPurchase(new PurchaseModel
															(apiNum, orderRestoreInfoEntity.getRequestId(),
																	31113,
																	"Payload verification fail. check hack.",
																	orderRestoreInfoEntity.getOrderId(),
																	orderRestoreInfoEntity.getPayload()));
												}
											} else {
												StoveShare.removePurchaseRestoreInfo(context, orderRestoreInfoEntity.getOrderId());
											}
										} else {
											StoveShare.removePurchaseRestoreInfo(context, orderRestoreInfoEntity.getOrderId());
										}

										// This return is reached only on the branches that did not
										// already return above. It still stops the loop after the
										// first entity that passes the time filter, so with api 37
										// at most one stored order is handled per call.
										if (apiNum == 37) {
											return;
										}
									}
								}
							}

							// Stored-order handling above runs without this check. Only the
							// fallback restore of unrecorded purchases below requires login.
							if(!Stove.isLogin()){
								return;
							}

							if (apiNum == 37) {
								// This tests the inventory after the erase above, while
								// ownedItemCount holds the count taken before any erase. When an
								// order was just restored and erased, the first test can be false
								// while ownedItemCount is non-zero, so neither branch runs and no
								// "does not exist data" result is sent.
								if(inventory.getAllOwnedSkus().size() > 0) {
									restoreGooglePurchaseInternal(context, apiNum, requestId, iabHelper, inventory, params);
								} else if(ownedItemCount == 0){
									StoveNotifier.notifyBaseModel(new BaseResult(apiNum, requestId, 39102, "does not exist data"));
								}
							}
						}
					});
				}
			});
		}
	}

	/**
	 * Restores a Play purchase that has no stored restore record. It uses the validation map saved
	 * by checkRestore, which it reads through Stove.getValidateOrderInfo. The "nickname_no" param
	 * defaults to -1 when params is null or the key is missing.
	 */
	private static void restoreGooglePurchaseInternal(final Context context, final int apiNum, final String requestId, final IabHelper iabHelper, final Inventory inventory, final JSONObject params){

		final long memberNo = params != null ? params.optLong("nickname_no",-1) : -1;

		GetMarketGameListLoader getMarketGameListLoader = new GetMarketGameListLoader(context, new LoadTask.OnLoadListener<GetMarketGameListResult>() {
			@Override
			public void onLoadSuccess(GetMarketGameListResult getMarketGameListResult) {
				if (getMarketGameListResult != null && getMarketGameListResult.getContext() != null) {
					int return_code = getMarketGameListResult.getReturn_code();

					switch (return_code) {
						case 0: {
							List<ItemInfoModel> arrayList = getMarketGameListResult.getContext().getItem_info();
							HashMap<String, String> idMaps = new HashMap<>();

							// Only items whose subscribe_yn is "n", case-insensitive, are mapped
							// from market item id to item id. A subscription SKU therefore gets a
							// null item id.
							for (ItemInfoModel model : arrayList) {
								if (model.getSubscribe_yn().toLowerCase().equals("n")) {
									idMaps.put(model.getMarket_item_id(), model.getItem_id());
								}
							}

							for (String sku : inventory.getAllOwnedSkus()) {
								if (sku != null) {
									Purchase purchaseInfo = inventory.getPurchase(sku);
									SkuDetails skuDetails = inventory.getSkuDetails(sku);

									OrderRestoreInfoEntity orderRestoreInfoEntity = new OrderRestoreInfoEntity();

									if (purchaseInfo != null && !StoveUtils.isNull(purchaseInfo.getDeveloperPayload())) {
										String orderId = purchaseInfo.getDeveloperPayload();
										JSONObject validateOrderInfo = Stove.getValidateOrderInfo();
										// Only an order that the server marked restorable (true)
										// is confirmed. Missing keys and a null map are both
										// treated as not restorable.
										if(validateOrderInfo != null && validateOrderInfo.optBoolean(orderId, false)) {
											orderRestoreInfoEntity.setItemId(idMaps.get(purchaseInfo.getSku()));
											orderRestoreInfoEntity.setMarketItemId(purchaseInfo.getSku());
											orderRestoreInfoEntity.setOrderId(orderId);
											orderRestoreInfoEntity.setNickNameNo(memberNo);
											orderRestoreInfoEntity.setReceiverMemberNo(-1L);
											orderRestoreInfoEntity.setSenderNickNameNo(-1L);
											orderRestoreInfoEntity.setReceiverNickNameNo(-1L);
											orderRestoreInfoEntity.setPayload("");

											confirmRestore(context, apiNum, requestId, skuDetails, purchaseInfo, orderRestoreInfoEntity);

											try {
												if (inventory.hasPurchase(orderRestoreInfoEntity.getMarketItemId())) {
													StoveLogger.d("StoveCore", "We have Item. Consuming it.");

													iabHelper.consumeAsync(inventory.getPurchase(orderRestoreInfoEntity.getMarketItemId()),
															new IabHelper.OnConsumeFinishedListener() {
																@Override
																public void onConsumeFinished(Purchase purchase,
																							  IabResult result) {
																	StoveLogger.d("StoveCore", "Consumption finished. Purchase: " + purchase
																			+ ", result: " + result);

																	if (result.isSuccess()) {
																		StoveLogger.d("StoveCore", "Consumption successful. Provisioning.");
																	}

																	StoveLogger.d("StoveCore", "End consumption flow.");
																}
															});
												}
											} catch (Exception e) {
												StoveLogger.w("StoveCore", "", e);
											}
											// At most one purchase is restored per call. "does not
											// exist data" is sent only when no owned SKU
											// qualified.
											return;
										}
									}
								}
							}
							StoveNotifier.notifyBaseModel(new BaseResult(apiNum, requestId, 39102, "does not exist data"));
							break;
						}
						// On these codes the access token is refreshed and the whole market list
						// request is repeated. A refresh failure is reported with the refresh
						// result code.
						case 11236:
						case 90001: {
							refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
								@Override
								public void onComplete(int resultCode, String resultMessage, String accessToken) {
									if (resultCode == 0
											&& !StoveUtils.isNull(accessToken)) {
										restoreGooglePurchaseInternal(context, apiNum, requestId, iabHelper, inventory, params);
									} else {
										StoveToast.showDevToast(context,
												"confirmRestore", resultCode, resultMessage);

										StoveNotifier.notifyBaseModel(new BaseResult(apiNum, requestId, resultCode, resultMessage));
									}
								}
							});
							break;
						}
						default: {
							StoveToast.showDevToast(context, "restoreGooglePurchaseInternal", return_code, getMarketGameListResult.getReturn_message());
							StoveNotifier.notifyBaseModel(new BaseResult(apiNum, requestId, return_code, getMarketGameListResult.getReturn_message()));
							break;
						}
					}
				} else {
					StoveToast.showDevToast(context, "restoreGooglePurchaseInternal", 39001, "Network Error");

					StoveNotifier.notifyBaseModel(new BaseResult(apiNum, requestId, 39001, "Network Error"));
				}
			}

			@Override
			public void onLoadFail(int returnCode, String returnMessage) {
				StoveToast.showDevToast(context, "restoreGooglePurchaseInternal", returnCode, returnMessage);

				StoveNotifier.notifyBaseModel(new BaseResult(apiNum, requestId, returnCode, returnMessage));
			}
		});

		LoadManager.startLoad(getMarketGameListLoader);
	}

	/**
	 * Confirms one purchase with the server for the "market" restore path. On success it records
	 * revenue, deletes the stored restore record, notifies the purchase and sends the log.
	 */
	private static void confirmRestore(final Context context, final int apiNum,
									   final String requestId, final SkuDetails skuDetail,
									   final Purchase purchaseInfo,
									   final OrderRestoreInfoEntity orderRestoreInfoEntity) {

		RestoreConfirmOrderLoader restoreConfirmOrderLoader = new RestoreConfirmOrderLoader(context,
				orderRestoreInfoEntity.getOrderId(),
				purchaseInfo.getOrderId(),
				purchaseInfo.getToken(),
				orderRestoreInfoEntity.getNickNameNo(),
				orderRestoreInfoEntity.getReceiverMemberNo(),
				orderRestoreInfoEntity.getSenderNickNameNo(),
				orderRestoreInfoEntity.getReceiverNickNameNo(),
				orderRestoreInfoEntity.getPayload(),
				"market",
				new LoadTask.OnLoadListener<ConfirmOrderResult>() {
					@Override
					public void onLoadSuccess(ConfirmOrderResult confirmOrderResult) {
						if (confirmOrderResult != null) {
							final int return_code = confirmOrderResult.getReturn_code();
							final String return_message = confirmOrderResult.getReturn_message();

							switch (return_code) {
								case 0:{

									// The order id used for revenue, removal and the notification
									// comes from the server response context, not from
									// orderRestoreInfoEntity.
									sendRevenueEvent(context, confirmOrderResult.getContext().getOrderID(), skuDetail);

									StoveShare.removePurchaseRestoreInfo(context, confirmOrderResult.getContext().getOrderID());

									StoveNotifier.notifyPurchase(new PurchaseModel(apiNum, requestId, return_code, return_message, confirmOrderResult.getContext().getOrderID(), confirmOrderResult.getContext().getPayload()));

									sendStoveLog(context, skuDetail, purchaseInfo, orderRestoreInfoEntity);
									break;
								}
								// On 90001 the token is refreshed once and confirmRestore is
								// called again with the same arguments. If 90001 keeps coming
								// back, each round triggers another refresh.
								case 90001:{
									refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
										@Override
										public void onComplete(int resultCode, String resultMessage, String accessToken) {
											if (resultCode == 0
													&& !StoveUtils.isNull(accessToken)) {
												confirmRestore(context, apiNum, requestId, skuDetail, purchaseInfo, orderRestoreInfoEntity);
											} else {
												StoveToast.showDevToast(context,
														"confirmRestore", resultCode, resultMessage);

												StoveNotifier.notifyPurchaseFailed(
														new PurchaseModel(requestId,
																resultCode,
																resultMessage,
																orderRestoreInfoEntity.getOrderId(),
																orderRestoreInfoEntity.getPayload()),
														"restore_purchase_result");
											}
										}
									});
									break;
								}
								default:{
									StoveNotifier.notifyPurchaseFailed(new PurchaseModel(requestId, return_code, return_message, orderRestoreInfoEntity.getOrderId(), orderRestoreInfoEntity.getPayload()), "restore_purchase_result");
									break;
								}
							}

						} else {
							StoveNotifier.notifyPurchaseFailed(new PurchaseModel(requestId, -1, "RestoreConfirmOrder is null", orderRestoreInfoEntity.getOrderId(), orderRestoreInfoEntity.getPayload()), "restore_purchase_result");
						}
					}

					@Override
					public void onLoadFail(int returnCode, String returnMessage) {
						// This failure uses the event name "purchase_restore_result", while the
						// other failures in this method use "restore_purchase_result".
						StoveNotifier.notifyPurchaseFailed(new PurchaseModel(requestId, returnCode, returnMessage, orderRestoreInfoEntity.getOrderId(), orderRestoreInfoEntity.getPayload()), "purchase_restore_result");
					}
				});

		restoreConfirmOrderLoader.execute();
	}


	/**
	 * Validates the purchases owned in the Google Play Store and reports through
	 * "notifyCheckRestore" whether a restorable order exists.
	 * The validation result is stored for a later restore.
	 *
	 * @param context   context
	 * @param requestId requestId
	 * @param params    request params
	 */
	public void checkRestore(final Context context, final String requestId, JSONObject params){

		// Only GOOGLE_PLAY markets can restore. Every other market reports success with
		// return_value false.
		if (!Stove.getMarketType().equals("GOOGLE_PLAY")) {
			StoveLogger.d("StoveCore", "margetType is not google");
			notifyCheckRestore(requestId, false);
			return;
		}
		// The previous validation map is cleared first, so a later restore sees only the results
		// of this check. On the early returns below it stays empty.
		Stove.clearValidateOrderInfo();

		ArrayList<OrderRestoreInfoEntity> restoreInfoEntities = StoveShare.getPurchaseRestoreInfoList(context);

		// Any locally stored restore record counts as restorable at once, without querying Play or
		// the server.
		if (restoreInfoEntities != null && restoreInfoEntities.size() > 0) {
			StoveLogger.d("StoveCore", "has restoreInfoEntities");
			notifyCheckRestore(requestId, true);
			return;
		}

		final String inAppBillingKey = StoveShare.getInAppBillingKey(context);
		if (StoveUtils.isNull(inAppBillingKey)) {
			StoveLogger.d("StoveCore", "inAppBillingKey is null");
			notifyCheckRestore(requestId, false);
			return;
		}

		final long nicknameNo = params != null ? params.optLong("nickname_no",-1) : -1;

		final IabHelper iabHelper = new IabHelper(context, inAppBillingKey);
		iabHelper.enableDebugLogging(StoveConfig.STOVE_FLAG_SHOW_LOG);
		iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				StoveLogger.d("StoveCore", "IabHelper Setup finished.");

				if (result.isFailure()) {
					iabHelper.dispose();
					notifyCheckRestore(requestId, false);
					return;
				}

				StoveLogger.d("StoveCore", "IabHelper Setup successful");

				iabHelper.queryPurchaseAsync(true, false, new IabHelper.QueryInventoryFinishedListener() {
					@Override
					public void onQueryInventoryFinished(IabResult queryResult, Inventory inventory) {
						// An inventory with no SKU details is treated as having nothing to
						// restore, even if it has owned purchases.
						if (queryResult.isFailure() || inventory.getAllSkuDetails() == null || inventory.getAllSkuDetails().size() <= 0) {
							notifyCheckRestore(requestId, false);
							return;
						}

						long memberNo = Stove.getMemberNo();
						JSONArray orderArray = new JSONArray();

						List<String> ownedSKUs = inventory.getAllOwnedSkus();

						for (String ownedSKU : ownedSKUs) {
							if (ownedSKU != null) {
								Purchase purchaseInfo = inventory.getPurchase(ownedSKU);

								// Purchases without a developer payload are left out of the
								// validation request, since the payload is the order id the server
								// checks.
								if (purchaseInfo != null && !StoveUtils.isNull(purchaseInfo.getDeveloperPayload())) {
									String orderId = purchaseInfo.getDeveloperPayload();
									JSONObject orderObject = new JSONObject();
									try{
										orderObject.put("order_id", orderId);
										orderObject.put("member_no", memberNo);
										orderObject.put("nick_name_no", nicknameNo);
										orderArray.put(orderObject);
									} catch (Exception e){
										StoveLogger.w("StoveCore", "", e);
									}
								}
							}
						}

						ValidateOrderLoader validateOrderLoader = new ValidateOrderLoader(context, orderArray, new LoadTask.OnLoadListener<StoveHttpResponse>() {
							@Override
							public void onLoadSuccess(StoveHttpResponse stoveHttpResponse) {
								StoveLogger.d("StoveCore", "onLoadSuccess(), ValidateOrderLoader, validateOrderResult : " + stoveHttpResponse.toString());
								int returnCode = stoveHttpResponse.getReturnCode();

								boolean hasRestoreData = false;

								// The HTTP status must be 200, and then the body's own return_code
								// must be 0. Any other status is reported as 39001 "Network
								// Error".
								switch (returnCode){
									case 200:{
										try {
											JSONObject responseObject = new JSONObject(stoveHttpResponse.getReturnMessage());

											int return_code = responseObject.optInt("return_code", -1);
											String return_message = responseObject.optString("return_message", "Fail");

											StoveLogger.d("StoveCore", "returnCode : " + return_code + ", returnMessage : " + return_message);

											if ( return_code != 0) {
												notifyCheckRestore(requestId, false, return_code, return_message);
												return;
											}

											JSONObject contextObject = responseObject.optJSONObject("context");

											if(contextObject != null){
												Iterator<String> iterator = contextObject.keys();

												while (iterator.hasNext()){
													String key = iterator.next();
													// Any single restorable order makes the answer true.
													// The full context map is stored either way, and
													// restoreGooglePurchaseInternal reads it later.
													boolean restoreAble = contextObject.optBoolean(key,false);
													if(restoreAble){
														hasRestoreData = true;
														break;
													}
												}
												Stove.setValidateOrderInfo(contextObject);
											}
										} catch (JSONException e) {
											StoveLogger.w("StoveCore", e.getMessage(), e);
											notifyCheckRestore(requestId, false, -1, "Fail");
											return;
										}
										notifyCheckRestore(requestId, hasRestoreData);
										break;
									}
									default:{
										notifyCheckRestore(requestId, false, 39001, "Network Error");
										break;
									}
								}
							}

							@Override
							public void onLoadFail(int returnCode, String returnMessage) {
								StoveLogger.d("StoveCore", "onLoadFail(), ValidateOrderLoader, returnMessage : " + returnMessage);
								notifyCheckRestore(requestId, false, -1, "Fail");
							}
						});

						LoadManager.startLoad(validateOrderLoader);
					}
				});
			}
		});
	}

	/**
	 * Sends a successful checkRestore result.
	 *
	 * @param requestId      requestId
	 * @param hasRestoreData whether a restorable order exists
	 */
	private void notifyCheckRestore(String requestId, boolean hasRestoreData) {
		notifyCheckRestore(requestId, hasRestoreData, 0, "Success");
	}

	private void notifyCheckRestore(String requestId, boolean hasRestoreData, int resultCode, String resultMessage){
		JSONObject returnObject = new JSONObject();
		try {
			returnObject.put("return_code", resultCode);
			returnObject.put("return_message", resultMessage);
			returnObject.put("request_id", requestId);
			returnObject.put("api_id", 38);
			// return_value is included only for a successful result. Failure results carry just
			// the code and message.
			if(resultCode == 0){
				returnObject.put("return_value", hasRestoreData);
			}
		} catch (JSONException e) {
			// If building the JSON fails, a generic api 38 failure with code -1 is sent instead,
			// so the caller still gets a reply.
			StoveNotifier.notifyResult(StoveGson.gson.toJson(new BaseResult(38, requestId, -1, "Fail")));
			return;
		}
		StoveNotifier.notifyResult(returnObject.toString());
	}
}
