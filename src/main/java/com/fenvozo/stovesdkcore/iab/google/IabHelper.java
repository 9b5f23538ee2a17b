/*
 * Wraps the bind-based Play billing service. startSetup binds the service, and connect checks
 * billing v3 support and subscription support; only success sets mSetupDone. Every query and
 * consume call throws when setup is not done. The query methods all go through queryAsync, which
 * runs the service calls on a new thread with a snapshot of the service and posts the result to
 * the main thread. A purchase stores its request code, listener and item type until
 * handleActivityResult completes it. dispose unbinds the service and makes every pending posted
 * callback a no-op.
 */
package com.fenvozo.stovesdkcore.iab.google;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Talks to the device's Play in-app billing service (billing API 3, purchase history API 6): binds
 * it, reads owned purchases, purchase history and SKU details, runs the purchase flow and consumes
 * purchases. A purchase the service reports counts only when its signature (SHA1withRSA over the
 * purchase JSON) verifies against the app's in-app billing key, a base64 X.509 RSA public key;
 * purchases that fail the check are never handed to the caller. Listeners are called on the main
 * thread, and not at all once the helper is disposed.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";

    /**
     * Success code; getResponseCode also maps a missing response code to it.
     */
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * Used by the helper itself when subscriptions are requested but connect found them
     * unsupported.
     */
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // The helper's own codes. -100 is reported as a bind failure; StoveNotifier maps the others.
    private static final int IABHELPER_BIND_FAILED = -100;
    private static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    private static final int IABHELPER_BAD_RESPONSE = -1002;
    private static final int IABHELPER_VERIFICATION_FAILED = -1003;
    private static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    private static final int IABHELPER_USER_CANCELLED = -1005;
    private static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    private static final int IABHELPER_MISSING_TOKEN = -1007;
    private static final int IABHELPER_UNKNOWN_ERROR = -1008;

    static final String ITEM_TYPE_INAPP = "inapp";
    private static final String ITEM_TYPE_SUBS = "subs";

    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String VENDING_PACKAGE = "com.android.vending";
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    private static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";
    // the service answers at most 20 SKUs per details request
    private static final int SKU_DETAILS_BATCH = 20;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    /**
     * flow is the response code the store gave for this purchase flow (7: item already owned), or
     * the helper's own code when the store gave none.
     */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(int flow, IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * The application context, so no activity is retained; dispose sets it to null.
     */
    private Context mContext;
    private final String mPackageName;
    private final String mSignatureBase64;
    /**
     * Every posted listener call runs on the main thread through this handler.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    /**
     * Set only by a successful connect and cleared by dispose; checkSetupDone relies on it.
     */
    private boolean mSetupDone = false;
    /**
     * Once set, it is never reset, so post drops every later callback, including those of work
     * still running.
     */
    private boolean mDisposed = false;
    /**
     * Decides in query and launchPurchaseFlow whether subscription types are touched at all.
     */
    private boolean mSubscriptionsSupported = false;
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;

    /**
     * Only one purchase flow is tracked; a second launchPurchaseFlow before the result arrives
     * replaces the first flow's request code, listener and item type.
     */
    private int mRequestCode;
    private String mPurchasingItemType;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mPackageName = mContext.getPackageName();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        if (mSetupDone) {
            // A second setup is refused while the helper is set up.
            throw new IllegalStateException("IabHelper is already set up.");
        }
        logDebug("Starting in-app billing setup.");
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The service connects asynchronously; if dispose ran first, the listener is never
                // called.
                if (!mDisposed) {
                    listener.onIabSetupFinished(connect(service));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                mService = null;
            }
        };

        // The intent names the Play store package explicitly, so only that package's billing
        // service can be bound.
        Intent serviceIntent = new Intent(BIND_ACTION).setPackage(VENDING_PACKAGE);
        boolean bound;
        try {
            bound = mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            // A refused bind counts the same as a failed one, and the listener is told at once, on
            // the calling thread.
            bound = false;
        }
        if (!bound) {
            listener.onIabSetupFinished(new IabResult(IABHELPER_BIND_FAILED, "Billing service bind failed."));
        }
    }

    /**
     * Example: the in-app check returns 0 and the subscription check returns 3, so setup succeeds
     * with mSubscriptionsSupported false. A non-zero in-app check returns that code, and setup
     * stays not done.
     */
    private IabResult connect(IBinder binder) {
        mService = IInAppBillingService.Stub.asInterface(binder);
        if (mService == null) {
            return new IabResult(IABHELPER_BIND_FAILED, "Billing service bind failed.");
        }
        try {
            int response = mService.isBillingSupported(3, mPackageName, ITEM_TYPE_INAPP);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error checking for billing v3 support.");
            }
            mSubscriptionsSupported = mService.isBillingSupported(3, mPackageName, ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
        }
        mSetupDone = true;
        logDebug("Setup successful. Subscriptions supported: " + mSubscriptionsSupported);
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
    }

    public void dispose() {
        logDebug("Disposing.");
        mSetupDone = false;
        if (mServiceConn != null && mContext != null) {
            try {
                // unbindService throws when nothing was bound; that case is ignored so that
                // dispose always completes.
                mContext.unbindService(mServiceConn);
            } catch (IllegalArgumentException e) {
                // the bind had failed, so nothing is bound
            }
        }
        mDisposed = true;
        mContext = null;
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    /** Owned purchases (in-app and subscriptions) with the SKU details of the owned items. */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        // Queries owned purchases of both types plus their SKU details, with no extra SKUs.
        queryInventoryAsync(true, true, null, listener);
    }

    /**
     * queryPurchases: owned purchases of both item types; querySkuDetails: SKU details of the
     * owned items and of moreSkus.
     */
    public void queryInventoryAsync(boolean queryPurchases, boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
        // The same moreSkus list is used for both item types; purchase history is not read.
        queryAsync("queryInventory", queryPurchases, false, true, querySkuDetails, moreSkus, moreSkus, listener);
    }

    /** Owned in-app purchases, and subscriptions too when querySubscriptions is set. */
    public void queryPurchaseAsync(boolean querySkuDetails, boolean querySubscriptions, QueryInventoryFinishedListener listener) {
        queryAsync("queryPurchase", true, false, querySubscriptions, querySkuDetails, null, null, listener);
    }

    /**
     * The most recent purchase of each SKU in the purchase history (consumed ones included), with
     * SKU details of those items and of the extra SKUs.
     */
    public void queryPurchaseHistoryAsync(List<String> moreItemSkus, List<String> moreSubsSkus, QueryInventoryFinishedListener listener) {
        // History reads both types and always fetches SKU details.
        queryAsync("queryPurchaseHistory", true, true, true, true, moreItemSkus, moreSubsSkus, listener);
    }

    /** SKU details of one item, in-app or subscription. */
    public void querySkuAsync(String sku, QueryInventoryFinishedListener listener) {
        List<String> skus = new ArrayList<String>();
        skus.add(sku);
        // No purchases are read, so the details request holds just this one SKU, for each item
        // type queried; the subscription type is queried only when supported.
        queryAsync("querySku", false, false, true, true, skus, skus, listener);
    }

    private void queryAsync(String operation, final boolean purchases, final boolean history, final boolean subs, final boolean skuDetails,
                            final List<String> moreItemSkus, final List<String> moreSubsSkus, final QueryInventoryFinishedListener listener) {
        // Throws on the calling thread before any thread starts.
        checkSetupDone(operation);
        // The service is captured now, so a later dispose that nulls mService does not affect the
        // running query.
        final IInAppBillingService service = mService;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inv = new Inventory();
                IabResult result;
                try {
                    int response = query(service, inv, purchases, history, subs, skuDetails, moreItemSkus, moreSubsSkus);
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Inventory refresh successful." : "Error refreshing inventory.");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                final IabResult queryResult = result;
                post(new Runnable() {
                    @Override
                    public void run() {
                        // The inventory is delivered only on success; whatever was gathered before
                        // a failure is dropped.
                        listener.onQueryInventoryFinished(queryResult, queryResult.isSuccess() ? inv : null);
                    }
                });
            }
        }).start();
    }

    private int query(IInAppBillingService service, Inventory inv, boolean purchases, boolean history, boolean subs, boolean skuDetails,
                      List<String> moreItemSkus, List<String> moreSubsSkus) throws RemoteException, JSONException {
        // In-app items are always handled first. Subscriptions follow only when they were
        // requested and connect found them supported.
        String[] itemTypes = subs && mSubscriptionsSupported ? new String[]{ITEM_TYPE_INAPP, ITEM_TYPE_SUBS} : new String[]{ITEM_TYPE_INAPP};
        for (String itemType : itemTypes) {
            if (purchases) {
                int response = queryPurchases(service, inv, itemType, history);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    return response;
                }
            }
            if (skuDetails) {
                // Keeps order and removes duplicates; for example, an owned SKU "a" plus extra
                // SKUs ["a","b"] gives the request ["a","b"].
                Set<String> skus = new LinkedHashSet<String>();
                for (Purchase p : inv.getAllPurchases()) {
                    if (itemType.equals(p.getItemType())) {
                        skus.add(p.getSku());
                    }
                }
                List<String> more = ITEM_TYPE_INAPP.equals(itemType) ? moreItemSkus : moreSubsSkus;
                if (more != null) {
                    skus.addAll(more);
                }
                int response = querySkuDetails(service, inv, itemType, new ArrayList<String>(skus));
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    return response;
                }
            }
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Reads purchases page by page, following the continuation token until the service returns
     * none or an empty one.
     */
    private int queryPurchases(IInAppBillingService service, Inventory inv, String itemType, boolean history) throws RemoteException, JSONException {
        boolean verificationFailed = false;
        String continuationToken = null;
        do {
            // Purchase history uses API version 6 with an empty extra bundle; owned purchases use
            // version 3.
            Bundle bundle = history ? service.getPurchaseHistory(6, mPackageName, itemType, continuationToken, new Bundle())
                    : service.getPurchases(3, mPackageName, itemType, continuationToken);
            if (bundle == null) {
                return IABHELPER_BAD_RESPONSE;
            }
            int response = getResponseCode(bundle.get(RESPONSE_CODE));
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return response;
            }
            ArrayList<String> dataList = bundle.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = bundle.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            // Data and signatures are paired by index, so the lists must have the same length.
            if (dataList == null || signatureList == null || dataList.size() != signatureList.size()) {
                return IABHELPER_BAD_RESPONSE;
            }
            for (int i = 0; i < dataList.size(); i++) {
                if (!verifyPurchase(dataList.get(i), signatureList.get(i))) {
                    StoveLogger.w(TAG, "Purchase signature verification FAILED: " + dataList.get(i));
                    verificationFailed = true;
                    // A bad signature skips only that purchase; the rest are still added, but the
                    // method ends with -1003, and queryAsync then delivers no inventory at all.
                    continue;
                }
                Purchase purchase = new Purchase(itemType, dataList.get(i), signatureList.get(i));
                // history lists the newest purchase first; keep that one for each SKU
                if (!history || !inv.hasPurchase(purchase.getSku())) {
                    inv.addPurchase(purchase);
                }
            }
            continuationToken = bundle.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continuationToken));
        return verificationFailed ? IABHELPER_VERIFICATION_FAILED : BILLING_RESPONSE_RESULT_OK;
    }

    private int querySkuDetails(IInAppBillingService service, Inventory inv, String itemType, List<String> skus) throws RemoteException, JSONException {
        // Sends the SKUs in batches; for example, 45 SKUs make three requests (0-19, 20-39 and
        // 40-44). An empty list makes no request and counts as success.
        for (int start = 0; start < skus.size(); start += SKU_DETAILS_BATCH) {
            Bundle request = new Bundle();
            request.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, new ArrayList<String>(skus.subList(start, Math.min(skus.size(), start + SKU_DETAILS_BATCH))));
            Bundle details = service.getSkuDetails(3, mPackageName, itemType, request);
            if (details == null) {
                return IABHELPER_BAD_RESPONSE;
            }
            int response = getResponseCode(details.get(RESPONSE_CODE));
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return response;
            }
            ArrayList<String> detailsList = details.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
            if (detailsList == null) {
                return IABHELPER_BAD_RESPONSE;
            }
            for (String json : detailsList) {
                inv.addSkuDetails(new SkuDetails(itemType, json));
            }
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Buys an in-app item; subscriptions use the overload with itemType.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
    }

    /**
     * extraData goes to the store as the developer payload and comes back in the signed purchase.
     * The outcome reaches the listener through handleActivityResult, or at once when the store
     * refuses to start the flow.
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        checkSetupDone("launchPurchaseFlow");
        // The store is not called; the listener gets code 3 as both flow and result, posted to the
        // main thread.
        if (ITEM_TYPE_SUBS.equals(itemType) && !mSubscriptionsSupported) {
            purchaseFinished(listener, BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Subscriptions are not available."));
            return;
        }
        try {
            logDebug("Constructing buy intent for " + sku + ", item type: " + itemType);
            Bundle buyIntentBundle = mService.getBuyIntent(3, mPackageName, sku, itemType, extraData);
            if (buyIntentBundle == null) {
                purchaseFinished(listener, IABHELPER_BAD_RESPONSE, new IabResult(IABHELPER_BAD_RESPONSE, "Unable to buy item"));
                return;
            }
            int response = getResponseCode(buyIntentBundle.get(RESPONSE_CODE));
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            if (response != BILLING_RESPONSE_RESULT_OK || pendingIntent == null) {
                // A success code without a pending intent is reported as -1002.
                int code = response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE;
                purchaseFinished(listener, code, new IabResult(code, "Unable to buy item"));
                return;
            }
            // Saved before the purchase screen starts, so that handleActivityResult can match the
            // result to this flow.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            mPurchasingItemType = itemType;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // The screen never started, so the stored listener is cleared and the failure is
            // reported once, through the posted call.
            mPurchaseListener = null;
            purchaseFinished(listener, IABHELPER_SEND_INTENT_FAILED, new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."));
        } catch (RemoteException e) {
            purchaseFinished(listener, IABHELPER_REMOTE_EXCEPTION, new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"));
        }
    }

    /**
     * Reports a flow that ended before reaching the store, with no purchase; like other posted
     * calls, it is dropped once the helper is disposed.
     */
    private void purchaseFinished(final OnIabPurchaseFinishedListener listener, final int flow, final IabResult result) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(flow, result, null);
            }
        });
    }

    /**
     * Takes the result of the purchase screen started by launchPurchaseFlow. Returns false when
     * the result is not for a purchase flow of this helper.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or with no pending flow, return false and are left to
        // the caller.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before any outcome is reported, so a repeated result for the same flow returns
        // false.
        mPurchaseListener = null;

        if (data == null) {
            // The listener is called directly on the caller's thread here and below, not posted.
            listener.onIabPurchaseFinished(IABHELPER_BAD_RESPONSE, new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // A missing response code counts as 0.
        int response = getResponseCode(data.getExtras() == null ? null : data.getExtras().get(RESPONSE_CODE));
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
        logDebug("Purchase result: resultCode " + resultCode + ", response " + response + ", data " + purchaseData);

        IabResult result;
        Purchase purchase = null;
        // Example: resultCode RESULT_OK with response 7 gives result 7 and "Problem purchasing
        // item". RESULT_CANCELED gives -1005, while flow still carries the store's response (0
        // when the store gave none).
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            if (!verifyPurchase(purchaseData, dataSignature)) {
                StoveLogger.w(TAG, "Purchase signature verification FAILED: " + purchaseData);
                result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
            } else {
                try {
                    // The item type saved at launch is used, because the result intent does not
                    // say which type was bought.
                    purchase = new Purchase(mPurchasingItemType, purchaseData, dataSignature);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
        } else if (resultCode == Activity.RESULT_OK) {
            result = new IabResult(response, "Problem purchasing item.");
        } else if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        }
        // flow is the store's response code even when the result holds the helper's own code.
        listener.onIabPurchaseFinished(response, result, purchase);
        return true;
    }

    /** Consumes an in-app purchase by its token, so that the item can be bought again. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        checkSetupDone("consume");
        final IInAppBillingService service = mService;
        // Token, SKU and type are read on the calling thread before the worker thread starts.
        final String token = purchase.getToken();
        final String sku = purchase.getSku();
        final boolean inapp = ITEM_TYPE_INAPP.equals(purchase.getItemType());
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                // Only in-app purchases can be consumed; subscriptions fail without calling the
                // service.
                if (!inapp) {
                    result = new IabResult(IABHELPER_UNKNOWN_ERROR, "Items of type '" + purchase.getItemType() + "' can't be consumed.");
                } else if (TextUtils.isEmpty(token)) {
                    result = new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + sku);
                } else {
                    try {
                        int response = service.consumePurchase(3, mPackageName, token);
                        result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " : "Error consuming sku ") + sku);
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming sku " + sku);
                    }
                }
                final IabResult consumeResult = result;
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, consumeResult);
                    }
                });
            }
        }).start();
    }

    private boolean verifyPurchase(String signedData, String signature) {
        // An empty purchase, signature or key fails the check without trying to verify.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature) || TextUtils.isEmpty(mSignatureBase64)) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            StoveLogger.w(TAG, "Purchase signature check failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * The response code may arrive as Integer or Long; Long is narrowed to int, and any other type
     * gives -1002.
     */
    private static int getResponseCode(Object code) {
        if (code == null) {
            return BILLING_RESPONSE_RESULT_OK;
        } else if (code instanceof Integer) {
            return (Integer) code;
        } else if (code instanceof Long) {
            return ((Long) code).intValue();
        }
        return IABHELPER_BAD_RESPONSE;
    }

    private void checkSetupDone(String operation) {
        if (!mSetupDone) {
            throw new IllegalStateException("IabHelper is not set up. Can't perform operation: " + operation);
        }
    }

    private void post(final Runnable r) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // mDisposed is checked when the runnable runs, not when it is posted, so a dispose
                // in between still suppresses the call.
                if (!mDisposed) {
                    r.run();
                }
            }
        });
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            StoveLogger.d(TAG, msg);
        }
    }
}
