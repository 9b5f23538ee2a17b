/*
 * Uses the stored in-app billing key to start a Google Play billing helper, and once setup
 * succeeds starts an asynchronous purchase query. Nothing happens when no key has been stored, and
 * the query's result callback does nothing with its result.
 */
package com.fenvozo.stovesdkcore.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.iab.google.IabHelper;
import com.fenvozo.stovesdkcore.iab.google.IabResult;
import com.fenvozo.stovesdkcore.iab.google.Inventory;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

public class PromotionBillingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String encodedPublicKey = StoveShare.getInAppBillingKey(context);
        // The helper needs the public key, so without a stored key no billing setup is attempted.
        if (StoveUtils.isNull(encodedPublicKey)) {
            return;
        }
        IabHelper helper = new IabHelper(context, encodedPublicKey);
        helper.enableDebugLogging(StoveConfig.STOVE_FLAG_SHOW_LOG);
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // The query runs only after setup reports success; a null or failed result ends
                // the work here.
                if (result != null && result.isSuccess()) {
                    helper.queryPurchaseAsync(false, false, new IabHelper.QueryInventoryFinishedListener() {
                        @Override
                        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                        }
                    });
                }
            }
        });
    }
}
