/*
 * Shows only the guest account's character (source), always marked as chosen, and on confirmation
 * asks RegisterPresenter to overwrite the linked member's data. The overwrite uses the source
 * bundle with its access token plus a target bundle holding only the linked account's token and
 * "nickname_no" 0. onCreate reads the same argument flags and intent request id as the
 * overwrite-choice screen. onInitView fills the card and prepares both bundles, and one shared
 * listener routes overwrite, cancel, close and back. Cancelling through showCancelAlert finishes
 * the activity, and in module mode it reports a cancel result first.
 */
package com.fenvozo.stovesdk.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveTransfer;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.presenter.RegisterPresenter;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 게스트 계정의 캐릭터 정보를 노출하고, 연동 될 받을 정보를 결정한다.
 */
public class ConnectCharacterTransferFragment extends Fragment
{

    private final String TAG = ConnectCharacterTransferFragment.class.getSimpleName();

    /**
     * Created in onCreate; the argument flags and request id are forwarded to it there.
     */
    private RegisterPresenter mPresenter;
    private boolean mIsModule;
    private String mRequestId;
    /**
     * Only consulted when mIsModule is true, both for the back button's visibility and in goBack.
     */
    private boolean mTransferModuleUseUI;
    /**
     * Replaced on every onInitView call by the "source_character_info" argument bundle with
     * "sourceAccessToken" added.
     */
    private Bundle mSourceInfo;
    /**
     * Unlike mSourceInfo, this bundle is kept across redraws; each onInitView call puts the same
     * two keys again, overwriting the earlier values.
     */
    private Bundle mTargetInfo;

    public ConnectCharacterTransferFragment() {
        mIsModule = false;
        mRequestId = "";
        mTransferModuleUseUI = false;
        mSourceInfo = new Bundle();
        mTargetInfo = new Bundle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built first because the argument checks below pass their values straight into it.
        mPresenter = new RegisterPresenter(getActivity());

        // Handle move module menu
        if (getArguments() != null && getArguments().containsKey("stove_is_module_menu")) {
            mIsModule = getArguments().getBoolean("stove_is_module_menu");
            mPresenter.setLoginModule(mIsModule);
        }

        // Handle account transfer
        if (getArguments() != null && getArguments().containsKey("stove_transfer")) {
            mPresenter.setTransfer(getArguments().getBoolean("stove_transfer"));
        }

        // Handle UI in Module
        if (getArguments() != null && getArguments().containsKey("stove_module_ui_transfer")) {
            mTransferModuleUseUI = getArguments().getBoolean("stove_module_ui_transfer");
            mPresenter.setTransferModuleUseUI(mTransferModuleUseUI);
        }

        // Handle Game Request Id
        if (getActivity() != null && getActivity().getIntent() != null && getActivity().getIntent().getStringExtra("palmple_requestid") != null) {
            // The request id is read from the activity intent; without that extra mRequestId stays
            // "".
            mRequestId = getActivity().getIntent().getStringExtra("palmple_requestid");
            mPresenter.setRequestId(mRequestId);
        }

        StoveLogger.i(TAG, "mRequestId : " + mRequestId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_connect_transfer_character, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onInitView(view);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // 화면 회전 Re-draw
        ViewGroup viewGroup = (ViewGroup) getView();
        // Clearing the root before inflating into it with attachToRoot true keeps only one copy of
        // the layout; onInitView then searches viewGroup, which inflate returns.
        viewGroup.removeAllViewsInLayout();
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_connect_transfer_character, viewGroup, true);
        onInitView(view);
    }

    private void onInitView(View view) {
        View bt_acc_source = view.findViewById(R.id.bt_acc_source);
        final ImageView iv_source_more = (ImageView)view.findViewById(R.id.iv_source_more);
        TextView tv_source_label2 = (TextView)view.findViewById(R.id.tv_source_label);
        tv_source_label2.setText(getString(R.string.character_transfer_source_title));
        iv_source_more.setVisibility(View.GONE);
        // mClickListener has no branch for bt_acc_source's id, so tapping the card triggers none
        // of its actions.
        bt_acc_source.setOnClickListener(mClickListener);

        TextView tv_source_info = (TextView)view.findViewById(R.id.tv_source_info);
        // Expects the arguments to carry "source_character_info"; the text comes from
        // displayCharacterInfo.
        tv_source_info.setText(displayCharacterInfo(getArguments().getBundle("source_character_info")));

        view.findViewById(R.id.ib_back).setOnClickListener(mClickListener);
        view.findViewById(R.id.ib_close).setOnClickListener(mClickListener);
        view.findViewById(R.id.bt_cancel).setOnClickListener(mClickListener);
        view.findViewById(R.id.bt_overwrite).setOnClickListener(mClickListener);

        // hide back button when the module does not use the transfer UI
        if(mIsModule)
        {
            if(mTransferModuleUseUI)
            {
                view.findViewById(R.id.ib_back).setVisibility(View.VISIBLE);
            }
            else
            {
                view.findViewById(R.id.ib_back).setVisibility(View.GONE);
            }
        }
        else
        {
            view.findViewById(R.id.ib_back).setVisibility(View.VISIBLE);
        }

        final ImageView iv_check_source = (ImageView) view.findViewById(R.id.iv_check_source);
        // This screen has no selection toggle, so the source check mark is simply shown.
        iv_check_source.setVisibility(View.VISIBLE);

        // The target side carries only the linked account's token from the StoveTransfer singleton
        // and a "nickname_no" of 0; no target character data is displayed or sent.
        mTargetInfo.putString("targetAccessToken", StoveTransfer.getInstance().getAccessToken());
        mTargetInfo.putInt("nickname_no",0);

        mSourceInfo = getArguments().getBundle("source_character_info");
        // Expects the source bundle to be present, because the token is put into it directly.
        mSourceInfo.putString("sourceAccessToken", Stove.getAccessToken(getContext()));
    }

