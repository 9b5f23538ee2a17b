/*
 * Shows the guest account's character (source) and the linked member's first character (target) as
 * two selectable cards, and lets the user choose which one is kept before asking RegisterPresenter
 * to overwrite. onCreate copies flags from the fragment arguments, and the request id from the
 * hosting activity's intent, into fields and into the presenter. onInitView fills both cards from
 * argument bundles, wires the buttons and attaches access tokens to the bundles that are later
 * sent. mIsGuestCharacterSelected is the one piece of selection state, and it outlives the view
 * rebuild done on rotation. Cancel, close and some back paths end in showCancelAlert, whose
 * confirmation finishes the activity.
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
 * 게스트 계정의 캐릭터 정보와 연동 회원의 캐릭터 정보를 노출하고,
 * 어떤 정보로 연동 회원의 정보를 덮어쓸지 여부를 결정한다.
 */
public class ConnectCharacterOverwriteFragment extends Fragment
{

    private final String TAG = ConnectCharacterOverwriteFragment.class.getSimpleName();

    /**
     * Created in onCreate and null until then; every flag read in onCreate and every overwrite
     * request goes through it.
     */
    private RegisterPresenter mPresenter;

    /**
     * Taken from the "stove_is_module_menu" argument; it decides the back button's visibility, the
     * path goBack takes and whether notifyCancel reports a result.
     */
    private boolean mIsModule;
    private String mRequestId;
    /**
     * Only consulted when mIsModule is true.
     */
    private boolean mTransferModuleUseUI;

    /**
     * Rebuilt on every onInitView call; after that it holds the source character bundle plus
     * "sourceAccessToken".
     */
    private Bundle mSourceInfo;
    /**
     * Holds the first target list entry plus "targetAccessToken", or an empty Bundle when the list
     * is missing or empty.
     */
    private Bundle mTargetInfo;
    /**
     * True means the guest (source) character wins. It starts true so the source card is
     * preselected on first draw, and because it is a field it keeps the user's choice across the
     * redraw in onConfigurationChanged.
     */
    private boolean mIsGuestCharacterSelected;

    public ConnectCharacterOverwriteFragment() {
        mIsModule = false;
        mRequestId = "";
        mTransferModuleUseUI = false;
        mPresenter = null;
        mSourceInfo = new Bundle();
        mTargetInfo = new Bundle();
        mIsGuestCharacterSelected = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before the argument checks below because each of them forwards its value to the
        // presenter.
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
            // The request id comes from the activity intent, not the fragment arguments; when the
            // extra is absent mRequestId stays "".
            mRequestId = getActivity().getIntent().getStringExtra("palmple_requestid");
            mPresenter.setRequestId(mRequestId);
        }

