// Stand-in for Google Play's in-app billing service (the Play Store app's IInAppBillingService,
// bound with action com.android.vending.billing.InAppBillingService.BIND, package
// com.android.vending). A run or a test binds an instance of this class for that intent (under
// Robolectric: ShadowApplication.setComponentNameAndServiceForBindServiceForIntent).
//
// It answers unpaid: no owned purchase, an empty purchase history, and a purchase flow that ends
// as cancelled by the user (response 1). Only a test's (or a run's) own call changes that:
//   setSku(type, sku, title, priceMicros, currency)   lists a product and its price (only a
//                                                     listed product can be bought);
//   setPurchase(type, sku, developerPayload, key)     records that sku as bought and owned;
//   willBuy(sku, key)                                 lets the next purchase flow of sku be paid.
// Purchases are signed (SHA1withRSA over the purchase JSON) with the private key the caller gives;
// the app accepts them only if its in-app billing key is the matching public key. This class makes
// no key of its own. A paid flow's buy intent carries the store's answer as its extras
// (RESPONSE_CODE, INAPP_PURCHASE_DATA, INAPP_DATA_SIGNATURE): the test returns that intent as the
// purchase screen's result. purchaseJson(token) answers for Play's server-side purchase lookup (the
// stand-in server uses it where a confirm carries only the purchase token). reset() forgets everything.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInBillingService extends IInAppBillingService.Stub {
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int ITEM_UNAVAILABLE = 4;
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final int ITEM_NOT_OWNED = 8;

    private static final class Bought {
        final String type, sku, json, signature, token;

        Bought(String type, String sku, String json, String signature, String token) {
            this.type = type;
            this.sku = sku;
            this.json = json;
            this.signature = signature;
            this.token = token;
        }
    }

    private static final Map<String, String[]> catalogue = new LinkedHashMap<>();   // sku -> {type, details JSON}
    private static final Map<String, Bought> owned = new LinkedHashMap<>();         // sku -> unconsumed purchase
    private static final List<Bought> history = new ArrayList<>();                  // newest first
    private static final Map<String, PrivateKey> paidNext = new HashMap<>();        // sku -> key of the next paid flow
    private static int serial = 0;

    private final Context context;

    public StandInBillingService(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized void setSku(String type, String sku, String title, long priceMicros, String currency) {
        JSONObject o = new JSONObject();
        try {
            o.put("productId", sku).put("type", type).put("title", title).put("description", title)
                    .put("price", currency + " " + (priceMicros / 1000000.0))
                    .put("price_amount_micros", priceMicros).put("price_currency_code", currency);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        catalogue.put(sku, new String[]{type, o.toString()});
    }

    public static synchronized void setPurchase(String type, String sku, String developerPayload, PrivateKey key) {
        buy(type, sku, developerPayload, key);
    }

    public static synchronized void willBuy(String sku, PrivateKey key) {
        paidNext.put(sku, key);
    }

    public static synchronized void reset() {
        catalogue.clear();
        owned.clear();
        history.clear();
        paidNext.clear();
    }

    /** The purchase JSON of a purchase this store made with that token (consumed or not), or null. */
    public static synchronized String purchaseJson(String token) {
        for (Bought b : history) {
            if (b.token.equals(token)) {
                return b.json;
            }
        }
        return null;
    }

    private static Bought buy(String type, String sku, String developerPayload, PrivateKey key) {
        serial++;
        String token = "standin-token-" + serial;
        String json;
        String signature;
        try {
            json = new JSONObject().put("orderId", "GPA.STANDIN-" + serial).put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", developerPayload == null ? "" : developerPayload)
                    .put("purchaseToken", token).toString();
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(key);
            signer.update(json.getBytes(StandardCharsets.UTF_8));
            signature = Base64.getEncoder().encodeToString(signer.sign());
        } catch (JSONException | GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
        Bought b = new Bought(type, sku, json, signature, token);
        owned.put(sku, b);
        history.add(0, b);
        return b;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Always 0 here, whatever the API version or type; the Play service answers 3 (billing
        // unavailable) for a version it does not support.
        return OK;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        synchronized (StandInBillingService.class) {
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                String[] entry = catalogue.get(sku);
                if (entry != null && entry[0].equals(type)) {
                    details.add(entry[1]);
                }
            }
        }
        Bundle b = answer(OK);
        b.putStringArrayList("DETAILS_LIST", details);
        return b;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bought bought;
        synchronized (StandInBillingService.class) {
            if (owned.containsKey(sku)) {
                return answer(ITEM_ALREADY_OWNED);
            }
            String[] entry = catalogue.get(sku);
            if (entry == null || !entry[0].equals(type)) {
                return answer(ITEM_UNAVAILABLE);
            }
            PrivateKey key = paidNext.remove(sku);
            if (key == null) {
                // Returned straight from getBuyIntent with no buy intent, whereas Play returns 0
                // with a buy intent and reports the cancel as the purchase screen's result.
                return answer(USER_CANCELED);
            }
            // The purchase is recorded here, before any screen is shown, whereas Play records it
            // only once the user completes the purchase screen.
            bought = buy(type, sku, developerPayload, key);
        }
        Intent purchaseScreen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
                .putExtra("RESPONSE_CODE", OK)
                .putExtra("INAPP_PURCHASE_DATA", bought.json)
                .putExtra("INAPP_DATA_SIGNATURE", bought.signature);
        Bundle b = answer(OK);
        b.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchaseScreen,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return b;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        synchronized (StandInBillingService.class) {
            // The continuation token is ignored and no INAPP_CONTINUATION_TOKEN is returned, so
            // every matching purchase comes in one bundle; Play pages long lists.
            return purchaseList(type, owned.values());
        }
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        synchronized (StandInBillingService.class) {
            for (Bought b : owned.values()) {
                if (b.token.equals(purchaseToken)) {
                    owned.remove(b.sku);
                    return OK;
                }
            }
        }
        return ITEM_NOT_OWNED;
    }

    @Override
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
        synchronized (StandInBillingService.class) {
            return purchaseList(type, history);
        }
    }

    private static Bundle purchaseList(String type, Iterable<Bought> purchases) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (Bought b : purchases) {
            if (b.type.equals(type)) {
                skus.add(b.sku);
                data.add(b.json);
                signatures.add(b.signature);
            }
        }
        Bundle bundle = answer(OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    private static Bundle answer(int responseCode) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", responseCode);
        return b;
    }
}
