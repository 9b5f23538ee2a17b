/*
 * Uploads a local image file as a community character image and reports the outcome through
 * StoveNotifier. The constructor reads requestId, ui_num and path from a JSON string. excuteUpload
 * then checks the network, the file's presence and its size, shows a progress dialog, and first
 * obtains an online access token: it refreshes the token when a refresh token is stored and issues
 * a new one otherwise. A successful token reply starts the upload. The CommunityNetwork callbacks
 * below turn the upload's result into a context-info notification on success, or a launch-UI
 * notification with an error code.
 */
package com.fenvozo.stovesdk.feed.community;

import android.content.Context;

import com.fenvozo.stovesdk.feed.community.data.CommunityAccessTokenManager;
import com.fenvozo.stovesdk.feed.utils.QosFeedUtils;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.models.ContextModel;
import com.fenvozo.stovesdkcore.models.LaunchUIModel;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.io.File;

import org.json.JSONObject;

/**
 * 커뮤니티 프로필 이미지 업로드 요청 클래스.
 */
public class UploadProfileImageManager implements ResFromNet {

    private static final String TAG = "UploadProfileImageManager";

    private Context mContext;
    private CommunityNetwork mCommunityNetwork;
    private String mRequestId;
    private int mUiId;
    private String mPath;
    /**
     * Set by hasMandatoryData and read by requestUploadProfileImage, so the upload can only run
     * after validation has resolved the path to a file.
     */
    private File mFile;
    /**
     * Created on each excuteUpload call and dismissed only when the upload answers or a request
     * fails; token replies leave it on screen.
     */
    private ProgressBarDialog mProgressBarDialog;

    public UploadProfileImageManager(Context context, String data) {
        mContext = context;
        extractData(data);

        // Passes this object as the callback, so every network result arrives in onResponse,
        // onErrorResponse or onCommonError.
        mCommunityNetwork = new CommunityNetwork(mContext, this);
    }

    public void excuteUpload() {
        if (hasMandatoryData()) {
            mProgressBarDialog = new ProgressBarDialog(mContext);
            mProgressBarDialog.show();

            // A stored refresh token selects the refresh path; if the refresh fails,
            // onErrorResponse falls back to issuing a fresh token, so either route can still end
            // in the upload.
            String onlineRefreshToken = CommunityAccessTokenManager.getOnlineRefreshToken(mContext);
            if (QosFeedUtils.isNotEmptyOrNullString(onlineRefreshToken)) {
                mCommunityNetwork.refreshOnlineAccessToken();
            } else {
                mCommunityNetwork.issueOnlineAccessToken();
            }
        }
    }

    /**
     * 주어진 데이터에 필수 데이터가 존재하는 지 판단.
     *
     * @return 필수 데이터 존재 여부
     */
    public boolean hasMandatoryData() {
        // Checks run in order and stop at the first failure, and each failure sends one launch-UI
        // notification: 39001 for no network, 39002 for a missing file, -1 for an oversized one.
        if (!StoveUtils.isAvailableNetwork(mContext)) {
            StoveNotifier.notifyLaunchUI(new LaunchUIModel(mRequestId, 39001,
                    "Network Error", mUiId));
            return false;
        }

        mFile = QosFeedUtils.getFile(mPath);
        if (mFile == null) {
            StoveNotifier.notifyLaunchUI(new LaunchUIModel(mRequestId, 39002,
                    "The file connot be found.", mUiId));
            return false;
        } else if (QosFeedUtils.isExceedFile(10485760L, mFile)) {
            StoveNotifier.notifyLaunchUI(new LaunchUIModel(mRequestId, -1, "media size exceed.", mUiId));
            return false;
        }

        return true;
    }

