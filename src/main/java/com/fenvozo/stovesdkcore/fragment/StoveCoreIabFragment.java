/*
 * Turns a JSON purchase request into fields, checks them against the signed-in account, and feeds
 * those fields to loaders that fetch item info, create an order and confirm a market purchase.
 * initPurchase must succeed first, since the other methods read the item id, payload, purchase
 * form, recipient number and multi-character flag it sets. Each failure path reports a
 * PurchaseModel through StoveNotifier and closes the hosting activity. saveRestoreOrderInfo stores
 * the same fields as a restore record keyed by orderId.
 */
package com.fenvozo.stovesdkcore.fragment;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.iab.google.Purchase;
import com.fenvozo.stovesdkcore.iab.google.SkuDetails;
import com.fenvozo.stovesdkcore.loader.ConfirmOrderLoader;
import com.fenvozo.stovesdkcore.loader.ItemInfoLoader;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.loader.OrderLoader;
import com.fenvozo.stovesdkcore.models.OrderRestoreInfoEntity;
import com.fenvozo.stovesdkcore.models.PurchaseForm;
import com.fenvozo.stovesdkcore.models.PurchaseModel;
import com.fenvozo.stovesdkcore.models.billing.ConfirmOrderResult;
import com.fenvozo.stovesdkcore.models.billing.ItemInfoResult;
import com.fenvozo.stovesdkcore.models.billing.OrderInfoEntity;
import com.fenvozo.stovesdkcore.models.billing.OrderResult;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;

import org.json.JSONException;
import org.json.JSONObject;

public class StoveCoreIabFragment extends Fragment {
    private final String TAG = StoveCoreIabFragment.class.getSimpleName();

    /**
     * A value of -1 means the matching key was absent from the request, because optLong defaults
     * to -1; initPurchase treats only values above zero as present.
     */
    protected long nicknameNo = -1;
    protected long rMemberNo = -1, sNicknameNo = -1, rNicknameNo = -1;

    protected String itemId, payload, marketOrderId, marketTokenId, orderId, requestId;
    protected String marketItemID, marketItemPrice, marketItemType;
    protected String productInfo;

    /**
     * Recipient number sent with the order; it stays -1 for a plain self purchase where neither
     * r_member_no nor r_nickname_no was given.
     */
    protected long rNo = -1;
    protected PurchaseForm purchaseForm = PurchaseForm.Unknown;
    protected boolean isMultiCharacterGame = false;

