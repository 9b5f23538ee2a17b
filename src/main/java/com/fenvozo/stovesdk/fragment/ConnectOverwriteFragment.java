/*
 * Confirms or abandons an account link that would delete characters. onCreate copies the flow
 * flags and request id from the arguments into a RegisterPresenter, which performs the link.
 * onViewCreated shows how many characters would be deleted and wires every button to onClick. The
 * list button pushes ConnectCharacterInfoFragment with the same arguments plus the delete list
 * type. Confirm asks once more before requestTransfer. Cancel, close and back either end the
 * activity or pop the back stack, depending on mIsModule and mTransferModuleUseUI.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.presenter.RegisterPresenter;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.List;

/**
 * Shown when linking the guest account to another account would delete characters
 * (delete_character_infos of the link check). The user can look at the list, then link anyway or
 * cancel. The arguments are the link check response plus the flow flags.
 */
public class ConnectOverwriteFragment extends Fragment implements View.OnClickListener {

    /**
     * Created in onCreate and released in onDestroy, so it exists before any click can reach
     * requestTransfer.
     */
    private RegisterPresenter mPresenter;

    /**
     * These flags come from the arguments and decide two things: how back and cancel leave the
     * screen, and whether a cancel result is sent at all.
     */
    private boolean mIsModule = false;
    private boolean mTransferModuleUseUI = false;
    /**
     * The empty defaults are kept when there are no arguments at all. When the arguments lack a
     * key or hold null for it, getString with a default also gives an empty string.
     */
    private String mRequestId = "";
    private String mLinkType = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new RegisterPresenter(getActivity());

        Bundle args = getArguments();
        if (args != null) {
            mIsModule = args.getBoolean("stove_is_module_menu");
            mTransferModuleUseUI = args.getBoolean("stove_module_ui_transfer");
            mRequestId = args.getString("palmple_requestid", "");
            mLinkType = args.getString("link_type", "");

            // The presenter is configured only when arguments exist; without them it keeps
            // whatever state its constructor gave it.
            mPresenter.setLoginModule(mIsModule);
            mPresenter.setTransfer(args.getBoolean("stove_transfer"));
            mPresenter.setTransferModuleUseUI(mTransferModuleUseUI);
            mPresenter.setRequestId(mRequestId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_connect_overwrite, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getArguments is expected to be non-null here. A missing list counts as zero, so the
        // title ends in " (0)"; a list of three entries gives " (3)".
        List<Bundle> deleteInfos = getArguments().getParcelableArrayList("delete_character_infos");
        int count = deleteInfos == null ? 0 : deleteInfos.size();
        ((TextView) view.findViewById(R.id.tv_info)).setText(getString(R.string.overwrite_ui_content_title_delete) + " (" + count + ")");

        view.findViewById(R.id.ib_back).setOnClickListener(this);
        view.findViewById(R.id.ib_close).setOnClickListener(this);
        view.findViewById(R.id.bt_list).setOnClickListener(this);
        view.findViewById(R.id.bt_cancel).setOnClickListener(this);
        view.findViewById(R.id.bt_confirm).setOnClickListener(this);
        // Without the transfer UI a module caller cannot go back, only cancel.
        view.findViewById(R.id.ib_back).setVisibility(mIsModule && !mTransferModuleUseUI ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        mPresenter.destroy();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.bt_list) {
            // Copies the arguments, so the list screen gets the whole link check response plus
            // LIST_TYPE while this fragment's own Bundle is left unchanged.
            Bundle bundle = new Bundle(getArguments());
            bundle.putString(ConnectCharacterInfoFragment.LIST_TYPE, ConnectCharacterInfoFragment.DELETE_TYPE);
            Fragment fragment = new ConnectCharacterInfoFragment();
            fragment.setArguments(bundle);
            // The list screen is added to the back stack, so back from the list returns to this
            // screen.
            getFragmentManager().beginTransaction()
                    .replace(R.id.palmple_container, fragment)
                    .addToBackStack(null)
                    .commit();
        } else if (id == R.id.bt_confirm) {
            // Because characters would be deleted, confirm asks a second time. The progress bar is
            // created before the request, and nothing in this fragment removes it.
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.connect_overwrite_alert_notice_confirm)
                    .setPositiveButton(R.string.character_transfer_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            StoveProgress.createProgressBar(getActivity(), false);
                            mPresenter.requestTransfer(mLinkType);
                        }
                    })
                    .setNegativeButton(R.string.character_transfer_cancel, null)
                    .show();
        } else if (id == R.id.bt_cancel || id == R.id.ib_close) {
            showCancelAlert();
        } else if (id == R.id.ib_back) {
            goBack();
        }
    }

    /**
     * Chooses where back leads. Outside a module, if LoadAccountFragment is on the stack, the pop
     * is inclusive: it removes that entry and everything above it. Otherwise only this screen is
     * popped.
     */
    public void goBack() {
        // A module caller without the transfer UI has nothing to go back to, so back means cancel.
        if (mIsModule) {
            if (mTransferModuleUseUI) {
                getFragmentManager().popBackStack();
            } else {
                showCancelAlert();
            }
        } else if (StoveUtils.hasFragment(getFragmentManager(), LoadAccountFragment.TAG)) {
            getFragmentManager().popBackStack(LoadAccountFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Asks before abandoning the flow. On yes, the whole activity is finished, not just this
     * fragment. The negative button only dismisses the dialog.
     */
    private void showCancelAlert() {
        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.character_transfer_cancel_action_message) + "\n"
                        + getString(R.string.character_transfer_ok_action_message_line))
                .setPositiveButton(R.string.character_transfer_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only a module caller waits for a result (api 36).
                        if (mIsModule) {
                            StoveNotifier.notifyBaseModel(new BaseResult(36, mRequestId, 39003, "Task canceled"));
                        }
                        getActivity().finish();
                    }
                })
                .setNegativeButton(R.string.character_transfer_cancel, null)
                .show();
    }
}
