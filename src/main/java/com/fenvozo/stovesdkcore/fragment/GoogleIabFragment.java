/*
 * Runs one in-app purchase inside a host activity. It reads the request from the launching intent
 * and asks the platform server for the item's market details. It then sets up the billing helper,
 * checks the store inventory for a pending purchase, obtains a server order id, launches the store
 * purchase flow with that id as developer payload, and has the server confirm the result. Each
 * step runs in an asynchronous listener that starts the next one, so control moves through
 * callbacks, not return values. The listeners share fields (mHelper, mPurchase, orderId,
 * productInfo, subscribeYn and the inherited market item fields) that earlier steps must fill
 * before later ones read them.
 */
package com.fenvozo.stovesdkcore.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.StoveLogBridge;
import com.fenvozo.stovesdkcore.core.StoveCore;
import com.fenvozo.stovesdkcore.core.StoveCoreInterface;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.iab.google.IabHelper;
import com.fenvozo.stovesdkcore.iab.google.IabResult;
import com.fenvozo.stovesdkcore.iab.google.Inventory;
import com.fenvozo.stovesdkcore.iab.google.Purchase;
import com.fenvozo.stovesdkcore.iab.google.SkuDetails;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.models.PurchaseForm;
import com.fenvozo.stovesdkcore.models.PurchaseModel;
import com.fenvozo.stovesdkcore.models.billing.ConfirmOrderResult;
import com.fenvozo.stovesdkcore.models.billing.ItemInfoResult;
import com.fenvozo.stovesdkcore.models.billing.OrderResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveBillingTestUtil;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on the base class for the request fields (requestId, payload, orderId, itemId, market
 * item fields) and for initPurchase, getItemInfo, getOrderId, confirmOrder, saveRestoreOrderInfo,
 * confirmOrderFailed and finish; this class supplies the listeners those calls report back to.
 */
public class GoogleIabFragment extends StoveCoreIabFragment {
	/**
	 * Init starts a fresh purchase by querying the inventory; Restore rebuilds the helper when an
	 * activity result arrives while mHelper is null, then replays that result into it.
	 */
	private enum GoogleBilingType {
		Init, Restore
	};

	/**
	 * Passed to both launchPurchaseFlow calls and carried back through onActivityResult to the
	 * helper.
	 */
	final static private int RC_REQUEST = 10001; // (arbitrary) request code for the purchase flow
	private final String TAG = "GoogleIabFragment";
	/**
	 * Filled from the item info response; "Y" selects the subscription purchase flow and skips
	 * consumption, while "N" or null is treated as a consumable that is consumed after the server
	 * confirms it.
	 */
	private String subscribeYn = "N";

	/**
	 * Created in googleBilling and disposed and nulled in onDestroy or onDetach; the async
	 * listeners check for null because disposal can happen while a store call is still pending.
	 */
	private IabHelper mHelper;
	/**
	 * Counts confirmOrder retries for the fragment's whole life; nothing in this class resets it,
	 * so at most three retries happen in total.
	 */
	private int retryCount = 0;
	private final static int CONST_RETRY_COUNT = 3;

	/**
	 * The purchase being confirmed or consumed. It is set either from a pending inventory item or
	 * from the purchase-finished callback, and confirmOrder, consumeAsync and sendStoveLog all
	 * read it.
	 */
	private Purchase mPurchase;

