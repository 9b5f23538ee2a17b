/*
 * Runs as a load task that fills an OrderEntity from its constructor values and the current
 * session, then posts it to the billing order endpoint and returns the parsed OrderResult. The
 * session supplies the member number, the nation and, for multi-character games, the character's
 * nickname number. Any exception becomes code 39001 and a null result.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.billing.OrderEntity;
import com.fenvozo.stovesdkcore.models.billing.OrderResult;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

/**
 * Creates a store (Google Play / T-Store) billing order and returns the server's order id and
 * payload.
 */
public class OrderLoader extends LoadTask<OrderResult> {
    private static final String TAG = "OrderLoader";
    private Context mContext;
    private String marketItemId;
    private String price;
    /**
     * Chooses which nickname number goes into the order: the signed-in character's number when
     * true, or -1 otherwise.
     */
    private boolean isMultiCharacterGame;
    private String payload;
    private String productInfo;

    public OrderLoader(Context context, String marketItemId, String price, boolean isMultiCharacterGame, String payload, String productInfo,
            OnLoadListener<OrderResult> listener) {
        super(listener);
        this.mContext = context;
        this.marketItemId = marketItemId;
        this.price = price;
        this.isMultiCharacterGame = isMultiCharacterGame;
        this.payload = payload;
        this.productInfo = productInfo;
    }

    @Override
    public OrderResult onTask() {
        try {
            return getOrderId();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
            return null;
        }
    }

    private OrderResult getOrderId() {
        StoveLogger.d(TAG, "getOrderId()");
        OrderEntity requestEntity = new OrderEntity();
        requestEntity.setMarket_item_id(marketItemId);
        requestEntity.setMember_no(Stove.getMemberNo());
        requestEntity.setNation(StoveUtils.getNation());
        requestEntity.setPrice(price);
        // The payload is set only when StoveUtils.isNull returns false for it; otherwise the
        // entity's payload keeps its default value.
        if (!StoveUtils.isNull(payload)) {
            requestEntity.setPayload(payload);
        }
        if (isMultiCharacterGame) {
            // Reads the session's account info when the task runs; if getAccountInfo returns null,
            // this call throws and the order fails with code 39001.
            requestEntity.setNickname_no(Stove.getAccountInfo().getNicknameNo());
        } else {
            requestEntity.setNickname_no(-1);
        }
        requestEntity.setProduct_info(productInfo);

        return new StoveUrlRequest().requestPost(mContext, StoveURL.STOVE_SERVER_API_BILLING_ORDER, requestEntity, OrderResult.class);
    }
}
