/*
 * Test helper that restores a Google Play purchase from billing history for one SKU when no
 * restore records are stored locally. restorePurchaseFromHistoryForTest checks the stored list,
 * restoreGoogleStoreByHistoryForTest sets up an IabHelper with the saved billing key, and
 * queryGooglePurchaseHistoryForTest queries history and then does two things for the SKU. It sends
 * a confirm through RestoreConfirmOrderLoader and starts consuming the purchase. The payload
 * argument is passed down the chain, but the confirm request uses the purchase's own developer
 * payload.
 */
package com.fenvozo.stovesdkcore.utils;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.iab.google.IabHelper;
import com.fenvozo.stovesdkcore.iab.google.IabResult;
import com.fenvozo.stovesdkcore.iab.google.Inventory;
import com.fenvozo.stovesdkcore.iab.google.Purchase;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.loader.RestoreConfirmOrderLoader;
import com.fenvozo.stovesdkcore.models.OrderRestoreInfoEntity;
import com.fenvozo.stovesdkcore.models.PurchaseModel;
import com.fenvozo.stovesdkcore.models.billing.ConfirmOrderResult;

import java.util.ArrayList;

public class StoveBillingTestUtil {

    private final String TAG = StoveBillingTestUtil.class.getSimpleName();

    /**
     * 상태변경 불가 아이템 구매 복구 결제테스트
     * @param context
     * @param payload
     * @param gameItemSKU
     * @param maxBuyCount
     */
    public void restorePurchaseFromHistoryForTest(final Context context, String payload, String gameItemSKU, long maxBuyCount) {

        // The history path runs only when the stored restore list is null or empty; if records
        // exist the call does nothing.
        ArrayList<OrderRestoreInfoEntity> billingInfoList = StoveShare.getPurchaseRestoreInfoList(context);
        if (billingInfoList ==null || billingInfoList.size() == 0) {
            StoveLogger.d(TAG,"Restore Billing Info Null");

            restoreGoogleStoreByHistoryForTest(context, payload, gameItemSKU, maxBuyCount);
        }
    }

    private void restoreGoogleStoreByHistoryForTest(final Context context, final String payload, final String gameItemSKU, final long maxBuyCount) {
        // Without a saved billing key the flow ends silently before any setup.
        final String inAppBillingKey = StoveShare.getInAppBillingKey(context);
        if (StoveUtils.isNull(inAppBillingKey)) return;
        StoveLogger.d(TAG, "mInAppBillingKey != null");
        final IabHelper mHelper = new IabHelper(context, inAppBillingKey);
        mHelper.enableDebugLogging(StoveConfig.STOVE_FLAG_SHOW_LOG);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                StoveLogger.d(TAG, "IabHelper Setup finished.");
                // On setup failure the helper is disposed and the flow ends; on success the
                // history query gets the same helper.
                if (result.isFailure()) {
                    mHelper.dispose();
                    return;
                }
                StoveLogger.d(TAG, "IabHelper Setup successful");

                queryGooglePurchaseHistoryForTest(context, mHelper, payload, gameItemSKU, maxBuyCount);
            }
        });

    }

    private void queryGooglePurchaseHistoryForTest(final Context context, final IabHelper mHelper, final String payload, final String gameItemSKU, final long maxBuyCount) {
        if (mHelper != null) {
            mHelper.queryPurchaseHistoryAsync(null, null, new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    StoveLogger.d(TAG, "Query inventory finished.");
                    if (result.isFailure()) {
                        return;
                    }
                    // A member number of zero or less ends the flow before anything is sent to the
                    // server.
                    if (Stove.getMemberNo() <= 0) {
                        return;
                    }

                    final long currTime = System.currentTimeMillis();

                    Purchase purchase = inventory.getPurchase(gameItemSKU);

                    inventory.getSkuDetails(gameItemSKU);


                    // The loader receives the purchase's developer payload, order id and token,
                    // plus maxBuyCount, three -1 values and an empty string.
                    new RestoreConfirmOrderLoader(context, purchase.getDeveloperPayload(), inventory.getPurchase(gameItemSKU).getOrderId(), inventory.getPurchase(gameItemSKU).getToken(), maxBuyCount, -1, -1, -1, "", new LoadTask.OnLoadListener<ConfirmOrderResult>() {
                        @Override
                        public void onLoadSuccess(ConfirmOrderResult result) {
                            if (result != null) {
                                int returnCode = result.getReturn_code();
                                String returnMessage = result.getReturn_message();
                                // On return code 0 the stored restore record keyed by the result's
                                // order id is removed, and listeners are notified with a
                                // PurchaseModel built from that order id and payload. On a nonzero
                                // code the record is removed only when the result has no context,
                                // and then the key is the purchase's developer payload. Load
                                // failures are ignored.
                                if (returnCode == 0) {
                                    StoveShare.removePurchaseRestoreInfo(context, result.getContext().getOrderID());
                                    StoveNotifier.notifyPurchase(new PurchaseModel("-1", returnCode, returnMessage,result.getContext().getOrderID(), result.getContext().getPayload()));
                                } else {
                                    if (result.getContext() == null) {
                                        StoveShare.removePurchaseRestoreInfo(context, inventory.getPurchase(gameItemSKU).getDeveloperPayload());
                                    }
                                }
                            }
                        }

                        @Override
                        public void onLoadFail(int returnCode, String returnMessage) {

                        }
                    }).execute();


                    try {
                        // Consumption starts right after the confirm load is executed, without
                        // waiting for it to finish. It runs only when the inventory holds the SKU,
                        // and its result is only logged.
                        if (inventory.hasPurchase(gameItemSKU)) {
                            StoveLogger.d(TAG, "We have Item. Consuming it.");
                            mHelper.consumeAsync(inventory.getPurchase(gameItemSKU), new IabHelper.OnConsumeFinishedListener() {
                                public void onConsumeFinished(Purchase purchase, IabResult result) {
                                    StoveLogger.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

                                    if (result.isSuccess()) {
                                        StoveLogger.d(TAG, "Consumption successful. Provisioning.");
                                    }
                                    StoveLogger.d(TAG, "End consumption flow.");
                                }
                            });
                        }
                    } catch (Exception e) {
                        StoveLogger.w(TAG, "", e);
                    }
                }
            });
        }
    }

}
