/*
 * Lists the recent accounts and starts a refresh-token login for the row tapped. onCreate builds a
 * LoginPresenter set for UI and easy-login use, and reads the request id from the activity's
 * intent. onViewCreated binds mRecentLoginList to the list view and wires the other-account
 * button. The list must be given through setRecentLoginList before the view is created, because
 * the adapter is built from it at that point.
 */
package com.fenvozo.stovesdk.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.presenter.LoginPresenter;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

import java.util.ArrayList;

/**
 * Quick login screen: lists the recently signed-in accounts (StoveLoginInfoManager) and signs in
 * again with the refresh token of the one picked. LoginPresenter handles the result, and on a
 * stale token removes the account and shows this list again or the start screen.
 */
public class EasyLoginFragment extends StoveCoreFragment {

    /**
     * Starts empty, so a fragment shown without setRecentLoginList displays an empty list instead
     * of failing. Both the adapter and the item click handler read this field.
     */
    private ArrayList<AccountInfo> mRecentLoginList = new ArrayList<>();
    private LoginPresenter mPresenter;
    private String requestId;
    private View btOtherAccount;

    /**
     * A list set after onViewCreated does not reach the adapter, which keeps the list it was built
     * with. The click handler, however, reads the new one.
     */
    public void setRecentLoginList(ArrayList<AccountInfo> recentLoginList) {
        mRecentLoginList = recentLoginList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new LoginPresenter(getActivity());
        mPresenter.setUseUI(true);
        mPresenter.setEasyLogin(true);

        // requestId stays null when the activity has no intent, and it is passed on as it is.
        if (getActivity().getIntent() != null) {
            requestId = getActivity().getIntent().getStringExtra("palmple_requestid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_easy_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView lvRecentLogin = view.findViewById(R.id.lv_recent_login);
        lvRecentLogin.setAdapter(new ArrayAdapter<AccountInfo>(getActivity(), R.layout.item_easy_login, mRecentLoginList) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                // Reuses a recycled row when one is given. Each row shows the account's e-mail, or
                // its member id when the e-mail is empty.
                View row = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.item_easy_login, parent, false);
                AccountInfo info = getItem(position);
                ((TextView) row.findViewById(R.id.tv_account)).setText(
                        TextUtils.isEmpty(info.getEmail()) ? info.getMemberId() : info.getEmail());
                return row;
            }
        });
        lvRecentLogin.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position indexes the same list the adapter displays, as long as the list was
                // not replaced after the view was built.
                AccountInfo info = mRecentLoginList.get(position);
                // The presenter removes this account from the list when its token is refused.
                Stove.setEasyLoginAccInfo(info);
                // The refresh token login sends the stored login type, so it must be this account's.
                StoveShare.setLoginType(getActivity(), info.getAccount_type());
                // The request id read in onCreate goes with the request; the presenter handles the
                // response.
                mPresenter.requestRefreshTokenLogin(requestId, info.getRefresh_token(), false);
            }
        });

        btOtherAccount = view.findViewById(R.id.bt_other_account);
        btOtherAccount.setOnClickListener(clickListener);
    }

    private StoveSingleClickListener clickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v == btOtherAccount) {
                // Swaps in the start screen, passing this class's name as the third argument.
                replaceFragment(R.id.palmple_container, new StartFragment(), EasyLoginFragment.class.getName());
            }
        }
    };

    @Override
    public void onDestroy() {
        // The presenter is released together with the fragment.
        mPresenter.destroy();
        super.onDestroy();
    }
}
