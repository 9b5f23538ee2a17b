/*
 * Runs one in-app purchase through the store's IapPlugin inside a fragment. It reads the request
 * from the host activity's intent, asks the platform server for item info, creates a server order,
 * sends the payment to the plugin, and then confirms the returned receipt with the server. Each
 * step is chained through a listener field that starts the next step on success, and a server
 * reply of 90001 refreshes the access token before the step is repeated. Inherited state such as
 * requestId, payload, orderId, marketItemID, purchaseForm and the receiver numbers is filled in by
 * earlier steps and read by later ones. Outcomes are reported through StoveNotifier.notifyPurchase
 * before the fragment or its activity is finished.
 */
package com.fenvozo.stovesdkcore.fragment;

import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.JsonObject;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.skplanet.dodo.helper.PaymentParams;
import com.fenvozo.stovesdk.manager.RequestManager;
import com.fenvozo.stovesdkcore.StoveLogBridge;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.core.StoveCore;
import com.fenvozo.stovesdkcore.core.StoveCoreInterface;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.iab.tstore.OneStoreUtils;
import com.fenvozo.stovesdkcore.iab.tstore.Response;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.models.OrderRestoreInfoEntity;
import com.fenvozo.stovesdkcore.models.PurchaseForm;
import com.fenvozo.stovesdkcore.models.PurchaseModel;
import com.fenvozo.stovesdkcore.models.SubscribeInfoEntity;
import com.fenvozo.stovesdkcore.models.billing.ConfirmOrderResult;
import com.fenvozo.stovesdkcore.models.billing.ItemInfoResult;
import com.fenvozo.stovesdkcore.models.billing.OrderResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import org.json.JSONObject;

public class TStoreIabFragment extends StoveCoreIabFragment {

