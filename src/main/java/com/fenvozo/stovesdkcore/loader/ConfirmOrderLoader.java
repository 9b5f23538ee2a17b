/*
 * Confirms an in-app purchase with the billing server. It builds a ConfirmOrderEntity from the
 * OrderInfoEntity: the purchase payload is Base64-encoded, and the market ids and signature, price
 * details, member and nickname numbers, and gift recipient are copied in. When
 * Stove.getPurchaseExtraLog() is on, the entity is also sent as a custom action log before the
 * request. The entity goes out via requestPut to the self-purchase or the gift endpoint, depending
 * on the purchase form.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;
import android.util.Base64;

import com.fenvozo.stovesdkcore.StoveLogBridge;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.PurchaseForm;
import com.fenvozo.stovesdkcore.models.billing.ConfirmOrderEntity;
import com.fenvozo.stovesdkcore.models.billing.ConfirmOrderResult;
import com.fenvozo.stovesdkcore.models.billing.OrderInfoEntity;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 인앱 결제 주문 확인
 *
 */
public class ConfirmOrderLoader extends LoadTask<ConfirmOrderResult> {

    private Context mContext;
    private OrderInfoEntity orderInfoEntity;
    /**
     * Decides whether the account's nickname number or -1 is sent.
     */
    private boolean isMultiCharacterGame;

    private final static String TAG = "ConfirmOrderLoader";

    /**
     * Instantiates a new confirm order loader.
     *
     * @param context       the context
     * @param orderInfoData the order info data
     * @param listener      the listener
     */
    public ConfirmOrderLoader(Context context, OrderInfoEntity orderInfoData, boolean isMultiCharacterGame, OnLoadListener<ConfirmOrderResult> listener) {
        super(listener);
        this.isMultiCharacterGame = isMultiCharacterGame;
        mContext = context;
        orderInfoEntity = orderInfoData;
    }

    /**
     * Any exception, including a null OrderInfoEntity or purchase info, ends in loadFail(39001)
     * and a null result.
     */
    @Override
    public ConfirmOrderResult onTask() {
        try {
            return confirmOrder();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
            return null;
        }
    }

    /**
     * 주문 확인
     *
     * @return the confirm order result
     */
    private ConfirmOrderResult confirmOrder() {
        StoveLogger.d(TAG, "confirmOrder()");

        ConfirmOrderResult result;
        ConfirmOrderEntity entity;

        // Base64.DEFAULT inserts line breaks into long output, so replaceAll strips every "\n" to
        // send one continuous string.
        String purchase_info = Base64.encodeToString(orderInfoEntity.getPurchaseInfo().getBytes(), Base64.DEFAULT);
        purchase_info = purchase_info.replaceAll("\n", "");

        entity = new ConfirmOrderEntity();
        entity.setMarket_order_id(orderInfoEntity.getMarketOrderId());
        entity.setMarket_token_id(orderInfoEntity.getMarketTokenId());
        entity.setMember_no(Stove.getMemberNo());
        entity.setOrder_id(orderInfoEntity.getOrderID());
        entity.setPurchaseInfo(purchase_info);

        //구글 결제 정보
        entity.setSignature(orderInfoEntity.getSignature());
        entity.setPriceCurrencyCode(orderInfoEntity.getPriceCurrencyCode());
        entity.setPriceAmountMicros(orderInfoEntity.getPriceAmountMicros());

        // Only multi-character games send the current nickname number; others send -1.
        if (isMultiCharacterGame) {

            entity.setNickname_no(Stove.getAccountInfo().getNicknameNo());
        } else {

            entity.setNickname_no(-1L);
        }

        // Gift sends the recipient number as r_member_no, and GiftNick sends it as r_nickname_no.
        // Other forms set neither field.
        if (orderInfoEntity.getPurchaseForm() == PurchaseForm.Gift) {
            entity.setR_member_no(orderInfoEntity.getrNo());
        } else if (orderInfoEntity.getPurchaseForm() == PurchaseForm.GiftNick) {
            entity.setR_nickname_no(orderInfoEntity.getrNo());
        }

        // 인앱 결제 진행 관련 로그 전송
        if(Stove.getPurchaseExtraLog()) {
            // The entity's Gson JSON becomes the action_param of a "purchase_confirm_request" log
            // entry.
            sendConfirmOrderLoaderLog("purchase_confirm_request", (String) StoveGson.gson.toJson(entity));
        }

        // Self purchases use the confirm-order URL, and every other form, including Gift and
        // GiftNick, uses the gift URL.
        result = new StoveUrlRequest().requestPut(mContext, orderInfoEntity.getPurchaseForm() == PurchaseForm.Self ?
                StoveURL.STOVE_SERVER_API_BILLING_CONFIRM_ORDER : StoveURL.STOVE_SERVER_API_BILLING_CONFIRM_ORDER_GIFT, entity, ConfirmOrderResult.class, true);

        return result;
    }

    /**
     * action_param is parsed back into a JSONObject, so it is logged as a nested object, not a
     * string. If parsing fails, the exception is logged and the partly filled object is still
     * sent.
     */
    private void sendConfirmOrderLoaderLog(String action_type, String action_param) {
        JSONObject extraLogObject = new JSONObject();
        try {
            extraLogObject.put("action_type", action_type);
            extraLogObject.put("action_category1", "");
            extraLogObject.put("action_category2", "");
            extraLogObject.put("action_param", new JSONObject(action_param));
            extraLogObject.put("action_simple_value", "0");
        } catch (JSONException e) {
            StoveLogger.w(TAG, e.getMessage(), e);
        }
        StoveLogBridge.getInstance(mContext).sendCustomActionJson(extraLogObject.toString(), null, -1);
    }
}
