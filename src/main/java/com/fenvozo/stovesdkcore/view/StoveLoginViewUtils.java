/*
 * Builds the login screen's view trees in code as ScalableLayout instances, placing every child at
 * fixed coordinates in a design grid of 324×500 for portrait or 556×288 for landscape. A single
 * shared instance holds the Context from the latest getInstance call and a flag that chooses the
 * top section. When the flag is off and the app check passes, the top section is an app-login
 * button; otherwise it is an account and password form. The bottom section holds the SNS buttons
 * from getSNSDisplayList, a guest link and a help line. Callers must call getInstance with a
 * context before any other method, because every builder reads mContext. All clickable views share
 * one caller-supplied listener and carry distinct ids.
 */
package com.fenvozo.stovesdkcore.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.presenter.AppAuthPresenter;
import com.fenvozo.stovesdkcore.utils.ScalableLayoutUtils;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.ArrayList;

public class StoveLoginViewUtils {

    /**
     * Static and overwritten on every getInstance call, even when the instance already exists.
     * Views, strings and the help link's click handler all read this field. A click therefore uses
     * whatever context the most recent getInstance call stored, not the one the view was built
     * with.
     */
    private static Context mContext;
    /**
     * Created on the first getInstance call and reused afterwards, so mUseInputAccount keeps its
     * value across all callers.
     */
    private static StoveLoginViewUtils mStoveLoginViewUtils;
    /**
     * When true, forces the account and password form even if the app-login check would pass.
     */
    private boolean mUseInputAccount;

    /**
     * Button widths for one, two or three landscape SNS buttons in the 556-wide grid. The rows
     * start at x 30, so one button ends at 526. Three buttons with 9-unit gaps reach 30 + 3×158 +
     * 2×9 = 522, and two buttons with an 18-unit gap reach 30 + 2×240 + 18 = 528.
     */
    public static final int SNS_LANDSCAPE_ONE_BUTTON_SIZE = 496;
    public static final int SNS_LANDSCAPE_TWO_BUTTON_SIZE = 240;
    public static final int SNS_LANDSCAPE_THREE_BUTTON_SIZE = 158;

    /**
     * Heights of the top sections in grid units. The layout builders and
     * getPortraitHeightLayoutSize both use them, so changing one changes both the drawn height and
     * the reported height.
     */
    public static final int STOVE_APP_LOGIN_VIEW_PORTRAIT_HEIGHT = 182;
    public static final int STOVE_LOGIN_VIEW_PORTRAIT_HEIGHT = 284;
    public static final int STOVE_SNS_LOGIN_VIEW_PORTRAIT_HEIGHT = 216;
    public static final int STOVE_LOGIN_VIEW_LANDSCAPE_HEIGHT = 199;

    /**
     * Reference grids. Every coordinate passed to addView below is measured in these units, not
     * pixels.
     */
    private static final int BASE_PORTRAIT_SCALE_WIDTH = 324;
    private static final int BASE_PORTRAIT_SCALE_HEIGHT = 500;
    private static final int BASE_LANDSCAPE_SCALE_WIDTH = 556;
    private static final int BASE_LANDSCAPE_SCALE_HEIGHT = 288;

    private static final String TAG = "StoveLoginViewUtils";

    private StoveLoginViewUtils() {
    }

    /**
     * Returns the shared instance after replacing the stored context, so the context passed here
     * is the one later builders use.
     */
    public static StoveLoginViewUtils getInstance(Context context) {
        if(mStoveLoginViewUtils == null)
            mStoveLoginViewUtils = new StoveLoginViewUtils();
        mContext = context;
        return mStoveLoginViewUtils;
    }

    /**
     * Recomputed on every call rather than cached. getPortraitHeightLayoutSize and
     * getStoveLoginTopLayout each run the install check separately.
     */
    private boolean drawStoveAppLogin() {
        return !isUseInputAccount() && StoveUtils.isInstalled(mContext, AppAuthPresenter.APP_PACKAGE);
    }

    /**
     * Holds the data for one SNS button. The type becomes the button view's tag, the title its
     * label, the icon its image, and resourceId its view id. It is an inner class, so instances
     * belong to the enclosing instance.
     */
    class SNSDisplay {
        private int type;
        private String title;
        private int icon;
        private int resourceId;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getIcon() {
            return icon;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }

        public int getResourceId() {
            return resourceId;
        }

        public void setResourceId(int resourceId) {
            this.resourceId = resourceId;
        }
    }