	/**
	 * Returns true while retry budget remains, resending the confirmation if a purchase is held;
	 * callers report failure only on false. Example: failures seen at counts 0, 1 and 2 each retry
	 * and raise the count, and the fourth failure sees 3 and returns false.
	 */
	private boolean retryOrderConfirm() {
		StoveLogger.i(TAG, "retryOrderConfirm()");

		if (retryCount < CONST_RETRY_COUNT) {
			retryCount++;
			if (mPurchase != null) {
				confirmOrder(mPurchase, confirmOrderListener);
			}
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without an intent nothing is read and no purchase starts, and no notification is sent.
		if (getActivity().getIntent() == null)
			return;
		requestId = getActivity().getIntent().getStringExtra("palmple_requestid");
		String message = getActivity().getIntent().getStringExtra("palmple_message");
		payload = getActivity().getIntent().getStringExtra("payload");
		// The chain starts only when initPurchase accepts the message; item info then leads to
		// googleBillingInIt.
		if (initPurchase(message))
			getItemInfo(itemInfoListener);
	}

	/**
	 * Handles the item info response. Code 0 stores the market item fields and builds the helper.
	 * Code 90001 refreshes the access token and repeats the same request with this listener. Any
	 * other code, a null result or a load failure notifies and finishes.
	 */
	private LoadTask.OnLoadListener<ItemInfoResult> itemInfoListener = new LoadTask.OnLoadListener<ItemInfoResult>() {
		@Override
		public void onLoadSuccess(ItemInfoResult result) {
			if (result != null) {
				int return_code = result.getReturn_code();
				String return_message = result.getReturn_message();
				if (return_code == 0) {
					subscribeYn = result.getContext().getSubscribe_yn();
					marketItemID = result.getContext().getMarketItemID();
					marketItemPrice = result.getContext().getPrice();
					marketItemType = result.getContext().getItemType();

					// A null market item id stops before the helper is built, reporting 31111.
					if (marketItemID != null) {
						googleBillingInIt();
					} else {
						StoveToast.showDevToast(getActivity(), "Purchase", 31111, "MarketItemId is null");
						StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 31111, "MarketItemId is null", payload));
						finish();
					}
				} else if (return_code == 90001) {
					StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
						@Override
						public void onComplete(int ret, String msg, String accessToken) {
							// The request is repeated only when the refresh returns 0 and a
							// non-empty token; otherwise the refresh's own code and message are
							// reported.
							if (ret == 0 && !StoveUtils.isNull(accessToken)) {
								getItemInfo(itemInfoListener);
							} else {
								StoveToast.showDevToast(getActivity(), "Purchase", ret, msg);
								StoveNotifier.notifyPurchase(new PurchaseModel(requestId, ret, msg, payload));
								finish();
							}
						}
					});
				} else {
					StoveToast.showDevToast(getActivity(), "Purchase", return_code, return_message);
					StoveNotifier.notifyPurchase(new PurchaseModel(requestId, return_code, return_message, payload));
					finish();
				}
			} else {
				// A null response body is reported as 40000 with a fixed session message.
				String return_message = "Session Error. Check Platform Server.";
				StoveToast.showDevToast(getActivity(), "Purchase", 40000, return_message);
				StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 40000, return_message, payload));
				finish();
			}
		}

		@Override
		public void onLoadFail(int errorCode, String errorMessage) {
			StoveToast.showDevToast(getActivity(), "Purchase", errorCode, errorMessage);
			StoveNotifier.notifyPurchase(new PurchaseModel(requestId, errorCode, errorMessage, payload));
			finish();
		}
	};

	/**
	 * Init has no activity result to replay, so the request and result codes are -1 and the intent
	 * is null.
	 */
	private void googleBillingInIt() {
		googleBilling(GoogleBilingType.Init, -1, -1, null);
	}

	private void googleBilling(final GoogleBilingType googleBilingType, final int requestCode, final int resultCode, final Intent data) {
		StoveLogger.d(TAG, "googleBilling() - " + googleBilingType);
		// The stored in-app billing key is handed to IabHelper; when it is missing, the purchase
		// stops with 31109 before any helper exists.
		String newString = StoveShare.getInAppBillingKey(getActivity());
		if (!StoveUtils.isNull(newString)) {
			StoveLogger.d(TAG, "mInAppBillingKey != null");

			// If the activity is gone or finishing, this returns without building a helper and
			// without notifying.
			if (getActivity() == null || getActivity().isFinishing())
				return;
			mHelper = new IabHelper(getActivity(), newString);
			mHelper.enableDebugLogging(StoveConfig.STOVE_FLAG_SHOW_LOG);
			// Setup is asynchronous; the listener decides the next step from googleBilingType,
			// which the enclosing method captured as final.
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					StoveLogger.d(TAG, "IabHelper Setup finished.");

					if (result.isFailure()) {
						StoveToast.showToast(getActivity(), "IabHelper Problem setting up in-app billing(" + googleBilingType + "): " + result);
						StoveNotifier.notifyPurchase(new PurchaseModel(requestId, result.getResponse(), result.getMessage(), payload));
						if (googleBilingType == GoogleBilingType.Restore) {
							StoveLogger.d(TAG, "Restore - initHelper is fail");
						}
						finish();
						return;
					}

					// The helper can be disposed by onDestroy or onDetach before setup completes;
					// that case is reported as 20000.
					if (mHelper == null) {
						StoveToast.showToast(getActivity(), "IabHelper Problem. IabHelper is null.");
						StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 20000, "IabHelper Problem. IabHelper is null.", payload));
						finish();
						return;
					}

					StoveLogger.d(TAG, "IabHelper Setup successful");

					switch (googleBilingType) {
						case Init:
							StoveLogger.d(TAG, "Querying inventory.");
							try {
								// The inventory result arrives in mGotInventoryListener.
								mHelper.queryInventoryAsync(mGotInventoryListener);
							} catch (IllegalStateException e) {
							}
							break;
						case Restore:
							StoveLogger.d(TAG, "Restore Mode - call mPurchaseFinishedListener");

							// In Restore mode the saved activity result goes to the new helper. If
							// the helper does not claim it, onActivityResult runs again, and this
							// time mHelper is non-null.
							if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
								onActivityResult(requestCode, resultCode, data);
							} else {
								StoveLogger.d(TAG, "onActivityResult handled by IABUtil.");
							}
							break;

						default:
							break;
					}
				}
			});
		} else {
			StoveLogger.i(TAG, "mInAppBillingKey == null");
			StoveToast.showDevToast(getActivity(), "Purchase", 31109, "InappBillingKey is null");
			StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 31109, "InappBillingKey is null", payload));
			finish();
		}
	}

	/**
	 * Routes purchase results to the helper. When mHelper was cleared, for example by onDetach, it
	 * rebuilds the helper in Restore mode so the pending result can still be processed.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		StoveLogger.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		if (mHelper != null) {
			StoveLogger.e(TAG, "mHelper is not null");
			// Pass on the activity result to the helper for handling
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				// not handled, so handle it ourselves (here's where you'd
				// perform any handling of activity results not related to
				// in-app
				// billing...
				super.onActivityResult(requestCode, resultCode, data);
				StoveLogger.d(TAG, "onActivityResult requestCode,  resultCode, data = " + requestCode + "," + resultCode + "," + data);
			} else {
				StoveLogger.d(TAG, "onActivityResult handled by IABUtil.");
			}
		} else {
			StoveLogger.e(TAG, "mHelper is null");
			googleBilling(GoogleBilingType.Restore, requestCode, resultCode, data);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		// The null check lets onDestroy and onDetach both run in either order without disposing
		// twice.
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
		super.onDetach();
	}

	/**
	 * Runs when no usable pending purchase exists. It reads the item's store details, records
	 * price and product JSON, then asks the server for a new order id. A missing inventory or
	 * missing details reports 31111.
	 */
	IabHelper.QueryInventoryFinishedListener mGetSkuDetailsListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (inventory != null) {
				SkuDetails skuDetails = inventory.getSkuDetails(marketItemID);
				if (skuDetails != null) {
					// The price is kept in micros, not divided. Example: currency "USD" with
					// 990000 micros gives "USD 990000.0". An empty currency keeps the
					// server-supplied price.
					double priceAmountMicros = (double) skuDetails.getPriceAmountMicros();
					if (!TextUtils.isEmpty(skuDetails.getPriceCurrencyCode())) {
						marketItemPrice = skuDetails.getPriceCurrencyCode() + " " + priceAmountMicros;
					}

					// productInfo is parsed back into SkuDetails by confirmOrderListener and
					// sendStoveLog, so it must hold these details before confirmation.
					productInfo = StoveGson.gson.toJson(skuDetails);
					getOrderId(onOrderLoadListener);
				} else {
					StoveToast.showToast(getActivity(), "Failed to query inventory: Not exist skuDetails");
					StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 31111, "Failed to query : Not exist skuDetails", payload));
					finish();
				}
			} else {
				StoveToast.showToast(getActivity(), "Failed to query inventory: Not exist Inventory");
				StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 31111, "Failed to query : Not exist Inventory", payload));
				finish();
			}
		}
	};

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Decides whether an owned item must be resolved before a new purchase. An owned "inapp"
		// item is either confirmed or consumed; an owned subscription, or no owned item, leads to
		// the details query and a new order.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			StoveLogger.d(TAG, "Query inventory finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null) {
				StoveToast.showToast(getActivity(), "IabHelper Problem. IabHelper is null.");
				StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 20000, "IabHelper Problem. IabHelper is null.", payload));
				finish();
				return;
			}

			// Is it a failure?
			if (result.isFailure()) {
				StoveToast.showToast(getActivity(), "Failed to query inventory: " + result);

				StoveNotifier.notifyPurchase(new PurchaseModel(requestId, result.getResponse(), result.getMessage(), payload));
				finish();
				return;
			}

			StoveLogger.d(TAG, "Query inventory was successful.");
			StoveLogger.d(TAG, "inventory = " + inventory.hasPurchase(marketItemID));

			// Do we have the item(indestructible item or subscribe)?
			if (inventory.hasPurchase(marketItemID)) {

				// These two fields are set here so a later confirmation of the pending item has a
				// purchase and product JSON to work with.
				mPurchase = inventory.getPurchase(marketItemID);
				productInfo = StoveGson.gson.toJson(inventory.getSkuDetails(marketItemID));

				if (mPurchase.getItemType().equals("inapp")) {
					StoveLogger.d(TAG, "We have Item. Consuming it.");

					// The pending purchase carries our order id in its developer payload
					String developerPayload = inventory.getPurchase(marketItemID).getDeveloperPayload();
					// An empty developer payload leaves the inherited orderId unchanged.
					if (!TextUtils.isEmpty(developerPayload)) {
						orderId = developerPayload;
					}

					// A pending purchase lacking a market order id or token cannot be confirmed,
					// so it is consumed to clear it, and mConsumeAvalableCheckListener then
					// restarts with a details query. Otherwise the pending purchase is sent for
					// server confirmation.
					if (StoveUtils.isNull(mPurchase.getOrderId()) || StoveUtils.isNull(mPurchase.getToken())) {
						try {
							mHelper.consumeAsync(inventory.getPurchase(marketItemID), mConsumeAvalableCheckListener);
						} catch (Exception e) {
							StoveLogger.w(TAG, e.getMessage(), e);
						}
					} else {
						confirmOrder(mPurchase, confirmOrderListener);
					}
				} else {
					StoveLogger.d(TAG, "We have Item(Subscribe)");
					mHelper.querySkuAsync(marketItemID, mGetSkuDetailsListener);
				}
			} else {
				mHelper.querySkuAsync(marketItemID, mGetSkuDetailsListener);
			}
		}
	};

	/**
	 * Handles the server's confirmation. Code 0 completes the purchase. Code 90001 refreshes the
	 * token and confirms again. Code 20025 consumes the item and orders again. Other codes, null
	 * results and load failures go through retryOrderConfirm before reporting.
	 */
	LoadTask.OnLoadListener<ConfirmOrderResult> confirmOrderListener = new LoadTask.OnLoadListener<ConfirmOrderResult>() {
		@Override
		public void onLoadSuccess(ConfirmOrderResult result) {

			if (result != null) {
				int return_code = result.getReturn_code();
				String return_message = result.getReturn_message();

				if (Stove.getPurchaseExtraLog()) {
					sendPurchaseLogHasContext("purchase_confirm_response", StoveGson.gson.toJson(result));
				}

				if (return_code == 0) {
					// Parses the product JSON recorded earlier, from the details query or the
					// inventory, to send the revenue event.
					SkuDetails skuDetails = StoveGson.gson.fromJson(productInfo, SkuDetails.class);
					StoveCore.sendRevenueEvent(getActivity(), result.getContext().getOrderID(), skuDetails);
					// Consumption runs asynchronously, and its outcome does not change the success
					// notification sent below.
					if (StoveUtils.isNull(subscribeYn) || subscribeYn.equals("N")) {
						try {
							mHelper.consumeAsync(mPurchase, mConsumeFinishedListener);
						} catch (Exception e) {
							StoveLogger.w(TAG, e.getMessage(), e);
						}
					}
					// Set to true after a confirmed purchase; the order listener sets it to false
					// when a purchase flow is launched.
					Stove.setRestoreBilling(true);

					sendStoveLog(result.getContext().getOrderID(), result.getContext().getPayload());

					PurchaseModel marketModel = new PurchaseModel(requestId, return_code, return_message, result.getContext().getOrderID(), result.getContext().getPayload());
					if (Stove.getPurchaseExtraLog()) {
						sendPurchaseLog("purchase_result", StoveGson.gson.toJson(marketModel), null);
					}

					StoveNotifier.notifyPurchase(marketModel);
					// Removes the restore record that saveRestoreOrderInfo stored for this order
					// id before the flow was launched.
					StoveShare.removePurchaseRestoreInfo(getActivity(), result.getContext().getOrderID());
					// Closes the activity directly instead of through finish().
					if (getActivity() != null)
						getActivity().finish();
				} else if (return_code == 90001) {
					// When the refresh fails, the retry budget is used. Only once it is exhausted
					// is the failure reported, through notifyPurchaseFailed, including the
					// orderId.
					StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
						@Override
						public void onComplete(int ret, String msg, String accessToken) {
							if (ret == 0 && !StoveUtils.isNull(accessToken)) {
								confirmOrder(mPurchase, confirmOrderListener);
							} else {
								if (!retryOrderConfirm()) {
									StoveToast.showDevToast(getActivity(), "Purchase", ret, msg);
									StoveNotifier.notifyPurchaseFailed(new PurchaseModel(requestId, ret, msg, orderId, payload), "purchase_result");
								}
							}
						}
					});
				} else if (return_code == 20025) {
					// For code 20025 a consumable is consumed, and a new order id is requested,
					// which leads to another purchase flow.
					if (StoveUtils.isNull(subscribeYn) || subscribeYn.equals("N")) {
						try {
							mHelper.consumeAsync(mPurchase, mConsumeFinishedListener);
						} catch (Exception e) {
							StoveLogger.w(TAG, e.getMessage(), e);
						}
					}
					getOrderId(onOrderLoadListener);
				} else {
					if (!retryOrderConfirm()) {
						confirmOrderFailed(return_code, return_message);
					}
				}
			} else {
				if (!retryOrderConfirm()) {
					confirmOrderFailed(-1, "confirmOrderResult is null");
				}
			}
		}

		@Override
		public void onLoadFail(int errorCode, String errorMessage) {
			// After retries are exhausted, a load failure consumes the purchase without checking
			// subscribeYn and then reports the failure.
			if (!retryOrderConfirm()) {
				try {
					mHelper.consumeAsync(mPurchase, mConsumeFinishedListener);
				} catch (Exception e) {
					StoveLogger.w(TAG, e.getMessage(), e);
				}
				confirmOrderFailed(errorCode, errorMessage);
			}
		}
	};

	/**
	 * Receives the new server order id and launches the store flow. 90001 refreshes the token and
	 * requests the id again. Other codes, null bodies (40000) and load failures notify and finish.
	 */
	private LoadTask.OnLoadListener<OrderResult> onOrderLoadListener = new LoadTask.OnLoadListener<OrderResult>() {
		@Override
		public void onLoadSuccess(OrderResult result) {
			if (result != null) {
				int return_code = result.getReturn_code();
				String return_message = result.getReturn_message();
				if (Stove.getPurchaseExtraLog()) {
					sendPurchaseLogHasContext("purchase_order_id", StoveGson.gson.toJson(result));
				}

				if (return_code == 0) {
					// orderId becomes the developer payload of the launched flow, and
					// mPurchaseFinishedListener later compares the returned payload against it.
					orderId = result.getContext().getOrderID();
					if (!StoveUtils.isNull(subscribeYn) && subscribeYn.equals("Y")) {
						// Subscriptions use the "subs" overload and save no restore record;
						// consumables save one first.
						mHelper.launchPurchaseFlow(getActivity(), marketItemID, "subs", RC_REQUEST, mPurchaseFinishedListener, orderId);
						Stove.setRestoreBilling(false);
					} else {
						saveRestoreOrderInfo();
						mHelper.launchPurchaseFlow(getActivity(), marketItemID, RC_REQUEST, mPurchaseFinishedListener, orderId);
						Stove.setRestoreBilling(false);
					}
				} else if (return_code == 90001) {
					StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
						@Override
						public void onComplete(int ret, String msg, String accessToken) {
							if (ret == 0 && !StoveUtils.isNull(accessToken)) {
								getOrderId(onOrderLoadListener);
							} else {
								StoveToast.showDevToast(getActivity(), "Purchase", ret, msg);
								StoveNotifier.notifyPurchase(new PurchaseModel(requestId, ret, msg, orderId, payload));
								finish();
							}
						}
					});

				} else {
					StoveToast.showDevToast(getActivity(), "Purchase", return_code, return_message);
					StoveNotifier.notifyPurchase(new PurchaseModel(requestId, return_code, return_message, payload));
					finish();
				}
			} else {
				String return_message = "Network Error.";
				StoveToast.showDevToast(getActivity(), "Purchase", 40000, return_message);
				StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 40000, return_message, payload));
				finish();
			}
		}

		@Override
		public void onLoadFail(int errorCode, String errorMessage) {
			StoveToast.showDevToast(getActivity(), "Purchase", errorCode, errorMessage);
			StoveNotifier.notifyPurchase(new PurchaseModel(requestId, errorCode, errorMessage, payload));
			finish();
		}
	};

	/**
	 * Handles the store's purchase result. Failures are mapped to this SDK's codes and reported.
	 * Successes for the expected item are confirmed with the server once the payload check passes.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(int flow, IabResult result, Purchase purchase) {
			StoveLogger.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
			StoveLogger.d(TAG, "Purchase Response: " + result.getResponse() + "Purchase Message: " + result.getMessage());
			// Overwritten even when purchase is null, so a later confirm or consume sees the new
			// value.
			mPurchase = purchase;

			if (Stove.getPurchaseExtraLog()) {
				if (purchase != null) {
					sendPurchaseLog("purchase_transaction_state", StoveGson.gson.toJson(purchase), result);
				} else {
					sendPurchaseLog("purchase_transaction_state", StoveGson.gson.toJson(new PurchaseModel(requestId, result.getResponse(), result.getMessage(), orderId, payload)), null);
				}
			}

			if (result.isFailure()) {
				StoveLogger.e(TAG, "GooglePlayBilling Error: " + result.getMessage());
				StoveToast.showToast(getActivity(), result.getMessage());

				// Negative codes -1001 through -1008 map to 31101 through 31108 (for example -1003
				// gives 31103). Responses 2 through 8 map to 31202 through 31208 (for example 7
				// gives 31207). Response 1 shares 31105 with -1005, and anything else becomes
				// 31002.
				int resultCode = 0;
				switch (result.getResponse()) {
					case -1001:
						resultCode = 31101;
						break;
					case -1002:
						resultCode = 31102;
						break;
					case -1003:
						resultCode = 31103;
						break;
					case -1004:
						resultCode = 31104;
						break;
					case -1005:
					case 1:
						resultCode = 31105;
						break;
					case -1006:
						resultCode = 31106;
						break;
					case -1007:
						resultCode = 31107;
						break;
					case -1008:
						resultCode = 31108;
						break;
					case 2:
						resultCode = 31202;
						break;
					case 3:
						resultCode = 31203;
						break;
					case 4:
						resultCode = 31204;
						break;
					case 5:
						resultCode = 31205;
						break;
					case 6:
						resultCode = 31206;
						break;
					case 7:
						resultCode = 31207;
						break;
					case 8:
						resultCode = 31208;
						break;
					default:
						resultCode = 31002;
				}
				StoveNotifier.notifyPurchaseFailed(new PurchaseModel(requestId, resultCode, result.getMessage(), orderId, payload), "purchase_result");
				StoveShare.removePurchaseRestoreInfo(getActivity(), orderId);

				// 복원 처리 부분
				if (flow == 7) {
					// For flow 7, the test flag routes to StoveBillingTestUtil and returns early;
					// otherwise purchases are restored from history through StoveCore.
					if (StoveConfig.STOVE_TEST_FLAG_BILLING_HISTORY_RESET) {
						new StoveBillingTestUtil().restorePurchaseFromHistoryForTest(getActivity().getApplicationContext(), itemId, marketItemID, nicknameNo);
						finish();
						return;
					}
					StoveCore.restorePurchaseFromHistory(getActivity().getApplicationContext());
				} else {
					// Any other flow only sets the restore flag before finishing.
					Stove.setRestoreBilling(true);
				}

				finish();
				return;
			}

			// A successful result with a null purchase, or with a SKU other than marketItemID,
			// sends no notification and does not finish.
			if (purchase != null) {
				if (purchase.getSku().equals(marketItemID)) {
					// Outside the "live" launching zone, purchase details are logged and
					// subscriptions are confirmed without the payload check.
					if (!OnlineSetting.getInstance().getLaunchingZone().equals("live")) {
						StoveLogger.i(TAG, "developerPayLoad  : " + purchase.getDeveloperPayload());
						StoveLogger.i(TAG, "marketOrderId  : " + purchase.getOrderId());
						StoveLogger.i(TAG, "orderId  : " + orderId);
						StoveLogger.i(TAG, "originalJosn  : " + purchase.getOriginalJson());

						if (purchase.getItemType().equals("subs")) {
							confirmOrder(purchase, confirmOrderListener);
							return;
						}
					}
					// The returned developer payload must equal the orderId sent at launch. On a
					// mismatch the restore record is removed and 31113 is reported.
					if (purchase.getDeveloperPayload().equals(orderId)) {
						confirmOrder(purchase, confirmOrderListener);
					} else {
						StoveShare.removePurchaseRestoreInfo(getActivity(), orderId);
						StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 31113, "Payload verification fail. check hack.", orderId, payload));
						if (getActivity() != null)
							getActivity().finish();
					}
				}
			}
		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// Only logs or toasts the outcome; the purchase result was already reported by
		// confirmOrderListener.
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			StoveLogger.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

			if (result.isSuccess()) {
				StoveLogger.d(TAG, "Consumption successful. Provisioning.");
			} else {
				StoveToast.showToast(getActivity(), "Error while consuming: " + result);
			}
			StoveLogger.d(TAG, "End consumption flow.");
		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeAvalableCheckListener = new IabHelper.OnConsumeFinishedListener() {
		// Used for pending items that could not be confirmed. A successful consume continues to
		// the details query and a new order, while a failure reports the store response and
		// finishes.
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			StoveLogger.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

			if (result.isSuccess()) {
				StoveLogger.d(TAG, "Consumption successful. Provisioning.");
				mHelper.querySkuAsync(marketItemID, mGetSkuDetailsListener);
			} else {
				StoveToast.showToast(getActivity(), "Error while consuming: " + result);
				StoveNotifier.notifyPurchase(new PurchaseModel(requestId, result.getResponse(), result.getMessage(), payload));
				finish();
			}
			StoveLogger.d(TAG, "End consumption flow.");
		}
	};

	/**
	 * Builds the purchase action log from the stored product JSON and the held purchase; it
	 * returns silently when the activity or the parsed details are missing.
	 */
	private void sendStoveLog(String orderId, String payload) {
		if (getActivity() == null)
			return;
		SkuDetails skuDetails = StoveGson.gson.fromJson(productInfo, SkuDetails.class);

		if (skuDetails == null)
			return;

		JsonObject logObject = new JsonObject();
		// Self purchases are logged as "buy"; every other form is logged as "gift".
		logObject.addProperty("purchase_type", purchaseForm.ordinal() == PurchaseForm.Self.ordinal() ? "buy" : "gift");
		logObject.addProperty("item_id", itemId);
		logObject.addProperty("item_name", skuDetails.getTitle());
		logObject.addProperty("cash_type", marketItemType);
		logObject.addProperty("price", "" + skuDetails.getPriceAmountMicros());
		logObject.addProperty("currency", skuDetails.getPriceCurrencyCode());
		// The extra section starts from the store's original purchase JSON, then gets market,
		// order id and payload added.
		JsonObject extraObject = StoveGson.gson.fromJson(mPurchase.getOriginalJson(), JsonObject.class);
		extraObject.addProperty("market", "google");
		extraObject.addProperty("order_id", orderId);
		extraObject.addProperty("payload", payload);
		// Only gift forms carry the recipient numbers; all other forms log -1 for both.
		if ((purchaseForm.ordinal() == PurchaseForm.Gift.ordinal() || purchaseForm.ordinal() == PurchaseForm.GiftNick.ordinal())) {
			extraObject.addProperty("r_member_no", Long.valueOf(rMemberNo));
			extraObject.addProperty("r_nickname_no", Long.valueOf(rNicknameNo));
		} else {
			extraObject.addProperty("r_member_no", Integer.valueOf(-1));
			extraObject.addProperty("r_nickname_no", Integer.valueOf(-1));
		}

		logObject.add("extra", extraObject);
		StoveLogBridge.getInstance(getActivity()).sendFixedAction(StoveLogBridge.ActionType.ACTION_PURCHASE, StoveGson.gson.toJson(logObject), null, -1);
	}

	/**
	 * Wraps a JSON string in the custom action envelope. When an IabResult is passed, it adds its
	 * message and response and turns the mOriginalJson string into a nested object.
	 */
	private void sendPurchaseLog(String actionType, String json, Object obj) {
		JSONObject properties = new JSONObject();
		try {
			JSONObject jsonObject = new JSONObject(json);
			if (obj != null) {
				jsonObject.put("mMessage", ((IabResult) obj).getMessage());
				jsonObject.put("mResponse", ((IabResult) obj).getResponse());
				if (jsonObject.has("mOriginalJson")) {
					String extra = jsonObject.getString("mOriginalJson");
					JSONObject jsonObjectExtra = new JSONObject(extra);
					jsonObject.remove("mOriginalJson");
					jsonObject.put("mOriginalJson", jsonObjectExtra);
				}
			}

			properties.put("action_type", actionType);
			properties.put("action_category1", "");
			properties.put("action_category2", "");
			properties.put("action_param", jsonObject);
			properties.put("action_simple_value", "0");
		} catch (JSONException e) {
			// On a parse error the log is still sent with whatever properties were set before the
			// exception, possibly none.
			StoveLogger.w(TAG, e.getMessage(), e);
		}
		String log = properties.toString();
		StoveLogBridge.getInstance(getActivity()).sendCustomActionJson(log, null, -1);
	}

	/**
	 * Wraps a server response in the custom action envelope after lifting order_id and payload out
	 * of its context object onto the top level.
	 */
	private void sendPurchaseLogHasContext(String actionType, String json) {
		JSONObject properties = new JSONObject();
		try {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject.has("context")) {
				JSONObject contextObject = (JSONObject) jsonObject.get("context");
				// These reads throw JSONException when a key is absent. The exception skips the
				// rest of the envelope, and the shorter log is still sent.
				contextObject.get("order_id");
				contextObject.get("payload");

				jsonObject.remove("context");

				jsonObject.put("order_id", contextObject.get("order_id"));
				jsonObject.put("payload", contextObject.get("payload"));
			}

			properties.put("action_type", actionType);
			properties.put("action_category1", "");
			properties.put("action_category2", "");
			properties.put("action_param", jsonObject);
			properties.put("action_simple_value", "0");
		} catch (JSONException e) {
			StoveLogger.w(TAG, e.getMessage(), e);
		}
		String log = properties.toString();
		StoveLogBridge.getInstance(getActivity()).sendCustomActionJson(log, null, -1);
	}
}