    /**
     * Returns false when the input is rejected. Every rejection except a missing account notifies
     * the caller with code 39002 and finishes the activity; a null account info returns false with
     * neither.
     */
    protected boolean initPurchase(String params){
        StoveLogger.e(TAG, "initPurchase() " +params);

        JSONObject json;

        try {
            json = new JSONObject(params);
        } catch (JSONException e) {
            StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 39002, "Invalid Params.", payload));
            finish();
            return false;
        }

        try {
            // getString throws when item_id is missing, which sends control to the item_id error
            // below; optString instead yields an empty string for a missing payload.
            itemId = json.getString("item_id");
            payload = json.optString("payload");
            StoveLogger.i(TAG , "itemId : "+itemId);
            StoveLogger.i(TAG , "payload : "+payload);
        } catch (JSONException e) {
            StoveLogger.e(TAG,"itemId is null");
            StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 39002, "item_id is null.", payload));
            finish();
            return false;
        }

        nicknameNo = json.optLong("nickname_no", -1);
        rMemberNo = json.optLong("r_member_no", -1);
        sNicknameNo = json.optLong("s_nickname_no", -1);
        rNicknameNo = json.optLong("r_nickname_no", -1);

        if(Stove.getAccountInfo() == null){
            return false;
        }

        // A positive nickname_no marks a multi-character game, and it must equal the account's
        // nickname, otherwise the request is refused.
        if (nicknameNo >  0) {
            if(nicknameNo != Stove.getAccountInfo().getNicknameNo()){
                StoveToast.showDevToast(getActivity(), "Purchase", 39002, "Invalid Params _ nickname number is mismatch.");
                StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 39002, "Invalid Params _ nickname number is mismatch.", payload));
                finish();
                return false;
            }

            isMultiCharacterGame = true;
        } else {
            isMultiCharacterGame = false;
        }

        // Recipient choice: r_member_no wins over r_nickname_no. For example, with account
        // nickname 5, r_nickname_no 7 and s_nickname_no 5, the form is GiftNick, rNo is 7 and the
        // game counts as multi-character.
        if (rMemberNo > 0) {
            if(rMemberNo == Stove.getAccountInfo().getMember_no()){
                StoveLogger.i(TAG , "Purchase Self");
                purchaseForm = PurchaseForm.Self;
            } else {
                StoveLogger.i(TAG , "Purchase Gift");
                purchaseForm = PurchaseForm.Gift;
            }

            rNo = rMemberNo;
        } else if(rNicknameNo > 0) {
            if(rNicknameNo == Stove.getAccountInfo().getNicknameNo()){
                StoveLogger.i(TAG , "Purchase SelfNick");
                purchaseForm = PurchaseForm.Self;
            } else {
                StoveLogger.i(TAG , "Purchase GiftNick");
                purchaseForm = PurchaseForm.GiftNick;
            }

            // The sender nickname must match the account even for a self purchase, so a request
            // carrying r_nickname_no but no s_nickname_no (-1) fails here.
            if(sNicknameNo != Stove.getAccountInfo().getNicknameNo()){
                StoveToast.showDevToast(getActivity(), "Purchase", 39002, "Invalid Params _ nickname number is mismatch.");
                StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 39002, "Invalid Params _ nickname number is mismatch.", payload));
                finish();
                return false;
            }

            isMultiCharacterGame = true;

            rNo = rNicknameNo;
        } else {
            StoveLogger.i(TAG , "Purchase Self");
            purchaseForm = PurchaseForm.Self;
        }

        return true;
    }

    /**
     * Both overloads start an ItemInfoLoader through LoadManager for the itemId from initPurchase;
     * the second also passes a market item id.
     */
    protected void getItemInfo(LoadTask.OnLoadListener<ItemInfoResult> listener){
        LoadManager.startLoad(new ItemInfoLoader(getActivity(), itemId, listener));
    }

    protected void getItemInfo(String marketItemId, LoadTask.OnLoadListener<ItemInfoResult> listener){
        LoadManager.startLoad(new ItemInfoLoader(getActivity(), itemId, marketItemId, listener));
    }

    /**
     * Uses marketItemID, marketItemPrice and productInfo, which initPurchase does not set, so they
     * must be filled before this call.
     */
    protected void getOrderId(LoadTask.OnLoadListener<OrderResult> listener){
        StoveLogger.d(TAG, "getOrderId()");

        LoadManager.startLoad(new OrderLoader(getActivity(), marketItemID, marketItemPrice, isMultiCharacterGame,
            payload, productInfo, listener));
    }

    /**
     * Empty purchase data or signature ends the flow as an unavailable order; otherwise both are
     * wrapped in a Purchase and confirmed below.
     */
    protected void confirmOrder(String itemData, String dataSignature, LoadTask.OnLoadListener<ConfirmOrderResult> listener){
        if(TextUtils.isEmpty(itemData) || TextUtils.isEmpty(dataSignature)){
            StoveNotifier.notifyPurchase(new PurchaseModel(requestId, -1,
                    "Unavailable Order", orderId, payload));
            finish();
            return;
        }

        confirmOrder(new Purchase(itemData, dataSignature), listener);
    }

    /**
     * Confirmation needs a non-null purchase, the test block flag off and a positive member
     * number; each failure notifies with code -1 and finishes.
     */
    protected void confirmOrder(Purchase purchase, LoadTask.OnLoadListener<ConfirmOrderResult> listener) {
        StoveLogger.d(TAG, "confirmOrder()");

        marketOrderId = marketOrderId;

        if(purchase == null){
            StoveNotifier.notifyPurchase(new PurchaseModel(requestId, -1,
                    "Unavailable Purchase Info", orderId, payload));
            finish();
            return;
        }

        // When this test flag is on, confirmation always fails before any request is made.
        if (StoveConfig.STOVE_TEST_FLAG_BILLING_BLOCK_CONFIRM_ORDER) {
            StoveNotifier.notifyPurchase(new PurchaseModel(requestId, -1,
                    "Confirm Order Fail. (For Test)", orderId, payload));
            finish();
            return;
        }

        long memberNo = Stove.getMemberNo();
        if (memberNo > 0) {
            OrderInfoEntity orderInfoEntity = getOrderInfo(purchase, orderId);
            if(orderInfoEntity != null){
                ConfirmOrderLoader loader = new ConfirmOrderLoader(getActivity(), orderInfoEntity, isMultiCharacterGame, listener);
                // Unlike the other loaders, this one is started through its own execute call
                // rather than LoadManager.
                loader.execute();
            } else {
                StoveNotifier.notifyPurchase(new PurchaseModel(requestId, -1,
                        "Unavailable Order", orderId, payload));
                finish();
            }
        } else {
            StoveNotifier.notifyPurchase(new PurchaseModel(requestId, -1,
                    "Confirm Order Fail. MemberNo is -1", orderId, payload));
            finish();
        }
    }

    /**
     * Builds the confirmation body from the market purchase (order id, token, original JSON,
     * signature) plus the request state: purchase form, recipient number and payload. Returns null
     * only for a null purchase.
     */
    protected OrderInfoEntity getOrderInfo(Purchase purchase, String orderId){
        if(purchase == null) return null;
        String marketOrderId = purchase.getOrderId();
        String marketTokenId = purchase.getToken();
        String itemData = purchase.getOriginalJson();
        String dataSignature = purchase.getSignature();

        OrderInfoEntity orderInfoEntity = new OrderInfoEntity();
        orderInfoEntity.setMarketOrderId(marketOrderId);
        orderInfoEntity.setMarketTokenId(marketTokenId);
        orderInfoEntity.setOrderID(orderId);
        orderInfoEntity.setPurchaseForm(purchaseForm);
        orderInfoEntity.setrNo(rNo);
        orderInfoEntity.setPayload(payload);
        orderInfoEntity.setPurchaseInfo(itemData);
        orderInfoEntity.setSignature(dataSignature);

        // productInfo is read as SkuDetails JSON so the price currency and micro amount go with
        // the order; with empty productInfo, or JSON that gives null, the price fields stay unset.
        if(!TextUtils.isEmpty(productInfo)) {
            SkuDetails detail = StoveGson.gson.fromJson(productInfo, SkuDetails.class);
            if (detail != null) {
                String priceCurrencyCode = detail.getPriceCurrencyCode();
                // Amounts are in micro-units, so 1990000 stands for 1.99 in the currency code.
                double priceAmountMicros = detail.getPriceAmountMicros();

                orderInfoEntity.setPriceCurrencyCode(priceCurrencyCode);
                orderInfoEntity.setPriceAmountMicros(priceAmountMicros);
            }
        }
        return orderInfoEntity;
    }

    /**
     * Reports the given code and message through the normal purchase notification and closes the
     * activity.
     */
    protected void failToConfirmOrder(int code, String msg){
        StoveNotifier.notifyPurchase(new PurchaseModel(requestId, code, msg, orderId, payload));
        finish();
    }

    /**
     * Same as above but reported through the failed-purchase notification tagged purchase_result.
     */
    protected void confirmOrderFailed(int code, String errorMsg) {
        StoveNotifier.notifyPurchaseFailed(new PurchaseModel(requestId, code, errorMsg, orderId, payload), "purchase_result");
        finish();
    }

    /**
     * Clears any stored restore entry for this orderId before adding the new one, so that order
     * keeps one current record holding the item, nickname, recipient, request id and payload.
     */
    protected void saveRestoreOrderInfo(){
        StoveShare.removePurchaseRestoreInfo(getActivity(), orderId);

        OrderRestoreInfoEntity orderRestoreInfoEntity = new OrderRestoreInfoEntity();
        orderRestoreInfoEntity.setMarketItemType(marketItemType);
        orderRestoreInfoEntity.setItemId(itemId);
        orderRestoreInfoEntity.setMarketItemId(marketItemID);
        orderRestoreInfoEntity.setOrderId(orderId);
        orderRestoreInfoEntity.setNickNameNo(nicknameNo);
        orderRestoreInfoEntity.setSenderNickNameNo(sNicknameNo);
        orderRestoreInfoEntity.setReceiverMemberNo(rMemberNo);
        orderRestoreInfoEntity.setReceiverNickNameNo(rNicknameNo);
        orderRestoreInfoEntity.setRequestId(requestId);
        orderRestoreInfoEntity.setPayload(payload);

        StoveShare.addPurchaseRestoreInfo(getActivity(), orderRestoreInfoEntity);
    }

    /**
     * getActivity returns null once the fragment is detached, so the check keeps late callbacks
     * from throwing.
     */
    protected void finish(){
        if(getActivity() != null){
            getActivity().finish();
        }
    }
}