	private final String TAG = "TStoreIabFragment";
	private final int REQ_PERMISSION = 99;
	/**
	 * Plugin handle, created in onCreate only when initPurchase succeeds, and released in
	 * onDestroy.
	 */
	private IapPlugin mPlugin;
	/**
	 * Request id returned by sendPaymentRequest; it is assigned only when the plugin returns a
	 * non-null value.
	 */
	private String mRequestId;
	/**
	 * Raw JSON body of the plugin's payment response; sendStoveLog parses it again, so it must be
	 * set before the confirm listener runs.
	 */
	private String mPurchase;
	/**
	 * "Y" when item info marks the item as a subscription; the default "N" skips both
	 * purchase-history checks.
	 */
	private String mSubscriptionYn = "N";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The intent extras carry the caller's request id and payload, and initPurchase parses the
		// message extra; when it returns false, no plugin or server step starts here.
		if (this.getActivity().getIntent() != null) {
			this.requestId = this.getActivity().getIntent().getStringExtra("palmple_requestid");
			this.payload = this.getActivity().getIntent().getStringExtra("payload");

			if (initPurchase(this.getActivity().getIntent().getStringExtra("palmple_message"))) {

				// A launching zone of "live" selects the plugin's release server; any other zone
				// selects development.
				String serverType = OnlineSetting.getInstance().getLaunchingZone().equals("live") ? "release" : "development";
				mPlugin = IapPlugin.getPlugin(getActivity(), serverType); // Launch server

				getItemInfo(itemInfoListener);
			}
		} else {
			StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 31108, "TStore Intent is null.", payload));
			finish();
		}
	}

	/**
	 * Handles the item-info reply, the first server step; on return code 0 it records the market
	 * item id, price and subscription flag before ordering.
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

					// Without a market item id the plugin has nothing to sell, so the purchase
					// ends with 31111.
					if (marketItemID == null) {
						StoveToast.showDevToast(getActivity(), "Purchase", 31111, "MarketItemId is null");
						StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 31111, "MarketItemId is null", payload));
						finish();
					} else {
						// For subscriptions the store history decides: validity below 1, for
						// example 0, means no active subscription and ordering continues, while an
						// active one or a failed lookup ends with 31114 through onLoadFail.
						if ("Y".equals(mSubscriptionYn)) {
							OneStoreUtils.historyRequest(mPlugin, getActivity(), marketItemID, new OneStoreUtils.OnHistoryListener() {
								@Override
								public void onResponse(boolean success, Response.Product product) {
									if (success && product.validity < 1) {
										getOrderId(onOrderLoadListener);
									} else {
										onLoadFail(31114, "Exist subscribe item.");
									}
								}
							});
						} else {
							getOrderId(onOrderLoadListener);
						}
					}
				} else if (returnCode == 90001) {
					// Each 90001 refreshes the token and reuses this same listener for the retried
					// getItemInfo, so repeated 90001 replies repeat the refresh.
					StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
						@Override
						public void onComplete(int statusCode, String errorMessage, String accessToken) {
							if (statusCode == 0
									&& !StoveUtils.isNull(accessToken)) {
								getItemInfo(itemInfoListener);
							} else {
								StoveToast.showDevToast(getActivity(), "Purchase", statusCode, errorMessage);
								StoveNotifier.notifyPurchase(new PurchaseModel(requestId, statusCode, errorMessage, orderId, payload));
								finish();
							}
						}
					});
				} else {
					StoveToast.showDevToast(getActivity(), "Purchase", returnCode, returnMessage);
					StoveNotifier.notifyPurchase(new PurchaseModel(requestId, returnCode, returnMessage, payload));
					finish();
				}
			} else {
				// A null result is reported as session error 40000 rather than as a network
				// failure.
				StoveToast.showDevToast(getActivity(), "Purchase", 40000, "Session Error. Check Platform Server.");
				StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 40000, "Session Error. Check Platform Server.", payload));
				finish();
			}
		}

		@Override
		public void onLoadFail(int statusCode, String errorMessage) {
			StoveToast.showDevToast(getActivity(), "Purchase", statusCode, errorMessage);
			StoveNotifier.notifyPurchase(new PurchaseModel(requestId, statusCode, errorMessage, payload));
			finish();
		}
	};

	/**
	 * The server order id travels as the tid, so the payment can be matched to the order. The
	 * plugin delivers the outcome later to mStoreCallback, and this method returns false when no
	 * request id, or an empty one, comes back.
	 */
	private boolean requestPayment() {
		PaymentParams.Builder builder = new PaymentParams.Builder(OnlineSetting.getInstance().getMarketGameId(), marketItemID);
		builder.addTid(orderId); // 구매시 전달 데이터 (옵션)
		String paymentRequestId = mPlugin.sendPaymentRequest(mStoreCallback, builder.build());
		if (paymentRequestId == null) {
			return false;
		}
		mRequestId = paymentRequestId;

		return mRequestId != null && mRequestId.length() != 0;
	}

	/**
	 * Receives the plugin's payment result. Result code "0000" means the store charged the user,
	 * and the server must then confirm the receipt.
	 */
	private IapPlugin.RequestCallback mStoreCallback = new IapPlugin.RequestCallback() {

		@Override
		public void onResponse(IapResponse iapResponse) {
			if (iapResponse != null && iapResponse.getContentLength() > 0) {
				mPurchase = iapResponse.getContentToString();

				// A body that Gson maps to null ends the flow with 20000 and clears any stored
				// restore info for this order.
				Response tStoreResponse = StoveGson.gson.fromJson(mPurchase, Response.class);
				if (tStoreResponse == null) {
					StoveLogger.d(TAG, "onResponse() invalid response data");
					StoveToast.showToast(getActivity(), "onResponse() invalid response data");
					StoveShare.removePurchaseRestoreInfo(getActivity(), orderId);
					StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 20000, "onResponse() invalid response data", payload));
					finish();
				} else {
					if (tStoreResponse.result.code.equals("0000")) {
						StoveLogger.d(TAG, "Success to purchase. TStore Side. Starting OrderConfirm to StoveSide.");

						// Order details are stored in StoveShare before confirmation, and they
						// stay there until a successful confirmation path removes them.
						OrderRestoreInfoEntity restoreInfoEntity = new OrderRestoreInfoEntity();
						restoreInfoEntity.setMarketItemType(marketItemType);
						restoreInfoEntity.setItemId(itemId);
						restoreInfoEntity.setMarketItemId(marketItemID);
						restoreInfoEntity.setOrderId(orderId);
						restoreInfoEntity.setNickNameNo(nicknameNo);
						restoreInfoEntity.setSenderNickNameNo(sNicknameNo);
						restoreInfoEntity.setReceiverMemberNo(rMemberNo);
						restoreInfoEntity.setReceiverNickNameNo(rNicknameNo);
						restoreInfoEntity.setRequestId(requestId);
						restoreInfoEntity.setPayload(payload);

						StoveShare.addPurchaseRestoreInfo(getActivity(), restoreInfoEntity);

						// Sends the store's transaction id and receipt to the server; its reply
						// decides whether the purchase is final.
						confirmOrder(tStoreResponse.result.txid, tStoreResponse.result.receipt, new LoadTask.OnLoadListener<ConfirmOrderResult>() {
							@Override
							public void onLoadSuccess(final ConfirmOrderResult confirmOrderResult) {
								if (confirmOrderResult != null) {
									final int returnCode = confirmOrderResult.getReturn_code();
									final String returnMessage = confirmOrderResult.getReturn_message();

									StoveLogger.d(TAG, "ConfirmOrderResult payload:" + confirmOrderResult.getContext().getPayload());

									// The purchase log is sent for every non-null confirm reply,
									// before its return code is checked.
									sendStoveLog(confirmOrderResult.getContext().getOrderID(), confirmOrderResult.getContext().getPayload());

									if (returnCode == 0) {
										// For subscriptions the history is read again after
										// confirmation. Validity above 0 means the subscription is
										// active, and its status code, start date and end date are
										// sent to the subscribe endpoint with a PUT.
										if ("Y".equals(mSubscriptionYn)) {
											// Subscribe
											OneStoreUtils.historyRequest(mPlugin, getActivity(), marketItemID, new OneStoreUtils.OnHistoryListener() {
												@Override
												public void onResponse(boolean success, Response.Product product) {
													if (success && product.validity > 0) {
														SubscribeInfoEntity subscribeInfoEntity = new SubscribeInfoEntity(orderId, product.status.code, product.startDate, product.endDate);
														JsonObjectRequest smiRequest = StoveUtils.newStoveRequest(getContext(), Request.Method.PUT, StoveURL.STOVE_SERVER_URL_ORDER_SUBSCRIBE, subscribeInfoEntity, new com.android.volley.Response.Listener<JSONObject>() {
															@Override
															public void onResponse(JSONObject response) {
																try {
																	int return_code = response.getInt("return_code");
																	// Only a return_code of 0 clears restore info and
																	// reports success with the confirm reply's code and
																	// message. Other codes, JSON errors and Volley
																	// errors all report 39001 through the confirm
																	// listener's onLoadFail, which calls
																	// failToConfirmOrder.
																	if (return_code == 0) {
																		StoveShare.removePurchaseRestoreInfo(getActivity(), orderId);
																		StoveNotifier.notifyPurchase(new PurchaseModel(requestId, returnCode, returnMessage,
																				confirmOrderResult.getContext().getOrderID(), confirmOrderResult.getContext().getPayload()));
																		if (getActivity() != null) {
																			getActivity().finish();
																		}
																	} else {
																		onLoadFail(39001, "Network Error");
																	}
																} catch (Exception e) {
																	StoveLogger.w(TAG, "", e);
																	onLoadFail(39001, "Network Error");
																}
															}
														}, new com.android.volley.Response.ErrorListener() {
															@Override
															public void onErrorResponse(VolleyError error) {
																onLoadFail(39001, "Network Error");
															}
														});
														// The request joins the shared Volley queue, so its
														// listeners run later, after this history callback
														// has returned.
														RequestManager.getInstance(getActivity()).addToRequestQueue(smiRequest);
													}
												}
											});
										} else {
											// A non-subscription success needs no further server
											// call, so restore info is removed and success is
											// reported right away.
											StoveShare.removePurchaseRestoreInfo(getActivity(), orderId);
											StoveNotifier.notifyPurchase(new PurchaseModel(requestId, returnCode, returnMessage, orderId, payload));
											if (getActivity() != null) {
												getActivity().finish();
											}
										}
									} else if (returnCode == 90001) {
										// After a token refresh, confirmation is retried with the
										// inherited marketOrderId and marketTokenId. A second
										// 90001 from this retry is not refreshed again and goes to
										// failToConfirmOrder.
										StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
											@Override
											public void onComplete(int statusCode, String errorMessage, String accessToken) {
												if (statusCode == 0
														&& !StoveUtils.isNull(accessToken)) {
													confirmOrder(marketOrderId, marketTokenId, new LoadTask.OnLoadListener<ConfirmOrderResult>() {
														@Override
														public void onLoadSuccess(ConfirmOrderResult confirmOrderResult) {
															if (confirmOrderResult != null) {
																final int returnCode = confirmOrderResult.getReturn_code();
																final String returnMessage = confirmOrderResult.getReturn_message();

																if (returnCode == 0) {
																	StoveShare.removePurchaseRestoreInfo(getActivity(), orderId);
																	StoveNotifier.notifyPurchase(new PurchaseModel(requestId, returnCode, returnMessage, orderId, payload));
																	if (getActivity() != null) {
																		getActivity().finish();
																	}
																} else {
																	failToConfirmOrder(returnCode, returnMessage);
																}
															} else {
																failToConfirmOrder(-1, "confirmOrderResult is null");
															}
														}

														@Override
														public void onLoadFail(int statusCode, String errorMessage) {
															failToConfirmOrder(statusCode, errorMessage);
														}
													});
												} else {
													// A failed refresh is reported with the order id
													// attached, so the caller can tell which order was
													// charged.
													StoveToast.showDevToast(getActivity(), "Purchase", statusCode, errorMessage);
													StoveNotifier.notifyPurchase(new PurchaseModel(requestId, statusCode, errorMessage, orderId, payload));
												}
											}
										});
									} else {
										failToConfirmOrder(returnCode, returnMessage);
									}
								} else {
									failToConfirmOrder(-1, "confirmOrderResult is null");
								}
							}

							@Override
							public void onLoadFail(int statusCode, String errorMessage) {
								failToConfirmOrder(statusCode, errorMessage);
							}
						});
					} else if (tStoreResponse.result.code.equals("9100")) {
						StoveLogger.d(TAG, "Failed to request to purchase a item #0");
						StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 31105, tStoreResponse.result.message, payload));
						finish();
					} else {
						StoveLogger.d(TAG, "Failed to request to purchase a item #1");
						StoveNotifier.notifyPurchase(new PurchaseModel(requestId, Integer.parseInt(tStoreResponse.result.code), tStoreResponse.result.message, payload));
						finish();
					}
				}
			} else {
				// A missing or empty body is handled like an unparsable one: restore info is
				// cleared and 20000 is reported.
				StoveLogger.d(TAG, "onResponse() response data is null");
				StoveToast.showToast(getActivity(), "onResponse() response data is null");
				StoveShare.removePurchaseRestoreInfo(getActivity(), orderId);
				StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 20000, "onResponse() response data is null", payload));
				finish();
			}
		}

		@Override
		public void onError(String errorType, String errorCode, String message) {
			StoveLogger.d(TAG, "Failed to request to purchase a item #2");
			StoveNotifier.notifyPurchase(new PurchaseModel(requestId, Integer.parseInt(errorCode), message, payload));
			finish();
		}
	};

	@Override
	public void onDestroy() {
		// The plugin is exited before the parent's teardown, and the field is cleared so no exited
		// plugin stays referenced.
		if (mPlugin != null) {
			mPlugin.exit();
			mPlugin = null;
		}

		super.onDestroy();
	}

	/**
	 * Handles the create-order reply. On 0, the server's order id and payload replace the earlier
	 * values before the payment request is sent, so the payload from the intent is overwritten.
	 */
	private LoadTask.OnLoadListener<OrderResult> onOrderLoadListener = new LoadTask.OnLoadListener<OrderResult>() {
		@Override
		public void onLoadSuccess(OrderResult result) {

			if (result != null) {
				int returnCode = result.getReturn_code();
				String returnMessage = result.getReturn_message();

				if (returnCode == 0) {
					orderId = result.getContext().getOrderID();
					payload = result.getContext().getPayload();
					requestPayment();
				} else if (returnCode == 90001) {
					StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
						@Override
						public void onComplete(int statusCode, String errorMessage, String accessToken) {
							if (statusCode == 0
									&& !StoveUtils.isNull(accessToken)) {
								// After a successful token refresh, the order request is retried
								// with this same listener.
								getOrderId(onOrderLoadListener);
							} else {
								StoveToast.showDevToast(getActivity(), "Purchase", statusCode, errorMessage);
								StoveNotifier.notifyPurchase(new PurchaseModel(requestId, statusCode, errorMessage, orderId, payload));
								finish();
							}
						}
					});
				} else {
					StoveToast.showDevToast(getActivity(), "Purchase", returnCode, returnMessage);
					StoveNotifier.notifyPurchase(new PurchaseModel(requestId, returnCode, returnMessage, payload));
					finish();
				}
			} else {
				// A null order result is reported as 40000 with a network-error message.
				StoveToast.showDevToast(getActivity(), "Purchase", 40000, "Network Error.");
				StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 40000, "Network Error.", payload));
				finish();
			}
		}

		@Override
		public void onLoadFail(int statusCode, String errorMessage) {
			StoveToast.showDevToast(getActivity(), "Purchase", statusCode, errorMessage);
			StoveNotifier.notifyPurchase(new PurchaseModel(requestId, statusCode, errorMessage, payload));
			finish();
		}
	};

	/**
	 * Builds the purchase action log. Top-level fields describe the item and its price in KRW, and
	 * "extra" holds the plugin response JSON plus market, order and receiver fields. It parses
	 * mPurchase twice, so it relies on mStoreCallback having stored the body first.
	 */
	private void sendStoveLog(String orderID, String payload) {
		if (getActivity() != null) {
			Response tStoreResponse = StoveGson.gson.fromJson(mPurchase, Response.class);

			JsonObject tempJson = new JsonObject();
			// Only PurchaseForm.Self is logged as "buy"; every other form is logged as "gift".
			tempJson.addProperty("purchase_type",
					(purchaseForm.ordinal() == PurchaseForm.Self.ordinal()) ? "buy" : "gift");
			tempJson.addProperty("item_id", itemId);
			tempJson.addProperty("item_name", "");
			tempJson.addProperty("cash_type", marketItemType);
			tempJson.addProperty("currency", "KRW");

			// Sum of the prices of all purchased products
			if (tStoreResponse.result != null &&
					tStoreResponse.result.product != null &&
					tStoreResponse.result.product.size() > 0) {
				// For example, products priced 1000 and 500 give "1500.0", because the double sum
				// is appended to an empty string; without products, the price from item info is
				// used.
				double minPrice = 0;
				for (Response.Product product : tStoreResponse.result.product) {
					minPrice += product.price;
				}

				tempJson.addProperty("price", "" + minPrice);
			} else {
				tempJson.addProperty("price", marketItemPrice);
			}

			JsonObject extraJson = StoveGson.gson.fromJson(mPurchase, JsonObject.class);
			extraJson.addProperty("market", "onestore");
			extraJson.addProperty("order_id", orderID);
			extraJson.addProperty("payload", payload);
			// Gift and GiftNick log the receiver numbers parsed with Long.valueOf; every other
			// form logs -1 for both.
			if (purchaseForm.ordinal() == PurchaseForm.Gift.ordinal() || purchaseForm.ordinal() == PurchaseForm.GiftNick.ordinal()) {
				extraJson.addProperty("r_member_no", Long.valueOf(rMemberNo));
				extraJson.addProperty("r_nickname_no", Long.valueOf(rNicknameNo));
			} else {
				extraJson.addProperty("r_member_no", -1);
				extraJson.addProperty("r_nickname_no", -1);
			}

			tempJson.add("extra", extraJson);

			// The JSON is sent as a fixed purchase action with no extra target and -1 as the final
			// argument.
			StoveLogBridge.getInstance(getActivity())
					.sendFixedAction(StoveLogBridge.ActionType.ACTION_PURCHASE, StoveGson.gson.toJson(tempJson), null, -1);
		}
	}
}
