/*
 * Runs as a load task that posts the market game id and one character number to the character
 * validation endpoint and returns the parsed ValidCharacterResult. Any exception becomes code
 * 39001 and a null result.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.models.ValidCharacterResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.HashMap;

/**
 * Checks that a character belongs to the signed-in member; the answer carries its world id,
 * name and number.
 */
public class ValidCharacterLoader extends LoadTask<ValidCharacterResult> {
    private static final String TAG = "ValidCharacterLoader";
    private Context mContext;
    /**
     * Kept as a long and put into the body unchanged, so a large character number is not narrowed.
     */
    private long mCharacterNo;

    public ValidCharacterLoader(Context context, long characterNo, OnLoadListener<ValidCharacterResult> listener) {
        super(listener);
        mContext = context;
        mCharacterNo = characterNo;
    }

    @Override
    public ValidCharacterResult onTask() {
        try {
            return validCharacter();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
            return null;
        }
    }

    private ValidCharacterResult validCharacter() {
        StoveLogger.d(TAG, "validCharacter()");
        HashMap<String, Object> body = new HashMap<>();
        // The body holds only these two keys; no member number is sent with this request.
        body.put("market_game_id", OnlineSetting.getInstance().getMarketGameId());
        body.put("character_no", mCharacterNo);
        return new StoveUrlRequest().requestPost(mContext, StoveURL.STOVE_SERVER_API_AUTH_VAILD_CHARACTER, body, ValidCharacterResult.class);
    }
}