    /**
     * Builds a fresh list on every call with two entries, Facebook (type 2) followed by Google
     * (type 9). That order sets the order of the buttons on screen. The layout and height methods
     * all size themselves from this list's length, which is currently two.
     */
    public ArrayList<SNSDisplay> getSNSDisplayList() {
        ArrayList<SNSDisplay> snsDisplayList = new ArrayList<>();
            SNSDisplay facebook = new SNSDisplay();
            facebook.setType(2);
            facebook.setTitle(mContext.getString(R.string.main_ui_button_gamestart_facebook));
            facebook.setIcon(R.drawable.icon_facebook);
            facebook.setResourceId(R.id.slLoginFacebookLayout);
            snsDisplayList.add(facebook);

            SNSDisplay google = new SNSDisplay();
            google.setType(9);
            google.setTitle(mContext.getString(R.string.main_ui_button_gamestart_google));
            google.setIcon(R.drawable.icon_google);
            google.setResourceId(R.id.slLoginGoogleLayout);
            snsDisplayList.add(google);

        return snsDisplayList;
    }

    /**
     * Adds (n + 1) × 54 to the top-section height for n = 0 to 3 SNS entries; any larger n adds
     * nothing. With the current two entries, the result is 284 + 162 = 446 when the form is drawn
     * and 182 + 162 = 344 when the app-login button is drawn.
     */
    public int getPortraitHeightLayoutSize(){
        int valueHeight;
        int snsListSize = getSNSDisplayList().size();
        if(drawStoveAppLogin()) {
            valueHeight = STOVE_APP_LOGIN_VIEW_PORTRAIT_HEIGHT;
        } else {
            valueHeight = STOVE_LOGIN_VIEW_PORTRAIT_HEIGHT;
        }
        if(snsListSize == 0) {
            valueHeight += 54;
        } else if(snsListSize == 1) {
            valueHeight += 108;
        } else if(snsListSize == 2) {
            valueHeight += 162;
        } else if(snsListSize == 3) {
            valueHeight += 216;
        }


        return valueHeight;
    }

    /**
     * Gives 288 in every case except an empty SNS list, which gives 288 − 54 = 234.
     */
    public int getLandscapeHeightLayoutSize() {
        int snsListSize = getSNSDisplayList().size();
        if(snsListSize == 0) {
            return BASE_LANDSCAPE_SCALE_HEIGHT - 54;
        }

        return BASE_LANDSCAPE_SCALE_HEIGHT;
    }


    /**
     * Chooses the app-login section when drawStoveAppLogin is true; otherwise returns the account
     * and password form.
     */
    public ScalableLayout getStoveLoginTopLayout(boolean isPortrait, OnClickListener onClickListener) {
        if(drawStoveAppLogin()) {
            return getStoveAppLoginLayout(isPortrait, onClickListener);
        } else {
            return getStoveLoginLayout(isPortrait, onClickListener);
        }
    }

    /**
     * Only orientation matters here. The SNS buttons, guest link and help line come from the
     * matching builder, and the same listener is passed on to every clickable child.
     */
    public ScalableLayout getStoveLoginBottomLayout(boolean isPortrait, OnClickListener onClickListener) {
        if(isPortrait) {
            return getSnsPortraitLayout(onClickListener);
        } else {
            return getSnsLandscapeLayout(onClickListener);
        }
    }

    /**
     * Builds a logo, a caption and a single button whose id is stove_login_btnAppLogin, which is
     * how a shared listener tells this button apart. Portrait uses a 324×182 grid and landscape a
     * 556×199 grid. For each text view, the size is first fitted with ScalableLayoutUtils, then
     * the view is added, then the fitted size is applied through setScale_TextSize.
     */
    private ScalableLayout getStoveAppLoginLayout(boolean isPortrait, OnClickListener onClickListener) {

        ScalableLayout rsl;
        ImageView ivLogo = new ImageView(mContext);
        ivLogo.setBackgroundResource(R.drawable.stove_120);

        TextView tvName = new TextView(mContext);
        tvName.setText(mContext.getString(R.string.main_ui_label_gamestart));
        tvName.setTextColor(Color.parseColor("#444444"));
        tvName.setIncludeFontPadding(false);
        tvName.setGravity(Gravity.CENTER);
        tvName.setSingleLine(true);
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22);

