/*
 * Shows an account-settings screen whose content depends on three values passed in the fragment's
 * arguments: the email address, whether the account is activated, and a valid_date flag. onAttach
 * stores the activity as mContext, onCreateView reads the arguments and builds the whole view tree
 * in code on a ScalableLayout, and onDestroy clears mContext again. The screen has one of three
 * content variants, and one shared click listener routes each tap by comparing view identity. Taps
 * close the screen, go back, open ResetPasswordFragment, or open VerifyEmailFragment in the
 * palmple_container.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

public class AccountFragment extends StoveCoreFragment {

    private final String TAG = "AccountFragment";

    private Context mContext;

    /**
     * Filled from the arguments in onCreateView; drawLayout reads these three fields to choose
     * which content variant to draw.
     */
    private String email;
    private boolean isActivated;
    private boolean valid_date;

    private View vBack;
    private View vClose;

    /**
     * btnInActivate is created only in the two variants that lead to email verification, and
     * btnActivate only in the activated, valid_date variant, so at most one of them is non-null
     * after a draw.
     */
    private Button btnInActivate;
    private Button btnActivate;

    private Button btnPassword;

    /**
     * Compares the tapped view against the stored field references, so a view must be assigned to
     * its field before this listener can recognise it; views that match no branch are ignored.
     */
    private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v == vClose) {
                finish();
            } else if (v == vBack) {
                // Delegates to the activity's back handling, so a fragment on the back stack is
                // popped the same way the system back key would pop it.
                getActivity().onBackPressed();
            } else if (v == btnPassword) {
                // Replaces the current container content with ResetPasswordFragment and pushes the
                // transaction onto the back stack under this class's name, so going back returns
                // to this screen.
                getFragmentManager().beginTransaction().replace(R.id.palmple_container, new ResetPasswordFragment(), ResetPasswordFragment.class.getName()).addToBackStack(AccountFragment.class.getName()).commit();
            } else if (v == btnInActivate) {
                VerifyEmailFragment verifyEmailFragment = new VerifyEmailFragment();
                // Passes the activation state on: true when the activated, not-valid_date variant
                // is shown, false when the not-activated variant is shown.
                verifyEmailFragment.setCertifiedEmail(isActivated);
                replaceFragment(R.id.palmple_container, verifyEmailFragment, AccountFragment.class.getName());
            }
        }
    };

    public AccountFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The stored activity is the context every view in drawLayout is built with, so onAttach
        // must run before onCreateView, which the fragment lifecycle guarantees.
        mContext = activity;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        StoveLogger.d(TAG, "AccountFragment onCreate()");

        // getArguments() must be non-null, so the caller has to supply a bundle. Missing keys give
        // a null email and false for both booleans, which selects the not-activated variant.
        email = getArguments().getString("email");
        isActivated = getArguments().getBoolean("is_activated");
        valid_date = getArguments().getBoolean("valid_date");

        // The FrameLayout returned here only wraps the RelativeLayout that drawLayout builds.
        FrameLayout container_layout = new FrameLayout(mContext);

        layoutInit(container_layout);

        return container_layout;
    }

    private RelativeLayout drawLayout() {

        RelativeLayout layout = new RelativeLayout(mContext);
        setHomeLayoutSize(layout);

        layout.setBackgroundColor(Color.WHITE);

        // All positions and sizes below are given against the 660 by 660 base passed here, which
        // is also why text sizes are set through setScale_TextSize rather than directly on the
        // views.
        ScalableLayout scalableLayout = new ScalableLayout(mContext, 660, 660);

        /**
         * header
         */
        ImageView nav_back = new ImageView(mContext);
        nav_back.setBackgroundResource(R.drawable.navi_back_def);
        scalableLayout.addView(nav_back, 25, 22, 30, 30);

        vBack = new View(mContext);
        vBack.setClickable(true);
        // An invisible clickable view whose box 0,0,110,75 encloses the back icon at 25,22,30,30,
        // so taps around the icon also count; vClose does the same for the close icon at 605,22
        // with its box at 550,0.
        scalableLayout.addView(vBack, 0, 0, 110, 75);
        vBack.setOnClickListener(onClickListener);

        ImageView nav_close = new ImageView(mContext);
        nav_close.setBackgroundResource(R.drawable.navi_close_def);
        scalableLayout.addView(nav_close, 605, 22, 30, 30);

        vClose = new View(mContext);
        vClose.setClickable(true);
        scalableLayout.addView(vClose, 550, 0, 110, 75);
        vClose.setOnClickListener(onClickListener);

        TextView nav_title = new TextView(mContext);
        nav_title.setText(R.string.accountsetting_ui_label_pagetitle);
        nav_title.setMaxLines(1);
        nav_title.setSingleLine(true);
        nav_title.setEllipsize(TextUtils.TruncateAt.END);
        nav_title.setTextColor(Color.parseColor("#2e2e2e"));
        nav_title.setGravity(Gravity.CENTER);
        scalableLayout.addView(nav_title, 100, 0, 460, 75);
        scalableLayout.setScale_TextSize(nav_title, 32f);

        View header_line = new View(mContext);
        header_line.setBackgroundColor(Color.parseColor("#ec6e19"));
        scalableLayout.addView(header_line, 0, 80, 660, 2);

        /**
         * contents
         */
        if (isActivated) {
            ImageView mail_icon = new ImageView(mContext);
            mail_icon.setBackgroundResource(R.drawable.icon_mail_06);
            scalableLayout.addView(mail_icon, 290, 120, 80, 80);

            TextView textAuth = new TextView(mContext);
            textAuth.setText(R.string.accountsetting_ui_label_auth);
            textAuth.setTextColor(Color.parseColor("#999999"));
            textAuth.setGravity(Gravity.CENTER);
            scalableLayout.addView(textAuth, 50, 220, 560, 50);
            scalableLayout.setScale_TextSize(textAuth, 40f);

            // In this variant the email button still leads to VerifyEmailFragment, with the same
            // look and position as the not-activated button.
            if (!valid_date) {
                btnInActivate = new Button(mContext);
                btnInActivate.setBackgroundResource(R.drawable.selector_common_button);
                btnInActivate.setOnClickListener(onClickListener);
                btnInActivate.setText(email);
                btnInActivate.setTextColor(Color.WHITE);
                btnInActivate.setPadding(30, 0, 0, 0);
                btnInActivate.setSingleLine(true);
                btnInActivate.setEllipsize(TextUtils.TruncateAt.END);
                btnInActivate.setGravity(Gravity.CENTER_VERTICAL);
                scalableLayout.addView(btnInActivate, 50, 385, 560, 100);
                scalableLayout.setScale_TextSize(btnInActivate, 32f);

                ImageView imageView = new ImageView(getActivity());
                imageView.setImageResource(R.drawable.arrow_icon_white);
                scalableLayout.addView(imageView, 570, 420, 12, 24);
            } else {
                btnActivate = new Button(mContext);
                // View.setBackground exists only from API 16, so older devices use
                // setBackgroundDrawable; clearing the background leaves the email showing as plain
                // text.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    btnActivate.setBackground(null);
                } else {
                    btnActivate.setBackgroundDrawable(null);
                }
                // A disabled button does not react to taps, so the listener set below never
                // receives a click from it.
                btnActivate.setEnabled(false);
                btnActivate.setText(email);
                btnActivate.setTextColor(Color.parseColor("#ec6e19"));
                btnActivate.setPadding(30, 0, 0, 0);
                btnActivate.setSingleLine(true);
                btnActivate.setEllipsize(TextUtils.TruncateAt.END);
                btnActivate.setGravity(Gravity.CENTER);
                btnActivate.setOnClickListener(onClickListener);
                scalableLayout.addView(btnActivate, 50, 385, 560, 100);
                scalableLayout.setScale_TextSize(btnActivate, 37f);
            }
        } else {
            ImageView mail_icon = new ImageView(mContext);
            mail_icon.setBackgroundResource(R.drawable.icon_mail_03);
            scalableLayout.addView(mail_icon, 290, 100, 80, 80);

            TextView textDesc = new TextView(mContext);
            textDesc.setText(R.string.accountsetting_ui_label_desc);
            textDesc.setTextColor(Color.parseColor("#ec6e19"));
            textDesc.setGravity(Gravity.CENTER);
            scalableLayout.addView(textDesc, 50, 190, 560, 80);
            scalableLayout.setScale_TextSize(textDesc, 32f);

            TextView textSubDesc = new TextView(mContext);
            textSubDesc.setText(R.string.accountsetting_ui_label_subdesc);
            textSubDesc.setTextColor(Color.parseColor("#2e2e2e"));
            textSubDesc.setGravity(Gravity.CENTER);
            scalableLayout.addView(textSubDesc, 50, 270, 560, 100);
            scalableLayout.setScale_TextSize(textSubDesc, 28f);

            btnInActivate = new Button(mContext);
            btnInActivate.setBackgroundResource(R.drawable.selector_common_button);
            btnInActivate.setOnClickListener(onClickListener);
            btnInActivate.setText(email);
            btnInActivate.setTextColor(Color.WHITE);
            btnInActivate.setPadding(30, 0, 0, 0);
            btnInActivate.setSingleLine(true);
            btnInActivate.setEllipsize(TextUtils.TruncateAt.END);
            btnInActivate.setGravity(Gravity.CENTER_VERTICAL);
            scalableLayout.addView(btnInActivate, 50, 385, 560, 100);
            scalableLayout.setScale_TextSize(btnInActivate, 32f);

            ImageView imageView = new ImageView(getActivity());
            imageView.setImageResource(R.drawable.arrow_icon_white);
            scalableLayout.addView(imageView, 570, 420, 12, 24);
        }

        /**
         * footer
         */
        View footer_line1 = new View(mContext);
        footer_line1.setBackgroundColor(Color.parseColor("#eaeaea"));
        scalableLayout.addView(footer_line1, 0, 520, 660, 2);

        // The password row is drawn in every variant, between the two footer lines at 520 and 612.
        btnPassword = new Button(mContext);
        btnPassword.setBackgroundResource(R.drawable.selector_white_btn);
        btnPassword.setText(R.string.accountsetting_ui_button_password);
        btnPassword.setTextColor(Color.parseColor("#2e2e2e"));
        btnPassword.setPadding(75, 0, 0, 0);
        btnPassword.setGravity(Gravity.CENTER_VERTICAL);
        scalableLayout.addView(btnPassword, 0, 522, 660, 90);
        scalableLayout.setScale_TextSize(btnPassword, 31f);
        btnPassword.setOnClickListener(onClickListener);

        ImageView imageView = new ImageView(getActivity());
        imageView.setImageResource(R.drawable.arrow_icon_gray);
        scalableLayout.addView(imageView, 610, 555, 12, 24);

        View footer_line2 = new View(mContext);
        footer_line2.setBackgroundColor(Color.parseColor("#eaeaea"));
        scalableLayout.addView(footer_line2, 0, 612, 660, 2);

        layout.addView(scalableLayout);

        return layout;
    }

    private void layoutInit(FrameLayout container_layout) {
        // Each call adds a fresh tree, and drawLayout reassigns the view fields, so the listener
        // then matches only the views from the latest draw.
        container_layout.addView(drawLayout());
    }

    @Override
    public void onDestroy() {
        // Drops the reference to the activity; any later drawLayout call would then fail on the
        // null context, so views must not be rebuilt after onDestroy.
        this.mContext = null;

        super.onDestroy();
    }

}
