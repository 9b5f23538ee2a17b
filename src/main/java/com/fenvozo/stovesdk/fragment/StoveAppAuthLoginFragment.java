/*
 * Starts app-based login as soon as it is created and has no login form of its own. onCreate sets
 * up an AppAuthPresenter for login, automatic join and login-module mode, gives it the request id
 * from the host activity's intent, and requests a temp code. Activity results go to the presenter.
 * onDestroy removes the progress bar and releases the presenter.
 */
package com.fenvozo.stovesdk.fragment;

import android.content.Intent;
import android.os.Bundle;

import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.presenter.AppAuthPresenter;
import com.fenvozo.stovesdkcore.utils.StoveProgress;

/**
 * 스토브 앱 인증으로 로그인 Fragment.
 */
public class StoveAppAuthLoginFragment extends StoveCoreFragment {
    private final String TAG = "StoveAppAuthLoginFragment";

    private AppAuthPresenter mLoginPresenter;

    private String requestId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mLoginPresenter = new AppAuthPresenter(getActivity());
        mLoginPresenter.setLogin(true);
        mLoginPresenter.setAutoJoin(true);
        mLoginPresenter.setLoginModule(true);

        if (getActivity().getIntent() != null) {
            requestId = getActivity().getIntent().getStringExtra("palmple_requestid");
        }

        mLoginPresenter.setRequestId(requestId);
        // The request starts inside onCreate. Unlike StartFragment, this fragment never calls
        // setUseUI.
        mLoginPresenter.requestTempCode();

        super.onCreate(savedInstanceState);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mLoginPresenter.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        StoveProgress.destroyProgressBar();
        mLoginPresenter.destroy();
        super.onDestroy();
    }
}
