/*
 * Runs as a load task that GETs the current character's friend list. The game id, member number
 * and nickname number fill the URL template, and the world id and each key of the game's params
 * are added as query parameters. The access token and player id travel as headers. The reply is
 * parsed into GameFriendListEntity; any exception becomes code 39001 and a null result.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.GameFriendListEntity;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Loads the game friend list of the current character from the friend graph API, authorized
 * with the online access token. The game's params (paging) are sent as query parameters.
 */
public class RequestFriendListLoader extends LoadTask<GameFriendListEntity> {
    private static final String TAG = "RequestFriendListLoader";

    private Context context;
    private JSONObject params;
    private String access_token;

    public RequestFriendListLoader(Context context, JSONObject params, String access_token, OnLoadListener<GameFriendListEntity> listener) {
        super(listener);
        this.context = context;
        this.params = params;
        this.access_token = access_token;
    }

    @Override
    public GameFriendListEntity onTask() {
        try {
            return requestFriendList();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
            return null;
        }
    }

    private GameFriendListEntity requestFriendList() {
        StoveLogger.d(TAG, "requestFriendList()");
        String game_id = OnlineSetting.getInstance().getGameId();
        // The player id is the nickname number as text; the same value goes into the URL and the
        // Sg-Param-Player-Id header, so the two always match.
        String player_id = String.valueOf(Stove.getAccountInfo().getNicknameNo());

        Uri.Builder builder = Uri.parse(String.format(StoveURL.STOVE_SERVER_API_REQUEST_GAME_FRIEND_LIST, game_id, Stove.getMemberNo(), player_id)).buildUpon();
        // game_world is left out of the query when the world id is null or empty.
        if (!TextUtils.isEmpty(Stove.getWorld_id())) {
            builder.appendQueryParameter("game_world", Stove.getWorld_id());
        }
        if (params != null) {
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns each value into text, so {"page":2,"size":20} is appended as
                // page=2&size=20, after game_world when that is present.
                builder.appendQueryParameter(key, params.optString(key));
            }
        }

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Sg-Param-Access-Token", access_token);
        headers.put("Sg-Param-Player-Id", player_id);

        return new StoveUrlRequest().requestGet(context, builder.build().toString(), headers, GameFriendListEntity.class);
    }
}
