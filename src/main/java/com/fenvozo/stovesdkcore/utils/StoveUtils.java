/*
 * Static helpers used across the SDK for device facts, input checks, alerts, HTTP requests,
 * cookies and stored settings, plus two dialog fragments for sleep-state accounts and accounts
 * awaiting withdrawal. Most methods read shared state held elsewhere (the OnlineSetting config
 * map, Stove account fields, StoveShare preferences), and some write it back, such as GDS info,
 * tokens and the third-party auth list. The JSON newStoveRequest overloads funnel into one builder
 * and the string overloads into another; both add auth, locale, OS, SDK, GDS and server headers
 * each time a request is sent. The two account dialogs post their own requests through that
 * builder and report results through the listener interfaces declared at the end. urlToBitmap and
 * getAdvertisingId block on I/O on the calling thread.
 */
package com.fenvozo.stovesdkcore.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.api.StoveSdk;
import com.fenvozo.stovesdk.manager.RequestManager;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.StoveDefine;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.core.StoveCore;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.loader.GdsInfoLoader;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.models.AutoLoginResult;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.DeviceInfo;
import com.fenvozo.stovesdkcore.models.InitializeModel;
import com.fenvozo.stovesdkcore.models.JoinResult;
import com.fenvozo.stovesdkcore.models.LoginModel;
import com.fenvozo.stovesdkcore.models.LoginResult;
import com.fenvozo.stovesdkcore.models.NoticeInfo;
import com.fenvozo.stovesdkcore.models.UnregisterCancelEntity;
import com.fenvozo.stovesdkcore.models.WakeupEntity;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.view.StoveEditText;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoveUtils {
    public static final String TAG = "StoveUtils";

    /**
     * Paths checked by getDeviceRooting; a regular file at any one of them is enough to report the
     * device as rooted.
     */
    public static final String ROOTING_PATH_1 = "/system/bin/su";
    public static final String ROOTING_PATH_2 = "/system/xbin/su";
    public static final String ROOTING_PATH_3 = "/system/app/SuperUser.apk";
    public static final String ROOTING_PATH_4 = "/data/data/com.noshufou.android.su";

    /**
     * Last result of getDeviceRooting, "Y" or "N". It starts as "N" and is overwritten on every
     * check. getDeviceInfo does not read it; it reads the "ROOTING" preference instead.
     */
    private static String m_IsRooting = "N";

    /**
     * The local part is runs of word characters and hyphens joined by dots, then an @, then a
     * domain whose last label starts with a word character, then a lowercase top-level part of 2
     * to 6 letters with an optional two-letter tail. Because that last part is lowercase only, an
     * address with an upper-case ending fails while the same address in lower case passes.
     */
    public static final Pattern emailAddressPattern = Pattern.compile("^([\\w-]+(?:\\.[\\w-]+)*)@((?:[\\w-]+\\.)*\\w[\\w-]{0,66})\\.([a-z]{2,6}(?:\\.[a-z]{2})?)$");

    /**
     * Used with matches(), so the whole string may contain only letters, digits, @, dot,
     * underscore or hyphen. The trailing $ adds nothing under matches(). An empty string matches,
     * so callers reject empty input first.
     */
    public static final Pattern alphabetNumericSpecialPattern = Pattern.compile("[a-zA-Z0-9\\@\\.\\_\\-]*$");

    /**
     * ISO country codes that getRegulation treats as GDPR regions. KR is in this list as well,
     * which is why getRegulation tests for KR before looking here.
     */
    private static List<String> GDPR = Arrays.asList("AT", "BE", "BG", "CY", "CZ", "DE", "DK", "EE", "ES", "FI", "FR", "GB", "GR", "HR", "HU", "IE",
            "IT", "KR", "LT", "LU", "LV", "MT", "NL", "PL", "PT", "RO", "SE", "SI", "SK");

    /*
        AndroidManifest 의 meta-data 값을 가져온다.
     */
    public static String getMetaData(Context context, String metaKey) {
        String value = null;
        Bundle b = null;
        try {
            PackageManager pm = context.getPackageManager();
            // Returns null when the application info or its meta-data bundle is missing, or when
            // the key is absent or not a string, since Bundle.getString yields null for a
            // non-string entry. A failed package lookup is logged and also yields null.
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo == null) {
                return null;
            }

            b = appInfo.metaData;
            if (b == null) {
                return null;
            }

            value = b.getString(metaKey);
        } catch (PackageManager.NameNotFoundException e) {
            StoveLogger.w(TAG, e.getMessage(), e);
        }

        return value;
    }

    /**
     * Matches the environment name without regard to case, so "DEV" and "Qa" both work, and
     * returns the matching CDN host constant. Null input or any other name gives null.
     */
    public static String getEnvironmentPrefix(String environment) {
        if (environment == null) {
            return null;
        }

        String ret = null;

        if (environment.equalsIgnoreCase("dev")) {
            ret = StoveURL.STOVE_CDN_DEV_HOST;
        } else if (environment.equalsIgnoreCase("qa")) {
            ret = StoveURL.STOVE_CDN_QA_HOST;
        } else if (environment.equalsIgnoreCase("sandbox")) {
            ret = StoveURL.STOVE_CDN_SANDBOX_HOST;
        } else if (environment.equalsIgnoreCase("live")) {
            ret = StoveURL.STOVE_CDN_LIVE_HOST;
        }

        return ret;
    }

    /**
     * Builds, but does not show, the non-cancellable prompt for an account awaiting withdrawal.
     * The button labelled with the confirm string calls listener.onUnregistManualLogin. The button
     * labelled with the cancel string posts an unregister-cancel request for memberNo with the
     * given token and reports return_code and return_message, or 39001 with the network string on
     * a transport error. The progress bar shown on click is removed on both outcomes.
     */
    private static Dialog unregistAccountDialog(final Activity activity, final long memberNo, final String accessToken, final String requestId, final String wthdrawalDt, final OnUnregistAccountListener listener) {
        final AlertDialog.Builder build = new AlertDialog.Builder(activity);
        build.setCancelable(false);

        // The title is set only when a withdrawal date is given. The date must be in yyyy.MM.dd
        // form. The date-label resource does two jobs: it is the token searched for in the alert
        // text, and it is the SimpleDateFormat pattern used to print the date in that token's
        // place. A parse failure or an invalid pattern leaves an empty title, and the message
        // still shows.
        if (!TextUtils.isEmpty(wthdrawalDt)) {
            try {
                SimpleDateFormat transFormat = new SimpleDateFormat("yyyy.MM.dd");
                Date to = transFormat.parse(wthdrawalDt);
                String normalAlert = activity.getString(R.string.login_alert_notice_unregisterdelay);
                String dateGubun = activity.getString(R.string.login_alert_notice_unregisterdelay_date);
                SimpleDateFormat dfmt = new SimpleDateFormat(dateGubun);
                normalAlert = normalAlert.replace(dateGubun, dfmt.format(to));
                build.setTitle(normalAlert);
            } catch (Exception e) {
                StoveLogger.w(TAG, e.getMessage(), e);
                build.setTitle("");
            }
        }
        build.setMessage(R.string.login_alert_notice_unregister);

        build.setNegativeButton(R.string.login_alert_notice_unregister_button_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onUnregistManualLogin();
                }
            }
        });

        build.setPositiveButton(R.string.login_alert_notice_unregister_button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StoveProgress.createProgressBar(activity, false);
                UnregisterCancelEntity entity = new UnregisterCancelEntity(memberNo);
                JsonObjectRequest request = newStoveRequest(activity, accessToken, Request.Method.POST, StoveURL.STOVE_SERVER_URL_MEMBER_UNREGISTER_CANCEL, entity, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        StoveProgress.destroyProgressBar();
                        if (listener != null) {
                            // optInt gives 0 and optString gives "" when the server leaves the
                            // fields out, so every parsed response reaches the listener.
                            listener.onUnregistCancel(response.optInt("return_code"), response.optString("return_message"));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        StoveProgress.destroyProgressBar();
                        if (listener != null) {
                            listener.onUnregistCancel(39001, activity.getString(R.string.common_ui_label_networkcontents));
                        }
                    }
                });

                RequestManager.getInstance(activity).addToRequestQueue(request);
            }
        });

        Dialog dlg = build.create();
        return dlg;
    }

    /**
     * Builds the non-cancellable sleep-account prompt. Confirm posts a wakeup request for memberNo
     * and the market game id from OnlineSetting; cancel reports 39003 "Task canceled". With
     * isFinish set, a transport error or a cancel also finishes the activity. A cancel with
     * isFinish additionally shows a dev toast and publishes a LoginModel carrying requestId and
     * code 39003 through StoveNotifier.
     */
    private static Dialog sleepAccountDialog(final Activity activity, final long memberNo, final String accessToken, final boolean isFinish, final String requestId, final OnSleepAccountListener listener) {
        final AlertDialog.Builder build = new AlertDialog.Builder(activity);
        build.setCancelable(false);

        build.setPositiveButton(R.string.login_alert_notice_quiescence_button_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StoveProgress.createProgressBar(activity, false);
                WakeupEntity entity = new WakeupEntity(memberNo, OnlineSetting.getInstance().getMarketGameId());
                JsonObjectRequest request = newStoveRequest(activity, accessToken, Request.Method.POST, StoveURL.STOVE_SERVER_URL_AUTH_WAKEUP, entity, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        StoveProgress.destroyProgressBar();
                        try {
                            if (listener != null) {
                                // Unlike optInt, getInt throws when return_code is missing or not
                                // numeric. That case is only logged and the listener is not
                                // called, and the progress bar has already been removed by then.
                                listener.onAwake(response.getInt("return_code"), response.optString("return_message"));
                            }
                        } catch (JSONException e) {
                            StoveLogger.w(TAG, "Error Response wakeup", e);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        StoveProgress.destroyProgressBar();
                        StoveLogger.w(TAG, "Network Error...", error);
                        if (listener != null) {
                            listener.onAwake(39001, activity.getString(R.string.common_ui_label_networkcontents));
                        }
                        // On a successful response the activity stays open even with isFinish set;
                        // only the error and cancel paths close it here.
                        if (isFinish) {
                            activity.finish();
                        }
                    }
                });

                RequestManager.getInstance(activity).addToRequestQueue(request);
            }
        });

        build.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onAwake(39003, "Task canceled");
                }
                if (isFinish) {
                    StoveToast.showDevToast(activity, "Login", 39003, "Task canceled");
                    StoveNotifier.notifyLogin(new LoginModel(requestId, 39003, "Task canceled"));
                    activity.finish();
                }

            }
        });

        build.setMessage(R.string.login_alert_notice_quiescence);

        Dialog dlg = build.create();
        return dlg;
    }

    /**
     * Shows the dialog at once, so the activity must be able to add a window. This plain dialog is
     * not held by a FragmentManager, unlike the FragmentAlert wrapper below.
     */
    public static void showSleepAccountAlert(final Activity activity, final long memberNo, final String accesstoken, boolean isFinish, final String requestId, final OnSleepAccountListener listener) {
        sleepAccountDialog(activity, memberNo, accesstoken, isFinish, requestId, listener).show();
    }

    public static void showUnregisterAccountAlert(final Activity activity, final long memberNo, final String accessToken, final String requestId, final String wthdrawalDt, final OnUnregistAccountListener listener) {
        unregistAccountDialog(activity, memberNo, accessToken, requestId, wthdrawalDt, listener).show();
    }

    /**
     * True only when an active network exists and reports itself both available and connected;
     * only in that case is the -1 sentinel replaced by the network type.
     */
    public static boolean isAvailableNetwork(Context context) {
        int type = -1;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isAvailable() && info.isConnected()) {
                type = info.getType();
            }
        }

        return type != -1;
    }

    /**
     * @param context
     * @return 앱 버전
     */
    public static String getAppVersion(Context context) {
        // Returns the manifest versionName of the app's own package. It is null when the lookup
        // fails or when no versionName is declared.
        String appName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        String appVersion = null;

        try {
            PackageInfo packageInfo = pm.getPackageInfo(appName, 0);
            appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            StoveLogger.w(TAG, e.getMessage(), e);
        }

        return appVersion;
    }

    /**
     * Sets a picker intent's type from comma-separated MIME types: one type as it is, several as
     * any type narrowed by EXTRA_MIME_TYPES.
     */
    public static void setMimeTypes(Intent intent, String types) {
        if (types.contains(",")) {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, types.split(","));
        } else {
            intent.setType(types);
        }
    }

    /**
     * Whitespace-only strings also count as null, unlike TextUtils.isEmpty used elsewhere: "  "
     * gives true here.
     */
    public static boolean isNull(String str) {
        if (str == null || str.trim().length() <= 0) {
            return true;
        }
        return false;
    }

    /**
     * Blocking HTTP fetch on the calling thread with 5-second connect and read timeouts. Any
     * failure yields null: a malformed URL, an error status (which makes getInputStream throw), or
     * bytes the decoder cannot read.
     */
    public static Bitmap urlToBitmap(String strUrl) {
        Bitmap bitmap = null;
        try {
            URL url = new URL(strUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            BufferedInputStream bis = new BufferedInputStream(conn.getInputStream(), 1024);
            bitmap = BitmapFactory.decodeStream(bis);
            bis.close();
        } catch (Exception e) {
            StoveLogger.w(TAG, e.getMessage(), e);
        }
        return bitmap;
    }

    /**
     * Fills a DeviceInfo model for server calls. Language and country come from the resource
     * configuration locale via getCurrentLocale. The rooting flag is read from the "ROOTING"
     * preferences file (default "N") and is not checked live.
     */
    public static DeviceInfo getDeviceInfo(Context context) {
        DeviceInfo device = new DeviceInfo();
        device.setTransaction_id(StoveLogger.getTranID());
        device.setDevice_id(getDeviceId(context));
        device.setDevice_name(Build.MODEL.trim());
        Locale locale = StoveUtils.getCurrentLocale(context);
        device.setLanguage(locale.getLanguage());
        device.setMnc(getMobileNetworkCode(context));
        device.setMcc(getMobileCountryCode(context));
        device.setOs_name("android");
        device.setOs_version(Build.VERSION.RELEASE);
        device.setRooting(context.getSharedPreferences("ROOTING", Activity.MODE_PRIVATE).getString("ROOTING", "N"));
        device.setCountry(locale.getCountry());
        device.setAdid(StoveShare.getAdvertisingId(context));

        return device;
    }

    /**
     * Holds the same fields as getDeviceInfo but in a Bundle, with two differences: language and
     * country come from Locale.getDefault() instead of the resource configuration, and an empty
     * phone_number entry is always included.
     */
    public static Bundle getBundleDeviceInfo(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("transaction_id", StoveLogger.getTranID());
        bundle.putString("device_id", getDeviceId(context));
        bundle.putString("device_name", Build.MODEL.trim());
        bundle.putString("mnc", getMobileNetworkCode(context));
        bundle.putString("mcc", getMobileCountryCode(context));
        bundle.putString("os_name", "android");
        bundle.putString("os_version", Build.VERSION.RELEASE);
        bundle.putString("rooting", context.getSharedPreferences("ROOTING", Activity.MODE_PRIVATE).getString("ROOTING", "N"));
        bundle.putString("language", Locale.getDefault().getLanguage());
        bundle.putString("country", Locale.getDefault().getCountry());
        bundle.putString("adid", StoveShare.getAdvertisingId(context));
        bundle.putString("phone_number", "");

        return bundle;
    }

    /**
     * The operator string is the three-digit MCC followed by the MNC, so "310260" gives "260" here
     * and "310" from getMobileCountryCode. With no registered operator the string is empty and
     * both methods return "".
     */
    private static String getMobileNetworkCode(Context context) {
        String networkOperator = "";
        String mnc = "";

        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        networkOperator = manager.getNetworkOperator();
        if (!isNull(networkOperator)) {
            mnc = networkOperator.substring(3);
        }

        return mnc;
    }

    /**
     * Takes the first three characters of the same operator string that getMobileNetworkCode
     * reads.
     */
    public static String getMobileCountryCode(Context context) {
        String networkOperator = "";
        String mcc = "";
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        networkOperator = manager.getNetworkOperator();
        if (!isNull(networkOperator)) {
            mcc = networkOperator.substring(0, 3);
        }

        return mcc;
    }

    /*
   디바이스 ID 가져오기(Android ID)
    */
    public static String getDeviceId(Context context) {
        // Logs the id at info level on every call, so each device-info builder that uses it logs
        // it again.
        String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        StoveLogger.i(TAG, "getAndroidID : " + androidID);
        return androidID;
    }

    /*
        단말 rooting 여부 가져오기
    */
    public static String getDeviceRooting() {
        // Checks each path in turn; the first one that exists as a regular file sets "Y". A
        // directory at one of these paths does not count.
        final String[] rootPath = {ROOTING_PATH_1, ROOTING_PATH_2, ROOTING_PATH_3, ROOTING_PATH_4};
        File[] files = createFiles(rootPath);

        if (checkRootingFiles(files)) {
            m_IsRooting = "Y";
        } else {
            m_IsRooting = "N";
        }

        return m_IsRooting;
    }

    private static File[] createFiles(String[] paths) {
        File[] files = new File[paths.length];
        for (int i = 0; i < paths.length; i++) {
            files[i] = new File(paths[i]);
        }
        return files;
    }

    private static boolean checkRootingFiles(File... files) {
        boolean root = false;
        for (File file : files) {
            if (file == null) continue;
            if (file.exists() && file.isFile()) {
                root = true;
                break;
            }
        }
        return root;
    }

    /**
     * Reads the JVM default locale, which can differ from the resource configuration locale
     * returned by getCurrentLocale.
     */
    public static String getNation() {
        Locale locale = Locale.getDefault();
        return locale.getCountry();
    }

    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage();
    }

    /**
     * Uses the currency of the default locale. A locale whose country has no currency mapping,
     * including one with no country at all, makes Currency.getInstance throw
     * IllegalArgumentException, and the country code is returned instead, which may be "".
     * Example: en_GB gives "GBP".
     */
    public static String getCurrency() {
        String currency;
        Locale locale = Locale.getDefault();

        // 통화 정보를 얻을 수 없는 locale 은 국가 코드를 사용
        try {
            Currency curr = Currency.getInstance(locale);
            currency = curr.getCurrencyCode();
        } catch (IllegalArgumentException illegalE) {
            currency = locale.getCountry();
        }

        return currency;
    }

    /**
     * 1 maps to "hori" and 0 to "vert"; any other stored value also maps to "hori".
     */
    public static String getOrientation() {
        if (OnlineSetting.getInstance().getScreenOrientation() == 1) {
            return "hori";
        } else if (OnlineSetting.getInstance().getScreenOrientation() == 0) {
            return "vert";
        } else {
            return "hori";    // default setting
        }
    }

    /**
     * 해당 액티비티가 가로보기 여부를 리턴한다.
     *
     * @param activity : 전달하지 않는 경우 false 리턴.
     * @return 가로보기 여부
     */
    public static boolean isLandscape(Activity activity) {
        if (activity == null) {
            return false;
        }

        // Compares the current pixel size of the default display, so a square display counts as
        // portrait. The result follows the current rotation, not the requested orientation.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        return metrics.widthPixels > metrics.heightPixels;

    }

    public static void hideKeyboard(Context context, View editText) {
        if (context == null || editText == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding goes through the view's window token, so a view that is not yet attached has no
        // token and nothing is hidden.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Only the upper bound applies here: any non-empty address up to SENDING_EMAIL_MAX_LENGTH
     * characters passes, with no lower limit.
     */
    public static boolean findPasswordEmailLengthCheck(String strMail) {
        if (TextUtils.isEmpty(strMail))
            return false;

        if (strMail.length() > StoveEditText.SENDING_EMAIL_MAX_LENGTH) {
            return false;
        }
        return true;
    }

    /**
     * Looser check for addresses that mail is sent to. The platform pattern is tried first and
     * emailAddressPattern only as a fallback, so an address that passes either one is accepted.
     */
    public static boolean validateSendingEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return false;
        }

        boolean isValid = Patterns.EMAIL_ADDRESS.matcher(email).matches(); // android default email pattern
        if (isValid) {
            return true;
        } else {
            return validateEmailSyntax(email);
        }
    }

    /**
     * Stricter check for sign-up. The length must lie between EMAIL_MIN_LENGTH and the
     * configurable maximum, then the address must match emailAddressPattern, then use only the
     * restricted character set; each step must pass. The platform pattern is not used here.
     */
    public static boolean validateRegistrationEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return false;
        }

        //자리수 검증
        if (!validateRegistrationEmailLength(email)) {
            return false;
        }

        //기호 검증
        if (!validateEmailSyntax(email)) {
            return false;
        }

        if (!validateAlphabetNumericSpecialSyntax(email)) {
            return false;
        }

        return true;
    }

    public static boolean validateRegistrationEmailLength(String email) {
        if (TextUtils.isEmpty(email)) {
            return false;
        }

        int iEmailLength = email.length();
        if (iEmailLength < StoveEditText.EMAIL_MIN_LENGTH) {
            return false;
        }
        // The maximum is read at call time, so a value applied by setEmailMaxLength from remote
        // config affects later checks.
        if (iEmailLength > StoveEditText.getEmailMaxLength()) {
            return false;
        }

        return true;
    }

    public static boolean validateEmailSyntax(String email) {
        if (TextUtils.isEmpty(email)) {
            return false;
        }

        Matcher matcher = getEmailAddressPattern().matcher(email);
        return matcher.matches();
    }

    public static boolean validateAlphabetNumericSpecialSyntax(String email) {
        if (TextUtils.isEmpty(email)) {
            return false;
        }

        Matcher matcher = getAlphabetNumericSpecialPattern().matcher(email);
        return matcher.matches();
    }

    public static Pattern getEmailAddressPattern() {
        return emailAddressPattern;
    }

    public static Pattern getAlphabetNumericSpecialPattern() {
        return alphabetNumericSpecialPattern;
    }

    /**
     * 단말에 활성화된 모바일 네트워크 사업자 및 WIFI 정보를 리턴한다.<br>
     * {@link NetworkInfo#getType()}과 연계<br>
     * 비정상 상황에서는 "-1" 리턴
     *
     * @param context
     * @return 네트워크 사업자 및 WIFI 정보
     */
    public static int getAcitiveNetworkInfo(Context context) {
        // Returns the ConnectivityManager type constant of the active network, or -1 when there is
        // none or it is not connected. isAvailableNetwork runs the same test and returns only a
        // boolean.
        int type = -1;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isAvailable() && info.isConnected()) {
                type = info.getType();
            }
        }

        return type;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the viewer. If no app can handle
     * the URL, startActivity throws ActivityNotFoundException, and it is not caught here.
     */
    public static void openNewWebPage(Context context, String url) {
        Uri linkUri = Uri.parse(url);
        Intent linkIntent = new Intent(Intent.ACTION_VIEW, linkUri);
        linkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(linkIntent);
    }

    /**
     * Takes the label from the manifest's application entry and resolves it through the package
     * manager, so a string resource becomes its text.
     */
    public static String getAppLabel(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        String appName = applicationInfo.loadLabel(context.getPackageManager()).toString();
        return appName;
    }

    public static void setAlpha(View target, float alpha) {
        target.setAlpha(alpha);
    }

    /**
     * Lets go of a destroyed screen's view tree: each view's background and image drawables lose
     * their callback to the view and are cleared, down through every child.
     */
    public static void unbindViewReferences(View view) {
        if (view == null) {
            return;
        }
        // The callback is cleared before the drawable is detached so the drawable stops pointing
        // at the view. The recursion then walks each child in index order, depth first.
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
            view.setBackground(null);
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            ((ImageView) view).getDrawable().setCallback(null);
            ((ImageView) view).setImageDrawable(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindViewReferences(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Both delimiters are regular expressions passed to String.split. A pair is kept only if it
     * splits into exactly two parts, and a later duplicate key overwrites an earlier one. Example
     * with "," and ":": "a:1,b:2,c,d:4:5" gives {a=1, b=2}; "c" and "d:4:5" are skipped.
     */
    public static HashMap<String, String> stringToMap(String inputString, String commaDelimiter, String colonDelimiter) {
        HashMap<String, String> map = new HashMap<String, String>();

        String[] splits = inputString.split(commaDelimiter);

        for (String pair : splits) {
            String[] keyValue = pair.split(colonDelimiter);
            if (keyValue.length == 2) {
                map.put(keyValue[0], keyValue[1]);
            }
        }

        return map;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        // Any other drawable is drawn at its intrinsic size into a new ARGB_8888 bitmap. A
        // drawable that reports no intrinsic size (-1), such as a plain colour drawable, cannot be
        // sized this way, because createBitmap needs positive dimensions.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Blocking Play services lookup. Called on the main thread, the platform call throws
     * IllegalStateException, which lands in the first catch. Every failure leaves the result as
     * "".
     */
    public static String getAdvertisingId(Context context) {
        AdvertisingIdClient.Info gpsInfo = null;
        String advertisingId = "";
        try {
            gpsInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            advertisingId = gpsInfo.getId();

        } catch (IllegalStateException e) {
            StoveLogger.w(TAG, e.getMessage(), e);
        } catch (GooglePlayServicesRepairableException e) {
            StoveLogger.w(TAG, e.getMessage(), e);
        } catch (IOException e) {
            StoveLogger.w(TAG, e.getMessage(), e);
        } catch (GooglePlayServicesNotAvailableException e) {
            StoveLogger.w(TAG, e.getMessage(), e);
        }

        return advertisingId;
    }

    /**
     * Shortest JSON overload: a POST with no explicit token, so the stored access token is read
     * when the request is sent.
     */
    public static JsonObjectRequest newStoveRequest(final Context context, final String url, final Object body, final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener) {
        return newStoveRequest(context, "", Request.Method.POST, url, body, listener, errorListener);
    }

    /**
     * Same as above with a caller-chosen HTTP method, still with no explicit token.
     */
    public static JsonObjectRequest newStoveRequest(final Context context, final int httpMethod, final String url, final Object body, final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener) {
        return newStoveRequest(context, "", httpMethod, url, body, listener, errorListener);
    }

    /**
     * Passes null headers, which makes the full builder use its default header set.
     */
    public static JsonObjectRequest newStoveRequest(final Context context, final String inputToken, final int httpMethod, final String url, final Object body, final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener) {
        return newStoveRequest(context, inputToken, httpMethod, url, null, body, listener, errorListener);
    }

    /**
     * Central JSON request builder. The body is turned into JSON by type: a JSONObject is used as
     * is, a Bundle goes through JSONUtil, null becomes {}, and anything else is serialised with
     * the shared Gson and parsed back. If that conversion throws, the method returns null instead
     * of a request.
     */
    public static JsonObjectRequest newStoveRequest(final Context context, final String inputToken, final int httpMethod, final String url, final Map<String, String> inputHeaders, final Object body, final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener) {
        JSONObject jsonBody = null;

        try {
            if (body instanceof JSONObject) {
                jsonBody = (JSONObject) body;
            } else if (body instanceof Bundle) {
                jsonBody = JSONUtil.getBundleToJson((Bundle) body);
            } else if (body != null) {
                jsonBody = new JSONObject(StoveGson.gson.toJson(body));
            } else {
                jsonBody = new JSONObject();
            }
        } catch (Exception e) {
            return null;
        }

        StoveLogger.d(TAG, String.format("Request URL : %s\nParams : %s", url, jsonBody.toString()));

        JsonObjectRequest request = new JsonObjectRequest(httpMethod, url, jsonBody, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are built again on every send, so a token or GDS change between creating
                // and sending the request is picked up. A caller-supplied map replaces the whole
                // default set: Authorization, language, OS, SDK, GDS and ServerID are not added to
                // it.
                Map<String, String> headers = inputHeaders != null ? inputHeaders : new HashMap<String, String>();

                if (inputHeaders == null) {
                    // An explicit token wins. Otherwise the stored access token is used, and with
                    // neither the Authorization header is left out.
                    if (TextUtils.isEmpty(inputToken)) {
                        String accessToken = Stove.getAccessToken(context);
                        if (!TextUtils.isEmpty(accessToken)) {
                            headers.put("Authorization", accessToken);
                        }
                    } else {
                        headers.put("Authorization", inputToken);
                    }

                    Locale loc = Locale.getDefault();
                    try {
                        // Example: locale ko_KR gives "ko-KR", and a locale with no country gives
                        // "ko-" with a trailing hyphen. This builder uses the JVM default locale;
                        // the string builder below uses the resource configuration locale.
                        String language = loc.getLanguage().toLowerCase() + "-" + loc.getCountry();

                        headers.put("Accept-Language", language);
                        headers.put("OS-Type", "A");
                        headers.put("OS-Version", "" + Build.VERSION.SDK_INT);
                        headers.put("SDK-Version", "1.9.12.0");

                        String gdsInfo = StoveShare.getGdsInfo(context);
                        if (!TextUtils.isEmpty(gdsInfo)) {
                            headers.put("GDS-Info", gdsInfo);
                        }

                        if (!TextUtils.isEmpty(Stove.getWorld_id())) {
                            headers.put("ServerID", Stove.getWorld_id());
                        }
                    } catch (Exception e) {
                        StoveLogger.w(TAG, "Error append headers", e);
                    }
                }

                // 인증 토큰은 로그에 남기지 않는다
                HashMap<String, String> logHeaders = new HashMap<String, String>(headers);
                if (logHeaders.containsKey("Authorization")) {
                    logHeaders.put("Authorization", "****");
                }
                StoveLogger.d(TAG, "headers : " + logHeaders.toString());

                return headers;
            }

            @Override
            protected void deliverResponse(JSONObject response) {
                if (response != null) {
                    StoveLogger.d(TAG, "Response : " + response.toString());
                } else {
                    StoveLogger.e(TAG, "Response is Null...");
                }

                super.deliverResponse(response);
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                StoveLogger.w(TAG, "Network Error", volleyError);
                return super.parseNetworkError(volleyError);
            }
        };

        // DefaultRetryPolicy with 0 retries and a multiplier of 1.0 gives a single attempt limited
        // to STOVE_REQUEST_TIMEOUT milliseconds.
        request.setRetryPolicy(new DefaultRetryPolicy(StoveConfig.STOVE_REQUEST_TIMEOUT, 0, 1.0f));
        return request;
    }

    /**
     * The string overloads default to GET and hand the response body to the listener as text.
     */
    public static StringRequest newStoveRequest(final Context context, final String url, final Response.Listener<String> listener, final Response.ErrorListener errorListener) {
        return newStoveRequest(context, Request.Method.GET, url, listener, errorListener);
    }

    public static StringRequest newStoveRequest(final Context context, final int httpMethod, final String url, final Response.Listener<String> listener, final Response.ErrorListener errorListener) {
        return newStoveRequest(context, "", httpMethod, url, listener, errorListener);
    }

    /**
     * String request builder. Headers always come from the default set (this builder takes no
     * caller map) and are rebuilt on every send, using the same token rule as the JSON builder.
     */
    public static StringRequest newStoveRequest(final Context context, final String inputToken, final int httpMethod, final String url, final Response.Listener<String> listener, final Response.ErrorListener errorListener) {
        StoveLogger.d(TAG, String.format("Request URL : %s", url));

        StringRequest request = new StringRequest(httpMethod, url, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();

                if (TextUtils.isEmpty(inputToken)) {
                    String accessToken = Stove.getAccessToken(context);
                    if (!TextUtils.isEmpty(accessToken)) {
                        headers.put("Authorization", accessToken);
                    }
                } else {
                    headers.put("Authorization", inputToken);
                }

                // Language comes from getCurrentLocale here, so it follows the app's resource
                // configuration and not Locale.getDefault().
                Locale loc = getCurrentLocale(context);
                try {
                    String language = loc.getLanguage().toLowerCase() + "-" + loc.getCountry();

                    headers.put("Accept-Language", language);
                    headers.put("OS-Type", "A");
                    headers.put("OS-Version", "" + Build.VERSION.SDK_INT);
                    headers.put("SDK-Version", "1.9.12.0");

                    String gdsInfo = StoveShare.getGdsInfo(context);
                    if (!TextUtils.isEmpty(gdsInfo)) {
                        headers.put("GDS-Info", gdsInfo);
                    }

                    if (!TextUtils.isEmpty(Stove.getWorld_id())) {
                        headers.put("ServerID", Stove.getWorld_id());
                    }
                } catch (Exception e) {
                    StoveLogger.w(TAG, "Error append headers", e);
                }

                return headers;
            }

            @Override
            protected void deliverResponse(String response) {
                if (response != null) {
                    StoveLogger.d(TAG, "Response : " + response);
                } else {
                    StoveLogger.e(TAG, "Response is Null...");
                }

                super.deliverResponse(response);
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                StoveLogger.w(TAG, "Network Error", volleyError);
                return super.parseNetworkError(volleyError);
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(StoveConfig.STOVE_REQUEST_TIMEOUT, 0, 1.0f));
        return request;
    }

    /**
     * In an Activity the text is shown in a dialog whose single OK button only dismisses it. Any
     * other context gets a short toast that shows only the message and drops the title.
     */
    public static void showAlert(Context context, String title, String msg) {
        if (context instanceof Activity) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            if (!TextUtils.isEmpty(title)) {
                builder.setTitle(title);
            }

            builder.setMessage(msg);

            builder.setPositiveButton(android.R.string.ok, null);

            builder.show();
        } else {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Title and message are string resource ids here, and the title is set without an emptiness
     * check.
     */
    public static void showAlert(Context context, int title, int msg) {
        if (context instanceof Activity) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(msg);
            builder.setPositiveButton(android.R.string.ok, null);
            builder.show();
        } else {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same as the first variant except that OK runs onClickListener. In the toast fallback that
     * listener never runs.
     */
    public static void showAlert(Context context, String title, String msg, DialogInterface.OnClickListener onClickListener) {
        if (context instanceof Activity) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            if (!TextUtils.isEmpty(title)) {
                builder.setTitle(title);
            }

            builder.setMessage(msg);

            builder.setPositiveButton(android.R.string.ok, onClickListener);

            builder.show();
        } else {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The message is a string resource id. As above, the listener runs only in the dialog case.
     */
    public static void showAlert(Context context, String title, int msg, DialogInterface.OnClickListener onClickListener) {
        if (context instanceof Activity) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            if (!TextUtils.isEmpty(title)) {
                builder.setTitle(title);
            }
            builder.setMessage(msg);

            builder.setPositiveButton(android.R.string.ok, onClickListener);

            builder.show();
        } else {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void printMemory(Context context, String tag) {
        // Logs system-wide figures from ActivityManager (total and available memory, low-memory
        // flag) next to this process's free heap from Runtime, all in bytes. The tag is joined on
        // with no separator, and if a step throws, whatever was built so far is still logged.
        StringBuilder builder = new StringBuilder();

        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(outInfo);

            if (!TextUtils.isEmpty(tag)) {
                builder.append(tag);
            }

            builder.append("Total MEM : ");
            builder.append(outInfo.totalMem);

            builder.append(", Avail MEM : ");
            builder.append(outInfo.availMem);

            builder.append(", Low MEM : ");
            builder.append(outInfo.lowMemory);

            builder.append(", Free MEM : ");
            builder.append(Runtime.getRuntime().freeMemory());
        } catch (Exception e) {
            StoveLogger.w(TAG, e.getMessage(), e);
        }

        Log.i("----- MEMORY -----", builder.toString());
    }

    private static String getDefaultTimezone() {
        return "Asia\\/Seoul";
    }

    private static String getDefaultUtcOffset() {
        return "540";
    }

    /**
     * Fetches location and regulation info through GdsInfoLoader. If the online settings or their
     * config map are not loaded, it answers the listener with null at once and stores nothing.
     * With a listener, the raw response on success or null on failure is handed over and nothing
     * is stored. Without a listener, the result is parsed and stored in StoveShare, falling back
     * to the default info. That default is computed before the load starts, from the config as it
     * is at that moment.
     */
    public static void getMyIpLocation(final Context context, final GdsInfoListener gdsInfoListener) {
        StoveLogger.d(TAG, "getMyIpLocation()");

        if (OnlineSetting.getInstance().getSettingInfo() == null || OnlineSetting.getInstance().getSettingInfo().getCONFIG_INFO() == null) {
            if (gdsInfoListener != null) {
                gdsInfoListener.onGdsInfoListener(null);
            }
            return;
        }

        final JSONObject defaultGdsInfo = getDefaultGdsInfo();
        GdsInfoLoader infoLoader = new GdsInfoLoader(context, new LoadTask.OnLoadListener<StoveUrlRequest.StoveHttpResponseWithMessage>() {

            @Override
            public void onLoadSuccess(StoveUrlRequest.StoveHttpResponseWithMessage response) {
                StoveLogger.d(TAG, "onLoadSuccess()");
                if (gdsInfoListener != null) {
                    gdsInfoListener.onGdsInfoListener(response);
                    return;
                }

                try {
                    JSONObject gdsInfo = null;
                    // Data is stored only when the HTTP status is 200, res_code is 0 (a missing
                    // res_code also reads as 0 through optInt) and res_data is a non-empty object.
                    // Every other outcome, including a parse exception, falls through to storing
                    // the default. Example: {"res_code":0,"res_data":{}} stores the default
                    // because res_data is empty.
                    if (response != null && response.getResponseCode() == 200) {
                        gdsInfo = new JSONObject(response.getResponseBody());

                        if (gdsInfo.optInt("res_code") == 0) {
                            gdsInfo = gdsInfo.optJSONObject("res_data");
                            StoveLogger.d(TAG, "getMyIpLocation(), gdsInfo(server) : " + (gdsInfo == null ? "null" : gdsInfo.toString()));

                            if (gdsInfo != null && gdsInfo.length() > 0) {
                                StoveShare.setGdsInfo(context, gdsInfo);
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    StoveLogger.w(TAG, "GDS Error Response Parsing", e);
                }

                StoveShare.setGdsInfo(context, defaultGdsInfo);
            }

            @Override
            public void onLoadFail(int returnCode, String returnMessage) {
                StoveLogger.d(TAG, "onLoadFail(), returnCode : " + returnCode + ", returnMessage : " + returnMessage);
                if (gdsInfoListener != null) {
                    gdsInfoListener.onGdsInfoListener(null);
                    return;
                }

                StoveShare.setGdsInfo(context, defaultGdsInfo);
            }

        });

        LoadManager.startLoad(infoLoader);
    }

    /**
     * Runs the fetch with no listener, so the fetched or default GDS info ends up stored.
     */
    public static void requestGdsInfo(final Context context) {
        getMyIpLocation(context, null);
    }

    /**
     * Receives the raw loader response, or null when the load fails or the online settings are not
     * loaded yet.
     */
    public interface GdsInfoListener {
        void onGdsInfoListener(StoveUrlRequest.StoveHttpResponseWithMessage response);
    }

    /**
     * Uses DEFAULT_GDS_INFO from the online config, URL-decoded and parsed as a JSON object, when
     * that gives a non-empty object. Otherwise it builds a built-in fallback marked is_default,
     * with nation GB, GDPR regulation, UTC and English. If the setting object itself is missing,
     * the outer catch handles it and the fallback is used as well.
     */
    private static JSONObject getDefaultGdsInfo() {
        StoveLogger.d(TAG, "getDefaultGdsInfo()");

        JSONObject gdsInfo = null;
        try {
            Map configInfo = OnlineSetting.getInstance().getSettingInfo().getCONFIG_INFO();
            if (configInfo.get("DEFAULT_GDS_INFO") != null) {
                try {
                    String decode = URLDecoder.decode((String) configInfo.get("DEFAULT_GDS_INFO"));
                    gdsInfo = new JSONObject(decode);
                } catch (Exception e) {
                    StoveLogger.w(TAG, "OnlineSetting.DEFAULT_GDS_INFO parsing error", e);
                }

                if (gdsInfo != null && gdsInfo.length() > 0) {
                    StoveLogger.d(TAG, "getDefaultGdsInfo(), gdsInfo(config) : " + gdsInfo.toString());
                    return gdsInfo;
                }
            }
        } catch (Exception e) {
            StoveLogger.w(TAG, "", e);
        }

        gdsInfo = new JSONObject();
        try {
            gdsInfo.put("is_default", true);
            gdsInfo.put("nation", "GB");
            gdsInfo.put("regulation", "GDPR");
            gdsInfo.put("timezone", "Etc/UTC");
            gdsInfo.put("utc_offset", "0");
            gdsInfo.put("lang", "en");
        } catch (Exception e) {
            StoveLogger.w(TAG, "make default gds info error", e);
        }

        StoveLogger.d(TAG, "getDefaultGdsInfo(), gdsInfo(default) : " + gdsInfo.toString());

        return gdsInfo;
    }

    /**
     * Maps the default-locale country to "KOREA", "GDPR" or "ETC". KR is tested first because it
     * is also in the GDPR list. An empty country gives "ETC". Example: FR gives "GDPR" and US
     * gives "ETC".
     */
    private static String getRegulation() {
        String regulation;
        String nation = getNation();

        if (!TextUtils.isEmpty(nation)) {
            if (nation.trim().toUpperCase().equals("KR")) {
                regulation = "KOREA";
            } else {
                if (GDPR.indexOf(nation.trim().toUpperCase()) != -1) {
                    regulation = "GDPR";
                } else {
                    regulation = "ETC";
                }
            }
        } else {
            regulation = "ETC";
        }

        return regulation;
    }

    /**
     * 현재 Locale 을 리턴한다. (SDK Version 별로 처리 방법이 다름)
     *
     * @param context
     * @return Locale : 현재 설정된 Locale (android.content.res.Configuration 참고)
     */
    public static Locale getCurrentLocale(Context context) {
        // On N and later the first entry of the configuration's locale list is the primary locale;
        // older releases only have the single locale field.
        Locale locale;

        // check os version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }

        return locale;
    }

    /**
     * Only login, join and auto-login results carry notice info. Any other BaseResult subtype, or
     * null, gives null.
     */
    public static NoticeInfo parseNoticeInfo(BaseResult result) {
        if (result == null) {
            return null;
        } else if (result instanceof LoginResult) {
            return ((LoginResult) result).getNotice_info();
        } else if (result instanceof JoinResult) {
            return ((JoinResult) result).getNotice_info();
        } else if (result instanceof AutoLoginResult) {
            return ((AutoLoginResult) result).getNotice_info();
        }

        return null;
    }

    /**
     * 사용자 정의 클래스로 MultiDexApplication을 사용하고 있는지 체크한다.
     *
     * @param context
     * @return
     */
    public static boolean isMultiDexEnabled(Context context) {
        // Matches only when the manifest's application class name equals the androidx
        // MultiDexApplication name, ignoring case. Any other class name, including a subclass of
        // it, gives false.
        PackageManager pm = context.getPackageManager();

        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), 0);

            if ("androidx.multidex.MultiDexApplication".equalsIgnoreCase(appInfo.className)) {
                return true;
            }
        } catch (Exception e) {
            StoveLogger.w(TAG, e.getMessage(), e);
        }

        return false;
    }

    /**
     * 사용가능한 비밀번호 체크
     *
     * @param str
     * @return
     */
    public static boolean isValidPassword(String str) {
        // The rules are checked in this order: at least 8 characters, at least one digit, at least
        // one ASCII letter, and no character outside the allowed set. Example: "abc12345" passes,
        // "abcdefgh" fails the digit check, and "abc 12345" fails because a space is not allowed.
        if (TextUtils.isEmpty(str)) return false;

        int len = str.length();
        if (len == 0) { // 길이 체크
            return false;
        }

        if (len < 8) {
            return false;
        }

        //숫자 혼용 체크
        if (str.toString().replaceAll("[\\D]", "").length() < 1) {
            return false;
        }

        //영문 포함 체크
        if (str.toString().replaceAll("[^a-zA-Z]", "").length() < 1) {
            return false;
        }

        //허용 문자 외 사용 검사
        String check = "A-Za-z0-9!,@,#,$,%,^,&,*,?,_,~,(,),+,\\-,/,=,:,;";
        if (str.toString().replaceAll("[" + check + "]", "").length() > 0) {
            return false;
        }
        return true;

    }

    /**
     * True when the package manager returns info for the name; a failed lookup means the package
     * is treated as not installed.
     */
    public static boolean isInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    /* -------------------------------------
     * Cookie
     * ---------------------------------------- */
    public static void removeCookie(String targetUrl) {
        removeCookie(targetUrl, null);
    }

    /**
     * Collects the cookie names to purge: names from the PURGE_COOKIE config entry (a URL-encoded
     * JSON array of strings), the four fixed names below, then any extra keys. A malformed config
     * entry is logged, and the fixed and extra names still apply. The set removes duplicates.
     */
    public static void removeCookie(String targetUrl, String[] additionalKeys) {
        Set<String> cookieKeys = new HashSet<String>();

        try {
            Map configInfo = OnlineSetting.getInstance().getSettingInfo().getCONFIG_INFO();
            if (configInfo.get("PURGE_COOKIE") != null) {
                String purgeCookie = URLDecoder.decode((String) configInfo.get("PURGE_COOKIE"));

                try {
                    JSONArray array = new JSONArray(purgeCookie);
                    for (int i = 0; i < array.length(); i++) {
                        cookieKeys.add((String) array.get(i));
                    }
                } catch (JSONException e) {
                    StoveLogger.w(TAG, e.getMessage(), e);
                }
            }
        } catch (Exception e) {
            StoveLogger.w(TAG, "", e);
        }

        // These four names are purged whatever the config says.
        cookieKeys.add("HD");
        cookieKeys.add("PLD");
        cookieKeys.add("RFT");
        cookieKeys.add("SIGN");

        if (additionalKeys != null && additionalKeys.length > 0) {
            for (String str : additionalKeys) {
                cookieKeys.add(str);
            }
        }

        removeCookies(cookieKeys, targetUrl);
    }

    /**
     * Reads the cookie header for targetUrl, wipes the whole cookie store, then writes back each
     * pair for targetUrl whose name is not in the purge set. The read must come before the wipe,
     * because nothing is left to read afterwards. Cookies of other hosts are cleared by the wipe
     * and are not written back. Example: "HD=1; lang=en; SIGN=x" restores only "lang=en".
     */
    private static void removeCookies(Set<String> cookieKeys, String targetUrl) {
        if (cookieKeys == null || cookieKeys.size() == 0) {
            return;
        }

        String cookieString;
        String[] cookies;
        CookieManager cookieManager;

        cookieManager = CookieManager.getInstance();

        cookieString = cookieManager.getCookie(targetUrl);

        removeAllCookies();

        if (cookieString != null) {
            cookies = cookieString.split(";");

            ArrayList<String> list = new ArrayList<String>();
            Collections.addAll(list, cookies);

            ArrayList<String> cookieKeyList = new ArrayList<>();
            cookieKeyList.addAll(cookieKeys);

            // 지정된 키의 쿠키를 제외한 나머지만 다시 설정한다
            for (int i = list.size() - 1; i >= 0; i--) {
                String[] keyValue = cookies[i].split("=");

                for (String key : cookieKeyList) {
                    if (keyValue[0].trim().equals(key)) {
                        list.remove(i);
                    }
                }
            }


            for (int i = 0; i < list.size(); i++) {
                cookieManager.setCookie(targetUrl, list.get(i).trim());
            }

            // Before Lollipop, cookie writes are flushed through CookieSyncManager; later releases
            // persist them without this call.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.getInstance().sync();
            }
        }
    }

    @SuppressLint("NewApi")
    private static void removeAllCookies() {
        CookieManager cookieManager = CookieManager.getInstance();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookie();
            try {
                CookieSyncManager.getInstance().sync();
            } catch (Exception e) {
            }
        } else {
            try {
                cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                    @Override
                    public void onReceiveValue(Boolean result) {
                        StoveLogger.d(TAG, "removeAllCookies onReceiveValue : " + result);
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    @SuppressLint("NewApi")
    public static void removeSessionCookies(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeSessionCookie();
            try {
                CookieSyncManager.createInstance(context);
                CookieSyncManager.getInstance().sync();
            } catch (Exception e) {
            }
        } else {
            try {
                cookieManager.removeSessionCookies(new ValueCallback<Boolean>() {
                    @Override
                    public void onReceiveValue(Boolean result) {
                        StoveLogger.d(TAG, "removeSessionCookies onReceiveValue : " + result);
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    /**
     * Debug-logs the raw cookie header that the WebView cookie store holds for targetUrl, or
     * "null" when it holds none.
     */
    public static void printCookie(String cookieTag, String targetUrl) {
        CookieManager cookieManager = CookieManager.getInstance();
        String cookie = cookieManager.getCookie(targetUrl);
        StoveLogger.d(cookieTag, "cookies: " + cookie);
    }

    /**
     * Reads the stored GDS info. It returns false only when the regulation text contains ETC or
     * KOREA in any case. A GDPR value, any other non-empty value, an empty value, a missing
     * regulation key, unparseable JSON or no stored info all give true. Example:
     * {"regulation":"korea"} gives false and {"nation":"US"} gives true.
     */
    public static boolean isGDPRState(Context context) {
        String gdsInfo = StoveShare.getGdsInfo(context);
        if (!TextUtils.isEmpty(gdsInfo)) {
            try {
                JSONObject obj = new JSONObject(gdsInfo);
                if (obj.has("regulation")) {
                    String regulation = obj.getString("regulation");
                    if (!TextUtils.isEmpty(regulation)) {
                        if (regulation.toUpperCase().contains("ETC") || regulation.toUpperCase().contains("KOREA")) {
                            return false;
                        } else {
                            return true;
                        }
                    }
                    return true;
                }
            } catch (JSONException e) {
                StoveLogger.w(TAG, e.getMessage(), e);
            }
        }

        return true;
    }

    public static JSONObject getDeviceSize(Context context) {
        // The context must be an Activity, because it is cast to reach the window manager. Width
        // and height are the current display pixels and swap with rotation.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        JSONObject size = new JSONObject();
        try {
            size.put("width", width);
            size.put("height", height);
        } catch (JSONException e) {
            StoveLogger.w(TAG, e.getMessage(), e);
        }

        return size;
    }

    /**
     * From JELLY_BEAN_MR1 a static getter is used; older releases read the string from a new
     * WebView's settings. Any exception gives "".
     */
    public static String getUserAgent(Context context) {
        String userAgent = "";

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                userAgent = WebSettings.getDefaultUserAgent(context);
            else
                userAgent = new WebView(context).getSettings().getUserAgentString();
        } catch (Exception e) {
            userAgent = "";
        }

        return userAgent;
    }

    /**
     * Single-line JSON text of getDeviceInfos for logging; it includes the device id and the
     * advertising id.
     */
    public static String getDeviceinfoLog(Context context) {
        return getDeviceInfos(context).toString();
    }

    @SuppressLint("NewApi")
    public static JSONObject getDeviceInfos(Context context) {
        Locale locale = getCurrentLocale(context);

        context.getSharedPreferences("ROOTING", Activity.MODE_PRIVATE);

        // DeviceInfo
        String adid = StoveShare.getAdvertisingId(context); // 광고아이디
        String country = locale.getCountry(); // 국가코드
        String device_id = StoveUtils.getDeviceId(context); // 디바이스 아이디 (android id)
        String device_name = Build.MODEL.trim(); // 하드웨어 모델명
        String language = locale.getLanguage(); // 언어 코드
        String os_name = "android"; // OS 타입
        String os_ver = Build.VERSION.RELEASE; // OS 버전 정보
        String rooting = StoveUtils.getDeviceRooting(); // 루팅 여부

        JSONObject mJsInfo = new JSONObject();

        try {
            mJsInfo.put("adid", adid);
            mJsInfo.put("country", country);
            mJsInfo.put("device_id", device_id);
            mJsInfo.put("device_name", device_name);
            mJsInfo.put("language", language);
            mJsInfo.put("os_name", os_name);
            mJsInfo.put("os_version", os_ver);
            mJsInfo.put("rooting", rooting);
        } catch (JSONException e) {
            StoveLogger.w(TAG, e.getMessage(), e);
        }

        return mJsInfo;
    }

    /**
     * Adds display size and user agent to getDeviceInfos. It inherits getDeviceSize's need for an
     * Activity context.
     */
    public static JSONObject getDeviceInfoObject(Context context) {
        JSONObject json = getDeviceInfos(context);

        try {
            json.put("device_size", getDeviceSize(context));
            json.put("user_agent", getUserAgent(context));
        } catch (JSONException e) {
            StoveLogger.w(TAG, e.getMessage(), e);
        }

        return json;
    }

    /**
     * 현재 테마를 적용한 색상 값을 리턴한다.
     *
     * @param context
     * @param resId
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public static int getColor(Context context, int resId) {
        // A null context gives 0, which is fully transparent black, not an error. From M on, the
        // context theme resolves theme-dependent colour resources.
        if (context != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return context.getResources().getColor(resId, context.getTheme());
            } else {
                return context.getResources().getColor(resId);
            }
        }

        return 0;
    }

    /**
     * 현재 테마를 적용한 ColorStateList 를 리턴한다.
     *
     * @param context
     * @param resId
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public static ColorStateList getColorStateList(Context context, int resId) {
        // A null context gives a list holding the single colour 0.
        if (context != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return context.getResources().getColorStateList(resId, context.getTheme());
            } else {
                return context.getResources().getColorStateList(resId);
            }
        }
        return ColorStateList.valueOf(0);
    }

    /**
     * 가지고 있는 FragmentManager의 스택에 동일한 tag가 있는지 유무를 반환한다.
     *
     * @param fm
     * @param tag
     * @return
     */
    public static boolean hasFragment(FragmentManager fm, String tag) {
        // Compares against back-stack entry names (the names given to addToBackStack), not
        // fragment tags, so a fragment added without a matching back-stack name is not found. A
        // null manager or a blank tag gives false.
        boolean ret = false;

        if (fm == null) {
            return false;
        }
        if (isNull(tag)) {
            return false;
        }

        try {
            int count = fm.getBackStackEntryCount();
            for (int i = 0; i < count; i++) {
                if (fm.getBackStackEntryAt(i) != null) {
                    if (tag.equals(fm.getBackStackEntryAt(i).getName())) {
                        ret = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            StoveLogger.w(TAG, e.getMessage(), e);
        }

        return ret;
    }

    /**
     * 현재 FragmentManager의 스택을 모두 보여준다.
     *
     * @param fm
     */
    public static void printBackStackEntry(FragmentManager fm) {
        // Logs the entry count and each entry name at info level, with "NULL" for a missing entry.
        if (fm == null) {
            StoveLogger.i(TAG, "printBackStackEntry(), FragmentManager is null");
            return;
        }

        try {
            int count = fm.getBackStackEntryCount();
            StoveLogger.i(TAG, "printBackStackEntry(), backStackEntryCount : " + count);

            for (int i = 0; i < count; i++) {
                StoveLogger.i(TAG, "printBackStackEntry(), [" + i + "] : " + (fm.getBackStackEntryAt(i) != null ? fm.getBackStackEntryAt(i).getName() : "NULL"));
            }

        } catch (Exception e) {
            StoveLogger.w(TAG, e.getMessage(), e);
        }
    }

    /**
     * Returns a sorted copy, ascending by the int under sortKey, and leaves the source list
     * unchanged. A missing key or a non-int value reads as 0. Collections.sort is stable, so equal
     * values keep their source order. A null source gives an empty list.
     */
    public static List<Bundle> bundleListSort(List<Bundle> src, final String sortKey) {
        List<Bundle> list = new ArrayList<Bundle>();
        if (src == null) {
            return list;
        }

        list.addAll(src);

        Collections.sort(list, new Comparator<Bundle>() {
            @Override
            public int compare(Bundle o1, Bundle o2) {
                int v1 = o1.getInt(sortKey);
                int v2 = o2.getInt(sortKey);

                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? Integer.compare(v1, v2) : (v1 < v2 ? -1 : (v1 == v2 ? 0 : 1));
            }
        });

        return list;
    }

    /**
     * Day/month/year, zero-padded to 2, 2 and 4 digits. The month is printed as given, so a
     * zero-based Calendar month must be adjusted by the caller first.
     */
    public static String getSimpleDateFormatString(int year, int month, int dayOfMonth) {
        return String.format("%02d/%02d/%04d", dayOfMonth, month, year);
    }

    /**
     * Digits only, year then month then day, padded to 4, 2 and 2. Example: year 1, month 2, day 3
     * gives "00010203".
     */
    public static String getBirthdayDateFormatString(int year, int month, int dayOfMonth) {
        String str = String.format("%04d%02d%02d", year, month, dayOfMonth);
        return str;
    }

    /**
     * The response counts as complete only when access_token, refresh_token and game_access_token
     * are all non-empty. In that case the tokens are also stored through setPasswordResponseValue
     * before false is returned, so this check has a side effect.
     */
    public static Boolean isResponseValueMissing(Context context, JSONObject response) {
        String accessToken = response.optString("access_token");
        String refreshToken = response.optString("refresh_token");
        String game_access_token = response.optString("game_access_token");

        if (TextUtils.isEmpty(accessToken)
                || TextUtils.isEmpty(refreshToken)
                || TextUtils.isEmpty(game_access_token)) {

            return true;
        } else {
            setPasswordResponseValue(context, response);
            return false;
        }
    }

    /**
     * Saves the three tokens into Stove and StoveShare. expires_in defaults to -1 when absent, and
     * only a present value updates the expiry and the new expire time. The community token
     * preferences are then reset to empty tokens and member number -1, so no earlier community
     * token is kept.
     */
    public static void setPasswordResponseValue(Context context, JSONObject response) {
        String accessToken = response.optString("access_token");
        String refreshToken = response.optString("refresh_token");
        String game_access_token = response.optString("game_access_token");
        Long expiresIn = response.optLong("expires_in", -1);

        Stove.setAccessToken(context, accessToken);
        StoveShare.setLoginRefreshToken(context, refreshToken);
        Stove.getAccountInfo().setRefresh_token(refreshToken);
        Stove.getAccountInfo().setGame_access_token(game_access_token);

        if (expiresIn != -1) {
            Stove.setExpiresIn(expiresIn);
            Stove.setExpire_time(context, Stove.getNewExpiresTime());
        }

        // initialize Community token & memberNo
        SharedPreferences mSharedPref = context.getSharedPreferences("COMMNUNITY_TOKEN_SHARED_PREFERENCE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = mSharedPref.edit();
        editor.putString("ONLINE_ACCESS_TOKEN", "");
        editor.putString("ONLINE_REFRESH_TOKEN", "");
        editor.putLong("ISSUE_MEMBER_NO", -1);
        editor.apply();
    }

    /**
     * Sets the event state first, then reports the code and message through the first handler
     * available: the community view listener, then the view listener, then the notifier when SDK
     * alert dialogs are turned off; otherwise it opens the SDK dialog UI with a JSON payload. A
     * non-Activity context is reported as background.
     */
    public static void stoveEventAction(Context context, int returnCode, String returnMsg) {
        Stove.setStoveEventState(true);

        boolean isBackground = false;
        if (!(context instanceof Activity)) {
            isBackground = true;
        }

        if (StoveSdk.getInstance().getCommunityViewListener() != null) {
            StoveSdk.getInstance().getCommunityViewListener().notifyStoveEventAction(returnCode, returnMsg, isBackground);
        } else if (StoveSdk.getInstance().getViewListener() != null) {
            StoveSdk.getInstance().getViewListener().notifyStoveEventAction(returnCode, returnMsg, isBackground);
        } else if (Stove.useStoveAlertDialog() == false) {
            StoveNotifier.notifyEventIdResult(returnCode, returnMsg, true);
        } else {
            JSONObject json = new JSONObject();
            try {
                json.put("return_code", returnCode);
                json.put("return_message", returnMsg);
            } catch (JSONException e) {
                StoveLogger.w(TAG, e.getMessage(), e);
            }
            StoveCore.displayPalmpleUI(context, "HeartBeat", "com.palmple.action.DIALOG", json.toString());
        }
    }

    /**
     * Prefers response_code over return_code. Null json, neither key, or a present but non-numeric
     * value gives -1.
     */
    public static int getResultCode(JSONObject json) {
        if (json == null)
            return -1;

        if (json.has("response_code")) {
            return json.optInt("response_code", -1);
        } else if (json.has("return_code")) {
            return json.optInt("return_code", -1);
        } else {
            return -1;
        }
    }

    /**
     * Uses the same precedence for messages: response_message, then return_message, with "Fail" as
     * the fallback.
     */
    public static String getResultMessage(JSONObject json) {
        if (json == null)
            return "Fail";

        if (json.has("response_message")) {
            return json.optString("response_message", "Fail");
        } else if (json.has("return_message")) {
            return json.optString("return_message", "Fail");
        } else {
            return "Fail";
        }
    }

    /**
     * The app's declared target SDK, or -1 when the context or its application info is missing.
     */
    public static int getTargetVersion(Context ctx) {
        int targetSdkVersion = -1;

        if (ctx != null && ctx.getApplicationContext() != null && ctx.getApplicationContext().getApplicationInfo() != null) {
            ApplicationInfo info = ctx.getApplicationContext().getApplicationInfo();
            targetSdkVersion = info.targetSdkVersion;
        }

        return targetSdkVersion;
    }

    /**
     * Builds the same default headers as the request builders, once, using the JVM default locale.
     * If building the language or GDS parts throws, the whole map is dropped and null is returned,
     * so callers must check for null.
     */
    public static HashMap<String, String> getDefaultHeader(Context context) {
        HashMap<String, String> headers = new HashMap<String, String>();

        String accessToken = Stove.getAccessToken(context);
        if (!TextUtils.isEmpty(accessToken)) {
            headers.put("Authorization", accessToken);
        }

        Locale loc = Locale.getDefault();
        try {
            String language = loc.getLanguage().toLowerCase() + "-" + loc.getCountry();

            headers.put("Accept-Language", language);
            headers.put("OS-Type", "A");
            headers.put("OS-Version", "" + Build.VERSION.SDK_INT);
            headers.put("SDK-Version", "1.9.12.0");

            String gdsInfo = StoveShare.getGdsInfo(context);
            if (!TextUtils.isEmpty(gdsInfo)) {
                headers.put("GDS-Info", gdsInfo);
            }

            if (!TextUtils.isEmpty(Stove.getWorld_id())) {
                headers.put("ServerID", Stove.getWorld_id());
            }
        } catch (Exception e) {
            StoveLogger.w(TAG, "Error append headers", e);
            headers = null;
        }

        return headers;
    }

    /**
     * Status 0 is the Play services success code. Any other status is logged, twice when the user
     * could resolve it, and gives false; no resolution dialog is shown.
     */
    public static boolean isGooglePlayServicesAvailable(Context context) {
        GoogleApiAvailabilityLight avail = GoogleApiAvailabilityLight.getInstance();
        int err = avail.isGooglePlayServicesAvailable(context);

        if (err == 0) {
            return true;
        } else {
            if (avail.isUserResolvableError(err)) {
                StoveLogger.e("Google Play Service", String.valueOf(err));
            }

            StoveLogger.e("Google Play Service", "GOOGLE PLAY SERVICE ERROR, STATUS: " + err);

            return false;
        }
    }

    /**
     * densityDpi / 160 is the scale factor, so at 480 dpi, 10 dp gives 30 px. The result is not
     * rounded.
     */
    public static float convertDpToPixel(Context context, float dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        float px = dp * (metrics.densityDpi / 160f);

        return px;
    }

    /**
     * Inverse of convertDpToPixel: 30 px at 480 dpi gives 10 dp.
     */
    public static float convertPixelsToDp(Context context, float px) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        float dp = px / (metrics.densityDpi / 160f);

        return dp;
    }

    /**
     * Raw Play services status code, 0 on success.
     */
    public static int getStatusGooglePlayServicesAvailable(Context context) {
        GoogleApiAvailabilityLight instance = GoogleApiAvailabilityLight.getInstance();
        return instance.isGooglePlayServicesAvailable(context);
    }

    /**
     * No pretty printing is turned on, so the output is compact JSON. HTML escaping is off, so
     * characters such as < > = & stay literal. The input must be a JSON object; any other input
     * throws.
     */
    public static String getPrettyFormat(String jsonString) {
        JsonParser parser = new JsonParser();
        JsonObject json = parser.parse(jsonString).getAsJsonObject();

        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String prettyJson = gson.toJson(json);

        return prettyJson;

    }

    /**
     * Clears the stored list, then stores the THIRD_PARTY_AUTH config value if it is present and
     * non-empty, otherwise the argument, with null turned into "". The stored text is lower-cased.
     * Example: config "Alpha, Beta" stores "alpha, beta" whatever the argument is.
     */
    public static void storeThirdPartyAuth(Context context, String thirdPartyAuth) {
        if (context == null) {
            return;
        }

        StoveShare.removeThirdPartyAuth(context);

        String val = "";
        HashMap<String, String> configInfo = OnlineSetting.getInstance().getConfigInfo();
        if (configInfo != null && configInfo.containsKey("THIRD_PARTY_AUTH")) {
            val = configInfo.get("THIRD_PARTY_AUTH");
        }

        if (!TextUtils.isEmpty(val)) {
            thirdPartyAuth = val;
        } else {
            if (TextUtils.isEmpty(thirdPartyAuth)) {
                thirdPartyAuth = "";
            }
        }

        thirdPartyAuth = thirdPartyAuth.toLowerCase();

        StoveShare.setThirdPartyAuth(context, thirdPartyAuth);
    }

    /**
     * Splits the stored list on commas and trims each entry. An empty value gives an empty set,
     * and duplicates collapse. Example: "alpha, beta,alpha" gives {alpha, beta}.
     */
    public static HashSet<String> loadThirdPartyAuth(Context context) {
        HashSet<String> list = new HashSet<String>();

        String value = StoveShare.getThirdPartyAuth(context);
        if (!TextUtils.isEmpty(value)) {
            String[] _split = value.split(",");
            if (_split != null) {
                for (String s : _split) {
                    list.add(s.trim());
                }
            }
        }

        return list;
    }

    /**
     * Orders the stored entries by StoveDefine.THIRD_PARTY_AUTH_PRIORITY. Names not in that list
     * are dropped, and each name appears at most once.
     */
    public static Queue<String> loadThirdPartyAuthWithPriority(Context context) {
        Queue<String> queue = new LinkedList<String>();

        HashSet<String> loadThirdPartyAuth = StoveUtils.loadThirdPartyAuth(context);
        if (loadThirdPartyAuth != null) {
            for (String priority : StoveDefine.THIRD_PARTY_AUTH_PRIORITY) {
                if (loadThirdPartyAuth.contains(priority)) {
                    queue.offer(priority);
                }
            }
        }

        return queue;
    }

    /**
     * Checks manifest setup for the configured providers. A facebook entry needs a non-blank
     * facebook application id in meta-data, and a twitter entry needs both API key meta-data
     * values. The first failure sends an initialize notification with its code (39010 or 39018)
     * for transactionId and returns false; only the facebook failure also shows a dev toast.
     */
    public static boolean isSettingThirdParty(Context context, String transactionId) {
        HashSet<String> list = loadThirdPartyAuth(context);

        if (list.contains("facebook")) {
            if (!StoveUtils.checkFacebookAppId(context)) {
                StoveToast.showDevToast(context, "Initialize", 39010, "Check the facebook appid in meta-data of AndroidManifest.xml");
                StoveNotifier.notifyInitialize(new InitializeModel(transactionId, 39010, "Check the facebook appid in meta-data of AndroidManifest.xml"));
                return false;
            }
        }

        if (list.contains("twitter")) {
            String key = getMetaData(context, "com.fenvozo.twitter.api.key");
            String secret = getMetaData(context, "com.fenvozo.twitter.api.secret.key");
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(secret)) {
                StoveNotifier.notifyInitialize(new InitializeModel(transactionId, 39018, "Check Twitter Configuration."));
                return false;
            }
        }

        return true;
    }

    /**
     * True only when the facebook application id meta-data value is non-blank. A failed package
     * lookup gives false.
     */
    public static boolean checkFacebookAppId(Context context) {
        boolean isAppIdMissing = false;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            String metaVal = bundle.getString("com.facebook.sdk.ApplicationId");
            if (isNull(metaVal)) {
                isAppIdMissing = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        return !isAppIdMissing;
    }

    /**
     * Appends the suffix to the enum constant's name. Example: a prefix named ABC with config
     * suffix "game" gives "ABCGAME".
     */
    public static String getViewAreaCd(StoveDefine.TermsTypePrefix prefix) {
        if (prefix != null) {
            String viewAreaCdSuffix = getViewAreaCdSuffix();
            if (!isNull(viewAreaCdSuffix)) {
                return prefix.name() + viewAreaCdSuffix;
            }
        }
        return prefix.name() + "SDK";
    }

    /**
     * Looks for the suffix in this order: the TERMS_TYPE_SUFFIX config entry, then Stove's
     * terms-type suffix, then "SDK". Whichever is used is upper-cased.
     */
    private static String getViewAreaCdSuffix() {
        HashMap<String, String> configInfo = OnlineSetting.getInstance().getConfigInfo();
        if (configInfo != null) {
            if (configInfo.containsKey("TERMS_TYPE_SUFFIX")) {
                String suffix = configInfo.get("TERMS_TYPE_SUFFIX");
                if (!isNull(suffix)) {
                    return suffix.toUpperCase();
                }
            }
        }
        String suffix = Stove.getTermsTypeSuffix();
        if (!isNull(suffix)) {
            return suffix.toUpperCase();
        } else {
            return "SDK";
        }
    }

    //Check External Storage permission.
    public static boolean checkExternalStoragePermission(Context context) {
        // True only when WRITE_EXTERNAL_STORAGE is granted to this app.
        boolean result = true;
        int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if(permissionCheck == PackageManager.PERMISSION_GRANTED) {
            result = true;
        } else {
            StoveLogger.d(TAG, "Not Permission is granted");
            result = false;
        }

        return result;
    }

    /**
     * Connects to the install referrer service asynchronously. Once it answers OK, the referrer
     * string is stored through StoveShare and the connection is closed. Other statuses are only
     * logged.
     */
    public static void storeInstallReferrer(final Context context) {
        final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();

        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        try {
                            ReferrerDetails referrerDetails = referrerClient.getInstallReferrer();
                            String referrer = referrerDetails.getInstallReferrer();
                            StoveShare.setReferrerInfo(context, referrer);

                            referrerClient.endConnection();
                        } catch (RemoteException e) {
                            StoveLogger.e(TAG, e.toString());
                        }
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        StoveLogger.d(TAG, "FEATURE_NOT_SUPPORTED");
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        StoveLogger.d(TAG, "SERVICE_UNAVAILABLE");
                        break;
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }

    // memberNo, worldId, nicknameNo 로 구성된 사용자 ID
    public static String getCustomUserId() {
        // Builds an object with memberNo, worldId and nicknameNo. A blank world id is written as
        // "", and a missing account gives nicknameNo -1. The result goes through getPrettyFormat,
        // so it comes out as compact JSON.
        JSONObject json = new JSONObject();
        JSONUtil.put(json, "memberNo", Stove.getMemberNo());

        String worldId = Stove.getWorld_id();
        if (isNull(worldId)) {
            JSONUtil.put(json, "worldId", "");
        } else {
            JSONUtil.put(json, "worldId", worldId);
        }

        long nicknameNo;
        if (Stove.getAccountInfo() != null) {
            nicknameNo = Stove.getAccountInfo().getNicknameNo();
        } else {
            nicknameNo = -1;
        }

        JSONUtil.put(json, "nicknameNo", nicknameNo);

        return getPrettyFormat(json.toString());
    }

    /**
     * Applies EMAIL_MAX_LENGTH from the online config to StoveEditText. A missing key, a
     * non-number (caught and logged), or a value below EMAIL_MIN_LENGTH leaves the current maximum
     * unchanged.
     */
    public static void setEmailMaxLength() {
        HashMap<String, String> configInfo = OnlineSetting.getInstance().getConfigInfo();
        if(configInfo == null || !configInfo.containsKey("EMAIL_MAX_LENGTH")){
            return;
        }

        String defaultMaxLength = configInfo.get("EMAIL_MAX_LENGTH");
        try {
            int iMaxLength = Integer.valueOf(defaultMaxLength);
            if(iMaxLength < StoveEditText.EMAIL_MIN_LENGTH){
                return;
            }
            StoveEditText.setEmailMaxLength(iMaxLength);
        } catch (Exception e) {
            StoveLogger.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Receives the wakeup result, or 39001 on a transport error and 39003 when the user cancels.
     */
    public interface OnSleepAccountListener {
        public void onAwake(int resultCode, String resultMessage);
    }

    /**
     * onUnregistManualLogin fires for the confirm button; onUnregistCancel carries the
     * unregister-cancel result, or 39001 on a transport error.
     */
    public interface OnUnregistAccountListener {
        public void onUnregistManualLogin();

        public void onUnregistCancel(int resultCode, String resultMessage);
    }

    /**
     * DialogFragment wrapper for unregistAccountDialog, so the FragmentManager owns the dialog.
     * The parameters live only in fields set through setParams and not in fragment arguments, so
     * they are lost when the system recreates the fragment.
     */
    public static class UnregisterCancleFragmentAlert extends DialogFragment {
        private String mRequestId;
        private String mWithdrawalDt;
        private OnUnregistAccountListener mListener;
        private String mAccessToken;
        private long mMemberNo;

        public void setParams(String requestId, long memberNo, String accessToken, String withdrawalDt, OnUnregistAccountListener listener) {
            mRequestId = requestId;
            mWithdrawalDt = withdrawalDt;
            mListener = listener;
            mAccessToken = accessToken;
            mMemberNo = memberNo;
        }

        /**
         * Non-cancellable factory. Use it instead of the bare constructor so the listener is set
         * before onCreate checks it.
         */
        public static UnregisterCancleFragmentAlert newInstance(String requestId, long memberNo, String accessToken, String withdrawalDt, OnUnregistAccountListener listener) {
            UnregisterCancleFragmentAlert frag = new UnregisterCancleFragmentAlert();
            frag.setParams(requestId, memberNo, accessToken, withdrawalDt, listener);
            frag.setCancelable(false);

            return frag;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Recreated by the system without setParams: the values and listener are gone, so the
            // dialog is dropped instead of being shown with them.
            if (mListener == null) {
                setShowsDialog(false);
                dismiss();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Builds the dialog from the stored fields each time the fragment needs one; the host
            // activity supplies the window and resources.
            return StoveUtils.unregistAccountDialog(this.getActivity(), mMemberNo, mAccessToken, mRequestId, mWithdrawalDt, mListener);
        }
    }

    /**
     * Wrapper for sleepAccountDialog, with the same field-held parameters. The dialog is always
     * built with isFinish true, so a cancel or a transport error finishes the host activity.
     */
    public static class FragmentAlert extends DialogFragment {
        private String mRequestId;
        private OnSleepAccountListener mListener;
        private String mAccessToken;
        private long mMemberNo;

        public void setParams(String requestId, long memberNo, String accessToken, OnSleepAccountListener listener) {
            mRequestId = requestId;
            mListener = listener;
            mMemberNo = memberNo;
            mAccessToken = accessToken;
        }

        public static FragmentAlert newInstance(String requestId, long memberNo, String accessToken, OnSleepAccountListener listener) {
            FragmentAlert frag = new FragmentAlert();
            frag.setParams(requestId, memberNo, accessToken, listener);
            frag.setCancelable(false);

            return frag;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Recreated by the system without setParams: the values and listener are gone, so the
            // dialog is dropped instead of being shown with them.
            if (mListener == null) {
                setShowsDialog(false);
                dismiss();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return StoveUtils.sleepAccountDialog(this.getActivity(), mMemberNo, mAccessToken, true, mRequestId, mListener);
        }
    }
}
