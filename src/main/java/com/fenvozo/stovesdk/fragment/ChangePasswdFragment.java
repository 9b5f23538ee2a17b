/*
 * Hosts a password-change web page and reports its outcome to login listeners when the user closes
 * it. onViewCreated starts loading through requestWebAccessToken with the change-password
 * endpoint. The close button reads the web view's current URL to move mStep from INIT to SUCCESS
 * or FAIL, then acts on it. Success notifies code 0, while failure logs out and notifies -1.
 * Closing while still in INIT asks whether to continue or quit, and quitting is handled like
 * failure.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.LoginModel;

public class ChangePasswdFragment extends BaseWebFragment {
    private enum Step {
        INIT,
        SUCCESS,
        FAIL
    }

    private String mRequestId;
    /**
     * Once set to SUCCESS or FAIL the step is never reset, so a later URL matching neither marker
     * keeps the earlier result.
     */
    private Step mStep = Step.INIT;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mRequestId = getArguments().getString("palmple_requestid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview, container, false);

        // 현재 기능으로는 추가하는 것이 없다.
        view.findViewById(R.id.ib_back).setVisibility(View.GONE);
        view.findViewById(R.id.ib_forward).setVisibility(View.GONE);
        view.findViewById(R.id.ib_home).setVisibility(View.GONE);
        view.findViewById(R.id.ib_refresh).setVisibility(View.GONE);
        view.findViewById(R.id.ib_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getUrl can be null before any page has loaded; the step then stays as it is.
                String url = mWvContent.getUrl();

                // The check looks for substrings anywhere in the URL, so either marker in a path
                // or query counts.
                if (url != null && url.contains("modify_password_complete")) {
                    mStep = Step.SUCCESS;
                } else if (url != null && url.contains("modify_password_fail")) {
                    mStep = Step.FAIL;
                }

                switch (mStep) {
                    case INIT:
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(R.string.common_alert_notice_mustpass);
                        // The continue button's empty handler only dismisses the dialog, leaving
                        // the page open in INIT.
                        builder.setPositiveButton(R.string.common_alert_notice_mustpass_button_continue, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.setNegativeButton(R.string.common_alert_notice_mustpass_button_close, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Logout comes before the -1 notification, the same order as the
                                // FAIL branch.
                                Stove.logout(getActivity());
                                StoveNotifier.notifyLogin(new LoginModel(mRequestId, -1, "Fail"));
                                finish();
                            }
                        });
                        builder.show();
                        break;
                    case SUCCESS:
                        // Success uses the overload that takes a context, unlike the two failure
                        // paths, which build a LoginModel.
                        StoveNotifier.notifyLogin(getContext(), mRequestId, 0, "Success");
                        finish();
                        break;
                    case FAIL:
                        Stove.logout(getActivity());
                        StoveNotifier.notifyLogin(new LoginModel(mRequestId, -1, "Fail"));
                        finish();
                        break;
                }
            }
        });
        // The close listener reads mWvContent only when clicked, so assigning it after the
        // listener is set is enough.
        mWvContent = view.findViewById(R.id.webview);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        requestWebAccessToken(StoveURL.STOVE_SERVER_API_AUTH_CHANGE_PASSWD);
    }

    /**
     * Left empty because the back, forward, home and refresh buttons are hidden, so there is
     * nothing to enable or disable.
     */
    @Override
    public void invalidateNavigation(boolean canGoHome, boolean canGoBack, boolean canGoForward) {
    }
}
