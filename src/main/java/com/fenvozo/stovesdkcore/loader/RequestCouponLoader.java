/*
 * Registers a coupon by posting a RequestCouponEntity to the given URL with access-token, locale
 * and character headers. The header map is built from the stored GDS info, with a locale fallback,
 * and the body from coupon_id and the optional nickname_no in params. The server reply is parsed
 * as a BaseResult, and any exception becomes error 39001 through loadFail.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;
import android.text.TextUtils;

import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.RequestCouponEntity;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 쿠폰등록을 요청
 */
public class RequestCouponLoader extends LoadTask<BaseResult> {
    private static final String TAG = "GetRequestCouponLoader";

    private Context context;
    private String url;
    private JSONObject params;

    public RequestCouponLoader(Context context, String url, JSONObject params, OnLoadListener<BaseResult> listener) {
        super(listener);

        this.context = context;
        this.params = params;
        this.url = url;
    }

    @Override
    public BaseResult onTask() {
        // 쿠폰등록 요청
        try {
            return requestCoupon();
        } catch (Exception e) {
            // Network Error
            loadFail(39001, "Network Error.");
            return null;
        }
    }

    private BaseResult requestCoupon() throws IOException {
        StoveLogger.d(TAG, "requestCoupon()");

        HashMap<String, String> mParam = new HashMap<String, String>();
        mParam.put("authorization", Stove.getAccessToken(context));
        mParam.put("authorization-type", "MOBILE");

        //GDS-Info
        String gdsInfo = StoveShare.getGdsInfo(context);
        // The raw GDS-Info header is added only when the stored value is non-empty.
        if(!TextUtils.isEmpty(gdsInfo)) mParam.put("GDS-Info", gdsInfo);

        Locale locale = Locale.getDefault();
        // Each X- header is read from the GDS JSON; a parse failure or a missing key throws
        // JSONException, and then all four are set from the device locale and fixed values,
        // overwriting any already put before the failing key.
        try {
            JSONObject gdsInfoJson = new JSONObject(StoveShare.getGdsInfo(context));
            mParam.put("X-Nation", gdsInfoJson.getString("nation"));
            mParam.put("X-Lang", gdsInfoJson.getString("lang"));
            mParam.put("X-Timezone", gdsInfoJson.getString("timezone"));
            mParam.put("X-Utc-Offset", gdsInfoJson.getString("utc_offset"));
        } catch (JSONException e) {
            StoveLogger.w(TAG, "", e);
            mParam.put("X-Nation", locale.getCountry());
            mParam.put("X-Lang", locale.getLanguage().toLowerCase());
            mParam.put("X-Timezone", "Asia\\/Seoul");
            mParam.put("X-Utc-Offset", "540");
        }

        mParam.put("X-Client-Lang", locale.getLanguage().toLowerCase());
        mParam.put("X-Device-Type", "M02");

        // characterno is taken from the signed-in account, whatever params contains.
        mParam.put("characterno", String.valueOf(Stove.getAccountInfo().getNicknameNo()));

        RequestCouponEntity rce = new RequestCouponEntity();

        String gameno = OnlineSetting.getInstance().getGameId();
        String couponNo = params.optString("coupon_id");
        String worldno = Stove.getWorld_id();
        // Example: params {"coupon_id":"A1"} leaves nickname_no at -1, so only the game ID and
        // coupon number go in the body; with nickname_no 77 the character number is set, and the
        // world number too when one is stored.
        long nicknameno = params.optLong("nickname_no", -1);

        rce.setGame_id(gameno);
        rce.setCoupon_no(couponNo);
        if (nicknameno != -1) {
            rce.setCharacter_no(nicknameno);
            if (!StoveUtils.isNull(worldno)){
                rce.setWorld_no(worldno);
            }
        }

        StoveUrlRequest request = new StoveUrlRequest();

        return request.requestPost(context, url, mParam, rce, BaseResult.class);
    }
}
