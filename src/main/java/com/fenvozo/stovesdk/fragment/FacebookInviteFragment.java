/*
 * Shows Facebook's game request web dialog and turns its outcome into one result. onViewCreated
 * initializes the SDK if needed, builds a GameRequestContent from the intent's palmple_message,
 * and opens the dialog. The completion listener reports a cancel, an error, or the success JSON
 * with the request id and recipients. It finishes the fragment on each path.
 */
package com.fenvozo.stovesdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookSdk;
import com.facebook.internal.WebDialog;
import com.facebook.share.internal.WebDialogParameters;
import com.facebook.share.model.GameRequestContent;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * View-less screen 124 (api 24): opens Facebook's game request dialog ("apprequests") with the
 * game's "message" for the friends in "friends_info" (ids, or objects with an "id"), and reports
 * the request id and the friends it went to.
 */
public class FacebookInviteFragment extends StoveCoreFragment {
    private static final String TAG = "FacebookInviteFragment";

    private String requestId;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A bare View; the dialog is the only UI.
        return new View(getActivity());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        requestId = getActivity().getIntent().getStringExtra("palmple_requestid");

        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        }

        GameRequestContent.Builder content = new GameRequestContent.Builder();
        // A missing or malformed message is logged. The dialog still opens with whatever was set
        // before the error, possibly with no message and no recipients.
        try {
            JSONObject message = new JSONObject(getActivity().getIntent().getStringExtra("palmple_message"));
            content.setMessage(message.optString("message"));
            JSONArray friends = message.optJSONArray("friends_info");
            if (friends != null) {
                ArrayList<String> recipients = new ArrayList<>();
                for (int i = 0; i < friends.length(); i++) {
                    JSONObject friend = friends.optJSONObject(i);
                    // Each entry may be an object, whose "id" is used, or a plain value read as a
                    // string. For example, [{"id":"12"},"34"] gives recipients "12" and "34".
                    recipients.add(friend != null ? friend.optString("id") : friends.optString(i));
                }
                content.setRecipients(recipients);
            }
        } catch (Exception e) {
            StoveLogger.w(TAG, e.getMessage(), e);
        }

        // The WebDialog is built with parameters derived from the content, so the listener
        // receives the dialog's raw result Bundle.
        new WebDialog.Builder(getActivity(), "apprequests", WebDialogParameters.create(content.build()))
                .setOnCompleteListener(new WebDialog.OnCompleteListener() {
                    @Override
                    public void onComplete(Bundle values, FacebookException error) {
                        if (error != null) {
                            // A canceled operation reports 39003. Any other error reports -1 with
                            // the exception's message.
                            if (error instanceof FacebookOperationCanceledException) {
                                StoveNotifier.notifyBaseModel(new BaseResult(24, requestId, 39003, "Task canceled"));
                            } else {
                                StoveNotifier.notifyBaseModel(new BaseResult(24, requestId, -1, error.getMessage()));
                            }
                            finish();
                            return;
                        }
                        JSONObject result = new JSONObject();
                        try {
                            result.put("api_id", 24);
                            result.put("request_id", requestId);
                            result.put("return_code", 0);
                            result.put("return_message", "Success");
                            // The dialog returns the game request's id under "request".
                            result.put("request", values.getString("request"));
                            JSONArray to = new JSONArray();
                            // Recipients come back as the keys to[0], to[1] and so on. The index
                            // is the array's current length, so the loop reads them in order and
                            // stops at the first missing index. For example, if to[0] and to[1]
                            // are present, the array has two entries.
                            while (values.containsKey("to[" + to.length() + "]")) {
                                to.put(values.getString("to[" + to.length() + "]"));
                            }
                            result.put("to", to);
                        } catch (JSONException e) {
                            // A JSON error is logged, and the partly built result is still sent.
                            StoveLogger.w(TAG, e.getMessage(), e);
                        }
                        StoveNotifier.notifyFacebook(result.toString());
                        finish();
                    }
                })
                .build()
                .show();
    }
}
