/*
 * Shows a restricted-account notice built from the fragment arguments and closes the session when
 * the user confirms. onCreateView reads the request id and, when the message holds a notice,
 * parses it into banInfo. layoutInit binds the views, wires the OK button and fills the texts
 * through setBanMember. The OK button takes one of three paths: it requests logout for heartbeat
 * notices, passes a login action on in guest-start mode, or otherwise logs out and reports code
 * 39009 before closing. onResume tears down the heartbeat service, and a configuration change
 * re-inflates the layout into the same root and rebinds everything.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.LoginModel;
import com.fenvozo.stovesdkcore.models.NoticeInfo;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveServiceUtil;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BanFragment extends StoveCoreFragment {
    private final String TAG = "BanFragment";

    private Button btBanOK;
    /**
     * Parsed notice, or null when the payload has no notice or parsing threw; the OK handler and
     * setBanMember both check for null.
     */
    private NoticeInfo banInfo;
    /**
     * Passed back unchanged in every logout request, action and login notification this screen
     * sends.
     */
    private String requestId;

    private TextView tvBanMessage;
    private TextView tvBanReason;
    private TextView tvBanDuration;
    private TextView tvBanHelp;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ban, container, false);

        // Makes sure the Facebook SDK is initialised before the OK handler calls
        // LoginManager.getInstance, which needs it.
        if(!FacebookSdk.isInitialized())
            FacebookSdk.sdkInitialize((getActivity()));

        if(getArguments() != null) {
            try {
                requestId = getArguments().getString("palmple_requestid");

                // Parsing is attempted only when the payload contains "notice_message". Otherwise
                // banInfo stays null, and setBanMember and the OK handler treat it as absent.
                String strNoticeInfo = getArguments().getString("palmple_message");
                // NoticeInfo 로 parsing 한다.
                if(strNoticeInfo != null && strNoticeInfo.contains("notice_message"))
                    banInfo = StoveGson.gson.fromJson(strNoticeInfo, NoticeInfo.class);
            } catch (Exception e) {
                // Execution still falls through to layoutInit after finish, so the screen is built
                // with banInfo left null.
                StoveLogger.e(TAG, "NoticeInfo Parsing Error.");
                finish();
            }
        }

        layoutInit(view);

        return view;
    }

    private void layoutInit(View view)
    {
        tvBanMessage = view.findViewById(R.id.tv_ban_member_content);
        tvBanReason = view.findViewById(R.id.tv_ban_member_reason);
        tvBanDuration = view.findViewById(R.id.tv_ban_member_duration);
        tvBanHelp = view.findViewById(R.id.tv_ban_member_help);

        btBanOK = view.findViewById(R.id.bt_ban_member_ok);
        // The listener is attached again on every layoutInit, so it stays wired after an
        // orientation re-inflate.
        btBanOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 하트비트 체크로 실패 시, 처리한다.
                if (banInfo != null && banInfo.isHeartbeat()) {
                    // A heartbeat notice skips the local logout below and hands the request id to
                    // requestLogout instead.
                    requestLogout(getActivity(), requestId);
                } else {
                    // 로그아웃 필요하다.
                    if (Stove.isGuestStartMode()) {
                        // Guest-start mode does no logout here; the request is forwarded with a
                        // login action and an empty payload.
                        listener.onReceive(requestId, "com.palmple.action.LOGIN", "");
                    } else {
                        // facebook 경우 logout을 해준다.
                        LoginManager facebook = LoginManager.getInstance();
                        if(facebook != null)
                            facebook.logOut();

                        // The Facebook session is closed first, then the Stove session, and only
                        // afterwards are listeners told the login ended with 39009.
                        Stove.logout(getActivity());
                        StoveToast.showDevToast(getActivity(), "Login", 39009, "Restricted User");
                        StoveNotifier.notifyLogin(new LoginModel(requestId, 39009, "Restricted User"));
                        finish();
                    }
                }
            }
        });

        // Runs after every view field is bound, because it writes into the text views.
        setBanMember();
    }

    private void setBanMember() {
        String banReason = "";
        String banDuration = "";

        // Ex. notice_message|제재사유|10분
        if (banInfo != null && !StoveUtils.isNull(banInfo.getNotice_message())) {
            // For "notice_message|abuse|10 min" the split gives three parts, so reason is "abuse"
            // and duration is "10 min"; with fewer than three parts both stay empty but the title
            // is still set.
            String[] temp = banInfo.getNotice_message().split("\\|");
            if (temp != null && temp.length >= 3) {
                banReason = temp[1];
                banDuration = temp[2];
            }

            // The title is formatted with the app's label so the message names the current app.
            tvBanMessage.setText(getString(R.string.common_ui_label_punishcontents, StoveUtils.getAppLabel(getActivity())));
            tvBanReason.setText(banReason);
            tvBanDuration.setText(banDuration);
        }

        String helpText = "";
        // The help text is the inquiry line, a line break, then the customer-center label and " :
        // ", with the phone number appended when present.
        StringBuilder builder = new StringBuilder();
        builder.append(getResources().getString(R.string.common_ui_label_punishinquiry));
        builder.append("\n");

        builder.append(getResources().getString(R.string.setting_ui_label_subtitle_customercenter)).append(" : ");

        String phone = "";

        // Without a loaded config the phone stays empty, so the help text ends at " : " and no
        // link is added.
        if (OnlineSetting.getInstance().getConfigInfo() != null) {
            phone = OnlineSetting.getInstance().getConfigInfo().get("CUSTOMER_SERVICE");
        } else {
            phone = "";
        }

        if (!StoveUtils.isNull(phone)) {
            builder.append(phone);
        }

        helpText = builder.toString();

        tvBanHelp.setText(helpText);
        // Pattern.quote makes characters such as '+' or '(' in the phone text match literally
        // rather than as regex syntax.
        if (!TextUtils.isEmpty(phone)) {
            // The phone text, matched literally, is the link pattern, and the scheme prefix is
            // "tel:" plus the phone text. The transform filter replaces the match with "", so the
            // link URL becomes "tel:" followed by the phone string.
            Linkify.addLinks(tvBanHelp, Pattern.compile(Pattern.quote(phone)), "tel:" + phone, null, new Linkify.TransformFilter() {
                @Override public String transformUrl(Matcher match, String url) {
                    return "";
                }
            });
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // This runs on every resume, so the heartbeat service stays torn down whenever this screen
        // returns to the foreground.
        StoveServiceUtil.getInstance().destroyHeartbeatService(getActivity().getApplicationContext());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the layout in place so that resources for the new orientation apply without
        // recreating the fragment.
        populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup) getView());
    }

    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
        // The old children are removed first so that the inflate below does not stack a second
        // copy of the layout.
        viewGroup.removeAllViewsInLayout();
        // Inflating with a root attaches the layout and returns that root, so layoutInit finds the
        // new views under it; banInfo and requestId are fields and carry over.
        View view = inflater.inflate(R.layout.fragment_ban, viewGroup);
        layoutInit(view);
    }
}