    @SuppressLint("StringFormatInvalid")
    private String displayCharacterInfo(Bundle dataBundle) {
        StringBuilder sb = new StringBuilder();

        // 1. last_login_dt : 최종접속
        String lastLoginDT = "";
        try {
            lastLoginDT = new SimpleDateFormat("yyyy-MM-dd").format(new Date(dataBundle.getLong("last_login_dt")));
        }catch (Exception e){}
        // The date line is skipped only when the formatting above threw and left the string empty.
        if (!StoveUtils.isNull(lastLoginDT)) {
            sb.append(getString(R.string.character_transfer_last_login_date));
            sb.append(" : ");
            sb.append(lastLoginDT);
            sb.append("\n");
        }

        // nickname
        String name = "";
        try {
            if (dataBundle.containsKey("nickname")) name = dataBundle.getString("nickname");
        }catch (Exception e){}
        sb.append(getString(R.string.character_transfer_character_name));
        sb.append(" : ");
        sb.append(name);
        sb.append("\n");

        // name, value
        if (dataBundle.containsKey("character_info")) {
            try {
                ArrayList<Bundle> arrayList = dataBundle.getParcelableArrayList("character_info");

                if (arrayList != null) {
                    List<Bundle> displayInfo = StoveUtils.bundleListSort(arrayList, "index");

                    if(displayInfo != null) {
                        int lengthBundle = displayInfo.size();

                        for (int i = 0; i < lengthBundle; i++) {
                            String name_1 = "";
                            String value_1 = "";

                            if (displayInfo.get(i).containsKey("name"))
                                name_1 = displayInfo.get(i).getString("name");
                            if (displayInfo.get(i).containsKey("value"))
                                value_1 = displayInfo.get(i).getString("value");

                            sb.append(name_1);
                            sb.append(" : ");
                            sb.append(value_1);
                            sb.append("\n");
                        }
                    }
                }
            } catch(Exception e) {}
        }

        return sb.toString();
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.bt_overwrite) {

                // Unlike the overwrite-choice screen, the confirmation text does not depend on any
                // selection.
                String msg = getString(R.string.character_transfer_ok_action_message) + "\n" +
                        getString(R.string.character_transfer_ok_action_message_line);

                new AlertDialog.Builder(getActivity())
                        .setMessage(msg)
                        .setPositiveButton(R.string.character_transfer_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The progress bar is started before the request is sent.
                                StoveProgress.createProgressBar(getActivity(), false);
                                // Always sends both bundles, because the guest character is the
                                // only possible choice here.
                                mPresenter.requestCharacterOverwrite(mSourceInfo, mTargetInfo);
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
    };

    /**
     * In module mode with the transfer UI it pops one entry, and in module mode without it asks to
     * cancel. Otherwise it pops through LoadAccountFragment's entry inclusively when present, or a
     * single entry.
     */
    public void goBack() {
        StoveUtils.printBackStackEntry(getFragmentManager());
        StoveLogger.d(TAG, "mIsModule --> " + mIsModule);
        StoveLogger.d(TAG, "mTransferModuleUseUI : " + mTransferModuleUseUI);

        if(mIsModule) {
            if(mTransferModuleUseUI) {
                getFragmentManager().popBackStack();
            } else {
                showCancelAlert();
            }
        } else {
            if(StoveUtils.hasFragment(getFragmentManager(), LoadAccountFragment.TAG))
                getFragmentManager().popBackStack(LoadAccountFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            else
                getFragmentManager().popBackStack();
        }
    }

    /**
     * Only the positive button reaches notifyCancel; the negative button just dismisses the
     * dialog.
     */
    public void showCancelAlert() {
        String msg = getString(R.string.character_transfer_cancel_action_message) + "\n" +
                getString(R.string.character_transfer_ok_action_message_line);

        new AlertDialog.Builder(getActivity())
                .setMessage(msg)
                .setPositiveButton(R.string.character_transfer_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        notifyCancel();
                    }
                })
                .setNegativeButton(R.string.character_transfer_cancel, null)
                .show();
    }

    /**
     * The cancel BaseResult is only sent in module mode. In both modes the activity is finished,
     * which requires the fragment to still be attached.
     */
    public void notifyCancel(){
        if(mIsModule) {
            StoveNotifier.notifyBaseModel(new BaseResult(36, mRequestId, 39003, "Task canceled"));
        }
        getActivity().finish();
    }
}
