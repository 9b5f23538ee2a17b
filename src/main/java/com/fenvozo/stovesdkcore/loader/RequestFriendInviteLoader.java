/*
 * Sends a game friend invitation by formatting the invite URL with the game ID and optionally
 * adding the world as a query parameter. The friends list from params is rewritten into the
 * server's field names and posted as a JSON string with access-token and player-id headers. The
 * reply is parsed into a GameFriendInviteEntity, and any exception becomes error 39001 through
 * loadFail.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.GameFriendInviteEntity;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 게임 친구 초대를 요청
 */
public class RequestFriendInviteLoader extends LoadTask<GameFriendInviteEntity> {
    private static final String TAG = "RequestFriendInviteLoader";

    private Context context;
    private String access_token;
    private JSONObject params;

    public RequestFriendInviteLoader(Context context, JSONObject params, String access_token,  OnLoadListener<GameFriendInviteEntity> listener) {
        super(listener);
        this.context = context;
        this.params = params;
        this.access_token = access_token;
    }

    @Override
    public GameFriendInviteEntity onTask() {
        // 게임 친구 초대를 요청
        try {
            return requestFriendInvite();
        } catch (Exception e) {
            // Network Error
            loadFail(39001, "Network Error.");
            return null;
        }
    }

    private GameFriendInviteEntity requestFriendInvite() {
        StoveLogger.d(TAG, "requestFriendInvite()");
        String game_id = OnlineSetting.getInstance().getGameId();
        Long member_no = Stove.getMemberNo();
        String player_id = String.valueOf((Stove.getAccountInfo().getNicknameNo())); // nicknameNo 전달

        // The format string is filled with the game ID from OnlineSetting.
        String url = String.format(StoveURL.STOVE_SERVER_API_REQUEST_QUICK_FRIEND_INVITE, game_id);

        JSONArray friends_info = null;
        JSONArray replace_friends_info = null;

        String sendJsonString = null;

        // With null params the URL gets no world parameter and a null body is posted.
        if (params != null) {

            Uri.Builder parseuri = Uri.parse(url).buildUpon();
            if (!TextUtils.isEmpty(Stove.getWorld_id())) {
                parseuri.appendQueryParameter("game_world", Stove.getWorld_id());
                url = parseuri.build().toString();
            }
            // params must hold a friends_info array; without one, optJSONArray yields null, the
            // toString call throws and onTask reports 39001.
            if (!TextUtils.isEmpty(params.optJSONArray("friends_info").toString())) {
                friends_info = params.optJSONArray("friends_info");
                replace_friends_info = new JSONArray();
                // Each entry keeps to_member_no and renames to_character_no to to_character_seq;
                // an entry missing either field is logged and left out, so three entries with one
                // bad give a two-element array.
                for (int i = 0; i < friends_info.length(); i++) {
                    try {
                        JSONObject replace_friends_info_list = new JSONObject();
                        replace_friends_info_list.put("to_member_no", friends_info.getJSONObject(i).getString("to_member_no"));
                        replace_friends_info_list.put("to_character_seq", friends_info.getJSONObject(i).getString("to_character_no"));
                        replace_friends_info.put(replace_friends_info_list);
                    } catch (JSONException e) {
                        StoveLogger.w(TAG, e.getMessage(), e);
                    }
                }
                sendJsonString = replace_friends_info.toString();
            }

        }

        HashMap<String, String> mParam = new HashMap<String, String>();
        // Player-Id carries the signed-in account's nickname number, not its member number.
        mParam.put("Sg-Param-Access-Token", access_token);
        mParam.put("Sg-Param-Player-Id", player_id);

        StoveUrlRequest request = new StoveUrlRequest();
        return request.requestPost(context, url, mParam, sendJsonString, GameFriendInviteEntity.class);
    }
}
