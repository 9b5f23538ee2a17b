/*
 * Confirms a billing order with the server, either as a purchase for oneself or as a gift.
 * restoreConfirmOrder fills a ConfirmOrderEntity from the constructor arguments plus the member
 * number read from Stove at run time. It decides the purchase form from the receiver numbers, then
 * PUTs the entity to the plain or the gift confirm URL and returns the parsed ConfirmOrderResult.
 * onTask turns any exception into a loadFail call with code 39001 and a null result.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.PurchaseForm;
import com.fenvozo.stovesdkcore.models.billing.ConfirmOrderEntity;
import com.fenvozo.stovesdkcore.models.billing.ConfirmOrderResult;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

public class RestoreConfirmOrderLoader extends LoadTask<ConfirmOrderResult> {

	private final static String TAG = "RestoreConfirmOrderLoader";
    private Context context;
    private String order_id;
	private String market_order_id;
	private String market_token_id;
	/**
	 * The sender and receiver numbers count as present only when greater than 0.
	 */
	private long nickname_no = -1;
	private long r_member_no = -1;
	private long r_nickname_no = -1;
	private long s_nickname_no = -1;
	private String payload;

    private String fromCode;
    
    /**
     * Behaves like the full constructor with fromCode left null. Note the parameter order: the
     * sender nickname number comes before the receiver nickname number.
     */
    public RestoreConfirmOrderLoader(final Context context, final String order_id, final String market_order_id, final String market_token_id,final long nickname_no, final long r_member_no, final long s_nickname_no, final long r_nickname_no,final String payload, OnLoadListener<ConfirmOrderResult> onLoadListener) {
        this(context, order_id, market_order_id, market_token_id, nickname_no, r_member_no, s_nickname_no, r_nickname_no, payload, null, onLoadListener);
    }
    
    public RestoreConfirmOrderLoader(final Context context, final String order_id, final String market_order_id, final String market_token_id,
    								final long nickname_no, final long r_member_no, final long s_nickname_no, final long r_nickname_no,
    								final String payload, final String fromCode, OnLoadListener<ConfirmOrderResult> onLoadListener) {
        super(onLoadListener);
        this.context = context;
        this.order_id = order_id;
		this.market_order_id = market_order_id;
		this.market_token_id = market_token_id;
        this.nickname_no = nickname_no;
		this.r_member_no = r_member_no;
		this.r_nickname_no = r_nickname_no;
		this.s_nickname_no = s_nickname_no;
		this.payload = payload;
		this.fromCode = fromCode;
    }
    
    @Override
    public ConfirmOrderResult onTask() {
        try {
            return restoreConfirmOrder();
        } catch (Exception e) {
        	loadFail(39001, "Network Error.");
            return null;
        }
    }
    
    private ConfirmOrderResult restoreConfirmOrder() {

		StoveLogger.d(TAG, "restoreConfirmOrder()");

	    PurchaseForm purchaseForm = PurchaseForm.Self;
		ConfirmOrderResult confirmOrderResult = null;

		ConfirmOrderEntity confirmOrderEntity = new ConfirmOrderEntity();
		confirmOrderEntity.setMarket_order_id(market_order_id);
		confirmOrderEntity.setMarket_token_id(market_token_id);

		// The member number is read from Stove when the task runs, not when the loader is built.
		confirmOrderEntity.setMember_no(Stove.getMemberNo());
		confirmOrderEntity.setOrder_id(order_id);
		confirmOrderEntity.setNickname_no(nickname_no);

        // A positive sender nickname number replaces nickname_no; for example, nickname_no 7 with
        // s_nickname_no 9 sends 9.
        if(s_nickname_no > 0) {
            confirmOrderEntity.setNickname_no(s_nickname_no);
        }

        confirmOrderEntity.setR_member_no(r_member_no);
		confirmOrderEntity.setR_nickname_no(r_nickname_no);
        
        // A receiving member or nickname marks the order as a gift
        if(r_member_no > 0) {
        	// The receiving member takes precedence over the receiving nickname. r_member_no 3
        	// with r_nickname_no 5 gives Gift, while r_member_no 0 with r_nickname_no 5 gives
        	// GiftNick.
        	purchaseForm = PurchaseForm.Gift;
        } else if(r_nickname_no > 0) {
        	purchaseForm = PurchaseForm.GiftNick;
        }

        // Gift and GiftNick both go to the gift URL; only Self uses the plain confirm URL.
        confirmOrderResult = (ConfirmOrderResult) new StoveUrlRequest().requestPut(context, (purchaseForm == PurchaseForm.Self) ? StoveURL.STOVE_SERVER_API_BILLING_CONFIRM_ORDER : StoveURL.STOVE_SERVER_API_BILLING_CONFIRM_ORDER_GIFT, confirmOrderEntity, ConfirmOrderResult.class,true);
	    return confirmOrderResult;
	}
}