        Button btnAppLogin = new Button(mContext);
        btnAppLogin.setId(R.id.stove_login_btnAppLogin);
        btnAppLogin.setText(R.string.login_ui_button_start_stove_app);
        btnAppLogin.setTextColor(Color.WHITE);
        btnAppLogin.setSingleLine(true);
        btnAppLogin.setMaxLines(1);
        btnAppLogin.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20);
        btnAppLogin.setPadding(20, 10, 20, 10);
        btnAppLogin.setOnClickListener(onClickListener);

        if (isPortrait) {
            rsl = new ScalableLayout(mContext, BASE_PORTRAIT_SCALE_WIDTH, STOVE_APP_LOGIN_VIEW_PORTRAIT_HEIGHT);

            // stove logo image
            rsl.addView(ivLogo, 102, 30, 120, 120 * 0.225f);

            // app login button
            btnAppLogin.setBackgroundResource(R.drawable.login_btn_bg);
            // The logo above is drawn 120 wide and 120 × 0.225 = 27 tall. The caption is fitted to
            // its own 270-unit width, starting from size 22.
            float tvSize = ScalableLayoutUtils.getCorrectTextSize(tvName, 270, 22);
            StoveLogger.i(TAG, "tvName getCorrectTextSize : " + tvSize);
            rsl.addView(tvName, 27, 72, 270, 27);
            rsl.setScale_TextSize(tvName, tvSize);
            // Fits the button text to 230 units, which is the 270 button width minus the 20 left
            // and 20 right padding set above.
            float buttonTextSize = ScalableLayoutUtils.getCorrectButtonSize(btnAppLogin, 230, 20);
            rsl.addView(btnAppLogin, 27, 114, 270, 48);
            rsl.setScale_TextSize(btnAppLogin, buttonTextSize);
        } else {
            rsl = new ScalableLayout(mContext, BASE_LANDSCAPE_SCALE_WIDTH, STOVE_LOGIN_VIEW_LANDSCAPE_HEIGHT);

            // stove logo image
            rsl.addView(ivLogo, ScalableLayoutUtils.getCenterPosition(BASE_LANDSCAPE_SCALE_WIDTH, 120), 26, 120, 120 * 0.22f);

            // app login button
            btnAppLogin.setBackgroundResource(R.drawable.btn_app_login);
            // The landscape caption is fitted to and laid out at SNS_LANDSCAPE_ONE_BUTTON_SIZE
            // (496), the same width as a single landscape SNS button. The logo is placed at the x
            // returned by getCenterPosition for the base width and the logo width, and is 120 ×
            // 0.22 = 26.4 tall.
            float tvSize = ScalableLayoutUtils.getCorrectTextSize(tvName, SNS_LANDSCAPE_ONE_BUTTON_SIZE, 22);
            StoveLogger.i(TAG, "tvName getCorrectTextSize : " + tvSize);
            rsl.addView(tvName, 30, 67, SNS_LANDSCAPE_ONE_BUTTON_SIZE, 27);
            rsl.setScale_TextSize(tvName, tvSize);
            float buttonTextSize = ScalableLayoutUtils.getCorrectButtonSize(btnAppLogin, 230, 20);
            rsl.addView(btnAppLogin, ScalableLayoutUtils.getCenterPosition(BASE_LANDSCAPE_SCALE_WIDTH, 270), 118, 270, 50);
            rsl.setScale_TextSize(btnAppLogin, buttonTextSize);
        }

        return rsl;
    }

    /**
     * Public, so a caller can build the form directly without the app-login check. The listener is
     * attached to the login button, the join text and the find-password text, but not to the two
     * input fields. The listener can tell these views apart by the ids set below.
     */
    public ScalableLayout getStoveLoginLayout(boolean isPortrait, OnClickListener onClickListener) {

        ScalableLayout rsl;
        ImageView ivLogo = new ImageView(mContext);
        ivLogo.setBackgroundResource(R.drawable.stove_120);

        ImageView ivAccount = new ImageView(mContext);
        ivAccount.setBackgroundResource(R.drawable.ic_username_small);
        ivAccount.setScaleType(ImageView.ScaleType.FIT_XY);

        StoveEditText etAccount = new StoveEditText(mContext);
        // A background resource of 0 removes the field's default background. The input_line views
        // added below then draw the only underline.
        etAccount.setBackgroundResource(0);
        etAccount.setHint(R.string.login_ui_input_hint_email_or_id);
        // IME_FLAG_NO_EXTRACT_UI stops the keyboard from opening its full-screen extract editor,
        // which it otherwise tends to do in landscape.
        etAccount.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        etAccount.setTextColor(Color.BLACK);
        etAccount.setGravity(Gravity.CENTER_VERTICAL);
        etAccount.setSingleLine(true);
        etAccount.setMaxLines(1);
        etAccount.setIncludeFontPadding(false);
        etAccount.setId(R.id.stove_login_etAccount);
        etAccount.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        etAccount.setTypeAndCallback(4, null);

        View lineAccount = new View(mContext);
        lineAccount.setBackgroundResource(R.drawable.input_line);

        ImageView ivPassword = new ImageView(mContext);
        ivPassword.setBackgroundResource(R.drawable.ic_password_small);

        StoveEditText etPassword = new StoveEditText(mContext);
        etPassword.setBackgroundResource(0);
        etPassword.setHint(R.string.login_ui_input_hint_password);
        etPassword.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        etPassword.setTextColor(Color.BLACK);
        etPassword.setGravity(Gravity.CENTER_VERTICAL);
        etPassword.setSingleLine(true);
        etPassword.setMaxLines(1);
        etPassword.setIncludeFontPadding(false);
        etPassword.setId(R.id.stove_login_etPassword);
        etPassword.setTypeAndCallback(1, null);

        Button btnEmailLogin = new Button(mContext);
        btnEmailLogin.setText(R.string.login_ui_button_login);
        btnEmailLogin.setTextColor(Color.WHITE);
        btnEmailLogin.setSingleLine(true);
        btnEmailLogin.setMaxLines(1);
        btnEmailLogin.setBackgroundResource(R.drawable.login_btn_bg);
        btnEmailLogin.setOnClickListener(onClickListener);
        btnEmailLogin.setId(R.id.stove_login_btnLogin);

        TextView tvJoin = new TextView(mContext);
        tvJoin.setText(R.string.login_ui_button_join);
        tvJoin.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        tvJoin.setTextColor(StoveUtils.getColor(mContext, R.color.C_666666));
        tvJoin.setIncludeFontPadding(false);
        tvJoin.setSingleLine(true);
        tvJoin.setOnClickListener(onClickListener);
        tvJoin.setTextSize(TypedValue.COMPLEX_UNIT_PX, 15);
        tvJoin.setId(R.id.stove_login_tvJoin);

        View viewDot = new View(mContext);
        viewDot.setBackgroundResource(R.drawable.btn_dot);

        TextView tvFindPw = new TextView(mContext);
        tvFindPw.setText(R.string.findpassword_ui_label_title);
        tvFindPw.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tvFindPw.setTextColor(StoveUtils.getColor(mContext, R.color.C_666666));
        tvFindPw.setIncludeFontPadding(false);
        tvFindPw.setOnClickListener(onClickListener);
        tvFindPw.setTextSize(TypedValue.COMPLEX_UNIT_PX, 15);
        tvFindPw.setSingleLine(true);
        tvFindPw.setId(R.id.stove_login_tvFindPw);

        // The portrait form stacks its parts down a 324×284 grid. The account row spans 83–123
        // with its underline at 121, and the password row spans 130–170 with its underline at 167.
        // The login button spans 188–236, and the join and find-password texts span 252–272,
        // inside the 284 height.
        if (isPortrait) {
            rsl = new ScalableLayout(mContext, BASE_PORTRAIT_SCALE_WIDTH, STOVE_LOGIN_VIEW_PORTRAIT_HEIGHT);

            // stove logo image
            rsl.addView(ivLogo, 102, 30, 120, 120 * 0.225f);

            // account and password inputs
            rsl.addView(ivAccount, 29, 89, 23, 23);
            rsl.addView(etAccount, 62, 83, 235, 40);
            rsl.setScale_TextSize(etAccount, 16);
            rsl.addView(lineAccount, 27, 121, 270, 1);
            rsl.addView(ivPassword, 29, 137, 23, 23);
            rsl.addView(etPassword, 62, 130, 235, 40);
            rsl.setScale_TextSize(etPassword, 16);
            View line2Account = new View(mContext);
            line2Account.setBackgroundResource(R.drawable.input_line);

            rsl.addView(line2Account, 27, 167, 270, 1);
            rsl.addView(btnEmailLogin, 29, 188, 270, 48);
            rsl.setScale_TextSize(btnEmailLogin, 20);
            rsl.addView(tvJoin, 27, 252, 105, 20);
            rsl.setScale_TextSize(tvJoin, 15);
            rsl.addView(viewDot, 146, 259, 3, 3);
            float tvSize = ScalableLayoutUtils.getCorrectTextSize(tvFindPw, 130, 15);
            rsl.addView(tvFindPw, 161, 252, 130, 20);
            rsl.setScale_TextSize(tvFindPw, tvSize);

        } else {
            // The landscape form uses the full 288 base height, not
            // STOVE_LOGIN_VIEW_LANDSCAPE_HEIGHT. The inputs take the left side, up to x 352, and
            // the login button stands to their right.
            rsl = new ScalableLayout(mContext, BASE_LANDSCAPE_SCALE_WIDTH, BASE_LANDSCAPE_SCALE_HEIGHT);

            // stove logo image
            rsl.addView(ivLogo, 218, 26, 120, 120 * 0.22f);

            // account and password inputs
            rsl.addView(ivAccount, 32, 74, 23, 23);
            rsl.addView(etAccount, 65, 69, 289, 40);
            rsl.setScale_TextSize(etAccount, 16);
            rsl.addView(lineAccount, 30, 106, 322, 1);
            rsl.addView(ivPassword, 32, 120, 23, 23);
            rsl.addView(etPassword, 65, 114, 289, 40);
            rsl.setScale_TextSize(etPassword, 16);
            View line2Account = new View(mContext);
            line2Account.setBackgroundResource(R.drawable.input_line);
            rsl.addView(line2Account, 30, 150, 322, 1);
            // Starts at x 368 and is 158 wide, so it ends at 526, the same right edge the
            // landscape SNS rows use.
            rsl.addView(btnEmailLogin, 368, 71, SNS_LANDSCAPE_THREE_BUTTON_SIZE, 80);
            rsl.setScale_TextSize(btnEmailLogin, 20);
            // Join, dot and find-password are laid out inline from measured text widths. For
            // example, if join measures 60, it spans 30–90. The dot then sits at 60 + 31 + 7 = 98,
            // and find-password starts at 98 + 3 + 7 = 108, with its measured width plus 10.
            float tvJoinTextWidth = ScalableLayoutUtils.getTextViewWidth(mContext, tvJoin, BASE_LANDSCAPE_SCALE_WIDTH);
            tvJoin.setGravity(Gravity.CENTER);
            rsl.addView(tvJoin, 30, 163, tvJoinTextWidth, 20);
            rsl.setScale_TextSize(tvJoin, 15);
            float viewDotstartPosX = tvJoinTextWidth + 31 + 7;
            rsl.addView(viewDot, viewDotstartPosX, 170, 3, 3);
            float tvFinePwTextWidth = ScalableLayoutUtils.getTextViewWidth(mContext, tvFindPw, BASE_LANDSCAPE_SCALE_WIDTH);
            tvJoin.setGravity(Gravity.CENTER);
            rsl.addView(tvFindPw, viewDotstartPosX + 3 + 7, 163, tvFinePwTextWidth + 10, 20);
            rsl.setScale_TextSize(tvFindPw, 15);
        }

        return rsl;
    }

    /**
     * The grid height is n × 54 − 10 + 53 + 110. With two entries that is 108 − 10 + 163 = 261.
     * The buttons are 44 tall at y 0 and 54, leaving a 10-unit gap between them. The guest link
     * then lands at 261 − 19 − 20 − 16 − 44 − 52 = 110 and the help line at 261 − 19 − 20 − 85 =
     * 137.
     */
    private ScalableLayout getSnsPortraitLayout(OnClickListener onClickListener) {

        ScalableLayout rsl = new ScalableLayout(mContext, BASE_PORTRAIT_SCALE_WIDTH, (getSNSDisplayList().size() * 54) - 10 + 53 + 110);
        float snsLayoutY = 0;

        // Each call to getSNSDisplayList inside this loop rebuilds the list. Indexing stays valid
        // because every rebuilt list has the same length and order.
        for(int i = 0; i < getSNSDisplayList().size(); i++) {
            ScalableLayout snsLayout = new ScalableLayout(mContext, 270, 44);

            snsLayout.setBackgroundResource(R.drawable.sns_login_bg);

            ImageView ivIcon = new ImageView(mContext);

            ivIcon.setBackgroundResource(getSNSDisplayList().get(i).getIcon());
            ivIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);

            snsLayout.addView(ivIcon, 15, 11, 21, 21);

            TextView tvTitle = new TextView(mContext);
            tvTitle.setText(getSNSDisplayList().get(i).getTitle());
            tvTitle.setTextColor(Color.parseColor("#222222"));
            tvTitle.setIncludeFontPadding(false);
            tvTitle.setGravity(Gravity.CENTER);

            float size = ScalableLayoutUtils.getCorrectTextSize(tvTitle, 170, 15);
            StoveLogger.i(TAG, "getCorrectTextSize : " + size);
            // The title is fitted to 170 units but laid out across the full 270-unit button and
            // centred, so the text sits in the middle with the icon at the left edge.
            snsLayout.addView(tvTitle, 0, 0, 270, snsLayout.getScaleHeight());
            snsLayout.setScale_TextSize(tvTitle, size);

            // The SNS type goes into the view's tag and resourceId into its id, so the shared
            // listener can identify the button by either one.
            snsLayout.setTag(getSNSDisplayList().get(i).getType());
            snsLayout.setId(getSNSDisplayList().get(i).getResourceId());
            snsLayout.setOnClickListener(onClickListener);

            rsl.addView(snsLayout, 27, snsLayoutY, 270, 44);
            snsLayoutY += 54;
        }

        // Both spans cover the whole guest string, which gives the full text an underline and the
        // colour.
        TextView tvGuest = new TextView(mContext);
        String guest = mContext.getResources().getString(R.string.main_ui_button_guestlogin);
        SpannableStringBuilder guestStringBuilder = new SpannableStringBuilder();

        guestStringBuilder.append(guest);
        guestStringBuilder.setSpan(new UnderlineSpan(), 0, guest.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        guestStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#ff5000")), 0, guest.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvGuest.setText(guestStringBuilder);
        tvGuest.setSingleLine(true);
        tvGuest.setGravity(Gravity.CENTER);
        tvGuest.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16);
        tvGuest.setOnClickListener(onClickListener);
        tvGuest.setId(R.id.stove_login_tvGuest);

        // The width is measured against the landscape base width even though this is the portrait
        // grid. The extra 10 units are added before the view is centred in the 324-wide row.
        float guestTextWidth = ScalableLayoutUtils.getTextViewWidth(mContext, tvGuest, BASE_LANDSCAPE_SCALE_WIDTH) + 10;
        rsl.addView(tvGuest, ScalableLayoutUtils.getCenterPosition(BASE_PORTRAIT_SCALE_WIDTH, guestTextWidth), rsl.getScaleHeight() - 19 - 20 - 16 - 44 - 52, guestTextWidth, 20);
        rsl.setScale_TextSize(tvGuest, 16);

        // Only the first occurrence of the login_help_link text inside login_help becomes a link.
        // If the link text is absent, indexOf returns -1 and the help line shows as plain text
        // with no click handling.
        String text_help = mContext.getResources().getString(R.string.login_help);
        String text_help_link = mContext.getResources().getString(R.string.login_help_link);
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent drops the root's XML layout params. The ScalableLayout
        // addView call below supplies the position and size instead.
        View linkView = inflater.inflate(R.layout.item_help_link, null);
        TextView tvHelpLink = linkView.findViewById(R.id.txtHelp);

        SpannableStringBuilder helpStringBuilder = new SpannableStringBuilder();
        helpStringBuilder.append(text_help);
        int startIndex = helpStringBuilder.toString().indexOf(text_help_link);
        if(startIndex != -1) {
            int endIndex = startIndex + text_help_link.length();

            ClickableSpan linkSpan = new ClickableSpan() {

                @Override
                public void onClick(@NonNull View widget) {
                    // The URL is read from the CUSTOMER_SERVICE config entry when the link is
                    // tapped, not when the view is built, so a config loaded later is still used.
                    // If StoveUtils.isNull reports the value, the tap only logs and returns.
                    String helpUrl = OnlineSetting.getInstance().getConfigInfo().get("CUSTOMER_SERVICE");
                    StoveLogger.d(TAG, "help url : " + (StoveUtils.isNull(helpUrl) ? "null" : helpUrl));
                    if(StoveUtils.isNull(helpUrl))
                        return;

                    try {
                        Uri uri = Uri.parse(helpUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // FLAG_ACTIVITY_NEW_TASK is needed because mContext may not be an
                        // Activity. Starting an activity from a non-Activity context without this
                        // flag throws.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        StoveLogger.e(TAG, e.toString());
                        StoveToast.showDevToast(mContext, "Help", -1, "Invalid Url : " + helpUrl);
                    }
                }
            };

            helpStringBuilder.setSpan(linkSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            helpStringBuilder.setSpan(new UnderlineSpan(), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            helpStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // ClickableSpan receives taps only when the TextView has LinkMovementMethod set, so
        // without this line the link would draw but not respond.
        tvHelpLink.setMovementMethod(LinkMovementMethod.getInstance());
        tvHelpLink.setText(helpStringBuilder);
        rsl.addView(linkView, 0, rsl.getScaleHeight() - 19 - 20 - 85, rsl.getScaleWidth(), 20);

        return rsl;
    }

    /**
     * The landscape bottom grid is 556×85. The list length picks the button layout. With the
     * current two entries, the buttons sit at x 30 and 30 + 240 + 18 = 288, each 240×36. The title
     * starts at x 41 and is fitted to 194 units, so it ends at 235, inside the 240 width.
     */
    private ScalableLayout getSnsLandscapeLayout(OnClickListener onClickListener) {
        ScalableLayout rsl = new ScalableLayout(mContext, BASE_LANDSCAPE_SCALE_WIDTH, 85);
        ArrayList<SNSDisplay> snsList = getSNSDisplayList();

        // With three entries the buttons sit at x 30, 197 and 364. Each title spans 41 to 143
        // inside a 158-wide button.
        if(snsList.size() == 3) {
            float snsLayoutX = 30;
            for (int i = 0; i < snsList.size(); i++) {

                ScalableLayout snsLayout = new ScalableLayout(mContext, SNS_LANDSCAPE_THREE_BUTTON_SIZE, 36);
                snsLayout.setBackgroundResource(R.drawable.sns_login_bg);

                ImageView ivIcon = new ImageView(mContext);
                ivIcon.setBackgroundResource(snsList.get(i).getIcon());

                snsLayout.addView(ivIcon, 15, 9, 18, 18);

                TextView tvTitle = new TextView(mContext);

                tvTitle.setText(snsList.get(i).getTitle());
                tvTitle.setTextColor(Color.parseColor("#222222"));
                tvTitle.setIncludeFontPadding(false);
                tvTitle.setGravity(Gravity.CENTER);
                tvTitle.setSingleLine(true);

                float size = ScalableLayoutUtils.getCorrectTextSize(tvTitle, 102, 15);
                StoveLogger.i(TAG, "getCorrectTextSize : " + size);

                snsLayout.addView(tvTitle, 41, 0, 102, 36);
                snsLayout.setScale_TextSize(tvTitle, size);

                snsLayout.setTag(snsList.get(i).getType());
                snsLayout.setId(snsList.get(i).getResourceId());
                snsLayout.setOnClickListener(onClickListener);

                rsl.addView(snsLayout, snsLayoutX, 0, SNS_LANDSCAPE_THREE_BUTTON_SIZE, 36);
                snsLayoutX = snsLayoutX + SNS_LANDSCAPE_THREE_BUTTON_SIZE + 9;
            }

        } else if(snsList.size() == 2) {

            float snsLayoutX = 30;
            for (int i = 0; i < snsList.size(); i++) {
                ScalableLayout snsLayout = new ScalableLayout(mContext, SNS_LANDSCAPE_TWO_BUTTON_SIZE, 36);
                snsLayout.setBackgroundResource(R.drawable.sns_login_bg);
                ImageView ivIcon = new ImageView(mContext);
                ivIcon.setBackgroundResource(snsList.get(i).getIcon());

                snsLayout.addView(ivIcon, 15, 9, 18, 18);
                TextView tvTitle = new TextView(mContext);

                tvTitle.setText(snsList.get(i).getTitle());
                tvTitle.setTextColor(Color.parseColor("#222222"));
                tvTitle.setIncludeFontPadding(false);
                tvTitle.setGravity(Gravity.CENTER);
                tvTitle.setSingleLine(true);

                float size = ScalableLayoutUtils.getCorrectTextSize(tvTitle, 194, 15);
                StoveLogger.i(TAG, "getCorrectTextSize : " + size);

                snsLayout.addView(tvTitle, 41, 0, 194, 36);
                snsLayout.setScale_TextSize(tvTitle, size);

                snsLayout.setTag(snsList.get(i).getType());
                snsLayout.setId(snsList.get(i).getResourceId());
                snsLayout.setOnClickListener(onClickListener);

                rsl.addView(snsLayout, snsLayoutX, 0, SNS_LANDSCAPE_TWO_BUTTON_SIZE, 36);
                snsLayoutX = snsLayoutX + SNS_LANDSCAPE_TWO_BUTTON_SIZE + 18;
            }
        } else if(snsList.size() == 1) {
            ScalableLayout snsLayout = new ScalableLayout(mContext, SNS_LANDSCAPE_ONE_BUTTON_SIZE, 36);
            snsLayout.setBackgroundResource(R.drawable.sns_login_bg);
            ImageView ivIcon = new ImageView(mContext);
            ivIcon.setBackgroundResource(snsList.get(0).getIcon());
            snsLayout.addView(ivIcon, 15, 9, 18, 18);
            TextView tvTitle = new TextView(mContext);

            tvTitle.setText(snsList.get(0).getTitle());
            tvTitle.setTextColor(Color.parseColor("#222222"));
            tvTitle.setIncludeFontPadding(false);
            tvTitle.setGravity(Gravity.CENTER);
            tvTitle.setSingleLine(true);

            // With one entry the title is not fitted; it is fixed at size 15 across 496 − 30 − 20
            // − 15 = 431 units, starting at x 41.
            snsLayout.addView(tvTitle, 41, 0, SNS_LANDSCAPE_ONE_BUTTON_SIZE - 30 - 20 - 15, 36);
            snsLayout.setScale_TextSize(tvTitle, 15);

            snsLayout.setTag(snsList.get(0).getType());
            snsLayout.setId(snsList.get(0).getResourceId());
            snsLayout.setOnClickListener(onClickListener);

            rsl.addView(snsLayout, 30, 0, SNS_LANDSCAPE_ONE_BUTTON_SIZE, 36);
        } else {
            // no sns setting
            rsl.setScaleHeight(37);
        }

        TextView tvGuest = new TextView(mContext);
        String guest = mContext.getResources().getString(R.string.main_ui_button_guestlogin);
        SpannableStringBuilder guestStringBuilder = new SpannableStringBuilder();

        guestStringBuilder.append(guest);
        guestStringBuilder.setSpan(new UnderlineSpan(), 0, guest.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        guestStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#ff5000")), 0, guest.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvGuest.setText(guestStringBuilder);
        tvGuest.setSingleLine(true);
        tvGuest.setGravity(Gravity.CENTER);
        tvGuest.setTextSize(TypedValue.COMPLEX_UNIT_PX, 15);
        tvGuest.setOnClickListener(onClickListener);
        tvGuest.setId(R.id.stove_login_tvGuest);

        float guestTextWidth = ScalableLayoutUtils.getTextViewWidth(mContext, tvGuest, BASE_LANDSCAPE_SCALE_WIDTH) + 10;
        // Sits at y 42, just below the 36-tall button row, and is centred using its measured width
        // plus 10.
        rsl.addView(tvGuest, ScalableLayoutUtils.getCenterPosition(BASE_LANDSCAPE_SCALE_WIDTH, guestTextWidth), 42, guestTextWidth, 20);
        rsl.setScale_TextSize(tvGuest, 15);

        String text_help = mContext.getResources().getString(R.string.login_help);
        String text_help_link = mContext.getResources().getString(R.string.login_help_link);
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View linkView = inflater.inflate(R.layout.item_help_link, null);
        TextView tvHelpLink = linkView.findViewById(R.id.txtHelp);

        SpannableStringBuilder helpStringBuilder = new SpannableStringBuilder();
        helpStringBuilder.append(text_help);
        int startIndex = helpStringBuilder.toString().indexOf(text_help_link);
        if(startIndex != -1) {
            int endIndex = startIndex + text_help_link.length();

            ClickableSpan linkSpan = new ClickableSpan() {

                @Override
                public void onClick(@NonNull View widget) {
                    String helpUrl = OnlineSetting.getInstance().getConfigInfo().get("CUSTOMER_SERVICE");
                    StoveLogger.d(TAG, "help url : " + (StoveUtils.isNull(helpUrl) ? "null" : helpUrl));
                    if(StoveUtils.isNull(helpUrl))
                        return;

                    try {
                        Uri uri = Uri.parse(helpUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        StoveLogger.e(TAG, e.toString());
                        StoveToast.showDevToast(mContext, "Help", -1, "Invalid Url : " + helpUrl);
                    }
                }
            };

            helpStringBuilder.setSpan(linkSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            helpStringBuilder.setSpan(new UnderlineSpan(), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            helpStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        tvHelpLink.setMovementMethod(LinkMovementMethod.getInstance());
        tvHelpLink.setText(helpStringBuilder);
        // The help line spans the grid's full width at y 66. Its gravity comes from the inflated
        // item_help_link layout.
        rsl.addView(linkView, 0, 66, rsl.getScaleWidth(), 20);

        return rsl;
    }

    /**
     * Read by drawStoveAppLogin, so it affects both the top section chosen and the portrait height
     * reported.
     */
    public boolean isUseInputAccount() {
        return mUseInputAccount;
    }

    /**
     * Set this before calling getStoveLoginTopLayout or getPortraitHeightLayoutSize. The value
     * persists on the shared instance until it is set again.
     */
    public void setUseInputAccount(boolean useInputAccount) {
        mUseInputAccount = useInputAccount;
    }
}