    private void extractData(String data) {
        if (QosFeedUtils.isNotEmptyOrNullString(data)) {
            StoveLogger.d(TAG, "params: " + data);
            // Each key is optional, and an absent key leaves the field at its default (null, or 0
            // for the UI id). A parse failure keeps whatever fields were read before it, so the
            // error notification may carry a null request id.
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.has("requestId")) {
                    mRequestId = jsonObject.getString("requestId");
                }

                if (jsonObject.has("ui_num")) {
                    mUiId = jsonObject.getInt("ui_num");
                }
                if (jsonObject.has("path")) {
                    mPath = jsonObject.getString("path");
                }
            } catch (Exception e) {
                StoveLogger.e(TAG, "extractData Exception : " + e.toString());
                StoveNotifier.notifyLaunchUI(new LaunchUIModel(mRequestId, 39002, "Invalid Param", mUiId));
            }
        } else {
            StoveNotifier.notifyLaunchUI(new LaunchUIModel(mRequestId, 39002, "Invalid Param", mUiId));
        }
    }

    /**
     * 프로필 이미지 업로드를 요청.
     */
    private void requestUploadProfileImage() {
        mCommunityNetwork.createCharacterImage(mFile);
    }

    @Override
    public void onResponse(int action, Object response) {
        StoveLogger.d(TAG, "onResponse : " + action);

        // Both token replies lead to the same upload call; the body of a token reply is not read
        // here.
        if (action == CommunityNetwork.NET_GET_ONLINE_ACCESS_TOKEN_REQ) {
            requestUploadProfileImage();
        } else if (action == CommunityNetwork.NET_REFRESH_ACCESS_TOKEN_REQ) {
            requestUploadProfileImage();
        } else if (action == CommunityNetwork.CREATE_CHARACTER_IMAGE) {
            if (mProgressBarDialog != null && mProgressBarDialog.isShowing()) {
                mProgressBarDialog.dismiss();
            }

            try {
                // A reply that has a context object is a success, and its JSON text is forwarded
                // with code 0. A reply without it is handled as an error body, and a reply that
                // cannot be parsed is reported as 39001.
                JSONObject jObject = new JSONObject(response.toString());

                String context = "";
                if (jObject.has("context")) {
                    JSONObject contextResult = jObject.getJSONObject("context");
                    context = contextResult.toString();

                    StoveLogger.e(TAG, "onResponse returnMessage : " + context);
                    StoveNotifier.notifyContextInfo(new ContextModel(mRequestId, 0, "Success", mUiId, context));
                } else {
                    receivedOnErrorResponse(jObject);
                }
            } catch (Exception e) {
                StoveLogger.e(TAG, "onResponse Exception error : " + e.toString());
                StoveNotifier.notifyLaunchUI(new LaunchUIModel(mRequestId, 39001, "Network Error", mUiId));
            }
        }
    }

    @Override
    public void onErrorResponse(int action, Object apiError) {
        StoveLogger.d(TAG, "onErrorResponse : " + action);

        if (mProgressBarDialog != null && mProgressBarDialog.isShowing()) {
            mProgressBarDialog.dismiss();
        }

        if (action == CommunityNetwork.NET_GET_ONLINE_ACCESS_TOKEN_REQ) {
            receivedOnErrorResponse(apiError);
        } else if (action == CommunityNetwork.NET_REFRESH_ACCESS_TOKEN_REQ) {
            // A failed refresh is not reported; it retries by issuing a new token, and a failure
            // of that request is reported through the branch above.
            mCommunityNetwork.issueOnlineAccessToken();
        } else if (action == CommunityNetwork.CREATE_CHARACTER_IMAGE) {
            receivedOnErrorResponse(apiError);
        }
    }

    @Override
    public void onCommonError(int action, Object apiError) {
        StoveLogger.d(TAG, "onCommonError : " + action);

        if (mProgressBarDialog != null && mProgressBarDialog.isShowing()) {
            mProgressBarDialog.dismiss();
        }
        // Any common error, whatever its action, becomes the generic 39001 network error.
        StoveNotifier.notifyLaunchUI(new LaunchUIModel(mRequestId, 39001, "Network Error", mUiId));
    }

    private void receivedOnErrorResponse(Object apiError) {
        // These defaults stay unless apiError is a JSONObject with readable fields. Reading stops
        // at the first failure, so {"return_code":"40101"} without return_message gives code 40101
        // with "Network Error", and a non-numeric return_code keeps both defaults.
        int code = 39001;
        String msg = "Network Error";
        try {
            if (apiError instanceof JSONObject) {
                JSONObject jObject = (JSONObject) apiError;
                code = Integer.parseInt(jObject.getString("return_code"));
                msg = jObject.getString("return_message");
            }
        } catch (Exception e) {
            StoveLogger.e(TAG, "Exception error : " + e.toString());
        }
        StoveNotifier.notifyLaunchUI(new LaunchUIModel(mRequestId, code, msg, mUiId));
    }
}