        StoveLogger.i(TAG, "mRequestId : " + mRequestId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_connect_overwrite_character, container, false);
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
        // Old children are removed first so the new layout is not stacked on the old one;
        // inflating with attachToRoot true returns viewGroup itself, so onInitView searches the
        // freshly added children.
        viewGroup.removeAllViewsInLayout();
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_connect_overwrite_character, viewGroup, true);
        onInitView(view);
    }

    private void onInitView(View view) {
        View bt_acc_target = view.findViewById(R.id.bt_acc_target);
        ImageView iv_target_more = (ImageView)view.findViewById(R.id.iv_target_more);
        TextView tv_target_label2 = (TextView)view.findViewById(R.id.tv_target_label);
        tv_target_label2.setText(getString(com.fenvozo.stovesdk.R.string.character_transfer_target_title));
        iv_target_more.setVisibility(View.INVISIBLE);

        TextView tv_target_info = (TextView)view.findViewById(R.id.tv_target_info);

        // Expects the arguments to carry a non-empty "target_character_info_list"; only its first
        // entry is displayed.
        ArrayList<Bundle> tempList = getArguments().getParcelableArrayList("target_character_info_list");
        tv_target_info.setText(displayCharacterInfo(tempList.get(0)));

        View bt_acc_source = view.findViewById(R.id.bt_acc_source);
        final ImageView iv_source_more = (ImageView)view.findViewById(R.id.iv_source_more);
        TextView tv_source_label2 = (TextView)view.findViewById(R.id.tv_source_label);
        tv_source_label2.setText(getString(R.string.character_transfer_source_title));
        iv_source_more.setVisibility(View.GONE);
        bt_acc_source.setOnClickListener(mClickListener);

        TextView tv_source_info = (TextView)view.findViewById(R.id.tv_source_info);
        // Expects "source_character_info" to be present; its text is built by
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

        final ImageView iv_check_target = (ImageView) view.findViewById(R.id.iv_check_target);
        final ImageView iv_check_source = (ImageView) view.findViewById(R.id.iv_check_source);

        // Choosing the target card highlights it, clears the source card and records that the
        // member's character is kept.
        bt_acc_target.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bt_acc_target.setBackgroundResource(R.drawable.shape_connect_check);
                iv_check_target.setVisibility(View.VISIBLE);
                bt_acc_source.setBackgroundResource(R.drawable.shape_connect_check_normal);
                iv_check_source.setVisibility(View.INVISIBLE);
                mIsGuestCharacterSelected = false;
            }
        });

        bt_acc_source.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bt_acc_target.setBackgroundResource(R.drawable.shape_connect_check_normal);
                iv_check_target.setVisibility(View.INVISIBLE);
                bt_acc_source.setBackgroundResource(R.drawable.shape_connect_check);
                iv_check_source.setVisibility(View.VISIBLE);
                mIsGuestCharacterSelected = true;
            }
        });


        // Replays the stored choice through the listeners just set, so the highlight and the flag
        // agree: source on first draw, and the previous choice after a rotation redraw.
        if(mIsGuestCharacterSelected)
        {
            bt_acc_source.callOnClick();
        }
        else
        {
            bt_acc_target.callOnClick();
        }

        List<Bundle> list = getArguments().getParcelableArrayList("target_character_info_list");
        if(list != null && list.size() > 0)
        {
            mTargetInfo = list.get(0);
            // The target token comes from the StoveTransfer singleton, while the source token
            // below comes from Stove.getAccessToken for this context.
            mTargetInfo.putString("targetAccessToken",StoveTransfer.getInstance().getAccessToken());
        }
        else
        {
            mTargetInfo = new Bundle();
        }
        // Read again on every redraw, so the source token is re-attached each time.
        mSourceInfo = getArguments().getBundle("source_character_info");
        mSourceInfo.putString("sourceAccessToken", Stove.getAccessToken(getContext()));
    }

    @SuppressLint("StringFormatInvalid")
    private String displayCharacterInfo(Bundle dataBundle) {
        StringBuilder sb = new StringBuilder();

        // 1. last_login_dt : 최종접속
        String lastLoginDT = "";
        try {
            // Formats the epoch milliseconds in the default time zone; a missing "last_login_dt"
            // reads as 0 and is formatted like any other value.
            lastLoginDT = new SimpleDateFormat("yyyy-MM-dd").format(new Date(dataBundle.getLong("last_login_dt")));
        }catch (Exception e){}
        // lastLoginDT stays empty only when the formatting above threw.
        if (!StoveUtils.isNull(lastLoginDT)) {
            sb.append(getString(R.string.character_transfer_last_login_date));
            sb.append(" : ");
            sb.append(lastLoginDT);
            sb.append("\n");
        }

        // nickname
        String name = "";
        try {
            // A missing nickname leaves name empty, but the label line is still appended.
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
                    // The list and the key "index" are passed to StoveUtils.bundleListSort, and
                    // its returned order is what gets printed.
                    List<Bundle> displayInfo = StoveUtils.bundleListSort(arrayList, "index");

                    if(displayInfo != null) {
                        int lengthBundle = displayInfo.size();

                        for (int i = 0; i < lengthBundle; i++) {
                            String name_1 = "";
                            String value_1 = "";

                            // Missing "name" or "value" keys print as empty strings around the " :
                            // " separator.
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

    /**
     * Routes clicks by view id for the overwrite, cancel, close and back buttons.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.bt_overwrite) {

                // With the guest character chosen, the dialog shows both message lines; when the
                // member's character is kept, only the second line is shown.
                String msg = mIsGuestCharacterSelected ? getString(R.string.character_transfer_overwrite_ok_action_message) + "\n" +
                        getString(R.string.character_transfer_overwrite_ok_action_message_line) :
                        getString(R.string.character_transfer_overwrite_ok_action_message_line);

                new AlertDialog.Builder(getActivity())
                        .setMessage(msg)
                        .setPositiveButton(R.string.character_transfer_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The progress bar is started before the request is issued.
                                StoveProgress.createProgressBar(getActivity(), false);
                                // Keeping the guest character sends both prepared bundles with
                                // their tokens; keeping the member's character calls the
                                // no-argument overload, so neither bundle is sent.
                                if(mIsGuestCharacterSelected) {
                                    mPresenter.requestCharacterOverwrite(mSourceInfo, mTargetInfo);
                                } else {
                                    mPresenter.requestCharacterOverwrite();
                                }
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
     * cancel. Outside module mode it pops back through LoadAccountFragment's entry (inclusive)
     * when that fragment is present, otherwise it pops one entry.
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
     * Only the positive button leads on to notifyCancel; the negative button has no listener and
     * just dismisses the dialog.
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
     * In module mode a cancellation BaseResult carrying mRequestId is sent before the activity
     * finishes; outside module mode the activity finishes without a notification. It needs the
     * fragment to be attached, since getActivity() is dereferenced.
     */
    public void notifyCancel(){
        if(mIsModule) {
            StoveNotifier.notifyBaseModel(new BaseResult(36, mRequestId, 39003, "Task canceled"));
        }
        getActivity().finish();
    }
}
