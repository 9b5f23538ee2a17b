/*
 * Asks the billing server for a MyCard order ID by posting an OrderEntity built from the
 * constructor arguments and the signed-in member. The server reply is parsed into an OrderResult
 * and returned as the task result. Any exception while building or sending the request becomes
 * error 39001 through loadFail.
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

public class MyCardOrderLoader extends LoadTask<OrderResult> {
    private static final String TAG = "OrderLoader";
    private boolean isMultiCharacterGame = false;
    private boolean useSdk;
    private Context mContext;
    private String marketItemId;
    private String price;
    private long receiveMemberNo;
    private long receiveNicknameNo;
    private String payload;

    public MyCardOrderLoader(Context context, boolean use_sandbox, String market_item_id, String price, boolean multi, String payload, long receiveMemberNo, long receiveNicknameNo, 
            OnLoadListener<OrderResult> stoveResultListener) {
        super(stoveResultListener);
        // The use_sandbox flag is stored as useSdk and later selects the trade type.
        this.useSdk = use_sandbox;
        this.isMultiCharacterGame = multi;
        this.mContext = context;
        this.marketItemId = market_item_id;
        this.price = price;
        this.payload = payload;
        this.receiveMemberNo = receiveMemberNo;
        this.receiveNicknameNo = receiveNicknameNo;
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

    /**
     * 주문서 ID 생성 요청
     */
    private OrderResult getOrderId() {
        StoveLogger.d(TAG, "getOrderId()");
        OrderEntity requestEntity = new OrderEntity();
        // The nation is always TW for this order type.
        String nation = "TW";
        
        requestEntity.setMarket_item_id(marketItemId);
        requestEntity.setMember_no(Stove.getMemberNo());
        requestEntity.setNation(nation);
        requestEntity.setPrice(price);
        if (!StoveUtils.isNull(payload)) {
            requestEntity.setPayload(payload);
        }
        // Only multi-character games send the current account's nickname number; others send -1.
        if(isMultiCharacterGame){
            requestEntity.setNickname_no(Stove.getAccountInfo().getNicknameNo());
        }else{
            requestEntity.setNickname_no(-1);
        }
        // Non-positive receiver numbers are sent as -1; for example, receiveMemberNo 0 becomes -1
        // while 1234 is sent as is.
        if(receiveMemberNo > 0){
            requestEntity.setReceiveMemberNo(receiveMemberNo);
        }else{
            requestEntity.setReceiveMemberNo(-1);
        }
        
        if(receiveNicknameNo > 0){
            requestEntity.setReceiveNicknameNo(receiveNicknameNo);
        }else{
            requestEntity.setReceiveNicknameNo(-1);
        }
        
        // Example: use_sandbox true gives trade type 1, and false gives 2.
        if (useSdk) {
            requestEntity.setTradeType(1);
        } else {
            requestEntity.setTradeType(2);
        }
        StoveUrlRequest request = new StoveUrlRequest();

        // requestPost deserializes the reply into the class passed in, which the cast then
        // matches.
        OrderResult result = (OrderResult) request.requestPost(mContext, StoveURL.STOVE_SERVER_API_BILLING_MYCARD_ORDER, requestEntity, OrderResult.class);

        return result;
    }
}
