/*
 * Starts a login with no UI of its own: it shows an empty view and, once that view exists, picks a
 * SocialLoginPresenter call from the integer type in its arguments. onCreate first reads an
 * optional JSON message to set the transfer flag, load type and age on the presenter. Activity
 * results are forwarded to the presenter. onBackPressed is a plain method, not a framework
 * override, and it cancels and finishes only for transfer logins of types 2, 9 and 10.
 */
package com.fenvozo.stovesdk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.presenter.SocialLoginPresenter;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginModuleFragment extends StoveCoreFragment {

    private static final String TAG = "LoginModuleFragment";

    private SocialLoginPresenter mPresenter;
    private String mReqId;
    private int mLoginType   = -1;
    private String mAge;
    /**
     * Set from stove_transfer in the message; it also decides whether onBackPressed acts.
     */
    private boolean mIsTransfer     = false;

    public String getmAge() {
        return mAge;
    }

    public void setmAge(String mAge) {
        this.mAge = mAge;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new SocialLoginPresenter(getActivity());
        mPresenter.setLoginModule(true);
        mPresenter.setUseUI(true);

        String message;
        // Without a message, or when the message fails to parse, transfer is turned off and the
        // load type and age stay unset.
        if (getArguments() != null && getArguments().containsKey("palmple_message")) {
            message = getArguments().getString("palmple_message");
            try {
                JSONObject jsonObj  = new JSONObject(message);
                mIsTransfer         = jsonObj.optBoolean("stove_transfer", false);
                mPresenter.setTransfer(mIsTransfer);
                if(mIsTransfer) {
                    String type = jsonObj.optString("load_type");
                    // Any load_type other than the CONNECT_CHARACTER name, including a missing
                    // one, selects CONNECT.
                    if(LoadAccountFragment.LoadType.CONNECT_CHARACTER.name().equals(type)) {
                        mPresenter.setLoadType(LoadAccountFragment.LoadType.CONNECT_CHARACTER);
                    } else {
                        mPresenter.setLoadType(LoadAccountFragment.LoadType.CONNECT);
                    }
                }
                // The message age replaces mAge only when non-empty, so a value set through
                // setmAge before onCreate survives.
                if(!TextUtils.isEmpty(jsonObj.optString("age"))) {
                    mAge         = jsonObj.optString("age");
                }
            } catch (JSONException e) {
                StoveLogger.w(TAG, e.getMessage(), e);
                mPresenter.setTransfer(false);
            }
        } else {
            mPresenter.setTransfer(false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A blank placeholder; the presenter drives the login flow.
        return new View(getActivity());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle b = getArguments();
        if(b != null) {
            mReqId   = b.getString("palmple_requestid");
            // Bundle.getInt returns 0 for a missing key, so mLoginType stays -1 only when there
            // are no arguments at all.
            mLoginType     = b.getInt("stove_join_type");
        }

        if(mLoginType == -1) {
            StoveLogger.e(TAG, "JoinType Error is not null...");
            return;
        }

        if(!TextUtils.isEmpty(mAge)) {
            mPresenter.setmAge(mAge);
        }

        // Types with no branch below start nothing.
        if (mLoginType == 9) {
            mPresenter.loginByGoogle(mReqId, null);
        } else if (mLoginType == 2) {
            mPresenter.loginByFacebook(mReqId, null);
        } else if (mLoginType == 6) {
            mPresenter.loginByNaver(mReqId, null);
        }  else if(mLoginType == 10){
            // Email login runs without dimming or a progress bar, using credentials passed in the
            // arguments.
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            String email         = "";
            String password      = "";
            if(b != null) {
                email     = b.getString("email");
                password  = b.getString("password");
            }

            mPresenter.setUseProgressBar(false);
            mPresenter.requestLogin(mReqId, email, password, 1);

        } else if (mLoginType == 3) {
            mPresenter.loginByTwitter(mReqId, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded so the presenter can finish provider sign-ins that return through an activity
        // result.
        mPresenter.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        mPresenter.destroy();
        super.onDestroy();
    }

    public void onBackPressed() {
        if(mIsTransfer) {
            switch(mLoginType) {
                case 2:
                case 9:
                case 10:
                    // Reports the request as cancelled through a BaseResult, then closes the
                    // activity; other types return without doing anything.
                    StoveNotifier.notifyBaseModel(new BaseResult(36, mReqId, 39003, "Task canceled"));
                    getActivity().finish();
                    break;
                default:
                    return;
            }
        }
    }
}
