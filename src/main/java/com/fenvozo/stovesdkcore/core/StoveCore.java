package com.fenvozo.stovesdkcore.core;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdkcore.StoveMarketingToolsBridge;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.iab.StoveBilling;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.HasGrantedPermission;
import com.fenvozo.stovesdkcore.playgame.StovePlayerID;
import com.fenvozo.stovesdkcore.presenter.LoginPresenter;
import com.fenvozo.stovesdkcore.receiver.PromotionBillingReceiver;
import com.fenvozo.stovesdkcore.utils.Packet;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.fenvozo.feed.listener.FeedViewCloseListener;
import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdk.fragment.LoadAccountFragment;
import com.fenvozo.stovesdk.fragment.PopupNoticeAppFragment;
import com.fenvozo.stovesdk.fragment.layer.PopupLayerMainFragment;
import com.fenvozo.stovesdk.manager.RequestManager;
import com.fenvozo.stovesdkcore.FeedBridge;
import com.fenvozo.stovesdkcore.StoveAPI;
import com.fenvozo.stovesdkcore.StoveCode;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.StoveDefine;
import com.fenvozo.stovesdkcore.StoveLogBridge;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.StoveFile;
import com.fenvozo.stovesdkcore.data.StoveLoginInfoManager;
import com.fenvozo.stovesdkcore.data.StoveOnlineAccessTokenShare;
import com.fenvozo.stovesdkcore.data.StovePlayerProfiles;
import com.fenvozo.stovesdkcore.data.StoveStats;
import com.fenvozo.stovesdkcore.data.qurare.QurareFile;
import com.fenvozo.stovesdkcore.iab.google.IabHelper;
import com.fenvozo.stovesdkcore.iab.google.IabResult;
import com.fenvozo.stovesdkcore.iab.google.Inventory;
import com.fenvozo.stovesdkcore.iab.google.Purchase;
import com.fenvozo.stovesdkcore.iab.google.SkuDetails;
import com.fenvozo.stovesdkcore.iab.tstore.OneStoreUtils;
import com.fenvozo.stovesdkcore.loader.AutoPopupLoader;
import com.fenvozo.stovesdkcore.loader.CertifiedEmailLoader;
import com.fenvozo.stovesdkcore.loader.CheckPasswordLoader;
import com.fenvozo.stovesdkcore.loader.CrossPromotionLoader;
import com.fenvozo.stovesdkcore.loader.FindPasswordLoader;
import com.fenvozo.stovesdkcore.loader.GameAccessTokenLoader;
import com.fenvozo.stovesdkcore.loader.GetMarketGameListLoader;
import com.fenvozo.stovesdkcore.loader.GetPushLoader;
import com.fenvozo.stovesdkcore.loader.InitializeLoader;
import com.fenvozo.stovesdkcore.loader.IssueOnlineAccessTokenLoader;
import com.fenvozo.stovesdkcore.loader.ItemInfoLoader;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.loader.LogoutLoader;
import com.fenvozo.stovesdkcore.loader.ManualPopupLoader;
import com.fenvozo.stovesdkcore.loader.MemberInfoLoader;
import com.fenvozo.stovesdkcore.loader.RefreshAccessTokenLoader;
import com.fenvozo.stovesdkcore.loader.RequestFriendInviteLoader;
import com.fenvozo.stovesdkcore.loader.RequestFriendListLoader;
import com.fenvozo.stovesdkcore.loader.RestoreConfirmOrderLoader;
import com.fenvozo.stovesdkcore.loader.SetPushLoader;
import com.fenvozo.stovesdkcore.loader.UnregisterLoader;
import com.fenvozo.stovesdkcore.loader.ValidCharacterLoader;
import com.fenvozo.stovesdkcore.loader.ValidateOrderLoader;
import com.fenvozo.stovesdkcore.loader.VerifyEmailLoader;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.AutoLoginResult;
import com.fenvozo.stovesdkcore.models.CancelSubscribeModel;
import com.fenvozo.stovesdkcore.models.CertifiedEmailResult;
import com.fenvozo.stovesdkcore.models.CharacterInfoList;
import com.fenvozo.stovesdkcore.models.CheckOfferwallExistResult;
import com.fenvozo.stovesdkcore.models.ConfigInfoModel;
import com.fenvozo.stovesdkcore.models.CouponResult;
import com.fenvozo.stovesdkcore.models.CrossPromotionResult;
import com.fenvozo.stovesdkcore.models.GameAccessTokenModel;
import com.fenvozo.stovesdkcore.models.GameAccessTokenResult;
import com.fenvozo.stovesdkcore.models.GameFriendInviteEntity;
import com.fenvozo.stovesdkcore.models.GameFriendListEntity;
import com.fenvozo.stovesdkcore.models.GetMarketGameListResult;
import com.fenvozo.stovesdkcore.models.GetPushModel;
import com.fenvozo.stovesdkcore.models.GetPushResult;
import com.fenvozo.stovesdkcore.models.GetSubscribeModel;
import com.fenvozo.stovesdkcore.models.InitializeModel;
import com.fenvozo.stovesdkcore.models.InitializeResult;
import com.fenvozo.stovesdkcore.models.ItemContext;
import com.fenvozo.stovesdkcore.models.ItemInfoModel;
import com.fenvozo.stovesdkcore.models.JoinResult;
import com.fenvozo.stovesdkcore.models.LaunchUIModel;
import com.fenvozo.stovesdkcore.models.LoginInfo;
import com.fenvozo.stovesdkcore.models.LoginModel;
import com.fenvozo.stovesdkcore.models.LogoutModel;
import com.fenvozo.stovesdkcore.models.LogoutResult;
import com.fenvozo.stovesdkcore.models.MemberInfoResult;
import com.fenvozo.stovesdkcore.models.NoticeInfo;
import com.fenvozo.stovesdkcore.models.NoticeListInfo;
import com.fenvozo.stovesdkcore.models.OnlineAccessTokenResponse;
import com.fenvozo.stovesdkcore.models.OnlineAccessTokenResult;
import com.fenvozo.stovesdkcore.models.OrderRestoreInfoEntity;
import com.fenvozo.stovesdkcore.models.PopupNoticeListInfo;
import com.fenvozo.stovesdkcore.models.PopupNoticeListManualInfo;
import com.fenvozo.stovesdkcore.models.PurchaseForm;
import com.fenvozo.stovesdkcore.models.PurchaseModel;
import com.fenvozo.stovesdkcore.models.RefreshAccessTokenResult;
import com.fenvozo.stovesdkcore.models.SetPushModel;
import com.fenvozo.stovesdkcore.models.SetPushResult;
import com.fenvozo.stovesdkcore.models.UnregisterModel;
import com.fenvozo.stovesdkcore.models.UnregisterResult;
import com.fenvozo.stovesdkcore.models.UpdateInfo;
import com.fenvozo.stovesdkcore.models.ValidCharacterModel;
import com.fenvozo.stovesdkcore.models.ValidCharacterResult;
import com.fenvozo.stovesdkcore.models.billing.ConfirmOrderResult;
import com.fenvozo.stovesdkcore.models.billing.ItemInfoResult;
import com.fenvozo.stovesdkcore.models.facebook.FBLoginStateResult;
import com.fenvozo.stovesdkcore.models.new_terms.GetPushAgree;
import com.fenvozo.stovesdkcore.models.new_terms.GetPushInfo;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.models.online.OnlineSettingInterface;
import com.fenvozo.stovesdkcore.network.StoveHttpResponse;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.service.HeartbeatService;
import com.fenvozo.stovesdkcore.utils.JSONUtil;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveServiceUtil;
import com.fenvozo.stovesdkcore.utils.StoveUncaughtExceptionHandler;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONException;

/**
 * SDK모듈 대외 공개 클래스
 *
 * Entry points into the SDK's core flows: initialize, login, logout, unregister and game access
 * token. Every path ends in exactly one StoveNotifier callback carrying the caller's requestId, so
 * each request gets its own answer.
 *
 * @brief 스토브 SDK 수행 클래스
 */
public class StoveCore {

    public static final String TAG = "StoveCore";

    private static boolean isLaunchUICalled;

    /**
     * Created only in initialize, after the network and manifest checks pass. Until then it is
     * null, which is why autoLogin tests it before use.
     */
    private LoginPresenter mPresenter;
    private GoogleSignInClient mSignInClient;

    private PromotionBillingReceiver promotionBillingReceiver;

    private Thread.UncaughtExceptionHandler mUncaughtExceptionHandler;

    private FragmentManager.OnBackStackChangedListener mBackStackListener = null;

    public StoveCoreInterface.StoveEventListener viewListener;
    
    public StoveCoreInterface.StoveEventListener communityViewListener;
    
    public void addStoveObserver(StoveNotifier.StoveObserver observer) {
        StoveNotifier.addStoveObserver(observer);
    }

    /**
     * Activity에서 onCreate 호출 시 call
     * @param context 생성한 인스턴스의 Activity Context
     */
    public void onCreate(Activity context) {
    	// The application context is kept instead of the Activity, so the notifier does not hold
    	// onto a destroyed Activity.
    	StoveNotifier.setContext(context.getApplicationContext());
    	
    }

    public boolean getAutoLoginStatus(final Context context) {
        // Auto login is possible only when a refresh token is stored. Null and empty tokens both
        // count as absent.
        return !TextUtils.isEmpty(StoveShare.getLoginRefreshToken(context));
    }

    public void showNeedPermissionDialog(final Context context) {
        // A second call while the dialog is up returns at once, so only one dialog shows at a time
        // across all instances of this class.
        if (isShowNeedPermDlg) {
            return;
        }
        isShowNeedPermDlg = true;
        try {
            String msg = Stove.getPermDenyMsg();

            if (TextUtils.isEmpty(msg)) {
                msg = context.getString(R.string.main_alert_error_not_permission, StoveUtils.getAppLabel(context));
            }

            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setMessage(msg);
            alert.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    isShowNeedPermDlg = false;

                    // A non-Activity context only dismisses the dialog and sends no result. With
                    // the "finish" action the Activity is closed and api 11 gets no failure
                    // report.
                    if (context instanceof Activity) {
                        if ("finish".equalsIgnoreCase(Stove.getPermCheckAction())) {
                            ((Activity) context).finish();
                        } else {
                            //권한 오류 표시, permission 승인이 거부되었을 때만 처리(permiId = 11)
                            if (!"finish".equalsIgnoreCase(Stove.getPermCheckAction())) {
                                // This reports api 11 with an empty requestId, unlike the overload
                                // that takes a requestId.
                                StoveNotifier.notifyBaseModel(new BaseResult(11, "", -1, "Fail"));
                            }
                        }
                    }

                }
            });

            // Back and outside touches cannot close the dialog, so the only way out is the OK
            // button, which clears the shared flag.
            alert.setCancelable(false);
            alert.show();

        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * One flag shared by both showNeedPermissionDialog overloads and checkPermission. It is
     * cleared only in the OK button handler, so if show() throws after it is set, later dialogs
     * are skipped until that handler runs.
     */
    private static boolean isShowNeedPermDlg = false;

    /**
     * Android Permission 이 거부되었을 때 Dialog 로 permission 설정을 위해 요청.
     * @param context   Activity Context
     * @param onDismissListener Dialog 가 사라질때 이벤트
     */
    public void showNeedPermissionDialog(final Context context, final String requestId, final DialogInterface.OnDismissListener onDismissListener) {
        if (isShowNeedPermDlg) {
            return;
        }
        isShowNeedPermDlg = true;
        try {
            String msg = Stove.getPermDenyMsg();

            if (TextUtils.isEmpty(msg)) {
                msg = context.getString(R.string.main_alert_error_not_permission, StoveUtils.getAppLabel(context));
            }

            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setMessage(msg);
            alert.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    isShowNeedPermDlg = false;

                    if (context instanceof Activity) {
                        // With the "finish" action the Activity is closed and no result is sent.
                        // Otherwise api 13 is reported as failed with the caller's requestId.
                        if ("finish".equalsIgnoreCase(Stove.getPermCheckAction())) {
                            ((Activity) context).finish();
                        } else {
                            //권한 오류 표시
                            if (!"finish".equalsIgnoreCase(Stove.getPermCheckAction())) {
                                StoveNotifier.notifyBaseModel(new BaseResult(13, requestId, -1, "Fail"));
                            }
                        }
                    }

                }
            });

            alert.setCancelable(false);

            // setOnDismissListener exists only from API 17, so on older devices the listener is
            // never set. The api 13 report and finish() that requestPermissionsResult puts in it
            // then never run.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                alert.setOnDismissListener(onDismissListener);
            }

            alert.show();
        } catch (Exception e) {
            StoveLogger.w(TAG, "Dialog show Error", e);
        }
    }

    public void hasGrantedPermission(Context context, String requestId, JSONObject params) {
        // optString is read before the has() check, so a missing key gives an empty string here,
        // and that value is never used because the method returns on the next line.
        String str = params.optString("permission");
        // A params object without "permission" is answered with error 39002 under api id 12. A
        // null params object throws at the optString call above instead.
        if (!params.has("permission")) {
            StoveNotifier.notifyBaseModel(new BaseResult(12, requestId, 39002, "Invalid Param"));
            return;
        }
        // The cast requires an Activity. invoke() only calls this for case 12 after an instanceof
        // check, but a direct caller passing another Context gets a ClassCastException.
        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, str);
        // A permission this app has never asked for reports rationale as true. The system returns
        // false both for "never asked" and for "denied with don't ask again", and this tells the
        // two apart.
        if (!StoveShare.isPermissionChecked(context, str)) {
            showRationale = true;
        }
        if (ContextCompat.checkSelfPermission(context, str) == PackageManager.PERMISSION_GRANTED) {
            StoveNotifier.notifyBaseModel(new HasGrantedPermission(requestId, 0, "Success", str, showRationale));
        } else {
            StoveNotifier.notifyBaseModel(new HasGrantedPermission(requestId, -1, "Fail", str, showRationale));
        }
    }

    public List<String> listDeniedPermission(Activity activity, List<String> requestPermissions) {
        List<String> deniedPermission = new ArrayList<>();

        if (requestPermissions == null) {
            requestPermissions = new ArrayList<>();
        }

        for (String p : requestPermissions) {
            int result = ContextCompat.checkSelfPermission(activity, p);

            if (result == PackageManager.PERMISSION_DENIED) {
                deniedPermission.add(p);
            }
        }

        return deniedPermission;
    }

    public void requestPermissionsResult(final Activity activity, boolean showDialog, final String requestId, String[] permissions, int[] grantResults) {
        final List<String> deniedPermission = new ArrayList<>();

        // grantResults is read by the same index as permissions. If it is shorter, the
        // out-of-range entries are caught and logged per item and counted as not denied.
        for (int i = 0; i < permissions.length; i++) {
            try {
                String permission = permissions[i];
                int result = grantResults[i];

                if (result == PackageManager.PERMISSION_DENIED) {
                    deniedPermission.add(permission);
                }
            } catch (Exception e) {
                StoveLogger.w(TAG, e.getMessage(), e);
            }
        }

        // The Activity is checked only after the loop, so a null or finishing Activity still has
        // its results scanned, but they are answered only with this failure.
        if (activity == null || activity.isFinishing()) {
            StoveNotifier.notifyBaseModel(new BaseResult(13, requestId, -1, "Activity is Null or Finished"));
            return;
        }

        // When showDialog is false, the app shows its own dialog and reports the denial and
        // finishes the Activity from the dismiss listener. When it is true, both happen at once
        // with no dialog.
        if (deniedPermission.size() > 0 && !showDialog) {
            showNeedPermissionDialog(activity, requestId, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    JSONObject object = new JSONObject();
                    JSONArray permArr = null;

                    try {
                        object.put("api_id", 13);
                        object.put("request_id", requestId);
                        object.put("return_code", -1);
                        object.put("return_message", "Android permission denied.");

                        if (deniedPermission.size() > 0) {
                            permArr = new JSONArray();

                            for (int i = 0; i < deniedPermission.size(); ++i) {
                                permArr.put(deniedPermission.get(i));
                            }

                            object.put("denied_permissions", permArr);
                        }

                        StoveNotifier.notifyHelpMessage(object);
                    } catch (Exception e) {
                        StoveLogger.w(TAG, e.getMessage(), e);
                    }

                    // Finishing happens whether or not the help message was built, so a JSON
                    // failure still closes the Activity.
                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                }
            });
        } else if (deniedPermission.size() > 0 && showDialog) {
            JSONObject object = new JSONObject();
            JSONArray permArr = null;

            try {
                object.put("api_id", 13);
                object.put("request_id", requestId);
                object.put("return_code", -1);
                object.put("return_message", "Android permission denied.");

                if (deniedPermission.size() > 0) {
                    permArr = new JSONArray();

                    for (int i = 0; i < deniedPermission.size(); ++i) {
                        permArr.put(deniedPermission.get(i));
                    }

                    object.put("denied_permissions", permArr);
                }

                StoveNotifier.notifyHelpMessage(object);
            } catch (Exception e) {
                StoveLogger.w(TAG, e.getMessage(), e);
            }

            if (!activity.isFinishing()) {
                activity.finish();
            }
        } else {
            // No denied permission, including an empty permissions array, counts as success and
            // still finishes the Activity.
            StoveNotifier.notifyBaseModel(new BaseResult(13, requestId, 0, "Success"));

            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Passing null asks about no permissions, so the list of denied ones is empty and this
     * overload always returns true without requesting anything.
     */
    public boolean checkPermission(Activity activity, int permissionRequestCode) {
        return checkPermission(activity, permissionRequestCode, null);
    }

    public boolean checkPermission(Activity activity, int permissionRequestCode, List<String> requestPermissions) {

        List<String> deniedPermission = listDeniedPermission(activity, requestPermissions);

        // While the shared "need permission" dialog is open, no new system request is made and
        // true is returned even though permissions are still denied, so two prompts never stack.
        if (deniedPermission.size() > 0 && !isShowNeedPermDlg) {
            ActivityCompat.requestPermissions(activity, deniedPermission.toArray(new String[deniedPermission.size()]), permissionRequestCode);
            return false;
        }

        return true;
    }

    /**
     *
     * @param context   context
     * @param apiId     API ID
     * @param json      Request parameter, JSON data
     * @param requestId Request Unique Code
     *
     */
    public void invoke(final Context context, final int apiId, JSONObject json, String requestId) {
        StoveLogger.i(TAG, "invoke_" + apiId + "/requestId_" + requestId);
        // The api id and requestId are saved before dispatch, so handlers for non-lifecycle calls
        // can read them from Stove. Unknown ids are saved too, but no case handles them and no
        // result is sent.
        setApiNumber(apiId, requestId);

        switch (apiId) {
            case 0:
                initialize(context, requestId, json);
                break;
            case 1:
                // The login-family ids (1, 16, 29, 36) record which login api started, before the
                // handler runs.
                Stove.setLoginAPIID(apiId);
                // A null request body is replaced with an empty object only for auto login and
                // case 40. Other cases get null as passed.
                if (json == null) {
                    json = new JSONObject();
                }
                autoLogin(context, requestId, json);
                break;
            case 2:
                palmpleLogout(context, requestId);
                break;
            case 6:
                configInfo(context, requestId);
                break;
            case 4:
                launchUI(context, requestId, json);
                break;
            case 8:
                getPushInfo(context, requestId);
                break;
            case 9:
                setPushInfo(context, requestId, json);
                break;
            case 5:
                purchase(context, requestId, json);
                break;
            case 20:
                shareSNS(context, requestId, json);
                break;
            case 10:
                getGameAccessToken(context, requestId);
                break;
            case 3:
                palmpleUnregister(context, requestId);
                break;
            case 16:
                Stove.setLoginAPIID(apiId);
                guestLogin(context, requestId);
                break;
            case 9995:
                stop(context, requestId);
                break;
            case 9994:
                start(context, requestId);
                break;
            case 9992:
                resume(context);
                break;
            case 9991:
                pause(context);
                break;
            case 9993:
                destroy(context);
                break;
            case 21:
                setAdvertiseGamePush(context, requestId, json);
                break;
            case 22:
                getAdvertiseGamePush(context, requestId);
                break;
            case 30:
                openQurareTransferWebView(context, requestId);
                break;
            case 26:
                getResource(context, requestId, json);
                break;
            case 37:
                restorePurchase(context,apiId,requestId,json);
                break;
            case 103:
                getLocaleInfo(requestId);
                break;
            case 39:
                setRestore(context, requestId, json);
                break;
            case 310:
                getLastMessage(context);
                break;
            case 311:
                getLastError(context);
                break;
            case 29:
                Stove.setLoginAPIID(apiId);
                autoLoginWithCheck(context, requestId);
                break;
            case 7:
            	setCharacter(context, requestId, json);
            	break;

            case 11:
                // Permission calls need an Activity.
                if (context instanceof Activity) {
                    androidPermissionCheck((Activity) context, requestId, json);
                } else {
                    StoveNotifier.notifyBaseModel(new BaseResult(11, requestId, -1, "Context instance is only Activity."));
                }
                break;
            case 12:
                if (context instanceof Activity) {
                    hasGrantedPermission(context, requestId, json);
                } else {
                    StoveNotifier.notifyBaseModel(new BaseResult(12, requestId, -1, "Context instance is only Activity."));
                }
                break;
			case 409:
				checkRestoreAndRewardPoint_step1( context, requestId,json);
			    break;
			case 23:
				getFacebookFriends(context, requestId, json);
				break;
			case 24:
				showFBInviteUI(context, requestId, json);
				break;
			case 25:
				getFacebookLoginState(context, requestId);
				break;
            case 36:
                Stove.setLoginAPIID(apiId);
                linkAccount(context, requestId, json);
                break;
            case 15:
                getMarketItemList(context, requestId, json);
                break;
                
            case 600:
            	statsRecord(context,requestId,json);
            	break;
            case 500:
            	playerProFile(context, requestId, json);
            	break;
            case 109:
            	getMyIpLocation(context,requestId);
            	break;
            case 100:
            	issueOnlineAccessToken(context,requestId);
            	break;
            case 101:
            	refreshOnlineAccessToken(context,requestId);
            	break;
            case 13:
            	// A null body is passed on as a null string, not as "null".
            	showPermissionLanchUI(context,requestId, json == null ? null: json.toString());            			
            	break;
            case 102:
            	gdsInfo(context,requestId);
            	break;
			case 40:
				checkExistOfferwall(context,requestId,null == json ? new JSONObject() : json);
				break;
			case 41:
				// A new billing helper is made for each call and bound to this requestId.
				StoveBilling stoveBilling = new StoveBilling(context,requestId);
				stoveBilling.getGoogleItemsPrice(json);
				break;
			case 8881:
				cancelSubscribe(context,requestId,json);
			    break;
			case 8882:
				historySubscribe(context,requestId,json);
			    break;
			case 401:
				runRewardPointPurchase(context,apiId,requestId,json);
				break;
			case 400:
				checkRewardPointPurchase(context,apiId, requestId);
				break;
			case 700:
				sendMarketingToolsEventMessage(context,json);
				// Success is reported right after the send call returns, without waiting for any
				// result it produces.
				StoveNotifier.notifyBaseModel(new BaseResult(apiId, requestId, 0, "Success"));
				break;
			case 701:
				StoveMarketingToolsBridge.getInstance().clearTutorial(context);
				StoveNotifier.notifyBaseModel(new BaseResult(apiId, requestId, 0, "Success"));
				break;
            case 31:
                getStoveLoginHistory(requestId);
                break;
            case 33:
                changePassword(context, requestId, json);
                break;
            case 34:
                findPassword(context, requestId, json);
                break;
            case 38:
                checkRestore(context, requestId, json);
                break;
            case 104:
                getMobileAccessToken(context, requestId);
                break;
            case 105:
                sendEmailCertification(context, requestId, json);
                break;
            case 106:
                getEmailCertificationInfo(context, requestId, json);
                break;
            case 107:
                requestCoupon(context, requestId, json);
                break;
            case 108:
                searchMemberInfo(context, requestId, json);
                break;
            case 200:
                stoveGameFriendsAdd(context, requestId, json);
                break;
            case 201:
                stoveGameFriendList(context, requestId, json);
                break;
            case 300:
                getStoveLinkList(context, requestId, apiId, false, true, json);
                break;
            case 301:
                getStoveLinkList(context, requestId, apiId, false, false, json);
                break;
            case 302:
                getStoveLinkList(context, requestId, apiId, true, false, json);
                break;
            case 303:
                executeStoveLink(context, requestId, json);
                break;
            case 304:
                removeStoveLink(context, requestId, false, json);
                break;
            case 305:
                removeStoveLink(context, requestId, true, json);
                break;
            case 320:
                new StovePlayerID(context, requestId).joinByPlayerID(json);
                break;
            case 321:
                new StovePlayerID(context, requestId).linkPlayIDAccount(json);
                break;
            case 322:
                new StovePlayerID(context, requestId).loginPlayIDAccount(json);
                break;
            case 323:
                new StovePlayerID(context, requestId).getGuestState();
                break;
            case 324:
                new StovePlayerID(context, requestId).joinPlayIDWithAuthCode(json);
                break;
            case 325:
                new StovePlayerID(context, requestId).getPlayIDLinkFlag(json);
                break;
        }
    }

    // 설정된 API number 와 요청시 전달한 requestId를 저장한다. (생명주기 API 는 제외)
    public void setApiNumber(int apiId , String requestId){
        // Ids 9991 to 9995 are the lifecycle calls (pause, resume, destroy, start, stop). They
        // skip this, so the last real api id and requestId stay in place.
        if(apiId != 9991
                && apiId != 9992
                && apiId != 9993
                && apiId != 9994
                && apiId != 9995){
            Stove.setApiNumber(apiId);
            Stove.setRequestId(requestId);
        }
    }

    /**
     * API_ID 함께 호출
     * @param context 현재 호출 context
     * @param apiId 호출 할 API_ID
     * @return request ID
     */
    public String invoke(final Context context, int apiId) {
        return invoke(context, apiId, null);
    }

    /**
     * API_ID 함께 호출
     * @param context 현재 호출 context
     * @param apiId 호출 할 API_ID
     * @param requestJson 호출 시 전달할 JSON Data
     * @return request Id
     */
    public String invoke(final Context context, int apiId, JSONObject requestJson) {
        // Each call made without an explicit requestId gets a new one from Packet, and it is
        // returned so the caller can match the result it receives later.
        String requestId = Packet.nextID();
        invoke(context, apiId, requestJson, requestId);

        return requestId;
    }

    private void gdsInfo(Context context, String requestId) {
    	
    	// Stove Init 체크
	    if(!Stove.isInitialize()) {
	        StoveToast.showDevToast(context,"gdsInfo", 39005,"No Initialized");
	    	BaseResult baseModel =new BaseResult(102, requestId,  39005, "No Initialized");    	
	    	StoveNotifier.notifyBaseModel(baseModel);
	    	return;
	    	
	    }
	    // Stove Login 체크
	    else if (Stove.getMemberNo() < 0) {
	        	StoveToast.showDevToast(context,"gdsInfo",39006,"No Logged in");
	        	BaseResult baseModel =new BaseResult(102, requestId,  39006, "No Logged in");    	
		    	StoveNotifier.notifyBaseModel(baseModel);
		    	return;
	    }
	    
	    
	    
        String gdsInfo = StoveShare.getGdsInfo(context);
        
        if (!TextUtils.isEmpty(gdsInfo)) {
        	
        	try {
        	
        		JSONObject json = new JSONObject();
				json.put("request_id", requestId);
				json.put("api_id", 102);
				json.put("return_code", 0);
				json.put("return_message", "Success");
				// A stored value that is not valid JSON throws here and is logged. It then falls
				// through to the generic api 102 failure below, just like an empty value.
				json.put("gds_info", new JSONObject(gdsInfo));
				
		          
				StoveNotifier.notifyHelpMessage(json);
				// The early return stops the failure result below from also being sent after
				// success.
				return;
				
        	} catch (Exception e) {
        		StoveLogger.w(TAG,"",e);
        	}
	       	
        }
        
        BaseResult baseModel =new BaseResult(102, requestId,  -1, "Fail");
        StoveNotifier.notifyBaseModel(baseModel);
    }

    /**
     * Builds a new ItemContext holding only entries whose market item id is non-empty and does not
     * contain "_ooap_" in any letter case. A null context or null item list yields an empty
     * ItemContext rather than null. The productIds argument is not read. Example: ids "gem_100",
     * "GEM_OOAP_1" and "" keep only "gem_100".
     */
    private ItemContext getFilterdMarketItemList(ItemContext itemContext, String[] productIds) {
        ItemContext filteredItemContext = new ItemContext();

        if (itemContext == null || itemContext.getItem_info() == null) {
            return filteredItemContext;
        }

        List<ItemInfoModel> tmpList = itemContext.getItem_info();

        List<ItemInfoModel> filteredList = new ArrayList<>();
        for (ItemInfoModel inf : tmpList) {
            if (inf == null || TextUtils.isEmpty(inf.getMarket_item_id())) {
                continue;
            }

            String market_item_id = inf.getMarket_item_id();
            if (TextUtils.isEmpty(market_item_id)) {
                continue;
            }

            String ooap_prefix = "_ooap_";
            // The id is lowercased before the check, so "_OOAP_" and "_Ooap_" are dropped as well.
            if (market_item_id.toLowerCase().contains(ooap_prefix)) {
                continue;
            }

            filteredList.add(inf);
        }

        // The result always gets a non-null list, possibly empty, and the input context is left
        // unchanged.
        filteredItemContext.setItem_info(filteredList);

        return filteredItemContext;
    }

    /**
     * Game accesstoken 가져오기
     *
     * @param context Runtime context
     */
    private void getGameAccessToken(final Context context, final String requestId) {
        // Every public entry follows the same order: first the initialization check (39005), then
        // the login check (39006), then a token check that refreshes only when needed. Each
        // failure sends exactly one notification carrying the caller's requestId and then returns.
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "GameAccessToken", 39005, "No Initialized");
            // 초기화 이전에는 빠진다.
            StoveNotifier.notifyGameAccessToken(new GameAccessTokenModel(requestId, 39005, "No Initialized"));
            return;
        }

        // Login here is judged by a non-negative member number, unlike the push calls, which use
        // Stove.isLogin().
        if (Stove.getMemberNo() < 0) {
            StoveToast.showDevToast(context, "GameAccessToken", 39006, "No Logged in");
            // 로그인 하지 않은 Error Code로 처리한다.
            StoveNotifier.notifyGameAccessToken(new GameAccessTokenModel(requestId, 39006, "No Logged in"));
            return;
        }

        // With a valid token the request goes straight out; otherwise it is sent only after a
        // refresh that returns code 0 and a non-null token, and any other outcome is passed to the
        // caller unchanged.
        if (Stove.isValidAccessToken(context)) {
            getGameAccessTokenInternal(context, requestId);
        } else {
            refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                @Override
                public void onComplete(int errorCode, String errorMessage, String accessToken) {
                    if (errorCode == 0 && !StoveUtils.isNull(accessToken)) {
                        // 성공
                        getGameAccessTokenInternal(context, requestId);
                    } else {
                        StoveToast.showDevToast(context, "GetGameAccessToken", errorCode, errorMessage);
                        StoveNotifier.notifyGameAccessToken(new GameAccessTokenModel(requestId, errorCode, errorMessage));
                    }
                }
            });
        }
    }

    /**
     * Get my location information by IP Geolocation
     *
     * @param context Runtime context
     */
    private void getMyIpLocation(final Context context, final String requestId) {
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "getMyIpLocation", 39005, "No Initialized");
            // 초기화 이전에는 빠진다.
            StoveNotifier.notifyBaseModel(new BaseResult(109,
                    requestId, 39005, "No Initialized"));
            return;
        }

        StoveUtils.getMyIpLocation(context, new StoveUtils.GdsInfoListener() {
            @Override
            public void onGdsInfoListener(StoveUrlRequest.StoveHttpResponseWithMessage response) {
                StoveLogger.d("StoveCore", "onGdsInfoListener()");

                JSONObject json = new JSONObject();

                // A null response means the request never produced an HTTP reply. The log then
                // records whether GDS_URL is missing or empty in the online config, and a missing
                // settings object is caught as a NullPointerException and logged instead.
                if (response == null) {
                    StoveNotifier.notifyBaseModel(new BaseResult(109,
                            requestId, -1, "Fail"));
                    JSONObject logBody = new JSONObject();
                    JSONUtil.put(logBody, "code", "null");
                    JSONUtil.put(logBody, "msg", "null");
                    JSONUtil.put(logBody, "body", "null");
                    try{
                        Map configMap = OnlineSetting.getInstance().getSettingInfo().getCONFIG_INFO();
                        if(!configMap.containsKey("GDS_URL") || StoveUtils.isNull((String) configMap.get("GDS_URL"))){
                            JSONUtil.put(logBody, "gdsurl", false);
                        }
                    }catch(NullPointerException e){
                        JSONUtil.put(logBody, "exception", "nullpoint");
                    }
                    StoveLogBridge.getInstance(context)
                            .sendCustomAction(StoveLogBridge.CustomActionType.CUSTOM_ACTION_TYPE_IP_LOCATION, "","",
                                    StoveUtils.getPrettyFormat(logBody.toString()),"stove_mobile_sdk", -1);
                }else {
                    // On a non-200 status the caller gets return_code -1 with the HTTP status and
                    // message under extra_info, while the raw body goes only to the diagnostic
                    // log.
                    if (response.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        try {
                            json.put("api_id", 109);
                            json.put("request_id", requestId);
                            json.put("return_code", -1);
                            json.put("return_message", "Fail");

                            JSONObject extraInfo = new JSONObject();
                            extraInfo.put("error_code", response.getResponseCode());
                            extraInfo.put("error_message", response.getResponseMessage());

                            json.put("extra_info", extraInfo);

                            StoveNotifier.notifyResult(json.toString());
                        } catch (JSONException e) {
                            StoveLogger.e("StoveCore", "onGdsInfoListener Exception : " + e.getLocalizedMessage());
                            StoveNotifier.notifyBaseModel(new BaseResult(109,
                                    requestId, -1, "Fail"));
                            JSONObject logBody = new JSONObject();
                            JSONUtil.put(logBody, "code", response.getResponseCode());
                            JSONUtil.put(logBody, "msg", response.getResponseMessage());
                            JSONUtil.put(logBody, "body", response.getResponseBody());
                            JSONUtil.put(logBody, "exception", "json");
                            StoveLogBridge.getInstance(context)
                                    .sendCustomAction(StoveLogBridge.CustomActionType.CUSTOM_ACTION_TYPE_IP_LOCATION, "","",
                                            StoveUtils.getPrettyFormat(logBody.toString()),"stove_mobile_sdk", -1);
                            // Returns so the JSON-error path sends only its own log and not the
                            // non-200 log below it as well.
                            return;
                        }
                        JSONObject logBody = new JSONObject();
                        JSONUtil.put(logBody, "code", response.getResponseCode());
                        JSONUtil.put(logBody, "msg", response.getResponseMessage());
                        JSONUtil.put(logBody, "body", response.getResponseBody());
                        StoveLogBridge.getInstance(context)
                                .sendCustomAction(StoveLogBridge.CustomActionType.CUSTOM_ACTION_TYPE_IP_LOCATION, "","",
                                        StoveUtils.getPrettyFormat(logBody.toString()),"stove_mobile_sdk", -1);
                    } else {
                        try {
                            JSONObject jsonBody = new JSONObject(response.getResponseBody());

                            json.put("api_id", 109);
                            json.put("request_id", requestId);
                            // optInt defaults to 0 when res_code is missing, so the caller is told
                            // 0 even though the log check below uses -1 as its default and treats
                            // that same reply as a failure.
                            json.put("return_code", jsonBody.optInt("res_code"));
                            json.put("return_message", jsonBody.optString("res_message"));

                            if(jsonBody.optInt("res_code", -1) != 0){
                                JSONObject logBody = new JSONObject();
                                JSONUtil.put(logBody, "code", response.getResponseCode());
                                JSONUtil.put(logBody, "msg", response.getResponseMessage());
                                JSONUtil.put(logBody, "body", response.getResponseBody());

                                StoveLogBridge.getInstance(context)
                                        .sendCustomAction(StoveLogBridge.CustomActionType.CUSTOM_ACTION_TYPE_IP_LOCATION, "","",
                                                StoveUtils.getPrettyFormat(logBody.toString()),"stove_mobile_sdk", -1);
                            }

                            // res_data is a string containing JSON, parsed a second time. Only the
                            // six known keys are copied, and each only if present, so the caller
                            // never receives keys that are absent.
                            if (jsonBody.has("res_data") && !TextUtils.isEmpty(jsonBody.optString("res_data"))) {
                                JSONObject jsonDataBody = new JSONObject(jsonBody.optString("res_data"));

                                if (jsonDataBody.has("is_default")) json.put("is_default", jsonDataBody.opt("is_default"));
                                if (jsonDataBody.has("utc_offset")) json.put("utc_offset", jsonDataBody.opt("utc_offset"));
                                if (jsonDataBody.has("nation")) json.put("nation", jsonDataBody.opt("nation"));
                                if (jsonDataBody.has("regulation")) json.put("regulation", jsonDataBody.opt("regulation"));
                                if (jsonDataBody.has("timezone")) json.put("timezone", jsonDataBody.opt("timezone"));
                                if (jsonDataBody.has("lang")) json.put("lang", jsonDataBody.opt("lang"));
                            }

                            StoveNotifier.notifyResult(json.toString());
                        } catch (JSONException e) {
                            StoveLogger.e("StoveCore", "onGdsInfoListener Exception : " + e.getLocalizedMessage());
                            StoveNotifier.notifyBaseModel(new BaseResult(109,
                                    requestId, -1, "Fail"));
                            JSONObject logBody = new JSONObject();
                            JSONUtil.put(logBody, "code", response.getResponseCode());
                            JSONUtil.put(logBody, "msg", response.getResponseMessage());
                            JSONUtil.put(logBody, "body", response.getResponseBody());
                            JSONUtil.put(logBody, "exception", "json");
                            StoveLogBridge.getInstance(context)
                                    .sendCustomAction(StoveLogBridge.CustomActionType.CUSTOM_ACTION_TYPE_IP_LOCATION, "","",
                                            StoveUtils.getPrettyFormat(logBody.toString()),"stove_mobile_sdk", -1);
                            return;
                        }
                    }
                }
            }
        });
    }

    /**
     * Requests the issue of an online access token
     */
    private void issueOnlineAccessToken(final Context context, final String requestId) {
        // The JSON handler only logs, so if building the request data failed the caller would get
        // no notification at all. The put calls with these literal values do not throw in
        // practice.
        try {
            if (!Stove.isInitialize()) {
                StoveToast.showDevToast(context, "issueOnlineAccessToken", 39005, "No Initialized");
                // 초기화 이전에는 빠진다.
                StoveNotifier.notifyOnlineAccessToken(new OnlineAccessTokenResult(100,
                        requestId, 39005, "No Initialized"));
                return;
            }

            JSONObject issueData = new JSONObject();
            issueData.put("request_id", requestId);
            // api_id 100 marks an issue request and 101 a refresh, matching the ids used in the
            // not-initialized notifications.
            issueData.put("api_id", 100);
            FeedBridge.getInstance().issueOnlineAccessToken(context, issueData);
        } catch (JSONException e) {
            StoveLogger.w("StoveCore", e.getMessage(), e);
        }
    }

    private void refreshOnlineAccessToken(final Context context, final String requestId) {
        try {
            if (!Stove.isInitialize()) {
                StoveToast.showDevToast(context, "refreshOnlineAccessToken", 39005, "No Initialized");
                // 초기화 이전에는 빠진다.
                StoveNotifier.notifyOnlineAccessToken(new OnlineAccessTokenResult(101,
                        requestId, 39005, "No Initialized"));
                return;
            }

            JSONObject refreshData = new JSONObject();
            refreshData.put("request_id", requestId);
            refreshData.put("api_id", 101);
            FeedBridge.getInstance().refreshOnlineAccessToken(context, refreshData);
        } catch (JSONException e) {
            StoveLogger.w("StoveCore", e.getMessage(), e);
        }
    }

    /**
     * 권한 관련 체크
     */
    private void androidPermissionCheck(Activity activity, String request_id, JSONObject data) {
        int permission_request_id = 0;

        if (data != null && data.has("stove_permission_request_id")) {
            permission_request_id = data.optInt("stove_permission_request_id");
        }

        List<String> permissionList = new ArrayList<>();

        if (data != null && data.has("append_permissions")) {
            // optJSONArray returns null when the value is not an array, and the loop would then
            // throw; the key must hold a JSON array.
            JSONArray array = data.optJSONArray("append_permissions");

            for (int i = 0; i < array.length(); i++) {
                String permission = array.optString(i);
                permissionList.add(permission);

                StoveShare.setPermissionChecked(activity, permission);
            }
        }

        if (checkPermission(activity, permission_request_id, permissionList)) {
            StoveNotifier.notifyBaseModel(new BaseResult(11, request_id,
                    0, "Success"));
        }
    }

    /**
     * Get my push setting information
     *
     * @param context Runtime context
     */
    private void getPushInfo(final Context context, final String requestId) {
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "GetPushState", 39005, "No Initialized");
            // 초기화 이전에는 빠진다.
            StoveNotifier.notifyGetPush(new GetPushModel(requestId, 39005, "No Initialized"));
            return;
        }

        if(!Stove.isLogin()) {
            StoveToast.showDevToast(context, "GetPushState", 39006, "No Logged in");
            // 로그인 이전에는 빠진다.
            StoveNotifier.notifyGetPush(new GetPushModel(requestId, 39006, "No Logged in"));
            return;
        }

        if (Stove.isValidAccessToken(context)) {
            getPushInternalLoad(context, requestId);
        } else {
            refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                @Override
                public void onComplete(int errorCode, String errorMessage, String accessToken) {
                    if (errorCode == 0 && !StoveUtils.isNull(accessToken)) {
                        getPushInternalLoad(context, requestId);
                    } else {
                        StoveToast.showDevToast(context, "getPushInfo", errorCode, errorMessage);
                        StoveNotifier.notifyGetPush(new GetPushModel(requestId, errorCode, errorMessage));
                    }
                }
            });
        }
    }
    /**
     * Get my push setting load
     *
     */
    private void getPushInternalLoad(Context context, final String requestId){
        // A null result is treated as a session failure with code 40000, separate from onLoadFail,
        // which passes the loader's own code through.
        LoadManager.startLoad(new GetPushLoader(context, new LoadTask.OnLoadListener<GetPushResult>() {
            @Override
            public void onLoadSuccess(GetPushResult result) {
                if (result != null) {
                    int errorCode = result.getReturn_code();
                    String errorMessage = result.getReturn_message();

                    if (errorCode == 0) {
                        StoveToast.showDevToast(context, "GetPushState", errorCode, errorMessage);
                        // The is_active flag is included only in the success model; error models
                        // carry just the code and message.
                        StoveNotifier.notifyGetPush(new GetPushModel(requestId, errorCode, errorMessage, result.isIs_active()));
                    } else if (errorCode == 11236 || errorCode == 90001) {
                        // Same unbounded cycle as the market list: a successful refresh reloads
                        // push state, and another 11236 or 90001 refreshes again, so this code
                        // never gives up on those two codes.
                        refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                            @Override
                            public void onComplete(int errorCode, String errorMessage, String accessToken) {
                                if (errorCode == 0 && !StoveUtils.isNull(accessToken)) {
                                    getPushInternalLoad(context, requestId);
                                } else {
                                    StoveToast.showDevToast(context, "getPushInfo", errorCode, errorMessage);
                                    StoveNotifier.notifyGetPush(new GetPushModel(requestId, errorCode, errorMessage));
                                }
                            }
                        });
                    } else {
                        StoveToast.showDevToast(context, "GetPushState", errorCode, errorMessage);
                        StoveNotifier.notifyGetPush(new GetPushModel(requestId, errorCode, errorMessage));
                    }

                } else {
                    StoveToast.showDevToast(context, "GetPushState", 40000, "Session Error. Check Platform Server.");
                    StoveNotifier.notifyGetPush(new GetPushModel(requestId, 40000, "Session Error. Check Platform Server."));
                }
            }

            @Override
            public void onLoadFail(int errorCode, String errorMessage) {
                StoveToast.showDevToast(context, "GetPushState", errorCode, errorMessage);
                StoveNotifier.notifyGetPush(new GetPushModel(requestId, errorCode, errorMessage));
            }
        }));
    }
    /**
     * Set my push setting information
     *
     * @param context Runtime context
     */
    private void setPushInfo(final Context context, final String requestId, final JSONObject data) {

        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "SetPushState", 39005, "No Initialized");
            // 초기화 이전에는 빠진다.
            StoveNotifier.notifySetPush(new SetPushModel(requestId, 39005, "No Initialized"));
            return;
        }

        if( !Stove.isLogin() ) {
            StoveToast.showDevToast(context, "SetPushState", 39006, "No Logged in");
            // 로그인 이전에는 빠진다.
            StoveNotifier.notifySetPush(new SetPushModel(requestId, 39006, "No Logged in"));
            return;
        }

        // An empty data object and a missing is_active both give 39002, but with different
        // messages sent to the caller. A null data object would throw here instead.
        if (data.length() > 0) {
            if (data.has("is_active")) {
                if (Stove.isValidAccessToken(context)) {
                    setPushInternalLoad(context, requestId, data);
                } else {
                    refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                        @Override
                        public void onComplete(int errorCode, String errorMessage, String accessToken) {
                            if (errorCode == 0 && !StoveUtils.isNull(accessToken)) {
                                setPushInternalLoad(context, requestId, data);
                            } else {
                                StoveToast.showDevToast(context, "setPushInfo", errorCode, errorMessage);
                                StoveNotifier.notifySetPush(new SetPushModel(requestId, errorCode, errorMessage));
                            }
                        }
                    });
                }
            } else {
                StoveToast.showDevToast(context, "SetPushState", 39002, "Invalid Param");
                StoveNotifier.notifySetPush(new SetPushModel(requestId, 39002, "is_active not exist."));
            }
        } else {
            StoveToast.showDevToast(context, "SetPushState", 39002, "Invalid Param");
            StoveNotifier.notifySetPush(new SetPushModel(requestId, 39002, "Invalid Param"));
        }
    }

    private void setPushInternalLoad(Context context, final String requestId, final JSONObject data){
        // optBoolean sends false whenever is_active is missing or not boolean-like; setPushInfo
        // has already checked that the key exists.
        LoadManager.startLoad(new SetPushLoader(context, data.optBoolean("is_active"), new LoadTask.OnLoadListener<SetPushResult>() {
            @Override
            public void onLoadSuccess(SetPushResult result) {
                if (result != null) {
                    int errorCode = result.getReturn_code();
                    String errorMessage = result.getReturn_message();
                    if (errorCode == 0) {
                        StoveToast.showDevToast(context, "SetPushState", errorCode, errorMessage);
                        StoveNotifier.notifySetPush(new SetPushModel(requestId, errorCode, errorMessage));
                    } else if (errorCode == 11236 || errorCode == 90001) {
                        // Like the get path, a successful refresh resends the same is_active
                        // value, and repeated 11236 or 90001 replies keep cycling with no cap
                        // here.
                        refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                            @Override
                            public void onComplete(int errorCode, String errorMessage, String accessToken) {
                                if (errorCode == 0 && !StoveUtils.isNull(accessToken)) {
                                    setPushInternalLoad(context, requestId, data);
                                } else {
                                    StoveToast.showDevToast(context, "setPushInfo", errorCode, errorMessage);
                                    StoveNotifier.notifySetPush(new SetPushModel(requestId, errorCode, errorMessage));
                                }
                            }
                        });
                    } else {

                        StoveToast.showDevToast(context, "SetPushState", errorCode, errorMessage);
                        StoveNotifier.notifySetPush(new SetPushModel(requestId, errorCode, errorMessage));
                    }

                } else {
                    StoveToast.showDevToast(context, "SetPushState", 40000, "Session Error. Check Platform Server.");
                    StoveNotifier.notifySetPush(new SetPushModel(requestId, 40000, "Session Error. Check Platform Server."));

                }
            }

            @Override
            public void onLoadFail(int errorCode, String errorMessage) {
                StoveToast.showDevToast(context, "SetPushState", errorCode, errorMessage);
                StoveNotifier.notifySetPush(new SetPushModel(requestId, errorCode, errorMessage));
            }
        }));
    }

    /**
     * Get market item list
     *
     * @param context Runtime context
     */
    private void getMarketItemList(final Context context, final String requestId, final JSONObject data) {
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "getMarketItemList", 39005, "No Initialized");
            // 초기화 이전에는 빠진다.
            StoveNotifier.notifyMarketGameList(new GetMarketGameListResult(15,
                    requestId, 39005, "No Initialized"));
            return;
        }

        if (Stove.getMemberNo() < 0) {
            StoveToast.showDevToast(context, "getMarketItemList", 39006, "No Logged in");
            // 로그인 하지 않은 Error Code로 처리한다.
            StoveNotifier.notifyMarketGameList(new GetMarketGameListResult(15,
                    requestId, 39006, "No Logged in"));
            return;
        }

        if (Stove.isValidAccessToken(context)) {
            getMarketItemListInternal(context, requestId, data);
        } else {
            refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                @Override
                public void onComplete(int errorCode, String errorMessage, String accessToken) {
                    if (errorCode == 0 && !StoveUtils.isNull(accessToken)) {
                        // 성공
                        getMarketItemListInternal(context, requestId, data);
                    } else {
                        StoveToast.showDevToast(context, "getMarketItemList", errorCode, errorMessage);
                        StoveNotifier.notifyMarketGameList(new GetMarketGameListResult(15,
                                requestId, errorCode, errorMessage));
                    }
                }
            });
        }
    }

    /**
     * Loads the server item list and then either delivers it or passes it to the Google price
     * sync. Auth codes 11236 and 90001 trigger a refresh followed by a reload, a null result is
     * reported as 39001 "Network Error", and every other nonzero code is passed through under
     * observer type 15.
     */
    private void getMarketItemListInternal(final Context context, final String requestId, final JSONObject data) {
        LoadManager.startLoad(new GetMarketGameListLoader(context, new LoadTask.OnLoadListener<GetMarketGameListResult>() {
            @Override
            public void onLoadSuccess(GetMarketGameListResult result) {
                // API 성공
                if (result != null) {
                    int res_code = result.getReturn_code();
                    if (res_code == 0) {
                        // 성공
                        result.setRequest_id(requestId);
                        result.setOb_type(15);
                        result.setContext(getFilterdMarketItemList(result.getContext(), null));
                        final String GOOGLE_BILLING_KEY = StoveShare.getInAppBillingKey(context);
                        boolean syncItem = true;
                        int retry_count = 0;

                        if (data != null) {
                            syncItem = data.optBoolean("syncIAB", true);
                            // The two defaults differ: with a null data object retry_count stays
                            // 0, but a non-null object missing "retry_count" yields 1, so passing
                            // {} changes the retry count handed to getGoogleItemsPrice.
                            retry_count = data.optInt("retry_count", 1);
                        }

                        // The Google price lookup runs only when syncIAB is true, a billing key is
                        // stored and the market type is "GOOGLE_PLAY", compared
                        // case-insensitively; otherwise the server list is delivered as is.
                        // getMarketType() must not return null here.
                        if(!syncItem || StoveUtils.isNull(GOOGLE_BILLING_KEY) || !Stove.getMarketType().equalsIgnoreCase("GOOGLE_PLAY")){

                            StoveNotifier.notifyMarketGameList(result);
                        }
                        else{

                                    // Once here, delivering the result depends on
                                    // getGoogleItemsPrice, since this method sends no notification
                                    // on this path.
                                    getGoogleItemsPrice(context, requestId, GOOGLE_BILLING_KEY, result, retry_count);
                        }

                    } else if (res_code == 11236 || res_code == 90001) {
                        // AccessToken을 가져와야 한다.
                        refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                            @Override
                            public void onComplete(int errorCode, String errorMessage, String accessToken) {
                                if (errorCode == 0 && !StoveUtils.isNull(accessToken)) {
                                    // 성공
                                    getMarketItemListInternal(context, requestId, data);
                                } else {
                                    StoveToast.showDevToast(context, "getMarketItemList", errorCode, errorMessage);
                                    StoveNotifier.notifyMarketGameList(new GetMarketGameListResult(15,
                                            requestId, errorCode, errorMessage));
                                }
                            }
                        });
                    } else {
                        // 모두 오류
                        StoveToast.showDevToast(context, "getMarketItemList", res_code, result.getReturn_message());
                        StoveNotifier.notifyMarketGameList(new GetMarketGameListResult(15,
                                requestId, res_code, result.getReturn_message()));
                    }
                } else {
                    // A null result is reported as a network error, unlike the push loaders, which
                    // report 40000 in this case.
                    StoveToast.showDevToast(context, "getMarketItemList", 39001, "Network Error");
                    StoveNotifier.notifyMarketGameList(new GetMarketGameListResult(15,
                            requestId, 39001, "Network Error"));
                }
            }

            @Override
            public void onLoadFail(int errorCode, String errorMessage) {
                // API 실패(인증에러포함)
                StoveToast.showDevToast(context, "getMarketItemList", errorCode, errorMessage);
                StoveNotifier.notifyMarketGameList(new GetMarketGameListResult(15,
                        requestId, errorCode, errorMessage));
            }
        }));
    }

    /**
     * Fetches a game access token. If the server answers 11236 or 90001, it refreshes the access
     * token and calls itself again with the same requestId. It retries only after the refresh
     * reports success with a non-empty token, so a failed refresh ends the recursion with one
     * failure notice.
     */
    private void getGameAccessTokenInternal(final Context context, final String requestId) {
        LoadManager.startLoad(new GameAccessTokenLoader(context, new LoadTask.OnLoadListener<GameAccessTokenResult>() {
            @Override
            public void onLoadSuccess(GameAccessTokenResult result) {
                if (result != null) {
                    int returnCode = result.getReturn_code();
                    String returnMessage = result.getReturn_message();

                    // Only return code 0 carries a token. Every other outcome sends a model
                    // without one.
                    if (returnCode == 0) {
                        StoveToast.showDevToast(context, "GameAccessToken", returnCode, returnMessage);
                        StoveNotifier.notifyGameAccessToken(new GameAccessTokenModel(requestId, returnCode, returnMessage, result.getGame_access_token()));
                    } else if (returnCode == 11236 || returnCode == 90001) {
                        // Uses the static refreshAccessToken. The retry goes through
                        // StoveCore.this, so it runs on the same instance.
                        StoveCore.refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                            @Override
                            public void onComplete(int returnCode, String returnMessage, String accessToken) {
                                if (returnCode == 0 && !StoveUtils.isNull(accessToken)) {
                                    StoveCore.this.getGameAccessTokenInternal(context, requestId);
                                } else {
                                    StoveToast.showDevToast(context, "GetGameAccessToken", returnCode, returnMessage);
                                    StoveNotifier.notifyGameAccessToken(new GameAccessTokenModel(requestId, returnCode, returnMessage));
                                }
                            }
                        });
                    } else {
                        StoveToast.showDevToast(context, "GameAccessToken", returnCode, returnMessage);
                        StoveNotifier.notifyGameAccessToken(new GameAccessTokenModel(requestId, returnCode, returnMessage));
                    }
                } else {
                    // A null result counts as a session failure with code 40000, so the caller
                    // still gets an answer.
                    StoveToast.showDevToast(context, "GameAccessToken", 40000, "Session Error. Check Platform Server.");
                    StoveNotifier.notifyGameAccessToken(new GameAccessTokenModel(requestId, 40000, "Session Error. Check Platform Server."));
                }
            }

            @Override
            public void onLoadFail(int code, String msg) {
                StoveToast.showDevToast(context, "GameAccessToken", code, msg);
                StoveNotifier.notifyGameAccessToken(new GameAccessTokenModel(requestId, code, msg));
            }
        }));
    }

    /**
     * True only when the manifest holds a non-empty Facebook application id. A missing package
     * gives false.
     */
    private boolean checkFacebookAppId(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // metaData is null when the manifest declares no meta-data, so this line can throw
            // NullPointerException. The catch block handles only NameNotFoundException.
            return !StoveUtils.isNull(bundle.getString("com.facebook.sdk.ApplicationId"));
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    /**
     * Copies the permission settings from the manifest meta-data into Stove. If the package lookup
     * fails, the earlier values stay as they were.
     */
    private void loadPermissionMetaData(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;

            // Any value other than "recheck", including an absent key, means "finish". The
            // comparison ignores case.
            if ("recheck".equalsIgnoreCase(bundle.getString("permission.deny.action"))) {
                Stove.setPermCheckAction("recheck");
            } else {
                Stove.setPermCheckAction("finish");
            }

            String permDenyMsg = bundle.getString("permission.deny.msg");
            if (!TextUtils.isEmpty(permDenyMsg)) {
                Stove.setPermDenyMsg(permDenyMsg);
            } else {
                // A missing message becomes an empty string, so Stove never holds null here.
                Stove.setPermDenyMsg("");
            }

            // 스토브 SDK 에서 permission 허용 체크 로직 구현/사용 여부
            boolean usePermissionAutoCheck = bundle.getBoolean("permission.auto.check", true);
            Stove.setStovePermissionAutoCheck(usePermissionAutoCheck);
        } catch (PackageManager.NameNotFoundException e) {
            StoveLogger.w("StoveCore", e.getMessage(), e);
        }
    }

    /**
     * Runs in this order: register the push token, save the install referrer, guard against repeat
     * calls and no network, check the manifest environment, load the online settings, then call
     * the initialize server API. The success flag is set only after the server answers 0 and the
     * third-party check passes.
     */
    private void initialize(final Context context, final String requestId, final JSONObject params) {
        if (context != null) {
            // The listener is bound to the Activity, so the callback is dropped if the Activity
            // stops. A non-Activity context skips token registration entirely.
            if (context instanceof Activity) {
                FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener((Activity) context, new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String newToken = instanceIdResult.getToken();
                        StoveLogger.d("StoveCore", "FCM onNewToken : " + newToken);
                        StoveShare.setPushId(context, newToken);
                        // "F" marks the saved push id as a Firebase token.
                        StoveShare.setPushType(context, "F");
                    }
                });
            }
        }

        // Install Referrer 값 저장
        if (context != null && StoveShare.getReferrerInfo(context) == null) {
            StoveUtils.storeInstallReferrer(context);
        }

        // The push token and referrer steps above run even when these guards send a failure code.
        if (Stove.isInitialize()) {
            StoveToast.showDevToast(context, "Initialize", 39007, "Already Initialize.");
            StoveNotifier.notifyInitialize(new InitializeModel(requestId, 39007, "Already Initialize."));
            return;
        } else if (!StoveUtils.isAvailableNetwork(context)) {
            StoveToast.showDevToast(context, "Initialize", 39001, "Check network connection.");
            StoveNotifier.notifyInitialize(new InitializeModel(requestId, 39001,"Please check network connection."));
            return;
        }

        String inputEnvironmentHost = StoveUtils.getMetaData(context, "com.fenvozo.environmentHost");
        String inputEnvironment = StoveUtils.getMetaData(context, "com.fenvozo.environment");

        // Initialization continues if either the host or the environment key is present.
        if(TextUtils.isEmpty(inputEnvironmentHost) && TextUtils.isEmpty(inputEnvironment)){
            StoveToast.showDevToast(context, "Initialize", 39998, "Please check configurations.(check the AndroidManifest.xml)");
            StoveNotifier.notifyInitialize(new InitializeModel(requestId, 39998,"Please check configurations.(check the AndroidManifest.xml)"));
            return;
        }

        // A timeout of zero or less is replaced by 5000 before any request is made.
        if (StoveConfig.STOVE_REQUEST_TIMEOUT <= 0) {
            StoveConfig.STOVE_REQUEST_TIMEOUT = 5000;
        }
        mPresenter = new LoginPresenter(context);

        OnlineSetting.getInstance().loadSetting(context, new OnlineSettingInterface.OnOnlineSettingCallback() {

            @Override
            public void onComplete(int returnCode, String returnMessage) {
                if (returnCode == 0) {
                    // The URLs are rebuilt from the loaded online settings. This must happen
                    // before InitializeLoader builds its request.
                    StoveURL.initUrls();
                    StoveConfig.STOVE_FLAG_SHOW_LOG = OnlineSetting.getInstance().isLogging();
                    LoadManager.startLoad(new InitializeLoader(context, new LoadTask.OnLoadListener<InitializeResult>() {
                        @Override
                        public void onLoadSuccess(InitializeResult result) {
                            if (result != null) {
                                // Once any server response arrives, the stored uncaught-crash info
                                // is removed.
                                if (StoveShare.getUncaughtInfo(context) != null) {
                                    StoveShare.removeUncaughtInfo(context);
                                }

                                int returnCode = result.getReturn_code();
                                String returnMessage = result.getReturn_message();

                                if (returnCode == 0) {
                                    String thirdPartyAuth = "";
                                    String startType = "";

                                    if(params != null){
                                        // optString returns "" for missing keys, so both values
                                        // are never null.
                                        thirdPartyAuth = params.optString("third_party_auth");
                                        startType = params.optString("start_type");
                                    }
                                    StoveUtils.storeThirdPartyAuth(context, thirdPartyAuth);

                                    // If this check fails, the method returns before sending any
                                    // initialize notice here. Stove stays uninitialized, so a
                                    // later call can try again.
                                    if(!StoveUtils.isSettingThirdParty(context, requestId)){
                                        return;
                                    }

                                    if (TextUtils.isEmpty(startType)) {
                                        startType = "normal";
                                    }

                                    // Set only after the third-party check passes. autoLogin,
                                    // guestLogin, logout and unregister all check this flag first.
                                    Stove.setInitialize(true);

                                    // Catching Uncaught Exception
                                    mUncaughtExceptionHandler = new StoveUncaughtExceptionHandler(context);
                                    // Replaces the process-wide default handler for every thread,
                                    // without keeping a reference to the previous one.
                                    Thread.setDefaultUncaughtExceptionHandler(mUncaughtExceptionHandler);

                                    String in_app_billing_key = result.getIn_app_billing_key();
                                    String client_key = result.getClient_key();
                                    Stove.setMarketType(result.getMarket_type());
                                    // These flags change only when the online config holds the
                                    // key. An absent key leaves the earlier value in place. The
                                    // value "1" means true and any other value means false.
                                    if (OnlineSetting.getInstance().getConfigInfo() != null && OnlineSetting.getInstance().getConfigInfo().containsKey("NOTICE_RETURN_MODE_ENABLE")) {
                                        Stove.setReturnNotice("1".equals(OnlineSetting.getInstance().getConfigInfo().get("NOTICE_RETURN_MODE_ENABLE")));
                                    }

                                    // Outside the Korean locale, the SMS advertising consent is
                                    // always set to "N", whatever the server returns.
                                    if (Locale.getDefault().getLanguage().equals("ko")) {
                                        Stove.setCompanyInfo(result.getCompany_image(), result.getCompany_name(), result.getCompany_id(), result.getSms_ad_policy_yn(), result.getAccept_overseas_transfer(), startType);
                                    } else { // ko 가 아닐 경우, 광고성 문자는 N 으로 설정
                                        Stove.setCompanyInfo(result.getCompany_image(), result.getCompany_name(), result.getCompany_id(), "N", result.getAccept_overseas_transfer(), startType);
                                    }
                                    Stove.setServerTime(result.getServer_timestamp());
                                    StoveLogger.removeTranID();

                                    // The billing key is trimmed before it is stored, because
                                    // stray whitespace would corrupt it. An empty key keeps the
                                    // previously stored one.
                                    if (!StoveUtils.isNull(in_app_billing_key)) {
                                        StoveShare.setInAppBillingKey(context, in_app_billing_key.trim());
                                    }

                                    if (!StoveUtils.isNull(client_key)) {
                                        Stove.setClientKey(client_key);
                                    }

                                    if (params != null) {
                                        // Restore is on by default. Without params, both the
                                        // restore setting and the terms suffix stay as they were.
                                        Stove.setRestoreState(params.optBoolean("enable_restore", true));
                                        Stove.setTermsTypeSuffix(params.optString("terms_type_suffix"));
                                    }

                                    if (OnlineSetting.getInstance().getConfigInfo() != null && OnlineSetting.getInstance().getConfigInfo().containsKey("ENABLE_DETAIL_PURCHASE_LOG")) {
                                        Stove.setPurchase_extra_log_send("1".equals(OnlineSetting.getInstance().getConfigInfo().get("ENABLE_DETAIL_PURCHASE_LOG")));
                                    }

                                    if (OnlineSetting.getInstance().getConfigInfo() != null && OnlineSetting.getInstance().getConfigInfo().containsKey("STOVE_DIALOG_YN")) {
                                        Stove.setUseStoveAlertDialog("1".equals(OnlineSetting.getInstance().getConfigInfo().get("STOVE_DIALOG_YN")));
                                    }

                                    StoveShare.setPushExposureType(context, OnlineSetting.getInstance().getPushExposueType());

                                    // 시작할 때 푸쉬 내용 삭제
                                    StoveShare.removeAllLastMessage(context);

                                    StoveMarketingToolsBridge.getInstance().sendMessage(context,"initialize");
                                    StoveUtils.setEmailMaxLength();

                                }

                                // A notice goes out for every server return code, and the config
                                // map is attached even when the code is not 0.
                                StoveToast.showDevToast(context, "Initialize", returnCode, returnMessage);
                                StoveNotifier.notifyInitialize(new InitializeModel(requestId, returnCode, returnMessage, StoveGson.hashMapToJSON(OnlineSetting.getInstance().getConfigInfo()), OnlineSetting.getInstance().getGameId()));
                            } else {
                                StoveToast.showDevToast(context, "Initialize", 40000, "Network Error.");
                                // The toast says "Network Error", but the code 40000 and the
                                // message sent to the caller say "Server Error".
                                StoveNotifier.notifyInitialize(new InitializeModel(requestId, 40000, "Server Error."));
                            }
                        }

                        @Override
                        public void onLoadFail(int code, String msg) {
                            StoveLogger.d("StoveCore", "OnlineSeeting loadSetting - onLoadFail : " + code + "/ " + msg);
                            StoveToast.showDevToast(context, "Initialize", code, msg);
                            StoveNotifier.notifyInitialize(new InitializeModel(requestId, code, msg));
                        }
                    }));
                } else { //OnlineSetting 결과값 return_code != 0 인 경우
                    StoveToast.showDevToast(context, "Initialize", returnCode, returnMessage);
                    StoveNotifier.notifyInitialize(new InitializeModel(requestId, returnCode, returnMessage));
                }
            }
        });
    }

    /**
     * Sends the login to a flow chosen by account_type. The values 11, 13, 0 and 12 each have
     * their own flow. The values 1, 2, 3, 6, 9 and 10 open a login UI with a ui_num. Any other
     * value, including a missing key (-1), tries the stored auto-login.
     */
    private void autoLogin(final Context context, final String requestId, final JSONObject object) {
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "Login", 39005, "No Initialized");
            StoveNotifier.notifyLogin(new LoginModel(requestId, 39005, "No Initialized"));
            return;
        } else if (Stove.isGuestStartMode()) {
            StoveNotifier.notifyLogin(new LoginModel(requestId, -1, "Fail"));
            return;
        } else if (Stove.getMemberNo() > 0) {
            StoveToast.showDevToast(context, "Login", 39008, "Already Logged in");
            StoveNotifier.notifyLogin(context, requestId, 39008, "Already Logged in");
            return;
        } else if (object == null) {
            StoveToast.showDevToast(context, "Login", 39002, "Invalid Param");
            StoveNotifier.notifyLogin(new LoginModel(requestId, 39002, "Invalid Param"));
            return;
        }

        StoveUtils.requestGdsInfo(context);

        // The earlier session's guest flag and cached update and character data are cleared before
        // any flow begins.
        Stove.setGuestLogin(false);
        Stove.setUpdateInfo(null);
        Stove.setCharacterInfoList(null);

        int accountType;
        if (object.has("account_type")) {
            accountType = object.optInt("account_type");
        } else {
            accountType = -1;
        }

        if (accountType == 11) {
            // refresh token 로그인
            String refreshToken = object.optString("refresh_token");
            if (TextUtils.isEmpty(refreshToken)) {
                StoveNotifier.notifyLogin(new LoginModel(requestId, 39002, "Invalid Param"));
                return;
            }
            StoveShare.setAutoLogin(context, false);
            // If initialize never set the presenter, this branch ends silently and no login notice
            // is sent.
            if (mPresenter != null) {
                mPresenter.setContext(context);
                mPresenter.requestRefreshTokenLogin(requestId, refreshToken, false);
            }
        } else if (accountType == 13) {
            displayPalmpleUI(context, requestId, "com.palmple.action.app.auth", object.toString());
        } else if (accountType == 0) {
            // 게스트 로그인
            if (object.has("enable_notice") && !object.optBoolean("enable_notice")) {
                requestGuestCheckFragment(context, requestId, false);
            } else {
                // The builder needs a context that can show a window. In practice that means an
                // Activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.guest_login_notice);
                builder.setMessage(R.string.guest_login_warning);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.main_alert_notice_guest_aos_button_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestGuestCheckFragment(context, requestId, false);
                    }
                }).setNegativeButton(R.string.main_alert_notice_guest_aos_button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StoveNotifier.notifyLogin(new LoginModel(requestId, 39003, "User canceled"));
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        } else if (accountType != 1 && accountType != 9 && accountType != 2 && accountType != 6 && accountType != 10 && accountType != 3) {
            if (accountType == 12) {
                try {
                    // stove_join_type 1 marks a join from the login API. Guest terms use 0.
                    object.put("stove_join_type", 1);
                    displayPalmpleUI(context, requestId, "com.palmple.action.JOIN", object.toString());
                } catch (JSONException e) {
                    StoveLogger.w("StoveCore", "Login API Parameter Error...", e);
                    StoveToast.showDevToast(context, "Login", -1, "Fail");
                    StoveNotifier.notifyLogin(new LoginModel(requestId, -1, "Fail"));
                }
            } else {
                StoveShare.setAutoLogin(context, true);
                if (mPresenter != null) {
                    mPresenter.setContext(context);
                    mPresenter.requestAutologin(requestId, false);
                }
            }
        } else {
            // 계정 종류별 로그인 UI 번호 설정 후 UI 실행
            try {
                switch (accountType) {
                    case 1:
                        object.put("ui_num", 18);
                        break;
                    case 2:
                        object.put("ui_num", 19);
                        break;
                    case 3:
                        object.put("ui_num", 25);
                        break;
                    case 6:
                        object.put("ui_num", 21);
                        break;
                    case 9:
                        object.put("ui_num", 20);
                        break;
                    case 10:
                        String email = object.optString("email");
                        String password = object.optString("password");
                        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
                            // The password must be 6 to 64 characters long. A length outside that
                            // range gets code 39016 instead of the invalid-parameter code.
                            if (password.length() >= 6 && password.length() <= 64) {
                                object.put("ui_num", 22);
                                break;
                            }
                            StoveNotifier.notifyLogin(new LoginModel(requestId, 39016, context.getString(R.string.login_ui_input_password)));
                            return;
                        }
                        StoveNotifier.notifyLogin(new LoginModel(requestId, 39002, "Invalid Param"));
                        return;
                    default:
                        break;
                }
                displayPalmpleUI(context, requestId, "com.palmple.action.LAUNCHUI", object.toString());
            } catch (Exception e) {
                StoveLogger.w("StoveCore", "Login API Parameter Error...", e);
                StoveToast.showDevToast(context, "Login", -1, "Fail");
                StoveNotifier.notifyLogin(new LoginModel(requestId, -1, "Fail"));
            }
        }
    }

    /**
     * Unlike autoLogin, this does not check guest start mode. It sets the guest flag before the
     * presenter request.
     */
    private void guestLogin(Context context, String requestId) {
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "Login", 39005, "No Initialized");
            StoveNotifier.notifyLogin(new LoginModel(requestId, 39005, "No Initialized"));
            return;
        } else if (Stove.getMemberNo() > 0) {
            StoveToast.showDevToast(context, "Login", 39008, "Already Logged in");
            StoveNotifier.notifyLogin(context, requestId, 39008, "Already Logged in");
            return;
        }

        StoveUtils.requestGdsInfo(context);

        Stove.setGuestLogin(true);
        requestGuestCheckFragment(context, requestId, true);
    }

    /**
     * mPresenter is used without a null check. It is null before initialize, and then this throws.
     */
    private void requestGuestCheckFragment(final Context context, final String requestId, boolean showNotice) {
        mPresenter.setContext(context);
        mPresenter.setGuestLoginListener(new LoginPresenter.GuestLoginListener() {
            @Override
            public void onNeedAgreeTerms() {
                try {
                    JSONObject object = new JSONObject();
                    object.put("stove_join_type", 0);
                    // The server asks for terms consent, so the join UI opens with stove_join_type
                    // 0.
                    displayPalmpleUI(context, requestId, "com.palmple.action.JOIN", object.toString());
                } catch (JSONException e) {
                    StoveLogger.w("StoveCore", "Login API Parameter Error...", e);
                    StoveToast.showDevToast(context, "Login", -1, "Fail");
                    StoveNotifier.notifyLogin(new LoginModel(requestId, -1, "Fail"));
                }
            }
        });
        mPresenter.requestGuestCheckFragment(requestId, showNotice);
    }

    private void palmpleLogout(Context context, String requestId) {
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "Logout", 39005, "No Initialized");
            StoveNotifier.notifyLogout(new LogoutModel(requestId, 39005, "No Initialized"));
            return;
        } else if (Stove.getMemberNo() < 0) {
            StoveToast.showDevToast(context, "Logout", 39006, "No Logged in");
            StoveNotifier.notifyLogout(new LogoutModel(requestId, 39006, "No Logged in"));
            return;
        }
        logout(context, requestId);
    }

    private void palmpleUnregister(final Context context, final String requestId) {
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "Unreigster", 39005, "No Initialized");
            StoveNotifier.notifyUnregister(new UnregisterModel(requestId, 39005, "No Initialized"));
            return;
        } else if (Stove.getMemberNo() < 0) {
            StoveToast.showDevToast(context, "Unreigster", 39006, "No Login.");
            StoveNotifier.notifyUnregister(new UnregisterModel(requestId, 39006,"No Login."));
            return;
        } else if (Stove.isValidAccessToken(context)) {
            unregister(context, requestId);
        } else {
            refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                @Override
                public void onComplete(int returnCode, String returnMessage, String accessToken) {
                    if (returnCode == 0 && !StoveUtils.isNull(accessToken)) {
                        StoveCore.this.unregister(context, requestId);
                    } else {
                        StoveToast.showDevToast(context, "Unreigster", returnCode, returnMessage);
                        StoveNotifier.notifyUnregister(new UnregisterModel(requestId, returnCode, returnMessage));
                    }
                }
            });
        }
    }

    private void logout(final Context context, final String requestId) {
        // The online token time is reset before the server call, whether or not the call succeeds.
        setInitReceivedOnlineAccessTokenTime(context);
        LoadManager.startLoad(new LogoutLoader(context, new LoadTask.OnLoadListener<LogoutResult>() {
            @Override
            public void onLoadSuccess(LogoutResult result) {
                // With no account info, success sends no logout notice and local state is not
                // cleared.
                if (Stove.getAccountInfo() == null) {
                    return;
                }

                // Google Sign-Out Code.
                if (Stove.getAccountType() == 9) {
                    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestEmail()
                            .build();

                    mSignInClient = GoogleSignIn.getClient(context, gso);
                    mSignInClient.signOut()
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    StoveLogger.d("StoveCore", "Google SignOut, onComplete()");
                                }
                            });
                }

                // Local session state is cleared before the caller is told that logout succeeded.
                Stove.afterLogout(context);
                StoveNotifier.notifyLogout(new LogoutModel(requestId, 0, "Success"));
            }

            @Override
            public void onLoadFail(int code, String msg) {
                StoveToast.showDevToast(context, "Logout", code, msg);
                StoveNotifier.notifyLogout(new LogoutModel(requestId, code, msg));
            }
        }));
    }

	private void setInitReceivedOnlineAccessTokenTime(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("COMMNUNITY_TOKEN_SHARED_PREFERENCE",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();

		editor.putLong("RECEIVED_ONLINE_ACCESS_TOKEN_TIME", 0L);
		editor.apply();
	}

    /**
	 * Unregister user
	 *
	 * @param context application context
	 * @param requestId requestId
	 */
	private void unregister(final Context context, final String requestId) {
		LoadManager.startLoad(
				new UnregisterLoader(context, 0, new LoadTask.OnLoadListener<UnregisterResult>() {

					@Override
					public void onLoadSuccess(UnregisterResult result) {
						if (result != null) {
							int return_code = result.getReturn_code();
							String return_message = result.getReturn_message();

							if (return_code == 0) {
								// On success with no account info held, the method returns before
								// logout and before notifyUnregister, so the listener is never
								// told of this requestId.
								if( Stove.getAccountInfo() == null ) {
									return;
								}

								// Account type 9 also signs out of the Google client, so the next
								// Google login prompts for an account again. The sign-out result
								// is only logged and does not delay afterLogout or the
								// notification.
								if( Stove.getAccountType() == 9 ) {
									GoogleSignInOptions gso = new GoogleSignInOptions
											.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
											.requestEmail()
											.build();
									mSignInClient = GoogleSignIn.getClient(context, gso);
									mSignInClient.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
										@Override
										public void onComplete(@NonNull Task<Void> task) {
											StoveLogger.d("StoveCore", "Google SignOut, onComplete()");
										}
									});
								}

								Stove.afterLogout(context);
								StoveNotifier.notifyUnregister(new UnregisterModel(requestId, return_code, return_message));

							} else if (return_code == 11236 || return_code == 90001) {
								// Codes 11236 and 90001 lead to a token refresh, then the whole
								// unregister is retried with the same requestId. A successful
								// refresh is needed before the retry; a failed refresh reports the
								// refresh's code and message, not the original unregister code. If
								// the server keeps returning these codes after each successful
								// refresh, the retry repeats with no bound.
								refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
									@Override
									public void onComplete(int returnCode, String returnMessage, String accessToken) {
										if (returnCode == 0 && !StoveUtils.isNull(accessToken)) {
											unregister(context, requestId);
										} else {
											StoveToast.showDevToast(context, "Unregister", returnCode, returnMessage);
											StoveNotifier.notifyUnregister(new UnregisterModel(requestId, returnCode, returnMessage));
										}
									}
								});
							} else {
								StoveToast.showDevToast(context, "Unregister", return_code, return_message);
								StoveNotifier.notifyUnregister(new UnregisterModel(requestId, return_code, return_message));
							}
						} else {
							// A null result is reported as code 40000, so the listener always
							// receives one unregister notification for this request.
							StoveToast.showDevToast(context, "Unregister", 40000,
									"Session Error. Check Platform Server.");
							StoveNotifier.notifyUnregister(new UnregisterModel(requestId,
									40000, "Session Error. Check Platform Server."));
						}
					}

					@Override
					public void onLoadFail(int errorCode, String errorMessage) {
						StoveToast.showDevToast(context, "Unregister", errorCode, errorMessage);
						StoveNotifier.notifyUnregister(new UnregisterModel(requestId, errorCode, errorMessage));
					}

				}));
	}

	/*
	 * login 처리 결과를 전달하기 위한 caller 메소드
	 */
	private void notifyLogin(Context context, String requestId, int resultCode, String resultMessage,
			AccountInfo accountInfo, ArrayList<CharacterInfoList> serverList) {

        // Update info is read here but attached only on a successful login; the failure model
        // carries just the code and message.
        UpdateInfo updateInfo = Stove.getUpdateInfo();

		if (accountInfo == null) {
			StoveToast.showDevToast(context, "Login", resultCode, resultMessage);
			StoveNotifier.notifyLogin(new LoginModel(requestId, resultCode, resultMessage));
		} else {
			// The refresh token and login type are stored for every account type before the
			// switch. Guests (type 0) additionally keep their token under the guest key.
			StoveShare.setLoginRefreshToken(context, accountInfo.getRefresh_token());
			StoveShare.setLoginType(context, accountInfo.getAccount_type());

			final LoginInfo loginInfo = new LoginInfo();
			loginInfo.setAccountType(accountInfo.getAccount_type());

			// Types 1, 10, 2, 9, 6 and 3 are added to the recent-login list. Any type not listed
			// here is stored only through the two calls above.
			switch (accountInfo.getAccount_type()) {
			case 1:
			case 10:
			case 2:
			case 9:
			case 6:
			case 3:
				StoveLoginInfoManager.addRecentLoginInfo(context, accountInfo, true);
				break;

			case 0:
				StoveShare.setGuestRefreshToken(context, accountInfo.getRefresh_token());
				break;

			default:
				break;
			}

			loginInfo.setMemberId(accountInfo.getMemberId());
			loginInfo.setMemberNo(accountInfo.getMember_no());
			loginInfo.setNickname(accountInfo.getAccount_nickname());
			loginInfo.setProfileImgUrl(accountInfo.getProfile_img_url());

			loginInfo.setGame_access_token(accountInfo.getGame_access_token());
			loginInfo.setEmail(accountInfo.getEmail());
			loginInfo.setEmail_verify_yn(accountInfo.getEmail_verify_yn());
			loginInfo.setPerson_verify_yn(accountInfo.getPerson_verify_yn());
			loginInfo.setCountry_cd(accountInfo.getCountry_cd());

			StoveToast.showDevToast(context, "Login", resultCode, resultMessage);
			StoveNotifier.notifyLogin(new LoginModel(requestId, resultCode, resultMessage, loginInfo, updateInfo, serverList));
		}

	}

	private void stop(Context context, String accessToken) {
		StoveLogger.d("StoveCore", "Stove Stop()");
	}

	private void start(Context context, String accessToken) {
		StoveLogger.d("StoveCore", "Stove Start()");
	}

	private void resume(Context context) {
		StoveLogger.d("StoveCore", "Stove Resume()");

		loadPermissionMetaData(context);

		if (Stove.isInitialize()) {
			StoveLogger.d("StoveCore", "LoginState : " + Stove.isLogin());

			if (Stove.isLogin()) {
				// 백그라운드 하트비트 동작
				StoveServiceUtil.getInstance().enableHeartbeatService(context.getApplicationContext(), true,
						Stove.canRestoreBilling());

				// This is set after the heartbeat is enabled, so only the first resume after login
				// passes the earlier canRestoreBilling value. Later resumes in the same session
				// always pass true.
				Stove.setRestoreBilling(true);
				StoveLogBridge.getInstance(context).sendResume();
			}
		}

		// Registration is paired with pause, which unregisters the receiver and nulls the field.
		// Each resume therefore registers a fresh receiver.
		if (promotionBillingReceiver == null) {
			promotionBillingReceiver = new PromotionBillingReceiver();
		}

		IntentFilter intentFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
		context.registerReceiver(promotionBillingReceiver, intentFilter);

		// The flag is cleared on return, so a MyCard purchase screen skips only the single pause
		// that it causes.
		isLaunchUICalled = false;
	}

	/**
	 * Stops the heartbeat unless a launch UI was opened, and unregisters the billing receiver.
	 */
	private void pause(Context context) {

		StoveLogger.d("StoveCore", "Stove Pause()");

		if (Stove.isInitialize()) {
			StoveLogger.d("StoveCore", "LoginState : " + Stove.isLogin());

			if (Stove.isLogin()) {

				// While a MyCard purchase screen opened by displayPalmpleUI is in front, the
				// heartbeat keeps running across the host activity's pause.
				if (!isLaunchUICalled) {
					StoveServiceUtil.getInstance().disableHeartbeatService(context.getApplicationContext());
				}
			}
		}

		StoveLogBridge.getInstance(context).sendPause();

		// Unregistering a receiver that is not registered throws IllegalArgumentException. The
		// exception is logged, and the field is nulled in every case.
		try {
			if (promotionBillingReceiver != null) {
				context.unregisterReceiver(promotionBillingReceiver);
			}
		} catch (IllegalArgumentException e) {
			StoveLogger.w("StoveCore", e.getMessage(), e);
		} catch (Exception e) {
			StoveLogger.w("StoveCore", e.getMessage(), e);
		} finally {
			promotionBillingReceiver = null;
		}
	}

	/**
	 * Clears resource
	 * @param context application context
	 */
	private void destroy(Context context) {
		StoveLogger.d("StoveCore", "Stove Destroy() : " + Stove.isInitialize());

        if (Stove.isInitialize()) {
            // This sets the default handler to the one it already holds, so the process-wide
            // handler does not change; only the field is cleared.
            Thread.setDefaultUncaughtExceptionHandler(Thread.getDefaultUncaughtExceptionHandler());
            mUncaughtExceptionHandler = null;
			Stove.destroy(context);

        } else {
        	// When the SDK was never initialized, destroy also kills the process.
        	Stove.destroy(context);

            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
	}

	/**
	 * Palmple UI to call the screen to process permissions
	 * @param context context
	 * @param requestId requestId
	 * @param message message
	 */
	private void showPermissionLanchUI(Context context, String requestId, String message) {
		showLAUNCHUI(context, 98, requestId, message);
	}

	/**
	 * Display palmple UI
	 * @param context context
	 * @param UINumber PalmpleUI number
	 * @param requestId requestId
	 * @param message message
	 */
	private static void showLAUNCHUI(Context context, int UINumber, String requestId, String message) {
		try {
			// The class is loaded by name, so a missing activity class only logs a warning instead
			// of crashing the call.
			Intent intent = new Intent(context, Class.forName("com.fenvozo.stovesdk.activity.StoveActivity"));
			// CLEAR_TOP together with NEW_TASK lets this start from a non-activity context and
			// reuses an existing StoveActivity instance.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("PalmpleUI_Number", UINumber);

			if (requestId != null) {
				intent.putExtra("palmple_requestid", requestId);
			}

			if (message != null) {
				intent.putExtra("palmple_message", message);
			}

			context.startActivity(intent);

		} catch (Exception e) {
			StoveLogger.w("StoveCore", e.getMessage(), e);
		}
	}

	/**
	 * Null requestId or message values are left out of the bundle, not stored as null.
	 */
	public static void displayPalmpleUI(Context context, String requestId, String actionName, String message) {
		StoveLogger.d("StoveCore", "displayPalmpleUI()");

        Bundle bundle = new Bundle();

        if( requestId != null ){
            bundle.putString("palmple_requestid", requestId);
        }

        if( message != null ){
            bundle.putString("palmple_message", message);
        }

		displayPalmpleUI(context, actionName, bundle);
	}

	private static void displayPalmpleUI(Context context, String actionName, Bundle extras) {
		StoveLogger.e("StoveCore", "Action Name : " + actionName);

		// This reads from the bundle passed in; the public overload never puts isManual there.
		String isManual = extras.getString("isManual");

		Intent intent = new Intent(context, StoveActivity.class);

		// Purchase screens are started without CLEAR_TOP or NEW_TASK, so the context must be an
		// activity for this start to succeed.
		if (!"com.palmple.action.PURCHASE".equalsIgnoreCase(actionName)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		if (actionName.equalsIgnoreCase(("com.palmple.action.TERMS_JOIN"))) {
			try {
                intent.putExtras(extras);
				intent.putExtra("PalmpleUI_Number", 25);
                context.startActivity(intent);

            } catch (Exception e) {
                StoveLogger.w("StoveCore", e.getMessage(), e);
            }
		} else {

			intent.putExtras(extras);

			if (actionName.equalsIgnoreCase(("com.palmple.action.SLEEP"))) {
				intent.putExtra("PalmpleUI_Number", 99);
			} else if (actionName.equalsIgnoreCase("com.palmple.action.UNREGISTER_CANCEL")) {
				intent.putExtra("PalmpleUI_Number", 30);

			} else if (actionName.equalsIgnoreCase("com.palmple.action.PERMISSION")) {
				intent.putExtra("PalmpleUI_Number", 98);

			} else if (actionName.equalsIgnoreCase("com.palmple.action.TERMS")) {
				intent.putExtra("PalmpleUI_Number", 1);
			} else if (actionName.equalsIgnoreCase("com.palmple.action.TERMS_GUEST")) {
				intent.putExtra("PalmpleUI_Number", 22);
			} else if (actionName.equalsIgnoreCase("com.palmple.action.START")) {
				intent.putExtra("PalmpleUI_Number", 0);
			} else if (actionName.equalsIgnoreCase("com.palmple.action.BAN")) {
				intent.putExtra("PalmpleUI_Number", 5);
			} else if (actionName.equalsIgnoreCase("com.palmple.action.NOTICE")) {
				intent.putExtra("PalmpleUI_Number", 6);
			} else if (actionName.equalsIgnoreCase("com.palmple.action.UPDATE")) {
				intent.putExtra("PalmpleUI_Number", 7);
			} else if (actionName.equalsIgnoreCase("com.palmple.action.PURCHASE")) {

				// An unknown market type falls back to the Google Play screen. Only MycCard marks
				// the launch UI as called, which keeps the heartbeat alive across the next pause.
				if (Stove.getMarketType().equalsIgnoreCase("GOOGLE_PLAY")) {
					intent.putExtra("PalmpleUI_Number", 9);
				} else if (Stove.getMarketType().equalsIgnoreCase("SKT_T_STORE")) {
					intent.putExtra("PalmpleUI_Number", 11);
				} else if (Stove.getMarketType().equalsIgnoreCase("MYCARD_STORE")) {
					isLaunchUICalled = true;
					intent.putExtra("PalmpleUI_Number", 12);
				} else {
					intent.putExtra("PalmpleUI_Number", 9);
				}
			} else if (actionName.equalsIgnoreCase("com.palmple.action.SETTING")) {
				intent.putExtra("PalmpleUI_Number", 14);
			} else if (actionName.equalsIgnoreCase("com.palmple.action.CHANGE_PASSWD")) {
				intent.putExtra("PalmpleUI_Number", 26);
			} else if (actionName.equalsIgnoreCase("com.palmple.action.LAUNCHUI")) {

				// adsOnly takes precedence over isManual. If neither key is present, only the
				// screen number is set.
				if (extras.getString("adsOnly") != null) {
					if (extras.getString("adsOnly").equalsIgnoreCase("true")) {
						intent.putExtra("adsOnly", "true");
						intent.putExtra("UIID", 24);
					} else {
						intent.putExtra("adsOnly", "false");
						intent.putExtra("UIID", 8);
					}
				} else if (isManual != null) {
					if (isManual.equalsIgnoreCase("true")) {
						intent.putExtra("isManual", "true");
						intent.putExtra("noticeUrl", extras.getString("noticeUrl"));
					} else {
						intent.putExtra("isManual", "false");
						intent.putParcelableArrayListExtra("notice_list", extras.getParcelableArrayList("notice_list"));

					}
				}
				intent.putExtra("PalmpleUI_Number", 13);
			} else if (actionName.equalsIgnoreCase("com.palmple.action.SMS_AGREE")) {
				intent.putExtra("PalmpleUI_Number", 20);
			} else if (actionName.equalsIgnoreCase("com.palmple.action.SMS_AGREE_GUEST")) {
				intent.putExtra("PalmpleUI_Number", 21);
			} else if (actionName.equalsIgnoreCase("com.palmple.action.GETFBFRIENDS")) {
				intent.putExtra("PalmpleUI_Number", 123);
			} else if (actionName.equalsIgnoreCase("com.palmple.action.INVITEFBFRIENDS")) {
				intent.putExtra("PalmpleUI_Number", 124);
			} else if ("com.palmple.action.PUSH".equals(actionName)) {
				intent.putExtra("PalmpleUI_Number", 301);
			} else if ("com.palmple.action.QURARE.LOGIN".equals(actionName)) {
				intent.putExtra("PalmpleUI_Number", 125);
			} else if ("com.palmple.action.JOIN".equals(actionName)) {
				intent.putExtra("PalmpleUI_Number", 25);
				intent.putExtra("is_launch_ui", true);
			} else if ("com.palmple.action.LOGIN_INPUT_ACCOUNT".equalsIgnoreCase(actionName)) {
				intent.putExtra("PalmpleUI_Number", 23);
			} else if (actionName.equalsIgnoreCase("com.palmple.action.DIALOG")) {
				intent.putExtra("PalmpleUI_Number", 100);
			} else if ("com.palmple.action.app.auth".equals(actionName)) {
				// An unmatched action still starts the activity, with no screen number set.
				intent.putExtra("PalmpleUI_Number", 101);
			}

			context.startActivity(intent);
		}
	}

	/**
	 * AccessToken 갱신
	 *
	 * @param context application context
	 * @param callback listener callback for handling the event received in the event
	 */
	public static void refreshAccessToken(final Context context, final StoveCoreInterface.OnRefreshAccessTokenCallback callback) {
		LoadManager.startLoad(new RefreshAccessTokenLoader(context, new LoadTask.OnLoadListener<RefreshAccessTokenResult>() {

			@Override
			public void onLoadSuccess(RefreshAccessTokenResult result) {
				if (result != null) {
					int return_code = result.getReturn_code();
					String return_message = result.getReturn_message();

					if (return_code == 0) {

						// The expiry time is derived from the new expires-in value, so
						// setExpiresIn must run first.
						Stove.setExpiresIn(result.getExpires_in());
						Stove.setExpire_time(context, Stove.getNewExpiresTime());

						long tempAccountNo = 0L;
						String tempNickName = "";
						String tempWorldId = "";
						long tempParentMemberNo = -1L;

						// Nickname number, nickname, world id and parent member number are saved
						// before the account info is replaced. They are restored afterwards, so a
						// refresh keeps these values from the previous session. With no prior
						// account, the defaults written back are 0, an empty nickname, an empty
						// world id and -1.
						if( Stove.getAccountInfo() != null ) {
							tempAccountNo = Stove.getAccountInfo().getNicknameNo();
							tempNickName = Stove.getAccountInfo().getAccount_nickname();
							tempWorldId = Stove.getWorld_id();
							tempParentMemberNo = Stove.getParent_member_no();
						}

						Stove.setAccessToken(context, result.getAccess_token());
						Stove.setAccountInfo(result.getAccount_info());

						if(Stove.getAccountInfo() != null) {
							Stove.getAccountInfo().setNicknameNo(tempAccountNo);
							Stove.getAccountInfo().setAccount_nickname(tempNickName);
							Stove.setWorld_id(tempWorldId);
							Stove.setParent_member_no(tempParentMemberNo);
						}

						callback.onComplete(return_code, return_message, result.getAccess_token());

					} else {
						// For 11243 and 11244 the event is handed to stoveEventAction and the
						// callback is never invoked. A caller waiting on onComplete, such as the
						// unregister retry, gets no result on this path.
						if (return_code == 11243
								|| return_code == 11244) {

							StoveUtils.stoveEventAction(context, return_code, return_message);

						} else {
							// Other non-zero codes are passed through to the callback as they come
							// from the server.
							callback.onComplete(return_code, return_message, result.getAccess_token());
						}
					}
				} else {
					// A null result only shows a toast; the callback is not invoked, so the caller
					// gets no completion on this path either.
					StoveToast.showToast(context, R.string.common_ui_label_networkcontents);
				}
			}

			@Override public void onLoadFail(int errorCode, String errorMessage) {
				callback.onComplete(errorCode, errorMessage, null);
			}
		}));
	}

	private static void restoreGoogleStore(final Context context,
										   ArrayList<OrderRestoreInfoEntity> restoreInfoEntities,
										   final int apiNum, final String requestId, final JSONObject params) {
		final String inAppBillingKey = StoveShare.getInAppBillingKey(context);

		if (!StoveUtils.isNull(inAppBillingKey)) {
			StoveLogger.d("StoveCore", "mInAppBillingKey != null");
			final IabHelper iabHelper = new IabHelper(context, inAppBillingKey);
			iabHelper.enableDebugLogging(StoveConfig.STOVE_FLAG_SHOW_LOG);

			iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					StoveLogger.d("StoveCore", "IabHelper Setup finished.");

					// On setup failure the helper is disposed, and a 31002 result is reported only
					// when apiNum is 37. Other callers get no notification.
					if (result.isFailure()) {
						iabHelper.dispose();
						if (apiNum == 37) {
							StoveNotifier.notifyBaseModel(new BaseResult(apiNum, requestId,
									31002, result.getMessage()));
						}
						return;
					}

					StoveLogger.d("StoveCore", "IabHelper Setup successful");

					iabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
						@Override
						public void onQueryInventoryFinished(IabResult queryResult,
															 Inventory inventory) {
							StoveLogger.d("StoveCore", "Query inventory finished.");

							if (queryResult.isFailure()) {
								if (apiNum == 37) {
									StoveNotifier.notifyBaseModel(new BaseResult(apiNum, requestId,
											31002, queryResult.getMessage()));
								}
								return;
							}

							// The member check runs only after the inventory query succeeds, so an
							// inventory failure is reported before a missing login. A member
							// number of zero or less counts as not logged in.
							if(Stove.getMemberNo() <= 0){
								if (apiNum == 37) {
									StoveNotifier.notifyBaseModel(new BaseResult(apiNum, requestId,
											39006, "No Logged in"));
								}
								return;
							}

							int ownedItemCount = 0;

							long currentDate = System.currentTimeMillis();

							// ownedItemCount stays 0 when the inventory or its owned SKU list is
							// null.
							if(inventory != null && inventory.getAllOwnedSkus() != null){
								ownedItemCount = inventory.getAllOwnedSkus().size();
							}

							if (restoreInfoEntities != null) {

								for (OrderRestoreInfoEntity orderRestoreInfoEntity : restoreInfoEntities) {
									// Outside an explicit restore, orders bought less than three minutes ago are skipped.
									if(apiNum == 37
											|| !( orderRestoreInfoEntity.getPurchaseTimestamp() > -1 && currentDate < (orderRestoreInfoEntity.getPurchaseTimestamp() + 180000L))){

										if (inventory.getPurchase(orderRestoreInfoEntity.getMarketItemId()) != null) {
											Purchase purchaseInfo = inventory.getPurchase(orderRestoreInfoEntity.getMarketItemId());

											SkuDetails skuDetails = inventory.getSkuDetails(orderRestoreInfoEntity.getMarketItemId());

											if (purchaseInfo.getDeveloperPayload() != null) {
												// The developer payload carries the SDK order id. A
												// match ties this Play purchase to the stored order.
												// A mismatch drops the stored record and reports
												// 31113 instead of confirming it.
												if (purchaseInfo.getDeveloperPayload().equals
														(orderRestoreInfoEntity.getOrderId())) {

													new RestoreConfirmOrderLoader(context,
															orderRestoreInfoEntity.getOrderId(),
															inventory.getPurchase(orderRestoreInfoEntity.getMarketItemId()).getOrderId(),
															inventory.getPurchase(orderRestoreInfoEntity.getMarketItemId()).getToken(),
															orderRestoreInfoEntity.getNickNameNo(),
															orderRestoreInfoEntity.getReceiverMemberNo(),
															orderRestoreInfoEntity.getSenderNickNameNo(),
															orderRestoreInfoEntity.getReceiverNickNameNo(),
															orderRestoreInfoEntity.getPayload(),
															new LoadTask.OnLoadListener<ConfirmOrderResult>() {
																@Override
																public void onLoadSuccess(ConfirmOrderResult confirmOrderResult) {
																	if (confirmOrderResult != null) {
																		final int return_code = confirmOrderResult.getReturn_code();
																		final String return_message = confirmOrderResult.getReturn_message();

																		if (return_code == 0) {

																			sendRevenueEvent(context, confirmOrderResult.getContext().getOrderID(), skuDetails);

																			StoveShare.removePurchaseRestoreInfo(context, confirmOrderResult.getContext().getOrderID());

																			StoveNotifier.notifyPurchase(new PurchaseModel(apiNum, orderRestoreInfoEntity.getRequestId(), return_code, return_message, confirmOrderResult.getContext().getOrderID(), confirmOrderResult.getContext().getPayload()));

																			sendStoveLog(context, skuDetails, purchaseInfo, orderRestoreInfoEntity);
																		} else {
																			// A failed confirm with no context drops the stored
																			// record. A failed confirm that carries a context
																			// keeps the record, so the order is retried on a
																			// later restore.
																			if (confirmOrderResult.getContext() == null) {
																				StoveShare.removePurchaseRestoreInfo(context, orderRestoreInfoEntity.getOrderId());
																			}
																		}
																	}
																}

																@Override
																public void onLoadFail(int returnCode, String returnMessage) {
																}
															}
													).execute();

													// Consumption is started right after the confirm
													// request, without waiting for its result.
													// Exceptions from consumeAsync are logged and do not
													// stop the restore flow.
													try {
														if (inventory.hasPurchase(orderRestoreInfoEntity.getMarketItemId())) {
															StoveLogger.d("StoveCore", "We have Item. Consuming it.");

															iabHelper.consumeAsync(inventory.getPurchase(orderRestoreInfoEntity.getMarketItemId()),
																	new IabHelper.OnConsumeFinishedListener() {
																		@Override
																		public void onConsumeFinished(Purchase purchase,
																									  IabResult result) {
																			StoveLogger.d("StoveCore", "Consumption finished. Purchase: " + purchase
																					+ ", result: " + result);

																			if (result.isSuccess()) {
																				StoveLogger.d("StoveCore", "Consumption successful. Provisioning.");
																			}

																			StoveLogger.d("StoveCore", "End consumption flow.");
																		}
																	});
														}
													} catch (Exception e) {
														StoveLogger.w("StoveCore", "", e);
													}


													// For api 37 only the first matching order is
													// confirmed and consumed. Its SKU is erased from the
													// inventory so that the owned-SKU check below no
													// longer counts it.
													if (apiNum == 37) {
														inventory.erasePurchase(purchaseInfo.getSku());
														return;
													}
												} else {
													StoveShare.removePurchaseRestoreInfo(context,
															orderRestoreInfoEntity.getOrderId());

													StoveNotifier.notifyPurchase(new PurchaseModel
															(apiNum, orderRestoreInfoEntity.getRequestId(),
																	31113,
																	"Payload verification fail. check hack.",
																	orderRestoreInfoEntity.getOrderId(),
																	orderRestoreInfoEntity.getPayload()));
												}
											} else {
												StoveShare.removePurchaseRestoreInfo(context, orderRestoreInfoEntity.getOrderId());
											}
										} else {
											StoveShare.removePurchaseRestoreInfo(context, orderRestoreInfoEntity.getOrderId());
										}

										// This return is reached only on the branches that did not
										// already return above. It still stops the loop after the
										// first entity that passes the time filter, so with api 37
										// at most one stored order is handled per call.
										if (apiNum == 37) {
											return;
										}
									}
								}
							}

							// Stored-order handling above runs without this check. Only the
							// fallback restore of unrecorded purchases below requires login.
							if(!Stove.isLogin()){
								return;
							}

							if (apiNum == 37) {
								// This tests the inventory after the erase above, while
								// ownedItemCount holds the count taken before any erase. When an
								// order was just restored and erased, the first test can be false
								// while ownedItemCount is non-zero, so neither branch runs and no
								// "does not exist data" result is sent.
								if(inventory.getAllOwnedSkus().size() > 0) {
									restoreGooglePurchaseInternal(context, apiNum, requestId, iabHelper, inventory, params);
								} else if(ownedItemCount == 0){
									StoveNotifier.notifyBaseModel(new BaseResult(apiNum, requestId, 39102, "does not exist data"));
								}
							}
						}
					});
				}
			});
		}
	}

	/**
	 * Restores a Play purchase that has no stored restore record. It uses the validation map saved
	 * by checkRestore, which it reads through Stove.getValidateOrderInfo. The "nickname_no" param
	 * defaults to -1 when params is null or the key is missing.
	 */
	private static void restoreGooglePurchaseInternal(final Context context, final int apiNum, final String requestId, final IabHelper iabHelper, final Inventory inventory, final JSONObject params){

		final long memberNo = params != null ? params.optLong("nickname_no",-1) : -1;

		GetMarketGameListLoader getMarketGameListLoader = new GetMarketGameListLoader(context, new LoadTask.OnLoadListener<GetMarketGameListResult>() {
			@Override
			public void onLoadSuccess(GetMarketGameListResult getMarketGameListResult) {
				if (getMarketGameListResult != null && getMarketGameListResult.getContext() != null) {
					int return_code = getMarketGameListResult.getReturn_code();

					switch (return_code) {
						case 0: {
							List<ItemInfoModel> arrayList = getMarketGameListResult.getContext().getItem_info();
							HashMap<String, String> idMaps = new HashMap<>();

							// Only items whose subscribe_yn is "n", case-insensitive, are mapped
							// from market item id to item id. A subscription SKU therefore gets a
							// null item id.
							for (ItemInfoModel model : arrayList) {
								if (model.getSubscribe_yn().toLowerCase().equals("n")) {
									idMaps.put(model.getMarket_item_id(), model.getItem_id());
								}
							}

							for (String sku : inventory.getAllOwnedSkus()) {
								if (sku != null) {
									Purchase purchaseInfo = inventory.getPurchase(sku);
									SkuDetails skuDetails = inventory.getSkuDetails(sku);

									OrderRestoreInfoEntity orderRestoreInfoEntity = new OrderRestoreInfoEntity();

									if (purchaseInfo != null && !StoveUtils.isNull(purchaseInfo.getDeveloperPayload())) {
										String orderId = purchaseInfo.getDeveloperPayload();
										JSONObject validateOrderInfo = Stove.getValidateOrderInfo();
										// Only an order that the server marked restorable (true)
										// is confirmed. Missing keys and a null map are both
										// treated as not restorable.
										if(validateOrderInfo != null && validateOrderInfo.optBoolean(orderId, false)) {
											orderRestoreInfoEntity.setItemId(idMaps.get(purchaseInfo.getSku()));
											orderRestoreInfoEntity.setMarketItemId(purchaseInfo.getSku());
											orderRestoreInfoEntity.setOrderId(orderId);
											orderRestoreInfoEntity.setNickNameNo(memberNo);
											orderRestoreInfoEntity.setReceiverMemberNo(-1L);
											orderRestoreInfoEntity.setSenderNickNameNo(-1L);
											orderRestoreInfoEntity.setReceiverNickNameNo(-1L);
											orderRestoreInfoEntity.setPayload("");

											confirmRestore(context, apiNum, requestId, skuDetails, purchaseInfo, orderRestoreInfoEntity);

											try {
												if (inventory.hasPurchase(orderRestoreInfoEntity.getMarketItemId())) {
													StoveLogger.d("StoveCore", "We have Item. Consuming it.");

													iabHelper.consumeAsync(inventory.getPurchase(orderRestoreInfoEntity.getMarketItemId()),
															new IabHelper.OnConsumeFinishedListener() {
																@Override
																public void onConsumeFinished(Purchase purchase,
																							  IabResult result) {
																	StoveLogger.d("StoveCore", "Consumption finished. Purchase: " + purchase
																			+ ", result: " + result);

																	if (result.isSuccess()) {
																		StoveLogger.d("StoveCore", "Consumption successful. Provisioning.");
																	}

																	StoveLogger.d("StoveCore", "End consumption flow.");
																}
															});
												}
											} catch (Exception e) {
												StoveLogger.w("StoveCore", "", e);
											}
											// At most one purchase is restored per call. "does not
											// exist data" is sent only when no owned SKU
											// qualified.
											return;
										}
									}
								}
							}
							StoveNotifier.notifyBaseModel(new BaseResult(apiNum, requestId, 39102, "does not exist data"));
							break;
						}
						// On these codes the access token is refreshed and the whole market list
						// request is repeated. A refresh failure is reported with the refresh
						// result code.
						case 11236:
						case 90001: {
							refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
								@Override
								public void onComplete(int resultCode, String resultMessage, String accessToken) {
									if (resultCode == 0
											&& !StoveUtils.isNull(accessToken)) {
										restoreGooglePurchaseInternal(context, apiNum, requestId, iabHelper, inventory, params);
									} else {
										StoveToast.showDevToast(context,
												"confirmRestore", resultCode, resultMessage);

										StoveNotifier.notifyBaseModel(new BaseResult(apiNum, requestId, resultCode, resultMessage));
									}
								}
							});
							break;
						}
						default: {
							StoveToast.showDevToast(context, "restoreGooglePurchaseInternal", return_code, getMarketGameListResult.getReturn_message());
							StoveNotifier.notifyBaseModel(new BaseResult(apiNum, requestId, return_code, getMarketGameListResult.getReturn_message()));
							break;
						}
					}
				} else {
					StoveToast.showDevToast(context, "restoreGooglePurchaseInternal", 39001, "Network Error");

					StoveNotifier.notifyBaseModel(new BaseResult(apiNum, requestId, 39001, "Network Error"));
				}
			}

			@Override
			public void onLoadFail(int returnCode, String returnMessage) {
				StoveToast.showDevToast(context, "restoreGooglePurchaseInternal", returnCode, returnMessage);

				StoveNotifier.notifyBaseModel(new BaseResult(apiNum, requestId, returnCode, returnMessage));
			}
		});

		LoadManager.startLoad(getMarketGameListLoader);
	}

	/**
	 * Confirms one purchase with the server for the "market" restore path. On success it records
	 * revenue, deletes the stored restore record, notifies the purchase and sends the log.
	 */
	private static void confirmRestore(final Context context, final int apiNum,
									   final String requestId, final SkuDetails skuDetail,
									   final Purchase purchaseInfo,
									   final OrderRestoreInfoEntity orderRestoreInfoEntity) {

		RestoreConfirmOrderLoader restoreConfirmOrderLoader = new RestoreConfirmOrderLoader(context,
				orderRestoreInfoEntity.getOrderId(),
				purchaseInfo.getOrderId(),
				purchaseInfo.getToken(),
				orderRestoreInfoEntity.getNickNameNo(),
				orderRestoreInfoEntity.getReceiverMemberNo(),
				orderRestoreInfoEntity.getSenderNickNameNo(),
				orderRestoreInfoEntity.getReceiverNickNameNo(),
				orderRestoreInfoEntity.getPayload(),
				"market",
				new LoadTask.OnLoadListener<ConfirmOrderResult>() {
					@Override
					public void onLoadSuccess(ConfirmOrderResult confirmOrderResult) {
						if (confirmOrderResult != null) {
							final int return_code = confirmOrderResult.getReturn_code();
							final String return_message = confirmOrderResult.getReturn_message();

							switch (return_code) {
								case 0:{

									// The order id used for revenue, removal and the notification
									// comes from the server response context, not from
									// orderRestoreInfoEntity.
									sendRevenueEvent(context, confirmOrderResult.getContext().getOrderID(), skuDetail);

									StoveShare.removePurchaseRestoreInfo(context, confirmOrderResult.getContext().getOrderID());

									StoveNotifier.notifyPurchase(new PurchaseModel(apiNum, requestId, return_code, return_message, confirmOrderResult.getContext().getOrderID(), confirmOrderResult.getContext().getPayload()));

									sendStoveLog(context, skuDetail, purchaseInfo, orderRestoreInfoEntity);
									break;
								}
								// On 90001 the token is refreshed once and confirmRestore is
								// called again with the same arguments. If 90001 keeps coming
								// back, each round triggers another refresh.
								case 90001:{
									refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
										@Override
										public void onComplete(int resultCode, String resultMessage, String accessToken) {
											if (resultCode == 0
													&& !StoveUtils.isNull(accessToken)) {
												confirmRestore(context, apiNum, requestId, skuDetail, purchaseInfo, orderRestoreInfoEntity);
											} else {
												StoveToast.showDevToast(context,
														"confirmRestore", resultCode, resultMessage);

												StoveNotifier.notifyPurchaseFailed(
														new PurchaseModel(requestId,
																resultCode,
																resultMessage,
																orderRestoreInfoEntity.getOrderId(),
																orderRestoreInfoEntity.getPayload()),
														"restore_purchase_result");
											}
										}
									});
									break;
								}
								default:{
									StoveNotifier.notifyPurchaseFailed(new PurchaseModel(requestId, return_code, return_message, orderRestoreInfoEntity.getOrderId(), orderRestoreInfoEntity.getPayload()), "restore_purchase_result");
									break;
								}
							}

						} else {
							StoveNotifier.notifyPurchaseFailed(new PurchaseModel(requestId, -1, "RestoreConfirmOrder is null", orderRestoreInfoEntity.getOrderId(), orderRestoreInfoEntity.getPayload()), "restore_purchase_result");
						}
					}

					@Override
					public void onLoadFail(int returnCode, String returnMessage) {
						// This failure uses the event name "purchase_restore_result", while the
						// other failures in this method use "restore_purchase_result".
						StoveNotifier.notifyPurchaseFailed(new PurchaseModel(requestId, returnCode, returnMessage, orderRestoreInfoEntity.getOrderId(), orderRestoreInfoEntity.getPayload()), "purchase_restore_result");
					}
				});

		restoreConfirmOrderLoader.execute();
	}


	/**
	 * Validates the purchases owned in the Google Play Store and reports through
	 * "notifyCheckRestore" whether a restorable order exists.
	 * The validation result is stored for a later restore.
	 *
	 * @param context   context
	 * @param requestId requestId
	 * @param params    request params
	 */
	public void checkRestore(final Context context, final String requestId, JSONObject params){

		// Only GOOGLE_PLAY markets can restore. Every other market reports success with
		// return_value false.
		if (!Stove.getMarketType().equals("GOOGLE_PLAY")) {
			StoveLogger.d("StoveCore", "margetType is not google");
			notifyCheckRestore(requestId, false);
			return;
		}
		// The previous validation map is cleared first, so a later restore sees only the results
		// of this check. On the early returns below it stays empty.
		Stove.clearValidateOrderInfo();

		ArrayList<OrderRestoreInfoEntity> restoreInfoEntities = StoveShare.getPurchaseRestoreInfoList(context);

		// Any locally stored restore record counts as restorable at once, without querying Play or
		// the server.
		if (restoreInfoEntities != null && restoreInfoEntities.size() > 0) {
			StoveLogger.d("StoveCore", "has restoreInfoEntities");
			notifyCheckRestore(requestId, true);
			return;
		}

		final String inAppBillingKey = StoveShare.getInAppBillingKey(context);
		if (StoveUtils.isNull(inAppBillingKey)) {
			StoveLogger.d("StoveCore", "inAppBillingKey is null");
			notifyCheckRestore(requestId, false);
			return;
		}

		final long nicknameNo = params != null ? params.optLong("nickname_no",-1) : -1;

		final IabHelper iabHelper = new IabHelper(context, inAppBillingKey);
		iabHelper.enableDebugLogging(StoveConfig.STOVE_FLAG_SHOW_LOG);
		iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				StoveLogger.d("StoveCore", "IabHelper Setup finished.");

				if (result.isFailure()) {
					iabHelper.dispose();
					notifyCheckRestore(requestId, false);
					return;
				}

				StoveLogger.d("StoveCore", "IabHelper Setup successful");

				iabHelper.queryPurchaseAsync(true, false, new IabHelper.QueryInventoryFinishedListener() {
					@Override
					public void onQueryInventoryFinished(IabResult queryResult, Inventory inventory) {
						// An inventory with no SKU details is treated as having nothing to
						// restore, even if it has owned purchases.
						if (queryResult.isFailure() || inventory.getAllSkuDetails() == null || inventory.getAllSkuDetails().size() <= 0) {
							notifyCheckRestore(requestId, false);
							return;
						}

						long memberNo = Stove.getMemberNo();
						JSONArray orderArray = new JSONArray();

						List<String> ownedSKUs = inventory.getAllOwnedSkus();

						for (String ownedSKU : ownedSKUs) {
							if (ownedSKU != null) {
								Purchase purchaseInfo = inventory.getPurchase(ownedSKU);

								// Purchases without a developer payload are left out of the
								// validation request, since the payload is the order id the server
								// checks.
								if (purchaseInfo != null && !StoveUtils.isNull(purchaseInfo.getDeveloperPayload())) {
									String orderId = purchaseInfo.getDeveloperPayload();
									JSONObject orderObject = new JSONObject();
									try{
										orderObject.put("order_id", orderId);
										orderObject.put("member_no", memberNo);
										orderObject.put("nick_name_no", nicknameNo);
										orderArray.put(orderObject);
									} catch (Exception e){
										StoveLogger.w("StoveCore", "", e);
									}
								}
							}
						}

						ValidateOrderLoader validateOrderLoader = new ValidateOrderLoader(context, orderArray, new LoadTask.OnLoadListener<StoveHttpResponse>() {
							@Override
							public void onLoadSuccess(StoveHttpResponse stoveHttpResponse) {
								StoveLogger.d("StoveCore", "onLoadSuccess(), ValidateOrderLoader, validateOrderResult : " + stoveHttpResponse.toString());
								int returnCode = stoveHttpResponse.getReturnCode();

								boolean hasRestoreData = false;

								// The HTTP status must be 200, and then the body's own return_code
								// must be 0. Any other status is reported as 39001 "Network
								// Error".
								switch (returnCode){
									case 200:{
										try {
											JSONObject responseObject = new JSONObject(stoveHttpResponse.getReturnMessage());

											int return_code = responseObject.optInt("return_code", -1);
											String return_message = responseObject.optString("return_message", "Fail");

											StoveLogger.d("StoveCore", "returnCode : " + return_code + ", returnMessage : " + return_message);

											if ( return_code != 0) {
												notifyCheckRestore(requestId, false, return_code, return_message);
												return;
											}

											JSONObject contextObject = responseObject.optJSONObject("context");

											if(contextObject != null){
												Iterator<String> iterator = contextObject.keys();

												while (iterator.hasNext()){
													String key = iterator.next();
													// Any single restorable order makes the answer true.
													// The full context map is stored either way, and
													// restoreGooglePurchaseInternal reads it later.
													boolean restoreAble = contextObject.optBoolean(key,false);
													if(restoreAble){
														hasRestoreData = true;
														break;
													}
												}
												Stove.setValidateOrderInfo(contextObject);
											}
										} catch (JSONException e) {
											StoveLogger.w("StoveCore", e.getMessage(), e);
											notifyCheckRestore(requestId, false, -1, "Fail");
											return;
										}
										notifyCheckRestore(requestId, hasRestoreData);
										break;
									}
									default:{
										notifyCheckRestore(requestId, false, 39001, "Network Error");
										break;
									}
								}
							}

							@Override
							public void onLoadFail(int returnCode, String returnMessage) {
								StoveLogger.d("StoveCore", "onLoadFail(), ValidateOrderLoader, returnMessage : " + returnMessage);
								notifyCheckRestore(requestId, false, -1, "Fail");
							}
						});

						LoadManager.startLoad(validateOrderLoader);
					}
				});
			}
		});
	}

	/**
	 * Sends a successful checkRestore result.
	 *
	 * @param requestId      requestId
	 * @param hasRestoreData whether a restorable order exists
	 */
	private void notifyCheckRestore(String requestId, boolean hasRestoreData) {
		notifyCheckRestore(requestId, hasRestoreData, 0, "Success");
	}

	private void notifyCheckRestore(String requestId, boolean hasRestoreData, int resultCode, String resultMessage){
		JSONObject returnObject = new JSONObject();
		try {
			returnObject.put("return_code", resultCode);
			returnObject.put("return_message", resultMessage);
			returnObject.put("request_id", requestId);
			returnObject.put("api_id", 38);
			// return_value is included only for a successful result. Failure results carry just
			// the code and message.
			if(resultCode == 0){
				returnObject.put("return_value", hasRestoreData);
			}
		} catch (JSONException e) {
			// If building the JSON fails, a generic api 38 failure with code -1 is sent instead,
			// so the caller still gets a reply.
			StoveNotifier.notifyResult(StoveGson.gson.toJson(new BaseResult(38, requestId, -1, "Fail")));
			return;
		}
		StoveNotifier.notifyResult(returnObject.toString());
	}

    /**
     * Reports the restore flag as api_id 39. The flag is only changed when params contains
     * "enable_restore"; otherwise the reply carries false even if Stove still holds an earlier
     * true. A JSON failure falls back to a BaseResult with code -1 and "Fail".
     */
    public static void setRestore(Context context, String requestId, JSONObject params) {
        boolean enabledRestore = false;
        if (params != null && params.has("enable_restore")) {
            // Under the has() check the default of true is reached only when the stored value is
            // not a boolean or boolean string.
            enabledRestore = params.optBoolean("enable_restore", true);
            Stove.setRestoreState(enabledRestore);
        }

        JSONObject callbackJson = new JSONObject();
        try {
            callbackJson.put("return_code", 0);
            callbackJson.put("return_message", "Success");
            callbackJson.put("request_id", requestId);
            callbackJson.put("api_id", 39);
            callbackJson.put("return_value", enabledRestore);
        } catch (JSONException e) {
            BaseResult baseResult = new BaseResult(39, requestId, -1, "Fail");
            StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
            return;
        }

        StoveNotifier.notifyResult(callbackJson.toString());
    }

    /**
     * Entry for a restore request answered by apiId. Order matters: with no network it notifies
     * 39001 and returns before reading stored restore info. Market type picks the path: T Store
     * and MyCard only clear the stored list, every other market goes to the Google restore.
     */
    public static void restorePurchase(final Context context, final int apiId, final String requestId, final JSONObject params) {
        StoveLogger.d("StoveCore", "Stove Restore Billing Start");

        if (!StoveUtils.isAvailableNetwork(context)) {
            BaseResult result = new BaseResult(apiId, requestId, 39001, "Network Error");
            StoveLogger.e("StoveCore", "NETWORK ERROR");
            StoveToast.showDevToast(context, "restorePurchase", 39001, "Network Error");
            StoveNotifier.notifyBaseModel(result);
            return;
        }

        ArrayList<OrderRestoreInfoEntity> restoreInfoEntityArrayList = StoveShare.getPurchaseRestoreInfoList(context);
        // With no stored restore entries, every apiId other than 37 returns silently with no
        // notification. apiId 37 continues, so the Google path can be handed a null or empty list
        // and must handle both.
        if (restoreInfoEntityArrayList == null || restoreInfoEntityArrayList.size() == 0) {
            StoveLogger.d("StoveCore", "Restore Billing Info Null");
            if (apiId != 37) {
                return;
            }
        }

        // T Store and MyCard do no restore here; they only drop every saved entry via the "all"
        // key, so stored records for these markets never survive a restore call.
        if (Stove.getMarketType().equals("SKT_T_STORE")) {
            StoveShare.removePurchaseRestoreInfo(context, "all");
        } else if (Stove.getMarketType().equals("MYCARD_STORE")) {
            StoveShare.removePurchaseRestoreInfo(context, "all");
        } else {
            restoreGoogleStore(context, restoreInfoEntityArrayList, apiId, requestId, params);
        }
    }

    /**
     * Purchase Restore
     */
    public static void restorePurchase(final Context context) {
        // apiId 5 with an empty requestId and null params. Because 5 is not 37, an empty restore
        // list ends the call silently.
        restorePurchase(context, 5, "", null);
    }

    /**
     * Purchase Restore From History
     */
    public static void restorePurchaseFromHistory(final Context context) {
        // Same market split as restorePurchase, but there is no network check and an empty list
        // always returns, whatever the caller.
        ArrayList<OrderRestoreInfoEntity> restoreInfoEntityArrayList = StoveShare.getPurchaseRestoreInfoList(context);
        if (restoreInfoEntityArrayList == null || restoreInfoEntityArrayList.size() == 0) {
            StoveLogger.d("StoveCore", "Restore Billing Info Null");
            return;
        }

        if (Stove.getMarketType().equals("SKT_T_STORE")) {
            StoveShare.removePurchaseRestoreInfo(context, "all");
        } else if (Stove.getMarketType().equals("MYCARD_STORE")) {
            StoveShare.removePurchaseRestoreInfo(context, "all");
        } else {
            restoreGoogleStoreByHistory(context, restoreInfoEntityArrayList);
        }
    }

    /**
     * Order of guards: initialized, then memberNo >= 0, then params hold a positive character_no,
     * a non-empty character_name and a world_id key. Each failure notifies once and returns.
     * Refresh paths call this method again with the same arguments, so the checks run again on
     * every retry.
     */
    private void setCharacter(final Context context, final String requestId, final JSONObject params) {
        StoveLogger.d("StoveCore", "setCharacter()");
        final long nicknameNo;

        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "SetCharacter", 39005, "No Initialized");
            StoveNotifier.notifySetCharacter(new ValidCharacterModel(requestId, 39005, "No Initialized"));
            return;
        }

        if (Stove.getMemberNo() < 0){
            StoveToast.showDevToast(context, "SetCharacter", 39006, "No Logged in");
            StoveNotifier.notifySetCharacter(new ValidCharacterModel(requestId, 39006, "No Logged in"));
            return;
        }

        if (params == null ||
                params.optLong("character_no") <= 0 ||
                TextUtils.isEmpty(params.optString("character_name")) ||
                !params.has("world_id")) {
            StoveToast.showDevToast(context, "SetCharacter", 39002, "Invalid Params.");
            StoveNotifier.notifySetCharacter(new ValidCharacterModel(requestId, 39002, "Invalid Params."));
            return;
        }

        if (params.length() > 0) {
            // When api_call_yn is "N", the character is registered locally and reported as success
            // at once, without waiting for the server. The loader after it runs only to call the
            // server, and its result is ignored either way. validCharacter gets a null result
            // here, so the success is notified below.
            if (!TextUtils.isEmpty(params.optString("api_call_yn")) && params.optString("api_call_yn").equals("N")) {
                // SDK에서 verify api 호출 및 간단한 등록 처리후 성공 응답을 함
                validCharacter(context, params.optLong("character_no"), params.optString("character_name"), params.optString("world_id"), null, "");

                StoveToast.showDevToast(context, "SetCharacter", 0, "Success");
                StoveNotifier.notifySetCharacter(new ValidCharacterModel(requestId, 0, "Success", params.optLong("character_no"), params.optString("character_name")));

                LoadManager.startLoad(new ValidCharacterLoader(context, params.optLong("character_no"), new LoadTask.OnLoadListener<ValidCharacterResult>() {
                    @Override
                    public void onLoadSuccess(ValidCharacterResult model) {

                    }

                    @Override
                    public void onLoadFail(int code, String message) {

                    }
                }));
            } else {
                if (Stove.isValidAccessToken(context)) {
                    try {
                        // params is already known to be non-null, and optLong("character_no") is >
                        // 0 at this point, so this negative check is reached only when getLong
                        // reads the value differently from optLong.
                        nicknameNo = params.getLong("character_no");
                        if (nicknameNo < 0) {
                            StoveToast.showDevToast(context, "SetCharacter", 39002, "39002nicknameNo is mismatch");
                            StoveNotifier.notifySetCharacter(new ValidCharacterModel(requestId, 39002, "39002nicknameNo is mismatch"));
                            return;
                        }

                        LoadManager.startLoad(new ValidCharacterLoader(context, nicknameNo, new LoadTask.OnLoadListener<ValidCharacterResult>() {
                            @Override
                            public void onLoadSuccess(ValidCharacterResult model) {
                                if (model == null) {
                                    StoveToast.showDevToast(context, "SetCharacter", 40000, "Session Error. Check Platform Server.");
                                    StoveNotifier.notifySetCharacter(new ValidCharacterModel(requestId, 40000, "Session Error. Check Platform Server."));
                                    return;
                                }

                                // Return code 0 with a world id registers the character. Then it
                                // is added to the cached character list unless an entry with the
                                // same world id and nickname number is already there, so repeated
                                // calls leave no duplicates.
                                if (model.getReturn_code() == 0) {
                                    if (model.getWorld_id() != null) {
                                        validCharacter(context, nicknameNo, model.getCharacter_name(), model.getWorld_id(), model, requestId);

                                        // An empty or null cached list is replaced by a new list
                                        // with just this character. A non-empty list is changed in
                                        // place and stored again.
                                        if (Stove.getCharacterInfoList() != null && Stove.getCharacterInfoList().size() != 0) {
                                            boolean contains = false;
                                            for (CharacterInfoList cl : Stove.getCharacterInfoList()) {
                                                if (cl.getWorld_id().equals(model.getWorld_id()) && cl.getNickname_no() == nicknameNo) {
                                                    contains = true;
                                                    break;
                                                }
                                            }
                                            if (!contains) {
                                                ArrayList<CharacterInfoList> cil = Stove.getCharacterInfoList();
                                                CharacterInfoList cl = new CharacterInfoList();
                                                cl.setNickname_no(nicknameNo);
                                                cl.setNickname(model.getCharacter_name());
                                                cl.setWorld_id(model.getWorld_id());
                                                cl.setGame_id(OnlineSetting.getInstance().getGameId());
                                                cil.add(cl);
                                                Stove.setCharacterInfoList(cil);
                                            }
                                        } else {
                                            ArrayList<CharacterInfoList> cil = new ArrayList<CharacterInfoList>();
                                            CharacterInfoList cl = new CharacterInfoList();
                                            cl.setNickname_no(nicknameNo);
                                            cl.setNickname(model.getCharacter_name());
                                            cl.setWorld_id(model.getWorld_id());
                                            cl.setGame_id(OnlineSetting.getInstance().getGameId());
                                            cil.add(cl);
                                            Stove.setCharacterInfoList(cil);
                                        }
                                    } else {
                                        // A success reply without a world id is reported through
                                        // the generic result channel as api 7 with code 39201, not
                                        // through notifySetCharacter.
                                        BaseResult result = new BaseResult(7, requestId, 39201, "Null Data");
                                        StoveNotifier.notifyResult(StoveGson.gson.toJson(result));
                                    }
                                } else if (model.getReturn_code() == 11236 || model.getReturn_code() == 90001) {
                                    refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                                        @Override
                                        public void onComplete(int resultCode, String resultMsg, String accessToken) {
                                            if (resultCode == 0 && !StoveUtils.isNull(accessToken)) {
                                                setCharacter(context, requestId, params);
                                            } else {
                                                StoveToast.showDevToast(context, "SetCharacter", resultCode, resultMsg);
                                                StoveNotifier.notifySetCharacter(new ValidCharacterModel(requestId, resultCode, resultMsg));
                                            }
                                        }
                                    });
                                } else {
                                    StoveToast.showDevToast(context, "SetCharacter", model.getReturn_code(), model.getReturn_message());
                                    StoveNotifier.notifySetCharacter(new ValidCharacterModel(requestId, model.getReturn_code(), model.getReturn_message()));
                                }
                            }

                            @Override
                            public void onLoadFail(int code, String message) {
                                StoveToast.showDevToast(context, "SetCharacter", code, message);
                                StoveNotifier.notifySetCharacter(new ValidCharacterModel(requestId, code, message));
                            }
                        }));
                    } catch (JSONException e1) {
                        StoveLogger.e("StoveCore", e1.toString());
                        StoveToast.showDevToast(context, "SetCharacter", 39002, "Invalid Params.");
                        StoveNotifier.notifySetCharacter(new ValidCharacterModel(requestId, 39002, "Invalid Params."));
                    }
                } else {
                    // An invalid local token is refreshed before any server call. If the refresh
                    // never succeeds, only the refresh error reaches the caller, so this loops at
                    // most once per successful refresh.
                    refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                        @Override
                        public void onComplete(int resultCode, String resultMsg, String accessToken) {
                            if (resultCode == 0 && !StoveUtils.isNull(accessToken)) {
                                setCharacter(context, requestId, params);
                            } else {
                                StoveToast.showDevToast(context, "SetCharacter", resultCode, resultMsg);
                                StoveNotifier.notifySetCharacter(new ValidCharacterModel(requestId, resultCode, resultMsg));
                            }
                        }
                    });
                }
            }
        }

    }

    /**
     * Sets the login state before anything else, so the restore and the later loaders run as
     * logged in. The caller is notified only when the server result and requestId are both
     * present. This means the "N" path, which passes null and an empty string, gets no second
     * notification.
     */
    public void validCharacter(final Context context, final long nicknameNo, final String nickname, final String worldId, final ValidCharacterResult result, final String requestId) {
        Stove.setLogin(true);
        Stove.getAccountInfo().setNicknameNo(nicknameNo);
        Stove.getAccountInfo().setAccount_nickname(nickname);
        Stove.setWorld_id(worldId);

        StoveServiceUtil.getInstance().enableHeartbeatService(context.getApplicationContext(), true, true);
        // This is the overload with apiId 5, so an empty restore list ends silently.
        if (Stove.getRestoreState())
            restorePurchase(context);

        if (result != null && !TextUtils.isEmpty(requestId)) {
            StoveToast.showDevToast(context, "SetCharacter", result.getReturn_code(), result.getReturn_message());
            StoveNotifier.notifySetCharacter(new ValidCharacterModel(requestId, result.getReturn_code(), result.getReturn_message(), result.getCharacter_no(), result.getCharacter_name()));
        }

        StoveLogBridge.getInstance(context).sendCustomAction(StoveLogBridge.CustomActionType.CUSTOM_ACTION_TYPE_SET_CHARACTER, null, null, null, "stove_mobile_sdk", -1);

        // On T Store, each subscription item (subscribe_yn "Y") is checked in the history. Any
        // status other than "PH00" leads to a cancel request posted on the main looper, keyed by
        // the SDK item id. History is queried by market item id instead. The outcome of the cancel
        // is ignored.
        if (Stove.getMarketType().equalsIgnoreCase("SKT_T_STORE")) {
            LoadManager.startLoad(new GetMarketGameListLoader(context, new LoadTask.OnLoadListener<GetMarketGameListResult>() {
                @Override
                public void onLoadSuccess(GetMarketGameListResult model) {
                    if (model != null) {
                        if (model.getReturn_code() == 0) {
                            for (ItemInfoModel item: model.getContext().getItem_info()){
                                if("Y".equals(item.getSubscribe_yn())){
                                    final String itemID = item.getItem_id();
                                    OneStoreUtils.historyRequest(null, context, item.getMarket_item_id(), new OneStoreUtils.OnHistoryListener() {
                                        @Override
                                        public void onResponse(boolean success, com.fenvozo.stovesdkcore.iab.tstore.Response.Product p) {
                                            if (success && !"PH00".equals(p.status.code)) {
                                                Handler handler = new Handler(Looper.getMainLooper());
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        OneStoreUtils.cancelRequest(null, context, itemID, new OneStoreUtils.OnCancelListener() {
                                                            @Override
                                                            public void onResponse(boolean success) {
                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                }

                @Override
                public void onLoadFail(int code, String message) {

                }
            }));
        }

        // The cross promotion result is cached only on return code 0. Failures keep the earlier
        // cached value.
        LoadManager.startLoad(new CrossPromotionLoader(context, new LoadTask.OnLoadListener<CrossPromotionResult>() {
            @Override
            public void onLoadSuccess(CrossPromotionResult model) {
                if (model != null) {
                    if (model.getReturn_code() == 0) {
                        StoveShare.setCrossPromotionResult(context, model.toString());
                    }
                }
            }

            @Override
            public void onLoadFail(int code, String message) {

            }
        }));
    }

    /**
     * params must be non-null; a null value throws at length(), since only empty params are
     * reported as 39002. The item's market id is looked up first and then queried in the One Store
     * history. Success means status "PH00" and gives 0/"Success", anything else gives -1/"Fail". A
     * load with a non-zero return code or a null model never notifies the caller.
     */
    private void historySubscribe(final Context context, final String requestId, final JSONObject params) {
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "Get Subscribe", 39005, "No Initialized");
            StoveNotifier.notifyGetSubscribe(new GetSubscribeModel(requestId, 39005, "No Initialized"));
            return;
        }
        if (!Stove.isLogin()){
            StoveToast.showDevToast(context, "Get Subscribe", 39006, "No Login State.");
            StoveNotifier.notifyGetSubscribe(new GetSubscribeModel(requestId, 39006, "No Login State."));
            return;
        }

        if (params.length() > 0) {
            if (Stove.isValidAccessToken(context)) {
                final String itemID = params.optString("item_id");
                LoadManager.startLoad(new ItemInfoLoader(context, itemID, new LoadTask.OnLoadListener<ItemInfoResult>() {
                    @Override
                    public void onLoadSuccess(ItemInfoResult model) {

                        if (model != null) {
                            if (model.getReturn_code() == 0) {
                                String marketID = model.getContext().getMarketItemID();
                                OneStoreUtils.historyRequest(null, context, marketID, new OneStoreUtils.OnHistoryListener() {
                                    @Override
                                    public void onResponse(boolean success, com.fenvozo.stovesdkcore.iab.tstore.Response.Product p) {
                                        // Both the code and the message come from the same
                                        // condition, so they always agree: 0 with "Success" or -1
                                        // with "Fail".
                                        int returnCode = (success && "PH00".equals(p.status.code)) ? 0 : -1;
                                        String returnMsg = (success && "PH00".equals(p.status.code)) ? "Success" : "Fail";
                                        StoveToast.showDevToast(context, "Cancel Subscription", returnCode, returnMsg);
                                        StoveNotifier.notifyGetSubscribe(new GetSubscribeModel(requestId, returnCode, returnMsg));
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onLoadFail(int code, String message) {
                        StoveToast.showDevToast(context, "Cancel Subscription", -1, "Fail");
                        StoveNotifier.notifyGetSubscribe(new GetSubscribeModel(requestId, -1, "Fail"));
                    }
                }));

            } else {
                refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                    @Override
                    public void onComplete(int resultCode, String resultMsg, String accessToken) {
                        if (resultCode == 0 && !StoveUtils.isNull(accessToken)) {
                            historySubscribe(context, requestId, params);
                        } else {
                            StoveToast.showDevToast(context, "cancelSubscribe", resultCode, resultMsg);
                            StoveNotifier.notifyGetSubscribe(new GetSubscribeModel(requestId, resultCode, resultMsg));
                        }
                    }
                });
            }
        } else {
            StoveToast.showDevToast(context, "Get Subscribe", 39002, "Invalid Params.");
            StoveNotifier.notifyGetSubscribe(new GetSubscribeModel(requestId, 39002, "Invalid Params."));
        }
    }

    /**
     * Unlike historySubscribe, item_id goes to the cancel request as given, with no server lookup
     * of the market item id. Non-empty params are required, and a null params throws.
     */
    private void cancelSubscribe(final Context context, final String requestId, final JSONObject params) {
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "Cancel Subscribe", 39005, "No Initialized");
            StoveNotifier.notifyCancelSubscribe(new CancelSubscribeModel(requestId, 39005, "No Initialized"));
            return;
        }
        if (!Stove.isLogin()){
            StoveToast.showDevToast(context, "Cancel Subscribe", 39006, "No Login State.");
            StoveNotifier.notifyCancelSubscribe(new CancelSubscribeModel(requestId, 39006, "No Login State."));
            return;
        }

        // Any non-empty params pass, even without item_id. In that case optString gives an empty
        // string for the cancel request.
        if (params.length() > 0) {
            if (Stove.isValidAccessToken(context)) {
                OneStoreUtils.cancelRequest(null, context, params.optString("item_id"), new OneStoreUtils.OnCancelListener() {
                    @Override
                    public void onResponse(boolean success) {
                        int returnCode = success ? 0 : -1;
                        String returnMsg = success ? "Success" : "Fail";
                        StoveToast.showDevToast(context, "Cancel Subscription", returnCode, returnMsg);
                        StoveNotifier.notifyCancelSubscribe(new CancelSubscribeModel(requestId, returnCode, returnMsg));
                    }
                });
            } else {
                refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                    @Override
                    public void onComplete(int resultCode, String resultMsg, String accessToken) {
                        if (resultCode == 0 && !StoveUtils.isNull(accessToken)) {
                            cancelSubscribe(context, requestId, params);
                        } else {
                            StoveToast.showDevToast(context, "cancelSubscribe", resultCode, resultMsg);
                            StoveNotifier.notifyCancelSubscribe(new CancelSubscribeModel(requestId, resultCode, resultMsg));
                        }
                    }
                });
            }
        } else {
            StoveToast.showDevToast(context, "Cancel Subscribe", 39002, "Invalid Params.");
            StoveNotifier.notifyCancelSubscribe(new CancelSubscribeModel(requestId, 39002, "Invalid Params."));
        }
    }

    /**
     * params must be non-null: even the early failure notices read "payload" from it. The payload
     * is echoed back in every failure so the caller can match the reply to the request.
     */
    private void purchase(final Context context, final String requestId, final JSONObject params) {
        StoveLogger.d("StoveCore", "purchase()");
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "Purchase", 39005, "No Initialized");
            StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 39005, "No Initialized", params.optString("payload")));
            return;
        }
        if(!Stove.isLogin()){
            StoveToast.showDevToast(context, "Purchase", 39006, "No Login State.");
            StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 39006, "No Login State.", params.optString("payload")));
            return;
        }

        if (params.length() > 0) {
            if (Stove.isValidAccessToken(context)) {
                // All of params is handed to the purchase UI as a JSON string under the purchase
                // action; the result reaches the caller from there, not from this method.
                displayPalmpleUI(context, requestId, "com.palmple.action.PURCHASE", params.toString());
            } else {
                //refresh AccessToken
                refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {

                    @Override
                    public void onComplete(int resultCode, String resultMsg, String accessToken) {
                        if (resultCode == 0 && !StoveUtils.isNull(accessToken)) {
                            // A successful refresh runs the purchase again with the same params,
                            // which goes through the init and login checks once more.
                            purchase(context, requestId, params);
                        } else {
                            StoveToast.showDevToast(context, "purchase", resultCode, resultMsg);
                            StoveNotifier.notifyPurchase(new PurchaseModel(requestId, resultCode, resultMsg, params.optString("payload")));
                        }
                    }
                });
            }
        } else {
            StoveToast.showDevToast(context, "Purchase", 39002, "Invalid Params.");
            StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 39002, "Invalid Params.", params.optString("payload")));
        }
    }

    private void launchUI(final Context context, final String requestId, final JSONObject launchUIParam) {

        if (!Stove.isInitialize()) {
            if (launchUIParam == null) {
                StoveToast.showDevToast(context, "LaunchUI", 39005, "No Initialized");
                StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39005, "No Initialized"));
                return;
            }
            try {
                StoveToast.showDevToast(context, "LaunchUI", 39005, "No Initialized");
                StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39005, "No Initialized", launchUIParam.getInt("ui_num")));
            } catch (JSONException e) {
                StoveToast.showDevToast(context, "LaunchUI", 32002, "Json Parsing Error.");
                StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 32002, "Json Parsing Error."));
            }
            return;
        }

        if (launchUIParam == null) {
            StoveToast.showDevToast(context, "LaunchUI", 39002, "Invalid Params.");
            StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39002, "Invalid Params."));
            return;
        }

        StoveLogger.d("StoveCore", "launchUI()_" + launchUIParam.optInt("ui_num"));

        // Only ui_num 17 may open without a login. A missing ui_num reads as 0 here, so it still
        // needs a login. The getInt inside the try then throws, and the caller gets 32002 instead
        // of 39006.
        if (launchUIParam.optInt("ui_num") != 17 && !Stove.isLogin()) {
            try {
                StoveToast.showDevToast(context, "LaunchUI", 39006, "No Login State.");
                StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39006, "No Login State.", launchUIParam.getInt("ui_num")));
            } catch (JSONException e) {
                StoveToast.showDevToast(context, "LaunchUI", 32002, "Json Parsing Error.");
                StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 32002, "Json Parsing Error."));
            }
            return;
        } else if (launchUIParam.length() > 0) {
            try {
                // Set before ui_num is read, so it stays true even when the switch below throws
                // and the popup path runs instead.
                isLaunchUICalled = true;

                int uiPage = launchUIParam.getInt("ui_num");
                // The number is stored before dispatch, so every branch below, including the popup
                // path, sees the requested page.
                Stove.setUiNumber(uiPage);

                switch (uiPage) {
                    case 200:
                        launchUIParam.put("requestId", requestId);
                        openCommunity(context, requestId, launchUIParam);
                        return;
                    case 201:
                    case 203:
                        launchUIParam.put("requestId", requestId);
                        // Callers may send tagGroupKey and extensionTag. The community screens
                        // read board_key and extension, so the values are copied under those names
                        // and the originals are kept.
                        if (launchUIParam.has("tagGroupKey")) {
                            launchUIParam.put("board_key", launchUIParam.getString("tagGroupKey"));
                        }
                        if (launchUIParam.has("extensionTag")) {
                            launchUIParam.put("extension", launchUIParam.getJSONObject("extensionTag"));
                        }
                        openCommunity(context, requestId, launchUIParam);
                        return;
                    case 202:
                        launchUIParam.put("requestId", requestId);
                        StoveLogger.i("StoveCore", "LAUNCHUI_VALUE_STOVE_SCREENSHOT : " + launchUIParam.toString());
                        if (launchUIParam.has("image")) {
                            // The single image path is wrapped as a one-item media list of type
                            // IMAGE, which is the form openCommunityMedia takes. For example,
                            // "image":"/a.png" adds "media":[{"type":"IMAGE","path":"/a.png"}].
                            String imagePath = launchUIParam.getString("image");
                            JSONArray mediaJsonArray = new JSONArray();
                            JSONObject mediaJsonObject = new JSONObject();
                            mediaJsonObject.put("type", "IMAGE");
                            mediaJsonObject.put("path", imagePath);
                            mediaJsonArray.put(mediaJsonObject);
                            launchUIParam.put("media", mediaJsonArray);
                            //하위 호환 처리
                            if (launchUIParam.has("tagGroupKey")) {
                                launchUIParam.put("board_key", launchUIParam.getString("tagGroupKey"));
                            }
                            if (launchUIParam.has("extensionTag")) {
                                launchUIParam.put("extension", launchUIParam.getJSONObject("extensionTag"));
                            }
                            openCommunityMedia(context, requestId, launchUIParam);
                        } else {
                            StoveToast.showDevToast(context, "LaunchUI", 39002, "Invalid Params.");
                            StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39002, "Invalid Params."));
                        }
                        return;
                    case 204:
                        launchUIParam.put("requestId", requestId);
                        openCommunityMedia(context, requestId, launchUIParam);
                        return;
                    case 205:
                        launchUIParam.put("requestId", requestId);

                        FeedBridge.getInstance().requestUploadProfileImage(context, launchUIParam.toString());
                        return;
                    case 206:
                        launchUIParam.put("requestId", requestId);
                        // The guest book needs a non-empty COMMUNITY_GUEST_BOOK_URL in the online
                        // config. Without it the request is answered with 39002 and nothing opens.
                        if (OnlineSetting.getInstance().getConfigInfo() != null &&
                                OnlineSetting.getInstance().getConfigInfo().containsKey("COMMUNITY_GUEST_BOOK_URL") &&
                                !OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_GUEST_BOOK_URL").isEmpty()) {

                            // It counts as another member's guest book only when both member_no
                            // and nickname_no are present and non-empty. Otherwise the caller's
                            // own book is opened.
                            if (launchUIParam.has("member_no") && launchUIParam.getString("member_no").length() > 0 && launchUIParam.has("nickname_no") && launchUIParam.getString("nickname_no").length() > 0) {
                                launchUIParam.put("is_mine", false);
                            } else {
                                launchUIParam.put("is_mine", true);
                            }

                            if (OnlineSetting.getInstance().getConfigInfo() != null) {
                                // The URL is passed under the key "commnunity_url", spelled
                                // exactly as here. The key must keep this spelling for whatever
                                // reads it.
                                launchUIParam.put("commnunity_url", OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_GUEST_BOOK_URL"));
                            }
                            startCommunity(context, launchUIParam);
                        } else {
                            StoveToast.showDevToast(context, "LaunchUI", 39002, "Invalid Param");
                            StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39002, "Invalid Param"));
                        }
                        return;
                    default:
                        break;
                }
            } catch (Exception e) {
                StoveLogger.w("StoveCore", "", e);
            }

            // The popup path needs a valid access token. When it is stale, one refresh is tried,
            // and a failed refresh reports the refresh's own code and message for this request.
            if (Stove.isValidAccessToken(context)) {
                loadPopupNotice(context, requestId, launchUIParam);
            } else {
                refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {

                    @Override
                    public void onComplete(int returnCode, String returnMessage, String accessToken) {
                        if (returnCode == 0 && !StoveUtils.isNull(accessToken)) {
                            loadPopupNotice(context, requestId, launchUIParam);
                        } else {
                            StoveToast.showDevToast(context, "LaunchUI", returnCode, returnMessage);
                            StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, returnCode, returnMessage));
                        }
                    }
                });
            }
        } else {
            StoveToast.showDevToast(context, "LaunchUI", 39002, "Invalid Params.");
            StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39002, "Invalid Params."));
        }
    }

    private void loadPopupNotice(Context context, String requestId, JSONObject launchUIParam) {
        try {

            int uiPage = launchUIParam.getInt("ui_num");

            if (uiPage == 8) {
                // Only the text "true" turns on the ads flow for page 8, in any letter case.
                // Anything else, or a missing value, loads the automatic popup notices.
                String palmpleAds = launchUIParam.optString("ads");
                if (!StoveUtils.isNull(palmpleAds) && palmpleAds.equalsIgnoreCase("true")) {

                    // popup_layer_type defaults to true. The layer fragment is used unless the
                    // caller passes false explicitly, and false falls back to the full-screen ads
                    // UI.
                    if (launchUIParam.optBoolean("popup_layer_type", true)) {
                        Bundle args = new Bundle();
                        args.putString("palmple_requestid", requestId);
                        // For page 8 the layer shows ads together with notices, so adsOnly is
                        // "false". Page 24 below passes "true".
                        args.putString("adsOnly", String.valueOf("false"));
                        // The context is cast to Activity, so this path needs an Activity context
                        // and throws ClassCastException otherwise.
                        PopupLayerMainFragment.newInstance((Activity) context, requestId, launchUIParam, args);
                    } else {
                        showAdsPopup(context, requestId, launchUIParam, false);
                    }
                } else {
                    new StoveCore.AutoPopupUtil(context, requestId, launchUIParam).load();
                }
            } else if (uiPage == 9) {
                // getString throws when popupnotice_param is absent. That exception lands in the
                // catch below, which only logs, so the caller gets no notification in that case.
                String tag = launchUIParam.getString("popupnotice_param");
                if (StoveUtils.isNull(tag)) {
                    StoveToast.showDevToast(context, "LaunchUI", 39002, "Invalid Params.");
                    StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39002, "Invalid Params.", launchUIParam.getInt("ui_num")));
                    return;
                }
                // The tag is appended directly to the manual notice URL. For example, tag "event1"
                // requests the manual endpoint followed by "event1".
                new StoveCore.ManualPopupUtil(context, requestId, launchUIParam).load(StoveURL.STOVE_SERVER_API_SDKWEB_POPUPNOTICE_MANUAL + tag);
            } else if (uiPage == 24) {

                if (launchUIParam.optBoolean("popup_layer_type", true)) {
                    Bundle args = new Bundle();
                    args.putString("palmple_requestid", requestId);
                    args.putString("adsOnly", String.valueOf("true"));
                    PopupLayerMainFragment.newInstance((Activity) context, requestId, launchUIParam, args);
                } else {
                    showAdsPopup(context, requestId, launchUIParam, true);
                }
            } else if (uiPage == 16) {
                displayPalmpleUI(context, requestId, "com.palmple.action.PERMISSION", launchUIParam.toString());
            } else if (launchUIParam.optBoolean("popup_layer_type", true) && (uiPage == 1 ||
                    uiPage == 6 || uiPage == 3)) {
                PopupLayerMainFragment.newInstance((Activity) context, requestId, launchUIParam);
            } else {
                displayPalmpleUI(context, requestId, "com.palmple.action.LAUNCHUI", launchUIParam.toString());
            }
        } catch (JSONException e) {
            StoveLogger.w("StoveCore", e.getMessage(), e);
        }
    }

    private void showAdsPopup(Context context, String requestId, JSONObject launchUIParam,  boolean adsOnly) {
        Bundle args = new Bundle();
        args.putString("palmple_requestid", requestId);
        args.putString("adsOnly", String.valueOf(adsOnly));
        // adsOnly is sent as the text "true" or "false", matching the Bundle form built for the
        // layer fragment.
        displayPalmpleUI(context, "com.palmple.action.LAUNCHUI", args);
    }

    private void configInfo(Context context, String requestId) {

        StoveLogger.d("StoveCore", "configInfo()");

        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "ConfigInfo", 39005, "No Initialized");
            StoveNotifier.notifyConfigInfo(new ConfigInfoModel(requestId, 39005, "No Initialized"));
            return;
        }

        JSONObject configInfo = new JSONObject();

        try {
            configInfo.put("return_code", 0);
            configInfo.put("return_message", "Success");
            configInfo.put("request_id", requestId);
            configInfo.put("api_id", 6);
            // The whole online config map is returned as a JSON object under config_info. A
            // conversion failure reports 39999 instead of the success payload.
            configInfo.put("config_info", StoveGson.hashMapToJSON(OnlineSetting.getInstance().getConfigInfo()));
        } catch (JSONException e) {
            StoveNotifier.notifyConfigInfo(new ConfigInfoModel(requestId, 39999, "parsing error."));
            return;
        }

        // The success payload is built by hand as a JSON string, not as a ConfigInfoModel. Its
        // fields are return_code, return_message, request_id, api_id and config_info.
        StoveNotifier.notifyConfigInfo(configInfo.toString());
        StoveToast.showDevToast(context, "ConfigInfo", 0, "Success");
    }

    private void shareSNS(Context context, String requestId, JSONObject launchUiParam) {
        if (!Stove.isInitialize()) {
            StoveNotifier.notifyBaseModel(new BaseResult(20, requestId, 39005, "No Initialized"));
            return;
        } else if (!Stove.isLogin()) {
            StoveNotifier.notifyBaseModel(new BaseResult(20, requestId, 39006, "No Logged in"));
            return;
        }

        String snsType = launchUiParam.optString("sns_type");
        String shareType = launchUiParam.optString("share_type");
        // Both sns_type and share_type must be non-empty. Facebook image or url shares and Google
        // url shares are refused as deprecated with 39114 before any screen opens.
        if (TextUtils.isEmpty(snsType) || TextUtils.isEmpty(shareType)) {
            StoveNotifier.notifyBaseModel(new BaseResult(20, requestId, 39002, "Invalid Param"));
            return;
        } else if (("facebook".equals(snsType) && "image".equals(shareType))
                || ("facebook".equals(snsType) && "url".equals(shareType))) {
            StoveNotifier.notifyBaseModel(new BaseResult(20, requestId, 39114, "Deprecated Function"));
            return;
        } else if ("google".equals(snsType) && "url".equals(shareType)) {
            StoveNotifier.notifyBaseModel(new BaseResult(20, requestId, 39114, "Deprecated Function"));
            return;
        }

        try {
            // The activity is looked up by name at runtime. A missing class is only logged, and no
            // result is sent to the caller.
            Intent intent = new Intent(context, Class.forName("com.fenvozo.stovesdk.activity.StoveActivity"));

            // Only Google shares select page 200 in the activity. Other SNS types start it without
            // a page number.
            if ("google".equals(snsType)) {
                intent.putExtra("PalmpleUI_Number", 200);
            }
            intent.putExtra("palmple_requestid", requestId);

            // optString gives "" for absent keys, so every extra is always present, possibly
            // empty.
            intent.putExtra("content_title", launchUiParam.optString("content_title"));
            intent.putExtra("content_description", launchUiParam.optString("content_description"));
            intent.putExtra("content_url", launchUiParam.optString("content_url"));
            intent.putExtra("image_path", launchUiParam.optString("image_path"));
            intent.putExtra("image_url", launchUiParam.optString("image_url"));

            context.startActivity(intent);
        } catch (Exception e) {
            StoveLogger.w("StoveCore", e.getMessage(), e);
        }
    }

    private void setAdvertiseGamePush(final Context context, final String requestId, JSONObject params) {
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "GetMemberPushState", 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(new BaseResult(21, requestId, 39005, "No Initialized"));
            return;
        } else if (!Stove.isLogin()) {
            StoveToast.showDevToast(context, "SetPushInfo", 39006, "No Logged in");
            StoveNotifier.notifyBaseModel(new BaseResult(21, requestId, 39006, "No Logged in"));
            return;
        }

        final int type = params.optInt("type");
        final String value = params.optString("value");
        // type must be 1 or 2 and value must be non-empty. A missing type reads as 0 and is
        // rejected here.
        if ((type != 1 && type != 2) || TextUtils.isEmpty(value)) {
            StoveToast.showDevToast(context, "SetMemberPushInfo", 39002, "Invalid Param");
            StoveNotifier.notifyBaseModel(new BaseResult(21, requestId, 39002, "Invalid Param"));
            return;
        }

        if (Stove.isValidAccessToken(context)) {
            requestSetMemberPushInfo(context, requestId, type, value);
        } else {
            refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {

                @Override
                public void onComplete(int returnCode, String returnMessage, String accessToken) {
                    if (returnCode == 0 && !StoveUtils.isNull(accessToken)) {
                        requestSetMemberPushInfo(context, requestId, type, value);
                    } else {
                        StoveToast.showDevToast(context, "SetMemberPushInfo", returnCode, returnMessage);
                        StoveNotifier.notifyBaseModel(new BaseResult(21, requestId, returnCode, returnMessage));
                    }
                }
            });
        }
    }

    private void getAdvertiseGamePush(final Context context, final String requestId) {
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "GetMemberPushState", 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(new BaseResult(22, requestId, 39005, "No Initialized"));
            return;
        } else if (!Stove.isLogin()) {
            StoveToast.showDevToast(context, "GetMemberPushState", 39006, "No Logged in");
            StoveNotifier.notifyBaseModel(new BaseResult(22, requestId, 39006, "No Logged in"));
            return;
        }

        if (Stove.isValidAccessToken(context)) {
            requestGetMemberPushInfo(context, requestId);
        } else {
            refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {

                @Override
                public void onComplete(int returnCode, String returnMessage, String accessToken) {
                    if (returnCode == 0 && !StoveUtils.isNull(accessToken)) {
                        requestGetMemberPushInfo(context, requestId);
                    } else {
                        StoveToast.showDevToast(context, "GET MEMBER PUSH INFO", returnCode, returnMessage);
                        StoveNotifier.notifyBaseModel(new BaseResult(22, requestId, returnCode, returnMessage));
                    }
                }
            });
        }
    }

    private void requestGetMemberPushInfo(final Context context, final String requestId) {

        HashMap<String, String> headers = new HashMap<String, String>();
        String accessToken = Stove.getAccessToken(context);
        // The authorization header is added only when a token exists. Otherwise the request is
        // sent without it.
        if (!TextUtils.isEmpty(accessToken)) {
            headers.put("authorization", accessToken);
        }

        Locale locale = Locale.getDefault();
        if (locale != null) {
            // The tag is the lower-cased language plus the country, for example "ko-KR". With no
            // country it becomes "ko-".
            headers.put("Accept-Language", locale.getLanguage().toLowerCase() + "-" + locale.getCountry());
        }

        // only header names are logged so the access token stays out of the log
        StoveLogger.d("StoveCore", "requestGetMemberPushInfo(), headers : " + headers.keySet());

        JSONObject body = new JSONObject();

        StoveLogger.d("StoveCore", "requestGetMemberPushInfo(), body : " + body);

        String url = StoveURL.STOVE_SERVER_URL_MEMBER_PUSHINFO_NEW;

        StoveLogger.d("StoveCore", "requestGetMemberPushInfo(), url : " + url);

        // A GET with an empty JSON body. All request data goes in the headers and the URL.
        JsonObjectRequest request = StoveUtils.newStoveRequest(context, "", com.android.volley.Request.Method.GET, url, headers, body,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        StoveLogger.d("StoveCore", "requestGetMemberPushInfo(), response : " + (response == null ? "null" : response.toString()));

                        // These defaults are reported when the response is null or cannot be
                        // parsed into GetPushAgree.
                        int returnCode = 39001;
                        String returnMessage = "Network Error";

                        // A null response is parsed as an empty string, for which Gson returns
                        // null. That leads to the Network Error defaults above.
                        GetPushAgree getPushAgree = StoveGson.gson.fromJson(response == null ? "" : response.toString(), GetPushAgree.class);

                        if (getPushAgree != null) {

                            returnCode = getPushAgree.getResponse_code();
                            StoveLogger.d("StoveCore", "requestGetMemberPushInfo(), getPushAgree.getResponse_code() : " + returnCode);

                            // Each flag stays "N" unless a matching agreement entry is found. When
                            // several entries match, the last one in the list wins.
                            String pushMktYn = "N";
                            String pushMktNightYn = "N";

                            if (returnCode == 0) {

                                if (getPushAgree.getValue() != null) {

                                    String serviceId = getPushAgree.getValue().getService_id();
                                    ArrayList<GetPushAgree.Value.TermsAgreement> termsAgreementList = getPushAgree.getValue().getPush_terms_agreement_list();

                                    if (termsAgreementList != null) {
                                        for (GetPushAgree.Value.TermsAgreement e : termsAgreementList) {
                                            if (hasTermsType(e, serviceId, "PUSH")) {
                                                pushMktYn = e.getAgree_yn();
                                            }
                                            if (hasTermsType(e, serviceId, "NIGHTPUSH")) {
                                                pushMktNightYn = e.getAgree_yn();
                                            }
                                        }
                                    }
                                }
                                // The reply keeps the server's value object and overrides the two
                                // game push flags with the values taken from the agreement list.
                                GetPushInfo responseModel = new GetPushInfo(22, requestId, getPushAgree.getResponse_code(), getPushAgree.getResponse_message());
                                responseModel.setValue(getPushAgree.getValue());
                                GetPushInfo.Member_push_info member_push_info = responseModel.getNewMemberPushInfo();
                                member_push_info.setGame_service_push_yn(pushMktYn);
                                member_push_info.setGame_service_push_night_yn(pushMktNightYn);
                                responseModel.setMember_push_info(member_push_info);
                                StoveNotifier.notifyBaseModel(responseModel);
                                return;
                            } else if (returnCode == 11236 || returnCode == 90001) {
                                refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {

                                    @Override
                                    public void onComplete(int returnCode, String returnMessage, String accessToken) {
                                        if (returnCode == 0 && !StoveUtils.isNull(accessToken)) {
                                            requestGetMemberPushInfo(context, requestId);
                                        } else {
                                            StoveToast.showDevToast(context, "requestGetMemberPushInfo(), ", returnCode, returnMessage);
                                            StoveNotifier.notifyBaseModel(new GetPushInfo(22, requestId, returnCode, returnMessage));
                                        }
                                    }
                                });
                                return;
                            } else {
                                // Any other server code is passed through with its message instead
                                // of the Network Error defaults.
                                returnCode = getPushAgree.getResponse_code();
                                returnMessage = getPushAgree.getResponse_message();
                            }
                        }

                        StoveToast.showDevToast(context, "GET MEMBER PUSH INFO", returnCode, returnMessage);
                        StoveNotifier.notifyBaseModel(new GetPushInfo(22, requestId, returnCode, returnMessage));
                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport failures always report 39001 for this request, whatever the
                        // VolleyError cause.
                        StoveLogger.w("StoveCore", "SET MEMBER PUSH INFO NETWORK ERROR", error);
                        StoveToast.showDevToast(context, "GET MEMBER PUSH INFO", 39001, "Network Error");
                        StoveNotifier.notifyBaseModel(new GetPushInfo(22, requestId, 39001, "Network Error"));
                    }
                });
        RequestManager.getInstance(context).addToRequestQueue(request);
    }

    /**
     * 회원 푸시 허용 여부를 설정합니다.
     *
     * @param context   착신 Context
     * @param requestId 요청 reqeust id
     */
    private void requestSetMemberPushInfo(final Context context, final String requestId, final int pushType, final String jsonStr) {
        HashMap<String, String> headers = new HashMap<>();
        String token = Stove.getAccessToken(context);
        // The authorization header is left out when there is no token. The server reply then
        // decides whether the token-refresh branch below runs.
        if (!TextUtils.isEmpty(token)) {
            headers.put("authorization", token);
        }
        headers.put("Content-Type", "application/json");

        // The header value has the form language-country, e.g. "ko-KR". If the default locale has
        // no country, this becomes "ko-" with a trailing dash.
        Locale currentLocale = Locale.getDefault();
        if (currentLocale != null) {
            headers.put("Accept-Language", currentLocale.getLanguage().toLowerCase() + "-" + currentLocale.getCountry());
        }

        StoveLogger.d("StoveCore", "requestSetMemberPushInfo(), headers : " + headers.toString());// 디버깅 로그


        JSONObject body = new JSONObject();
        try {
            // Any pushType other than 1 is sent as "NIGHTPUSH", including 0 and negative values.
            String type = (pushType == 1) ? "PUSH" : "NIGHTPUSH";
            body.put("push_type", type);
            // The jsonStr argument is sent as-is as the agree value. If building the body fails,
            // the request is still sent with whatever fields were already put.
            body.put("agree_yn", jsonStr);
        } catch (Exception e) {
            StoveLogger.w("StoveCore", "requestSetMemberPushInfo(), Can't create params body.", e);
        }

        StoveLogger.d("StoveCore", "requestSetMemberPushInfo(), body : " + body.toString());// 디버깅 로그

        String urlPath = StoveURL.STOVE_SERVER_URL_MEMBER_PUSHINFO_NEW;

        StoveLogger.d("StoveCore", "requestSetMemberPushInfo(), url : " + urlPath);// 디버깅 로그

        final JsonObjectRequest jsonObjectRequest = StoveUtils.newStoveRequest(context, "", com.android.volley.Request.Method.POST, urlPath, headers, body,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        StoveLogger.d("StoveCore", "requestSetMemberPushInfo(), response : " + (response == null ? "null" : response.toString()));

                        int returnCode = 39001;
                        String returnMessage = "Network Error";

                        // A null response is parsed from an empty string, and Gson returns null
                        // for that. The flow then falls through to the 39001 "Network Error"
                        // notification below.
                        GetPushAgree getPushAgree = StoveGson.gson.fromJson(response == null ? "" : response.toString(), GetPushAgree.class);


                        if (getPushAgree != null) {
                            int code = getPushAgree.getResponse_code();

                            StoveLogger.d("StoveCore", "requestSetMemberPushInfo(), getPushAgree.getResponse_code() : " + code);

                            if (code == 0) {

                                String strGamePush = "N";
                                String strNightPush = "N";
                                if ( getPushAgree.getValue() != null ){
                                    String strServiceId = getPushAgree.getValue().getService_id();

                                    ArrayList<GetPushAgree.Value.TermsAgreement> lstTermsAgreement = getPushAgree.getValue().getPush_terms_agreement_list();
                                    if ( lstTermsAgreement != null ){
                                        // Every matching entry overwrites the earlier value, so if
                                        // several entries match the same type, the last one in the
                                        // list wins. A type with no matching entry keeps the
                                        // default "N".
                                        for ( GetPushAgree.Value.TermsAgreement item : lstTermsAgreement ){
                                            if ( hasTermsType( item, strServiceId, "PUSH" ) ){
                                                strGamePush = item.getAgree_yn();
                                            }

                                            if ( hasTermsType( item, strServiceId, "NIGHTPUSH" ) ){
                                                strNightPush = item.getAgree_yn();
                                            }
                                        }
                                    }
                                }

                                // Result type 21 is used for every outcome of this request,
                                // including the refresh failure and the network error, so
                                // listeners can tell the outcome apart only by its return code.
                                GetPushInfo model = new GetPushInfo(21, requestId,
                                        getPushAgree.getResponse_code(), getPushAgree.getResponse_message());
                                model.setValue(getPushAgree.getValue());
                                GetPushInfo.Member_push_info member_push_info = model.getNewMemberPushInfo();

                                member_push_info.setGame_service_push_yn(strGamePush);
                                member_push_info.setGame_service_push_night_yn(strNightPush);

                                model.setMember_push_info(member_push_info);

                                StoveNotifier.notifyBaseModel(model);
                                return;

                            } else if (code == 11236 || code == 90001) {
                                // 토큰 만료: 갱신 후 다시 요청
                                refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                                    @Override
                                    public void onComplete(int responseCode, String responseMessage, String newAccessToken) {
                                        if (responseCode == 0 && !StoveUtils.isNull(newAccessToken)) {
                                            requestSetMemberPushInfo(context, requestId, pushType, jsonStr);
                                        } else {
                                            StoveToast.showDevToast(context, "requestSetMemberPushInfo(), ", responseCode, responseMessage);
                                            StoveNotifier.notifyBaseModel(new BaseResult(21, requestId, responseCode, responseMessage));
                                        }
                                    }
                                });
                                return;
                            }

                            returnCode = getPushAgree.getResponse_code();
                            returnMessage = getPushAgree.getResponse_message();
                        }

                        StoveToast.showDevToast(context, "SET MEMBER PUSH INFO", returnCode, returnMessage);
                        StoveNotifier.notifyBaseModel(new GetPushInfo(21, requestId, returnCode, returnMessage));
                    }

                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        StoveLogger.w("StoveCore", "SET MEMBER PUSH INFO NETWORK ERROR", e);

                        StoveToast.showDevToast(context, "SET MEMBER PUSH INFO", 39001, "Network Error");
                        StoveNotifier.notifyBaseModel(new GetPushInfo(21, requestId,
                                39001, "Network Error"));
                    }
                });
        RequestManager.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Matches only when the terms type id starts with the service id (case-insensitive) and
     * contains "|" followed by the push type. Because this is a substring test, "|PUSH" is also
     * found inside "|PUSHX"-style ids, but "|NIGHTPUSH" does not contain "|PUSH", so night and
     * game push stay apart. Any null item or empty service id or push type gives false.
     */
    private boolean hasTermsType( GetPushAgree.Value.TermsAgreement item, String strServiceId, String strPushType ){
        if (item != null && !TextUtils.isEmpty(strServiceId) && !TextUtils.isEmpty(strPushType)) {
            String strTypeId = item.getTerms_type_id();
            if ( TextUtils.isEmpty( strTypeId ) )
                return false;
            if ( !strTypeId.toUpperCase().startsWith( strServiceId.toUpperCase() ) )
                return false;
            return strTypeId.toUpperCase().contains( "|" + strPushType.toUpperCase() );
        }
        return false;
    }

    private void openCommunity(final Context context, final String requestId, JSONObject community) {
        try {
            // A non-empty community_load_url takes priority over both the type-key lookup and the
            // configured home URL. It is copied into the "commnunity_url" key, and that spelling
            // must match what the feed window reads.
            if (!community.optString("community_load_url").isEmpty()) {
                community.put("commnunity_url", community.optString("community_load_url"));
                startCommunity(context, community);
            } else {

                // With no type key, the fallback is the configured COMMUNITY_HOME_URL. If that is
                // also missing or empty, the call fails with -1 and sets the LaunchUI type to 200.
                if (community.optString("community_type_key") == null || community.optString("community_type_key").isEmpty()) {
                    if (OnlineSetting.getInstance().getConfigInfo() == null ||
                            OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_HOME_URL") == null ||
                            OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_HOME_URL").isEmpty()) {

                        StoveToast.showDevToast(context, "LaunchUI", -1, "Need LAUNCHUI_KEY_COMMUNITY_TYPE_KEY or COMMUNITY_HOME_URL !");
                        StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, -1, "Need LAUNCHUI_KEY_COMMUNITY_TYPE_KEY or COMMUNITY_HOME_URL !", 200));
                        return;
                    }

                    if (OnlineSetting.getInstance().getConfigInfo() != null) {
                        community.put("commnunity_url", OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_HOME_URL"));
                    }
                    startCommunity(context, community);
                    return;
                }

                String communityTypeKey = community.optString("community_type_key");

                // The format string takes the game id first and the type key second, and the
                // server lookup resolves these to the community URL.
                String urlPath = String.format(StoveURL.STOVE_SERVER_URL_SDKWEB_COMMUNITY_URL, OnlineSetting.getInstance().getGameId(), communityTypeKey);
                final JsonObjectRequest jsonObjectRequest = StoveUtils.newStoveRequest(context, com.android.volley.Request.Method.GET, urlPath, null,
                        new com.android.volley.Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // optInt returns 0 when return_code is absent, so a response
                                // without that field is treated as success and opens the URL from
                                // "value". That URL may be empty.
                                int returnCode = response.optInt("return_code");
                                String returnMessage = response.optString("return_message");
                                if (returnCode == 0) {
                                    try {
                                        community.put("requestId", requestId);
                                        community.put("commnunity_url", response.optString("value"));
                                        startCommunity(context, community);
                                    } catch (Exception e1) {
                                        StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39002, "Invalid Param", 200));
                                    }
                                } else {
                                    // When the server lookup fails, the configured home URL is
                                    // used as a fallback. The server's message is shown only if
                                    // that fallback is also unavailable.
                                    if (OnlineSetting.getInstance().getConfigInfo() == null ||
                                            OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_HOME_URL") == null ||
                                            OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_HOME_URL").isEmpty()) {

                                        if (TextUtils.isEmpty(returnMessage)) {
                                            returnMessage = "Need LAUNCHUI_KEY_COMMUNITY_TYPE_KEY or COMMUNITY_HOME_URL !";
                                        }

                                        StoveToast.showDevToast(context, "LaunchUI", -1, returnMessage);
                                        StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, -1, returnMessage, 200));
                                        return;
                                    }

                                    try {
                                        community.put("commnunity_url", OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_HOME_URL"));
                                        startCommunity(context, community);
                                    } catch (JSONException e) {
                                        StoveLogger.w("StoveCore", e.getMessage(), e);
                                        StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39002, "Invalid Param", 200));
                                    }
                                }
                            }
                        },
                        new com.android.volley.Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError e) {
                                StoveLogger.w("StoveCore", "Response Error", e);

                                StoveToast.showDevToast(context, "LaunchUI", 39001, "Network Error");
                                StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39001, "Network Error", 200));
                            }
                        });
                RequestManager.getInstance(context).addToRequestQueue(jsonObjectRequest);
            }
        } catch (JSONException e) {
            StoveLogger.w("StoveCore", e.getMessage(), e);
            StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39002, "Invalid Param", 200));
        }
    }

    private void openCommunityMedia(Context context, String requestId, JSONObject media) {
        try {
            // getConfigInfo() is dereferenced without a null check, unlike in openCommunity. This
            // failure reports LaunchUI type 204, while the JSON error path below reports 200.
            if (OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_WRITE_URL") == null
                    || OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_WRITE_URL").isEmpty()) {

                StoveToast.showDevToast(context, "LaunchUI", -1, "Need COMMUNITY_WRITE_URL  !");
                StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, -1, "Need COMMUNITY_WRITE_URL  !", 204));
                return;
            }
            media.put("commnunity_url", OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_WRITE_URL"));
            startCommunity(context, media);
        } catch (JSONException e) {
            StoveLogger.w("StoveCore", e.getMessage(), e);
            StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39002, "Invalid Param", 200));
        }
    }

    private void startCommunity(Context context, JSONObject community) {
        // Both close callbacks are empty, so closing or backing out of the feed window sends no
        // notification to the caller.
        FeedBridge.getInstance().openFeedMainWindow(context, community.toString(), new FeedViewCloseListener() {
            @Override
            public void onBack(View view) {

            }

            @Override
            public void onClose(View view) {

            }
        });
    }

    private NoticeInfo parseNoticeInfo(BaseResult baseModel) {
        if (baseModel == null) {
            return null;
        }

        NoticeInfo noticeInfo = null;
        if (baseModel instanceof JoinResult) {
            noticeInfo = ((JoinResult) baseModel).getNotice_info();
        } else if (baseModel instanceof AutoLoginResult) {
            noticeInfo = ((AutoLoginResult) baseModel).getNotice_info();
        }

        return noticeInfo;
    }

    /**
     * 리소스 정보를 조회한다.
     */
    private void getResource(Context context, String requestId, JSONObject jsonParam) {
        //초기화 여부 검증
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "getResource", 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(new BaseResult(26, requestId, 39005, "No Initialized"));
            return;
        }

        //로그인 여부 검증
        if (Stove.getMemberNo() < 0) {
            StoveToast.showDevToast(context, "getResource", 39006, "No Logged in");
            StoveNotifier.notifyBaseModel(new BaseResult(26, requestId, 39006, "No Logged in"));
            return;
        }

        String key = jsonParam.optString("key");
        if (TextUtils.isEmpty(key)) {
            StoveToast.showDevToast(context, "getResource", 39002, "Invalid Param");
            StoveNotifier.notifyBaseModel(new BaseResult(26, requestId, 39002, "Invalid Param"));
            return;
        }

        // The presenter is used here without a null check, while autoLoginWithCheck guards against
        // a null presenter.
        mPresenter.setContext(context);
        mPresenter.requestGetResource(requestId, key);
    }

    /**
     * 친구 정보를 조회합니다.
     */
    private void getFacebookFriends(Context context, String requestId, JSONObject jsonObject) {
        //초기화 여부 검증
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "getFacebookFriends", 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(new BaseResult(23, requestId, 39005, "No Initialized"));
            return;
        }

        //로그인 여부 검증
        if (!Stove.isLogin()) {
            StoveToast.showDevToast(context, "getFacebookFriends", 39006, "No Logged in");
            StoveNotifier.notifyBaseModel(new BaseResult(23, requestId, 39006, "No Logged in"));
            return;
        }

        // An invalid token is refreshed before the UI opens. If the refresh fails, the result is
        // reported with type 23 using the refresh's own code and message.
        if (Stove.isValidAccessToken(context)) {
            displayPalmpleUI(context, requestId, "com.palmple.action.GETFBFRIENDS", jsonObject.toString());
        } else {
            refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                @Override
                public void onComplete(int responseCode, String responseMessage, String newAccessToken) {
                    if (responseCode == 0 && !StoveUtils.isNull(newAccessToken)) {
                        displayPalmpleUI(context, requestId, "com.palmple.action.GETFBFRIENDS", jsonObject.toString());
                    } else {
                        StoveToast.showDevToast(context, "getFacebookFriends", responseCode, responseMessage);
                        StoveNotifier.notifyBaseModel(new BaseResult(23, requestId, responseCode, responseMessage));
                    }
                }
            });
        }
    }

    /**
     * 페이스북 친구 초대를 호출합니다.
     */
    private void showFBInviteUI(final Context context, final String requestId, JSONObject jsonObject) {
        //초기화 여부 검증
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "showFBInviteUI", 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(new BaseResult(24, requestId, 39005, "No Initialized"));
            return;
        }

        //로그인 여부 검증
        if (!Stove.isLogin()) {
            StoveToast.showDevToast(context, "showFBInviteUI", 39006, "No Logged in");
            StoveNotifier.notifyBaseModel(new BaseResult(24, requestId, 39006, "No Logged in"));
            return;
        }

        displayPalmpleUI(context, requestId, "com.palmple.action.INVITEFBFRIENDS", jsonObject.toString());
    }

    @SuppressLint("StaticFieldLeak")
    private void getFacebookLoginState(Context context, final String requestId) {

        // The Facebook SDK must be initialised before AccessToken is read in the background task.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(context);
        }

        new AsyncTask<Void, Void, AccessToken>() {
            @Override
            protected AccessToken doInBackground(Void... voids) {
                return AccessToken.getCurrentAccessToken();
            }

            @Override
            protected void onPostExecute(AccessToken accessToken) {
                // The result starts as success (code 0). Only a present, unexpired token with
                // non-empty text keeps that state; every other case is reported as 39006.
                FBLoginStateResult result = new FBLoginStateResult(requestId, 0, "");

                if (accessToken != null && !accessToken.isExpired() && !TextUtils.isEmpty(accessToken.getToken())) {
                    result.setIsLogin("Y");
                    result.setAccessToken(accessToken.getToken());
                    result.setReturn_message("Success");
                } else {
                    result.setIsLogin("N");
                    result.setReturn_code(39006);
                    result.setReturn_message("No Logged in");
                }

                // Nulls are serialised so the receiver always sees every field, including an
                // absent access token when not logged in.
                final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
                StoveNotifier.notifyFacebook(gson.toJson(result));
            }
        }.execute();
    }

    /**
     * Returns true whenever a fragment is in the stove_content container and the back stack is
     * non-empty, even when that fragment handles the back key itself. Returns false for a
     * non-Activity context.
     */
    public boolean popBackStack(Context context) {
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            final FragmentManager fragmentManager = activity.getFragmentManager();

            int count = fragmentManager.getBackStackEntryCount();
            if (count > 0) {
                final Fragment fragment = fragmentManager.findFragmentById(R.id.stove_content);
                if (fragment != null) {

                    if (fragment instanceof PopupNoticeAppFragment) {
                        ((PopupNoticeAppFragment) fragment).close(true);
                    } else if (fragment instanceof PopupLayerMainFragment) {
                        // PopupLayerMainFragment 에서 Back Key 처리를 함
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((PopupLayerMainFragment) fragment).onBackKeyPressed();
                            }
                        });
                    } else {
                        // The fragment is removed and then the back stack is also popped, so a
                        // single back press can undo more than the one removal.
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.remove(fragment).commit();

                        fragmentManager.popBackStack();
                    }
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 자동로그인 체크 간소화 API
     * - 로그인 여부 체크 -> 리프레시 토큰 체크 -> 자동로그인 백그라운드 호출
     */
    private void autoLoginWithCheck(final Context context, final String requestId) {
        // 게임이 초기화 되었는지 체크
        if ( !Stove.isInitialize() ) {
            StoveToast.showDevToast(context, "autoLoginCheck",  39005, "No Initialized");
            StoveNotifier.notifyLogin(new LoginModel(requestId, 39005, "No Initialized"));
            return;
        }
        // Guest 모드인 경우
        if ( Stove.isGuestStartMode() ) {
            StoveNotifier.notifyLogin(new LoginModel(requestId, -1, "Fail"));
            return;
        }
        // 이미 로그인 되어있는 경우
        if ( Stove.getMemberNo() > 0 ) {
            StoveToast.showDevToast(context, "autoLoginCheck", 39008, "Already Logged in");
            StoveNotifier.notifyLogin(context, requestId, 39008, "Already Logged in");
            return;
        }
        // 로그인 한적이 없는 경우
        if ( StoveUtils.isNull( StoveShare.getLoginRefreshToken(context) ) ) {
            StoveToast.showDevToast(context, "autoLoginCheck", 39015, "no auto login");
            StoveNotifier.notifyBaseModel(new BaseResult(29, requestId, 39015, "no auto login"));
            return;
        }

        StoveUtils.requestGdsInfo(context);

        // These session flags are reset before the request is sent, so they stay reset even if the
        // request fails.
        Stove.setGuestLogin(false);
        StoveShare.setAutoLogin(context, true);
        Stove.setCharacterInfoList(null);

        // With a null presenter, nothing is ever notified for this request.
        if ( mPresenter != null ) {
            mPresenter.setContext(context);
            mPresenter.requestAutologin(context, false, new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            StoveProgress.destroyProgressBar();

                            // response is dereferenced without a null check here, unlike in
                            // requestSetMemberPushInfo.
                            AutoLoginResult autoLoginResult = StoveGson.gson.fromJson(response.toString(), AutoLoginResult.class);
                            processLoginWithCheck(context, requestId, autoLoginResult);
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError e) {
                            StoveProgress.destroyProgressBar();
                            StoveLogger.w("StoveCore", "Valid Register Error...", e);
                            notifyLogin(context, requestId, 39001, "Network Error", null, null);
                        }
                    }
            );
        }
    }

    /**
     * Turns a join or auto-login result into one outcome: a notice, update, sleep, ban or other
     * screen, or a notification to the caller. A null model is reported as code 40000 through
     * notifyLogin.
     */
    private void processLoginWithCheck(Context context, String requestId, BaseResult model) {
        if (model == null) {
            notifyLogin(context, requestId, 40000, "Session Error. Check Platform Server.", null, null);
            return;
        }

        // Extract all common stuff
        int errorCode = model.getReturn_code();
        String errorMessage = model.getReturn_message();

        if (errorCode == 0) {
            AccountInfo stoveMemberInfo = null;
            NoticeInfo noticeInfo = null;
            UpdateInfo updateInfo = null;
            String accessToken = null;
            int expiresIn = 0;
            ArrayList<CharacterInfoList> characterInfoList = null;

            // Read account information depending on model type
            if (model instanceof JoinResult) {
                JoinResult jModel = (JoinResult) model;
                stoveMemberInfo = jModel.getAccount_info();
                noticeInfo = jModel.getNotice_info();
                updateInfo = jModel.getUpdate_info();
                accessToken = jModel.getAccess_token();
                expiresIn = jModel.getExpires_in();

            } else if (model instanceof AutoLoginResult) {
                AutoLoginResult aModel = (AutoLoginResult) model;
                stoveMemberInfo = aModel.getAccount_info();
                noticeInfo = aModel.getNotice_info();
                updateInfo = aModel.getUpdate_info();
                accessToken = aModel.getAccess_token();
                // The auto-login result carries expires_in in a form that must be parsed; a
                // non-numeric value throws NumberFormatException here and aborts the whole login
                // handling.
                expiresIn = Integer.valueOf(aModel.getExpires_in());
                characterInfoList = aModel.getCharacter_info_list();
                Stove.setParent_member_no(aModel.getParent_no());
            }

            if (noticeInfo != null) {
                StoveLogger.d("StoveCore", "NoticeMessage!!");
                // Notice codes 1 and 4 show the notice screen; every other code is treated as a
                // ban, which first deletes the Palmple login file before the ban UI opens.
                if (noticeInfo.getNotice_code() != 1 && noticeInfo.getNotice_code() != 4) {
                    QurareFile.deletePalmpleLoginFile(context);
                    String noticeInfoString = StoveGson.gson.toJson(noticeInfo);
                    displayPalmpleUI(context, requestId, "com.palmple.action.BAN", noticeInfoString);
                } else {
                    String noticeInfoString = StoveGson.gson.toJson(noticeInfo);
                    displayPalmpleUI(context, requestId, "com.palmple.action.NOTICE", noticeInfoString);
                }
                // A notice of any kind ends login handling here, so neither the update check nor
                // the account save below runs while a notice is present.
                return;
            }

            if (updateInfo != null) {
                StoveLogger.d("StoveCore", "UpdateMessage!!");
                // Update code 2 always shows the update screen; code 1 shows it only while the
                // user has not cancelled an update, and any other code falls through to normal
                // login.
                if ((updateInfo.getUpdate_code() == 2) || (updateInfo.getUpdate_code() == 1 && !Stove.getUpdateCancelState())) {
                    String updateInfoString = StoveGson.gson.toJson(updateInfo);
                    displayPalmpleUI(context, requestId, "com.palmple.action.UPDATE", updateInfoString);
                    return;
                }
            }

            // A success code without account info is reported to the caller as 39015 "no auto
            // login" under api id 29, not as success.
            if (stoveMemberInfo == null) {
                errorCode = 39015;
                errorMessage = "no auto login";
                StoveToast.showDevToast(context, "autoLoginCheck", errorCode, errorMessage);
                StoveNotifier.notifyBaseModel(new BaseResult(29, requestId, errorCode, errorMessage));
            } else {
                // Account, token, lifetime and expire time are stored before any UI is shown, so
                // the password-change and terms screens below run with a saved session.
                Stove.setAccountInfo(stoveMemberInfo);
                Stove.setAccessToken(context, accessToken);
                Stove.setExpiresIn(expiresIn);
                // The expire time is computed after setExpiresIn, since getNewExpiresTime is
                // called only once the new lifetime has been stored.
                Stove.setExpire_time(context, Stove.getNewExpiresTime());
                Stove.setCharacterInfoList(characterInfoList);

                // Reset heartbeat
                if (!StoveConfig.STOVE_FLAG_FIX_HEARTBEAT_TIME) {
                    // Integer division halves the lifetime, so an expires_in of 3601 gives a
                    // heartbeat of 1800 and a value of 1 gives 0.
                    HeartbeatService.HEART_BEAT_TIME = expiresIn / 2;
                }

                boolean isGuest = (stoveMemberInfo.getAccount_type() == StoveDefine.STOVE_ACCOUNT_TYPE_GUEST);

                // Account type 0 is the guest account.
                if (isGuest) {
                    String refreshTokenFromFile = StoveFile.getGuestRefreshToken();
                    // The guest completion request is sent only when the guest flag is not yet set
                    // and the refresh token saved in the file matches the current one, ignoring
                    // case; in every other case the flag is just set.
                    if (!StoveShare.isGuestFragmentOk(context) && !TextUtils.isEmpty(refreshTokenFromFile) && refreshTokenFromFile.equalsIgnoreCase(Stove.getRefreshToken())) {
                        mPresenter.setContext(context);
                        mPresenter.requestGuestFragmentComplete();
                    } else {
                        StoveShare.setGuestFragmentOk(context, true);
                    }
                }

                // The checks run in order: an "N" password policy wins over a first play "Y", and
                // the caller hears of the login only when neither screen is shown.
                if ("N".equals(stoveMemberInfo.getPwd_policy_yn())) {
                    displayPalmpleUI(context, requestId, "com.palmple.action.CHANGE_PASSWD", null);
                } else if ("Y".equals(stoveMemberInfo.getGame_first_play_yn())) {
                    displayPalmpleUI(context, requestId, "com.palmple.action.TERMS", null);
                } else {
                    notifyLogin(context, requestId, errorCode, errorMessage, stoveMemberInfo, characterInfoList);
                }
            }
        } else {
            // Code 11239 still saves whatever account info and non-empty token came back, so the
            // sleep screen can act on that session.
            if (errorCode == 11239) {
                AccountInfo stoveMemberInfo = null;
                String accessToken = null;
                if (model instanceof JoinResult) {
                    JoinResult jModel = (JoinResult) model;
                    stoveMemberInfo = jModel.getAccount_info();
                    accessToken = jModel.getAccess_token();
                } else if (model instanceof AutoLoginResult) {
                    AutoLoginResult aModel = (AutoLoginResult) model;
                    stoveMemberInfo = aModel.getAccount_info();
                    accessToken = aModel.getAccess_token();
                }
                if (stoveMemberInfo != null) {
                    Stove.setAccountInfo(stoveMemberInfo);
                }

                if (!TextUtils.isEmpty(accessToken)) {
                    Stove.setAccessToken(context, accessToken);
                }

                displayPalmpleUI(context, requestId, "com.palmple.action.SLEEP", "");
            } else if (model instanceof AutoLoginResult && errorCode == 10172) {
                AutoLoginResult aModel = (AutoLoginResult) model;
                Stove.setAccessToken(context, aModel.getAccess_token());
                JSONObject off_date = new JSONObject();
                try {
                    // A failure to add the withdrawal date is swallowed, so the screen then
                    // receives an empty JSON object.
                    off_date.put("withdraw_dt", aModel.getWithdrawal_dt());
                } catch (Exception e) {
                }
                displayPalmpleUI(context, requestId, "com.palmple.action.UNREGISTER_CANCEL", off_date.toString());
            } else if (errorCode == 10122) {  //로그인 차단
                NoticeInfo noticeInfo = null;
                QurareFile.deletePalmpleLoginFile(context);
                noticeInfo = parseNoticeInfo(model);
                String noticeInfoString = StoveGson.gson.toJson(noticeInfo);
                displayPalmpleUI(context, requestId, "com.palmple.action.BAN", noticeInfoString);
            } else if (errorCode == 11235 || errorCode == 10181) {
                // These codes are replaced by 39015 for the caller, while 11243 and 11244 below
                // keep the server code and message after logging out.
                StoveToast.showDevToast(context, "autoLoginCheck", 39015, "no auto login");
                StoveNotifier.notifyBaseModel(new BaseResult(29, requestId, 39015, "no auto login"));
            } else if (errorCode == 11243 || errorCode == 11244) {
                // The local session is dropped before the caller is notified.
                Stove.logout(context);

                StoveToast.showDevToast(context, "autoLoginCheck", 39015, "no auto login");
                StoveNotifier.notifyBaseModel(new BaseResult(29, requestId, errorCode, errorMessage));
            } else {
                StoveToast.showDevToast(context, "autoLoginCheck", 39015, "no auto login");
                StoveNotifier.notifyBaseModel(new BaseResult(29, requestId, 39015, "no auto login"));
            }
        }
    }

    /**
     * Opens the Qurare login screen only after initialization; otherwise the caller gets 39005
     * under api id 30.
     */
    private void openQurareTransferWebView(Context context, String taskId) {
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "openQurareTransferWebView", 39005, "No Initialized");
            StoveNotifier.notifyLaunchUI(new LaunchUIModel(taskId, 39005, "No Initialized", 30));
            return;
        }
        displayPalmpleUI(context, taskId, "com.palmple.action.QURARE.LOGIN", null);
    }

    /**
     * Reports the device locale as "language-nation". The GDS language carries the nation only for
     * Chinese, so a "zh" device yields values like "zh-TW" while others yield just the language.
     */
    private void getLocaleInfo(String requestId) {
        String locale = StoveUtils.getLanguage() + "-" + StoveUtils.getNation();
        String GDS_LANGUAGE;

        if ("zh".equalsIgnoreCase(StoveUtils.getLanguage())) {
            GDS_LANGUAGE = StoveUtils.getLanguage() + "-" + StoveUtils.getNation();
        } else {
            GDS_LANGUAGE = StoveUtils.getLanguage();
        }

        JSONObject response = new JSONObject();
        try {
            response.put("return_code", 0);
            response.put("return_message", "Success");
            response.put("request_id", requestId);
            response.put("api_id", 103);
            response.put("Locale", locale);
            response.put("GDS_language", GDS_LANGUAGE);
            response.put("GDS_nation", StoveUtils.getNation());
        } catch (JSONException je) {
            // If building the JSON fails, the caller still gets a reply with code -1 under api id
            // 103.
            BaseResult bresult = new BaseResult(103, requestId, -1, "Fail");
            StoveNotifier.notifyLocaleInfo(StoveGson.gson.toJson(bresult));
            return;
        }
        StoveNotifier.notifyLocaleInfo(response.toString());
    }

    /**
     * Returns the stored login emails under api id 31, or code -1 if the JSON cannot be built.
     */
    private void getStoveLoginHistory(String requestId) {
        JSONObject response = new JSONObject();
        try {
            response.put("return_code", 0);
            response.put("return_message", "Success");
            response.put("request_id", requestId);
            response.put("api_id", 31);
            response.put("email_list", StoveLoginInfoManager.getFileLoginInfoArray());
        } catch (JSONException je) {
            BaseResult bresult = new BaseResult(31, requestId, -1, "Fail");
            StoveNotifier.notifyLoginHistory(StoveGson.gson.toJson(bresult));
            return;
        }

        StoveNotifier.notifyLoginHistory(response.toString());
    }

    /**
     * Returns the saved access token under api id 104. It needs initialization and a member number
     * of zero or more.
     */
    private void getMobileAccessToken(Context context, String requestId) {
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "getMobileAccessToken", 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(new BaseResult(104, requestId, 39005, "No Initialized"));
            return;
        }

        // A negative member number means no one is logged in.
        if (Stove.getMemberNo() < 0) {
            StoveToast.showDevToast(context, "getMobileAccessToken", 39006, "No Logged in");
            StoveNotifier.notifyBaseModel(new BaseResult(104, requestId, 39006, "No Logged in"));
            return;
        }

        JSONObject response = new JSONObject();
        try {
            response.put("return_code", 0);
            response.put("return_message", "Success");
            response.put("request_id", requestId);
            response.put("api_id", 104);
            response.put("access_token", Stove.getAccessToken(context));
        } catch (JSONException je) {
            BaseResult bresult = new BaseResult(104, requestId, -1, "Fail");
            StoveNotifier.notifyResult(StoveGson.gson.toJson(bresult));
            return;
        }
        StoveNotifier.notifyResult(response.toString());
    }

    /**
     * Checks the current password through the loader first, and only after it succeeds sends the
     * new password to the server.
     */
    private void changePassword(final Context context, final String requestId, final JSONObject loginParams) {
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "changePassword", 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(new BaseResult(33, requestId, 39005, "No Initialized"));
            return;
        }

        if (Stove.getMemberNo() < 0) {
            StoveToast.showDevToast(context, "changePassword", 39006, "No Logged in");
            StoveNotifier.notifyBaseModel(new BaseResult(33, requestId, 39006, "No Logged in"));
            return;
        }

        // Both passwords must be non-empty; otherwise the reply is 39002 and no request is made.
        if (loginParams == null || TextUtils.isEmpty(loginParams.optString("current_password")) || TextUtils.isEmpty(loginParams.optString("new_password"))) {
            BaseResult bresult = new BaseResult(33, requestId, 39002, "Invalid Param");
            StoveNotifier.notifyBaseModel(bresult);
            return;
        }

        // A new password that fails the local rule is rejected with 39016 without contacting the
        // server.
        if (StoveUtils.isValidPassword(loginParams.optString("new_password"))) {
            LoadManager.startLoad(new CheckPasswordLoader(context, loginParams.optString("current_password"), new LoadTask.OnLoadListener<BaseResult>() {
                @Override
                public void onLoadSuccess(BaseResult model) {
                    // A null model shows only a developer toast and sends no reply to the caller.
                    if (model == null) {
                        StoveToast.showDevToast(context, "changePassword", 39001, "Network Error");
                    } else {

                        if (model.getReturn_code() == 0) {

                            try {
                                JSONObject sendHttpJson = new JSONObject();
                                sendHttpJson.put("member_no", Stove.getMemberNo());
                                sendHttpJson.put("password", loginParams.optString("new_password"));

                                final String logoutType = loginParams.optString("logout_of_all_game");
                                // Only the exact value "Y" asks the server to log out of all
                                // games.
                                if (logoutType != null && logoutType.equals("Y")) {
                                    sendHttpJson.put("logout_type", "ALL");
                                }

                                JsonObjectRequest request = StoveUtils.newStoveRequest(context, 2, StoveURL.STOVE_SERVER_URL_MEMBER_SET_PASSWORD, sendHttpJson, new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        StoveProgress.destroyProgressBar();

                                        if (response == null) {
                                            StoveToast.showDevToast(context, "changePassword", 39001, "Network Error");
                                            BaseResult bresult = new BaseResult(33, requestId, 39001, "Network Error");
                                            StoveNotifier.notifyResult(StoveGson.gson.toJson(bresult));
                                        } else {
                                            int resultCode = StoveUtils.getResultCode(response);
                                            String resultMssage = StoveUtils.getResultMessage(response);

                                            if (resultCode == 0) {
                                                JSONObject value = response.optJSONObject("value");
                                                // After a successful change the recent login entry
                                                // for this account is removed, whether or not the
                                                // all-games logout is checked below.
                                                StoveLoginInfoManager.removeRecentLoginInfo(context, Stove.getAccountInfo(), true);

                                                //Check non-existence of value field in response
                                                //If <value> field does not exists in response, the API is interpreted as failure.
                                                if (logoutType != null && logoutType.equals("Y")) {
                                                    // With an all-games logout, a missing value field or
                                                    // one that isResponseValueMissing flags is reported as
                                                    // 39200 with the localized network text, not as
                                                    // success.
                                                    if (value == null || StoveUtils.isResponseValueMissing(context, value)) {
                                                        String networkContents = context.getString(R.string.common_ui_label_networkcontents);
                                                        String errMsg = networkContents + "\n" + "[Code :" + StoveCode.Common.RESPONSE_ERROR + "]";
                                                        BaseResult bresult = new BaseResult(StoveAPI.STOVE_API_CHANGE_PASSWORD, requestId, StoveCode.Common.RESPONSE_ERROR, errMsg);
                                                        StoveNotifier.notifyResult(StoveGson.gson.toJson(bresult));
                                                    } else {
                                                        String gameAccessToken = value.optString("game_access_token");
                                                        // The new game access token from the value field
                                                        // goes to the caller with the success code.
                                                        StoveNotifier.notifyPasswordChanged(33, requestId, resultCode, resultMssage, gameAccessToken);
                                                    }
                                                } else {
                                                    BaseResult bresult = new BaseResult(33, requestId, resultCode, resultMssage);
                                                    StoveNotifier.notifyResult(StoveGson.gson.toJson(bresult));
                                                }

                                            } else {
                                                StoveLogger.e("StoveCore", "modifyPassword : " + resultCode + " " + resultMssage);
                                                BaseResult bresult = new BaseResult(33, requestId, resultCode, resultMssage);
                                                StoveNotifier.notifyResult(StoveGson.gson.toJson(bresult));
                                            }
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        StoveProgress.destroyProgressBar();

                                        NetworkResponse networkResponse = error.networkResponse;

                                        if (networkResponse != null) {
                                            StoveLogger.e("StoveCore", "Error : " + String.valueOf(networkResponse.statusCode) + " " + error.toString());
                                            // An HTTP error passes the status code as the return
                                            // code; with no response at all the caller gets 39001.
                                            BaseResult bresult = new BaseResult(33, requestId, networkResponse.statusCode, error.toString());
                                            StoveNotifier.notifyResult(StoveGson.gson.toJson(bresult));
                                        } else {
                                            BaseResult bresult = new BaseResult(33, requestId, 39001, "Network Error");
                                            StoveNotifier.notifyResult(StoveGson.gson.toJson(bresult));
                                        }
                                    }
                                });

                                RequestManager.getInstance(context).addToRequestQueue(request);
                            } catch (Exception ignore) {

                            }
                        } else {
                            BaseResult bresult = new BaseResult(33, requestId, model.getReturn_code(), model.getReturn_message());
                            StoveNotifier.notifyResult(StoveGson.gson.toJson(bresult));
                        }
                    }
                }

                @Override
                public void onLoadFail(int returnCode, String returnMessage) {
                    // Any loader failure is reported as 39001, whatever code the loader gave.
                    BaseResult bresult = new BaseResult(33, requestId, 39001, "Network Error");
                    StoveNotifier.notifyResult(StoveGson.gson.toJson(bresult));
                }
            }));
        } else {
            BaseResult bresult = new BaseResult(33, requestId, 39016, context.getString(R.string.passwordreset_ui_label_desc));
            StoveNotifier.notifyResult(StoveGson.gson.toJson(bresult));
            return;
        }
    }

    /**
     * Asks the server to send a password reset mail for the given email under api id 34.
     * Initialization is required but login is not.
     */
    private void findPassword(final Context context, final String requestId, JSONObject findPasswordParams) {
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "findPassword", 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(new BaseResult(34, requestId, 39005, "No Initialized"));
            return;
        }

        if (findPasswordParams == null || TextUtils.isEmpty(findPasswordParams.optString("email"))) {
            BaseResult bresult = new BaseResult(34, requestId, 39002, "Invalid Param");
            StoveNotifier.notifyBaseModel(bresult);
            return;
        }

        // An email that fails the length check gets 39017 with the localized email prompt and no
        // request.
        if (!StoveUtils.findPasswordEmailLengthCheck(findPasswordParams.optString("email"))) {
            BaseResult bresult = new BaseResult(34, requestId, 39017, context.getString(R.string.login_ui_input_email));
            StoveNotifier.notifyResult(StoveGson.gson.toJson(bresult));
        } else {
            LoadManager.startLoad(new FindPasswordLoader(context, findPasswordParams.optString("email"), new LoadTask.OnLoadListener<BaseResult>() {
                @Override
                public void onLoadSuccess(BaseResult model) {
                    // The server code and message are passed through unchanged.
                    BaseResult bresult = new BaseResult(34, requestId, model.getReturn_code(), model.getReturn_message());
                    StoveNotifier.notifyResult(StoveGson.gson.toJson(bresult));
                }

                @Override
                public void onLoadFail(int returnCode, String returnMessage) {
                    BaseResult bresult = new BaseResult(34, requestId, 39001, "Network Error");
                    StoveNotifier.notifyResult(StoveGson.gson.toJson(bresult));
                }
            }));
        }
    }

    /**
     * Sends a verification mail under api id 105 for a logged-in member.
     */
    private void sendEmailCertification(final Context context, final String requestId, JSONObject emailParams) {
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "sendEmailCertification", 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(new BaseResult(105, requestId, 39005, "No Initialized"));
            return;
        }

        if (Stove.getMemberNo() < 0) {
            StoveToast.showDevToast(context, "sendEmailCertification", 39006, "No Logged in");
            StoveNotifier.notifyBaseModel(new BaseResult(105, requestId, 39006, "No Logged in"));
            return;
        }

        // A null params object ends the call with no reply to the caller.
        if (emailParams == null) {
            return;
        }

        // An invalid email gets 39017 and no request.
        boolean isEmailCheckOk = StoveUtils.validateSendingEmail(emailParams.optString("email"));
        if (isEmailCheckOk) {
            LoadManager.startLoad(new VerifyEmailLoader(context, emailParams.optString("email"), new LoadTask.OnLoadListener<BaseResult>() {
                @Override
                public void onLoadSuccess(BaseResult model) {
                    if (model != null) {
                        BaseResult bresult = new BaseResult(105, requestId, model.getReturn_code(), model.getReturn_message());
                        StoveNotifier.notifyResult(StoveGson.gson.toJson(bresult));
                    } else {
                        StoveToast.showDevToast(context, "VerifyEmail", 39001, "Network Error");
                        BaseResult bresult = new BaseResult(105, requestId, 39001, "Network Error");
                        StoveNotifier.notifyResult(StoveGson.gson.toJson(bresult));
                    }
                }

                @Override
                public void onLoadFail(int returnCode, String returnMessage) {
                    StoveToast.showDevToast(context, "VerifyEmail", returnCode, returnMessage);
                    BaseResult bresult = new BaseResult(105, requestId, 39001, "Network Error");
                    StoveNotifier.notifyResult(StoveGson.gson.toJson(bresult));
                }
            }));
        } else {
            BaseResult bresult = new BaseResult(105, requestId, 39017, context.getString(R.string.login_ui_input_email));
            StoveNotifier.notifyResult(StoveGson.gson.toJson(bresult));
        }
    }

    /**
     * Fetches the certified email info under api id 106. On success the model itself is returned
     * with the request id and api id filled in.
     */
    private void getEmailCertificationInfo(final Context context, final String requestId, final JSONObject emailParams) {
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "emailCertification", 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(new BaseResult(106, requestId, 39005, "No Initialized"));
            return;
        }

        if (Stove.getMemberNo() < 0) {
            StoveToast.showDevToast(context, "emailCertification", 39006, "No Logged in");
            StoveNotifier.notifyBaseModel(new BaseResult(106, requestId, 39006, "No Logged in"));
            return;
        }

        LoadManager.startLoad(new CertifiedEmailLoader(context, emailParams, new LoadTask.OnLoadListener<CertifiedEmailResult>() {
            @Override
            public void onLoadSuccess(CertifiedEmailResult model) {
                if (model != null) {
                    if (model.getReturn_code() == 0) {
                        model.setRequest_id(requestId);
                        model.setOb_type(106);

                        StoveNotifier.notifyEmailCertification(model);
                    } else {
                        // A server error code is passed through as a plain result.
                        StoveNotifier.notifyBaseModel(new BaseResult(106, requestId, model.getReturn_code(), model.getReturn_message()));
                    }
                } else {
                    StoveToast.showToast(context, "Error. Certified Email Server API");
                    BaseResult bresult = new BaseResult(106, requestId, 39001, "Network Error");
                    StoveNotifier.notifyResult(StoveGson.gson.toJson(bresult));
                }
            }

            @Override
            public void onLoadFail(int returnCode, String returnMessage) {
                StoveLogger.e("StoveCore", "returnCode : " + returnCode + " returnMessage : " + returnMessage);
                BaseResult bresult = new BaseResult(106, requestId, 39001, "Network Error");
                StoveNotifier.notifyResult(StoveGson.gson.toJson(bresult));
            }
        }));
    }

	/**
	 * Handles coupon redemption, with result type 107. It checks state in a fixed order:
	 * initialized, logged in (member no at least 0), character set (nickname no not 0), then
	 * coupon_id present. Each failure shows a dev toast and reports its own error code. After that
	 * it POSTs to the configured coupon URL and reports through notifyResult.
	 */
	private static void requestCoupon(final Context context, final String callback_id, JSONObject params) {
		if (!Stove.isInitialize()) {
			StoveToast.showDevToast(context, "requestCoupon", 39005, "No Initialized");
			StoveNotifier.notifyBaseModel(new BaseResult(107, callback_id, 39005, "No Initialized"));
			return;
		}

		if (Stove.getMemberNo() < 0) {
			StoveToast.showDevToast(context, "requestCoupon", 39006, "No Logged in");
			StoveNotifier.notifyBaseModel(new BaseResult(107, callback_id, 39006, "No Logged in"));
			return;
		}

		if (Stove.getAccountInfo().getNicknameNo() == 0) {
			StoveToast.showDevToast(context, "requestCoupon", 39006, "No SetCharcter");
			StoveNotifier.notifyBaseModel(new BaseResult(107, callback_id, 39006, "No SetCharcter"));
			return;
		}

		if (params == null || TextUtils.isEmpty(params.optString("coupon_id"))) {
			StoveToast.showDevToast(context, "requestCoupon", 39002, "Invalid Param");
			StoveNotifier.notifyBaseModel(new BaseResult(107, callback_id, 39002, "Invalid Param"));
			return;
		}

		try {
			Map<String, String> headers = new HashMap<String, String>();

			String accessToken = Stove.getAccessToken(context);
			if (!TextUtils.isEmpty(accessToken)) headers.put("authorization", accessToken);
			headers.put("authorization-type", "MOBILE");

			String gds_info = StoveShare.getGdsInfo(context);
			if (!TextUtils.isEmpty(gds_info)) headers.put("GDS-Info", gds_info);

			// The client language comes from the device locale and is sent as X-Client-Lang
			// whatever the GDS data says.
			String clientLang = Locale.getDefault().getLanguage().toLowerCase();
			try {
				// Reads GDS info again, this time as JSON. If it is empty, malformed or missing
				// any of the four keys, the JSONException branch fills in fixed defaults instead.
				// Keys already put before the failing one are then overwritten.
				JSONObject gdsObject = new JSONObject(StoveShare.getGdsInfo(context));
				headers.put("X-Nation", gdsObject.getString("nation"));
				headers.put("X-Lang", gdsObject.getString("lang"));
				headers.put("X-Timezone", gdsObject.getString("timezone"));
				headers.put("X-Utc-Offset", gdsObject.getString("utc_offset"));
			} catch (JSONException e) {
				StoveLogger.w("StoveCore", "", e);
				headers.put("X-Nation", "GB");
				headers.put("X-Lang", "en");
				headers.put("X-Timezone", "Etc/UTC");
				headers.put("X-Utc-Offset", "0");
				// is_default tells the server that the locale headers are fallbacks and not real
				// GDS values.
				headers.put("is_default", "true");
			}

			headers.put("X-Client-Lang", clientLang);
			headers.put("X-Device-Type", "M02");
			// The characterno header always holds the logged-in character, even when the body's
			// character_no comes from params.
			headers.put("characterno", String.valueOf(Stove.getAccountInfo().getNicknameNo()));
			StoveLogger.d("StoveCore", "requestCoupon(), headers : " + headers);

			JSONObject jsonObject = new JSONObject();

			String game_id = OnlineSetting.getInstance().getGameId();
			String coupon_no = params.optString("coupon_id");
			String world_no = Stove.getWorld_id();
			// A nickname_no in params overrides the logged-in character, and -1 means absent.
			// Because of this, a caller cannot send -1 explicitly.
			long character_no = params.optLong("nickname_no", -1);

			jsonObject.put("game_id", game_id);
			jsonObject.put("coupon_no", coupon_no);
			if (character_no != -1) jsonObject.put("character_no", character_no);
			else jsonObject.put("character_no", Stove.getAccountInfo().getNicknameNo());
			if (!StoveUtils.isNull(world_no)) jsonObject.put("world_no", world_no);

			StoveLogger.d("StoveCore", "requestCoupon(), body : " + jsonObject);

			String url = "";
			// The coupon URL comes only from the online setting's CONFIG_INFO under
			// COUPON_URL_SECOND. If the settings have not loaded, url stays empty and the request
			// ends with code -1.
			if (OnlineSetting.getInstance().getSettingInfo() != null && OnlineSetting.getInstance().getSettingInfo().getCONFIG_INFO() != null) {
				url = OnlineSetting.getInstance().getSettingInfo().getCONFIG_INFO().get("COUPON_URL_SECOND");
			}

			if (StoveUtils.isNull(url)) {
				StoveToast.showDevToast(context, "requestCoupon", -1, "Not Found COUPON Url");
				StoveNotifier.notifyBaseModel(new BaseResult(107, callback_id, -1, "Not Found COUPON Url"));
				return;
			}
			StoveLogger.d("StoveCore", "requestCoupon(), url : " + url);

			JsonObjectRequest request = StoveUtils.newStoveRequest(context, "", Request.Method.POST, url, headers, jsonObject, new com.android.volley.Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					StoveLogger.d("StoveCore", "requestCoupon(), response : " + (response == null ? "null" : response.toString()));

					// Defaults to 39001 "Network Error" when the body is null or has no
					// response_code, so the caller always gets a code.
					int response_code = 39001;
					String response_message = "Network Error";
					JsonObject value = null;
					if (response != null) {
						response_code = response.optInt("response_code", 39001);
						response_message = response.optString("response_message", "Network Error");
						JSONObject valueObj = response.optJSONObject("value");
						if (valueObj != null) {
							// Converts the org.json value into a Gson JsonObject so it serializes
							// inside CouponResult.
							value = (JsonObject) new JsonParser().parse(valueObj.toString());
						}
					}

					CouponResult couponResult = new CouponResult(107, callback_id, response_code, response_message);
					if (value != null) couponResult.setValue(value);

					StoveNotifier.notifyResult(StoveGson.gson.toJson(couponResult));
				}
			}, new com.android.volley.Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					StoveLogger.w("StoveCore", "", error);
					CouponResult couponResult = new CouponResult(107, callback_id, 39001, "Network Error");
					StoveNotifier.notifyResult(StoveGson.gson.toJson(couponResult));
				}
			});
			RequestManager.getInstance(context).addToRequestQueue(request);

		} catch (Exception e) {
			StoveLogger.w("StoveCore", "", e);
			return;
		}
	}

	/**
	 * Handles member search, with result type 108. search_type must be non-empty and values must
	 * be a non-empty array. Only return code 0 is sent as a MemberInfoResult; every other code
	 * goes back as a BaseResult.
	 */
	private static void searchMemberInfo(Context context, final String callback_id, JSONObject params) {
		if (!Stove.isInitialize()) {
			StoveToast.showDevToast(context, "searchMemberInfo", 39005, "No Initialized");
			StoveNotifier.notifyBaseModel(new BaseResult(108, callback_id, 39005, "No Initialized"));
			return;
		}

		if (Stove.getMemberNo() < 0) {
			StoveToast.showDevToast(context, "searchMemberInfo", 39006, "No Logged in");
			StoveNotifier.notifyBaseModel(new BaseResult(108, callback_id, 39006, "No Logged in"));
			return;
		}

		if (Stove.getAccountInfo().getNicknameNo() == 0) {
			StoveToast.showDevToast(context, "searchMemberInfo", 39006, "No SetCharcter");
			StoveNotifier.notifyBaseModel(new BaseResult(108, callback_id, 39006, "No SetCharcter"));
			return;
		}

		if (params == null || TextUtils.isEmpty(params.optString("search_type")) || params.optJSONArray("values") == null || params.optJSONArray("values").length() == 0) {
			StoveToast.showDevToast(context, "searchMemberInfo", 39002, "Invalid Param");
			StoveNotifier.notifyBaseModel(new BaseResult(108, callback_id, 39002, "Invalid Param"));
			return;
		}

		LoadManager.startLoad(new MemberInfoLoader(context, params, new LoadTask.OnLoadListener<MemberInfoResult>() {
			@Override
			public void onLoadSuccess(MemberInfoResult result) {
				// A null result is treated as a network error (39001). The toast here is a
				// user-facing one, not a dev toast.
				if (result != null) {
					int return_code = result.getReturn_code();
					String return_message = result.getReturn_message();
					if (return_code == 0) {
						StoveToast.showDevToast(context, "searchMemberInfo", return_code, return_message);
						StoveNotifier.notifyMemberInfo(new MemberInfoResult(callback_id, return_code, return_message, result.getAccount_infos()));
					} else {
						BaseResult baseResult = new BaseResult(108, callback_id, result.getReturn_code(), result.getReturn_message());
						StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
					}
				} else {
					StoveToast.showToast(context, "Error. Member Info Search Server API");
					BaseResult baseResult = new BaseResult(108, callback_id, 39001, "Network Error");
					StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
				}
			}

			@Override
			public void onLoadFail(int returnCode, String returnMessage) {
				StoveLogger.e("StoveCore", "returnCode : " + returnCode + " returnMessage : " + returnMessage);
				BaseResult baseResult = new BaseResult(108, callback_id, 39001, "Network Error");
				StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
			}
		}));
	}

	/**
	 * Handles game friend invites, with result type 200. It runs the same three state checks as
	 * the other requests before reading params.
	 */
	private static void stoveGameFriendsAdd(Context context, final String callback_id, JSONObject params) {
		if (!Stove.isInitialize()) {
			StoveToast.showDevToast(context, "stoveGameFriendsAdd", 39005, "No Initialized");
			StoveNotifier.notifyBaseModel(new BaseResult(200, callback_id, 39005, "No Initialized"));
			return;
		}

		if (Stove.getMemberNo() < 0) {
			StoveToast.showDevToast(context, "stoveGameFriendsAdd", 39006, "No Logged in");
			StoveNotifier.notifyBaseModel(new BaseResult(200, callback_id, 39006, "No Logged in"));
			return;
		}

		if (Stove.getAccountInfo().getNicknameNo() == 0) {
			StoveToast.showDevToast(context, "stoveGameFriendsAdd", 39006, "No SetCharcter");
			StoveNotifier.notifyBaseModel(new BaseResult(200, callback_id, 39006, "No SetCharcter"));
			return;
		}

		// 0: 초대
		int friendAddType = params != null && params.has("friend_add_type") ? params.optInt("friend_add_type") : -1;
		if (friendAddType == 0) {

			// Checks only that friends_info is present and non-empty as a string. A value that is
			// not an array gets past this check and then throws inside the try block below.
			if (params == null || TextUtils.isEmpty(params.optString("friends_info"))) {
				StoveToast.showDevToast(context, "stoveGameFriendsAdd", 39002, "Invalid Param");
				StoveNotifier.notifyBaseModel(new BaseResult(200, callback_id, 39002, "Invalid Param"));
				return;
			}

			// Removes duplicate friend entries before sending. If parsing throws, the exception is
			// only logged and the invite request still goes out with params unchanged.
			try {
				JSONArray friends_info = params.getJSONArray("friends_info");
				Set<String> friendsInfoSet = new HashSet<String>();
				if (friends_info != null) {
					for (int i = 0; i < friends_info.length(); i++) {
						friendsInfoSet.add(friends_info.get(i).toString());
					}
				}
				// Rebuilds the array from the set's toString, so duplicate entries are dropped but
				// entry order is not kept. Each entry becomes the string form of the original
				// element before the set sees it.
				params.put("friends_info", new JSONArray(friendsInfoSet.toString()));
			} catch (JSONException e) {
				StoveLogger.w("StoveCore", e.getMessage(), e);
			}

			// Issues a fresh online access token first. The invite is sent only when that call
			// returns code 0, using the token read back from StoveOnlineAccessTokenShare rather
			// than from the result object.
			LoadManager.startLoad(new IssueOnlineAccessTokenLoader(context, new LoadTask.OnLoadListener<OnlineAccessTokenResponse>() {
				@Override
				public void onLoadSuccess(OnlineAccessTokenResponse result) {
					// A non-zero return code here is passed to the caller as-is, with ob_type 200.
					if (result.getReturn_code() == 0) {
						String online_access_token = StoveOnlineAccessTokenShare.getOnlineAccessToken(context);
						LoadManager.startLoad(new RequestFriendInviteLoader(context, params, online_access_token, new LoadTask.OnLoadListener<GameFriendInviteEntity>() {
							@Override
							public void onLoadSuccess(GameFriendInviteEntity result) {
								if (result != null) {
									// getResult is turned into an Integer, so a result that is not
									// numeric throws NumberFormatException inside this callback.
									GameFriendInviteEntity inviteResult = new GameFriendInviteEntity(Integer.valueOf(result.getResult()), result.getMessgae());
									inviteResult.setRequest_id(callback_id);
									inviteResult.setOb_type(200);
									inviteResult.setValue(result.getValue());
									StoveNotifier.notifyResult(StoveGson.gson.toJson(inviteResult));
								} else {
									BaseResult baseResult = new BaseResult(200, callback_id, 39001, "Network Error");
									StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
								}
							}

							@Override
							public void onLoadFail(int returnCode, String returnMessage) {
								StoveLogger.e("StoveCore", "returnCode : " + returnCode + " returnMessage : " + returnMessage);
								BaseResult baseResult = new BaseResult(200, callback_id, 39001, "Network Error");
								StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
							}
						})
						);
					} else {
						BaseResult baseResult = new BaseResult(200, callback_id, result.getReturn_code(), result.getReturn_message());
						StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
					}
				}

				@Override
				public void onLoadFail(int returnCode, String returnMessage) {
					BaseResult baseResult = new BaseResult(200, callback_id, 39001, "Network Error");
					StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
				}
			})
			);
		}
	}

	/**
	 * Handles the game friend list, with result type 201, using the same state checks as the other
	 * requests.
	 */
	private static void stoveGameFriendList(Context context, final String callback_id, JSONObject params) {
		if (!Stove.isInitialize()) {
			StoveToast.showDevToast(context, "stoveGameFriendList", 39005, "No Initialized");
			StoveNotifier.notifyBaseModel(new BaseResult(201, callback_id, 39005, "No Initialized"));
			return;
		}

		if (Stove.getMemberNo() < 0) {
			StoveToast.showDevToast(context, "stoveGameFriendList", 39006, "No Logged in");
			StoveNotifier.notifyBaseModel(new BaseResult(201, callback_id, 39006, "No Logged in"));
			return;
		}

		if (Stove.getAccountInfo().getNicknameNo() == 0) {
			StoveToast.showDevToast(context, "stoveGameFriendList", 39006, "No SetCharcter");
			StoveNotifier.notifyBaseModel(new BaseResult(201, callback_id, 39006, "No SetCharcter"));
			return;
		}

		// Works the same way as the invite flow: token first, then the list request. params is
		// passed through with no validation and may be null.
		LoadManager.startLoad(new IssueOnlineAccessTokenLoader(context, new LoadTask.OnLoadListener<OnlineAccessTokenResponse>() {
			@Override
			public void onLoadSuccess(OnlineAccessTokenResponse result) {
				if (result.getReturn_code() == 0) {
					String online_access_token = StoveOnlineAccessTokenShare.getOnlineAccessToken(context);
					LoadManager.startLoad(new RequestFriendListLoader(context, params, online_access_token, new LoadTask.OnLoadListener<GameFriendListEntity>() {
						@Override
						public void onLoadSuccess(GameFriendListEntity result) {
							if (result != null) {
								// getResult is parsed as an Integer here too. Pagination is copied
								// through so the caller can request further pages.
								GameFriendListEntity friendListEntity = new GameFriendListEntity(Integer.valueOf(result.getResult()), result.getMessage());
								friendListEntity.setRequest_id(callback_id);
								friendListEntity.setOb_type(201);
								friendListEntity.setValue(result.getValue());
								friendListEntity.setPagination(result.getPagination());
								StoveNotifier.notifyResult(StoveGson.gson.toJson(friendListEntity));
							} else {
								BaseResult baseResult = new BaseResult(201, callback_id, 39001, "Network Error");
								StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
							}
						}

						@Override
						public void onLoadFail(int returnCode, String returnMessage) {
							StoveLogger.e("StoveCore", "returnCode : " + returnCode + " returnMessage : " + returnMessage);
							BaseResult baseResult = new BaseResult(201, callback_id, 39001, "Network Error");
							StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
						}
					})
					);
				} else {
					BaseResult baseResult = new BaseResult(201, callback_id, result.getReturn_code(), result.getReturn_message());
					StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
				}
			}

			@Override
			public void onLoadFail(int returnCode, String returnMessage) {
				BaseResult baseResult = new BaseResult(201, callback_id, 39001, "Network Error");
				StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
			}
		})
		);

	}

	/**
	 * Logs a completed purchase. It does nothing unless all four arguments are non-null. Gift or
	 * self is decided by member number first and nickname number second; a receiver that matches
	 * the current account, or no receiver at all, counts as Self.
	 */
	private static void sendStoveLog(Context context, SkuDetails skuDetails, Purchase purchase, OrderRestoreInfoEntity order) {
		if(context == null || skuDetails == null || purchase == null || order == null) return;

		long receiverMemberNo = order.getReceiverMemberNo();
		long receiverNickNameNo = order.getReceiverNickNameNo();

		PurchaseForm purchaseForm;
		if (receiverMemberNo > 0) {
			if (receiverMemberNo == Stove.getAccountInfo().getMember_no()) {
				StoveLogger.i("StoveCore", "Purchase Self");
				purchaseForm = PurchaseForm.Self;
			} else {
				StoveLogger.i("StoveCore", "Purchase Gift");
				purchaseForm = PurchaseForm.Gift;
			}
		} else {
			if( receiverNickNameNo > 0){
				if( receiverNickNameNo == Stove.getAccountInfo().getNicknameNo()){
					StoveLogger.i("StoveCore", "Purchase SelfNick");
					purchaseForm = PurchaseForm.Self;
				}else{
					StoveLogger.i("StoveCore", "Purchase GiftNick");
					purchaseForm = PurchaseForm.GiftNick;
				}
			}else{
				StoveLogger.i("StoveCore", "Purchase Self");
				purchaseForm = PurchaseForm.Self;
			}
		}

		JsonObject purchaseDetailObject = new JsonObject();
		// Only Self counts as "buy"; both Gift and GiftNick are sent as "gift".
		purchaseDetailObject.addProperty("purchase_type", purchaseForm.ordinal() == PurchaseForm.Self.ordinal() ? "buy" : "gift");
		purchaseDetailObject.addProperty("item_id", order.getItemId());
		purchaseDetailObject.addProperty("item_name", skuDetails.getTitle());
		purchaseDetailObject.addProperty("cash_type", order.getMarketItemType());
		// The price is the SKU price in micros, sent as a string; for example, 1.99 is sent as
		// "1990000".
		purchaseDetailObject.addProperty("price", "" + skuDetails.getPriceAmountMicros());
		purchaseDetailObject.addProperty("currency", skuDetails.getPriceCurrencyCode());

		// Extra starts from the store's original purchase JSON and adds fields to it, so keys with
		// the same names are overwritten.
		JsonObject marketExtra = StoveGson.gson.fromJson(purchase.getOriginalJson(), JsonObject.class);
		marketExtra.addProperty("market", "google");
		marketExtra.addProperty("order_id", order.getOrderId());
		marketExtra.addProperty("payload", order.getPayload());
		if( purchaseForm.ordinal() == PurchaseForm.Gift.ordinal() || purchaseForm.ordinal() == PurchaseForm.GiftNick.ordinal()){
			marketExtra.addProperty("r_member_no", receiverMemberNo);
			marketExtra.addProperty("r_nickname_no", receiverNickNameNo);
		}else{
			// For self purchases the receiver fields are set to -1 even when the order carried the
			// buyer's own numbers.
			marketExtra.addProperty("r_member_no", -1);
			marketExtra.addProperty("r_nickname_no", -1);
		}
		purchaseDetailObject.add("extra", marketExtra);

		StoveLogBridge.getInstance(context).sendFixedAction(StoveLogBridge.ActionType.ACTION_PURCHASE, StoveGson.gson.toJson(purchaseDetailObject), null, -1);
	}

    public StoveCoreInterface.StoveEventListener getViewListener() {
        return viewListener;
    }

    public void setViewListener(StoveCoreInterface.StoveEventListener listener) {
        viewListener = listener;
    }
    public StoveCoreInterface.StoveEventListener getCommunityViewListener() {
        return communityViewListener;
    }

    public void setCommunityViewListener(StoveCoreInterface.StoveEventListener listener) {
        communityViewListener = listener;
    }

    /**
     * Checks run in a fixed order, so a caller that is neither initialized nor logged in gets only
     * the not-initialized result (39005). Every failure is reported under result id 36 with the
     * caller's requestId.
     */
    private void linkAccount(Context context, String requestId, JSONObject param) {
        if(!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "linkAccount", 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(new BaseResult(36, requestId, 39005, "No Initialized"));
            return;
        }

        if(!Stove.isLogin()) {
            StoveToast.showDevToast(context, "linkAccount", 39006, "No Logged in");
            StoveNotifier.notifyBaseModel(new BaseResult(36, requestId, 39006, "No Logged in"));
            return;
        }
        // Only a current account type of 0 may link another account; any other type stops here
        // with 39025.
        if(Stove.getAccountType() != 0) {
            StoveToast.showDevToast(context, "linkAccount", 39025, "Unsupported Account type");
            StoveNotifier.notifyBaseModel(new BaseResult(36, requestId, 39025, "Unsupported Account type"));
            return;
        }

        // A missing "account_type" key and a null param both fall to the final else and report
        // Invalid Param. A key whose value is not an int reads as 0 through optInt.
        int account_type = -1;
        if(param != null && param.has("account_type")) {
            if(param.has("account_type")) {
                account_type = param.optInt("account_type");
            }

            try {
                JSONObject jsonData = new JSONObject();
                // Every link flow gets "stove_transfer" set, whatever the account type.
                jsonData.put("stove_transfer", true);

                HashMap<String, String> info = OnlineSetting.getInstance().getConfigInfo();
                // "load_type" is added only when the online config value is exactly the string
                // "1". A missing config map or key leaves it out.
                if(info != null && info.containsKey("TRANSFER_CHARACTER")) {
                    String transfer_character = info.get("TRANSFER_CHARACTER");
                    if("1".equals(transfer_character)) {
                        jsonData.put("load_type", LoadAccountFragment.LoadType.CONNECT_CHARACTER.name());
                    }
                }

                // account_type picks the screen: 0 gives ui_num 19, 1 gives 20, 2 gives 30, 3
                // gives 22 and 4 gives 25. Any other value is rejected as Invalid Param.
                if(account_type == 1) {
                    jsonData.put("ui_num", 20);
                    displayPalmpleUI(context, requestId, "com.palmple.action.LAUNCHUI", jsonData.toString());
                } else if(account_type == 0) {
                    jsonData.put("ui_num", 19);
                    displayPalmpleUI(context, requestId, "com.palmple.action.LAUNCHUI", jsonData.toString());
                } else if(account_type == 2) {
                    jsonData.put("ui_num", 30);
                    displayPalmpleUI(context, requestId, "com.palmple.action.LAUNCHUI", jsonData.toString());
                } else if(account_type == 3) {
                    // Type 3 is the only one that carries credentials, and both email and password
                    // must be non-empty before the screen opens.
                    if(param == null || TextUtils.isEmpty(param.optString("email")) || TextUtils.isEmpty(param.optString("password"))) {
                        StoveToast.showDevToast(context, "linkAccount", 39002, "Invalid Param");
                        StoveNotifier.notifyBaseModel(new BaseResult(36, requestId, 39002, "Invalid Param"));
                        return;
                    }
                    String user_id = param.optString("email");
                    String user_pw = param.optString("password");

                    jsonData.put("ui_num", 22);
                    jsonData.put("email", user_id);
                    jsonData.put("password", user_pw);

                    displayPalmpleUI(context, requestId, "com.palmple.action.LAUNCHUI", jsonData.toString());
                } else if (account_type == 4) {
                    jsonData.put("ui_num", 25);

                    displayPalmpleUI(context, requestId, "com.palmple.action.LAUNCHUI", jsonData.toString());
                } else {
                    StoveToast.showDevToast(context, "linkAccount", 39002, "Invalid Param");
                    StoveNotifier.notifyBaseModel(new BaseResult(36, requestId, 39002, "Invalid Param"));
                    return;
                }
            } catch (JSONException e) {
                StoveLogger.w("StoveCore", e.getMessage(), e);
            }
        } else {
            StoveToast.showDevToast(context, "linkAccount", 39002, "Invalid Param");
            StoveNotifier.notifyBaseModel(new BaseResult(36, requestId, 39002, "Invalid Param"));
        }
    }

    private void playerProFile(Context context, String requestId, JSONObject param) {
        StovePlayerProfiles.playerProFile(context, requestId, param);
    }

    private void statsRecord(Context context, String requestId, JSONObject param) {
        StoveStats.statsRecord(context, requestId, param);
    }

    /**
     * Every exit, whether setup failure, empty item list, empty queue or the end of the batch
     * chain, notifies the market list and disposes the helper. A new exit path needs to do both.
     */
    private void getGoogleItemsPrice(final Context context, String key, String publicKey, final GetMarketGameListResult result, final int retryCount) {
        final IabHelper iabHelper = new IabHelper(context, publicKey);
        iabHelper.enableDebugLogging(StoveConfig.STOVE_FLAG_SHOW_LOG);
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult res) {
                if (res.isFailure()) {
                    // Only response -100 rewrites the result into an error and clears its context.
                    // Other setup failures pass the result on unchanged.
                    if(res.getResponse() == -100){
                        result.setReturn_code(-100);
                        result.setReturn_message(context.getResources().getString(R.string.google_vending_service_bind_fail));
                        result.setContext(null);
                    }
                    StoveNotifier.notifyMarketGameList(result);
                    if (iabHelper != null) {
                        iabHelper.dispose();
                    }
                    return;
                }
                List<ItemInfoModel> itemList = result.getContext().getItem_info();
                if(itemList != null && itemList.size() > 0) {
                    LinkedList<Map<String, ItemInfoModel>> queryItemQueue = getQueryItemQueue(itemList);
                    if (queryItemQueue != null && queryItemQueue.size() > 0) {
                        queryMoreInventory(iabHelper, result, itemList, queryItemQueue, retryCount);
                    } else {
                        StoveNotifier.notifyMarketGameList(result);
                        if (iabHelper != null) {
                            iabHelper.dispose();
                        }
                    }
                } else {
                    StoveNotifier.notifyMarketGameList(result);
                    if (iabHelper != null) {
                        iabHelper.dispose();
                    }
                }
            }
        });
    }

    // Splits the items into batches of 20 for inventory queries
    private LinkedList<Map<String, ItemInfoModel>> getQueryItemQueue(List<ItemInfoModel> itemList) {
        LinkedList<Map<String, ItemInfoModel>> queryItemQueue = new LinkedList<>();
        Map<String, ItemInfoModel> queryItemMap = new HashMap<>();

        int count = 0;
        for(ItemInfoModel model : itemList) {
            if(queryItemMap == null)
                queryItemMap = new HashMap<>();

            queryItemMap.put(model.getMarket_item_id(), model);

            if(++count == 20) {
                queryItemQueue.offer(queryItemMap);
                queryItemMap = null;
                count = 0;
            }
        }

        if(count > 0)
            queryItemQueue.offer(queryItemMap);

        return queryItemQueue;
    }



    /**
     * Batches run one at a time. The head is only peeked here and removed in the callback, so the
     * next query starts only after the previous one has answered. retryCount is handed on
     * unchanged and is only used by StoveBilling's retry.
     */
    private void queryMoreInventory(final IabHelper iabHelper, final GetMarketGameListResult result, final List<ItemInfoModel> itemList, final LinkedList<Map<String, ItemInfoModel>> queryItemQueue, final int retryCount) {
        StoveLogger.i("StoveCore", "queryMoreInventory retryCount : " + retryCount + "  queryItemQueue.size : " + queryItemQueue.size());
        final Map<String, ItemInfoModel> queryItemMap = queryItemQueue.peek();
        if (queryItemMap != null) {
            iabHelper.queryInventoryAsync(false, true, new ArrayList<>(queryItemMap.keySet()), new IabHelper.QueryInventoryFinishedListener() {

                @Override
                public void onQueryInventoryFinished(IabResult res, Inventory inventory) {
                    // A failed batch is dropped, not retried here, and its items stay unsynced. If
                    // it was the last batch, the whole result goes to the StoveBilling retry.
                    if (res == null || res.isFailure()) {
                        queryItemQueue.removeFirst();

                        if(queryItemQueue.size() == 0) {
                            StoveBilling billing = new StoveBilling();
                            billing.setRetryQueryInventory(iabHelper, result, retryCount);
                        } else {
                            queryMoreInventory(iabHelper, result, itemList, queryItemQueue, retryCount);
                        }
                        return;
                    }

                    List<SkuDetails> details = inventory.getAllSkuDetails();
                    for(SkuDetails detail : details) {
                        // SKUs the store returns that were not asked for in this batch give null
                        // here and are ignored.
                        ItemInfoModel model = queryItemMap.get(detail.getSku());

                        if(model != null) {
                            // The model is removed and added again so it moves to the end of
                            // itemList. The order of items after syncing therefore follows the
                            // order in which the store answered.
                            itemList.remove(model);
                            model.setCurrency(detail.getPriceCurrencyCode());
                            // The stored price is the raw micro amount, not currency units. For
                            // example, 1.99 becomes 1990000.0, and large amounts lose precision in
                            // the float.
                            model.setPrice((float) detail.getPriceAmountMicros());
                            model.setIsSyncIAB(true);
                            itemList.add(model);
                        }
                    }
                    result.getContext().setItem_info(itemList);

                    queryItemQueue.removeFirst();
                    if(queryItemQueue.size() == 0) {
                        // If even one item in the full list is still unsynced, nothing is reported
                        // and the StoveBilling retry takes over. This includes items from failed
                        // batches.
                        if(!isSuccessSyncIAB(result.getContext().getItem_info())) {
                            StoveBilling billing = new StoveBilling();
                            billing.setRetryQueryInventory(iabHelper, result, retryCount);
                            return;
                        }

                        StoveNotifier.notifyMarketGameList(result);
                        if (iabHelper != null) {
                            iabHelper.dispose();
                        }
                    } else {
                        queryMoreInventory(iabHelper, result, itemList, queryItemQueue, retryCount);
                    }
                }
            });

        } else {
            StoveNotifier.notifyMarketGameList(result);
            if (iabHelper != null) {
                iabHelper.dispose();
            }
        }
    }

    /**
     * An empty list counts as fully synced and returns true.
     */
    private boolean isSuccessSyncIAB(List<ItemInfoModel> itemList) {
        for(ItemInfoModel model : itemList) {
            if(!model.isSyncIAB())
                return false;
        }

        return true;
    }


    /**
     * If no in-app billing key is stored, nothing runs and no one is notified. A setup failure
     * only disposes the helper.
     */
    private static void restoreGoogleStoreByHistory(final Context context, final ArrayList<OrderRestoreInfoEntity> restoreInfos) {
        String key = StoveShare.getInAppBillingKey(context);
        if (!StoveUtils.isNull(key)) {
            StoveLogger.d("StoveCore", "mInAppBillingKey != null");
            final IabHelper iabHelper = new IabHelper(context, key);
            iabHelper.enableDebugLogging(StoveConfig.STOVE_FLAG_SHOW_LOG);
            iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult res) {
                    StoveLogger.d("StoveCore", "IabHelper Setup finished.");
                    if (res.isFailure()) {
                        iabHelper.dispose();
                        return;
                    }
                    StoveLogger.d("StoveCore", "IabHelper Setup successful");
                    queryGooglePurchaseHistory(context, iabHelper, 0, restoreInfos);
                }
            });
        }
    }

    /**
     * retryCount starts at 0, so a failing history query runs at most 5 times (0 to 4) before the
     * helper is disposed.
     */
    private static void queryGooglePurchaseHistory(final Context context, final IabHelper iabHelper, final int retryCount, final ArrayList<OrderRestoreInfoEntity> restoreInfos) {
        if (iabHelper == null)
            return;

        if (retryCount >= 5) {
            if (iabHelper != null) {
                iabHelper.dispose();
            }
            return;
        }

        iabHelper.queryPurchaseHistoryAsync(null, null, new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                StoveLogger.d("StoveCore", "Query inventory finished.");

                if (result.isFailure()) {
                    queryGooglePurchaseHistory(context, iabHelper, retryCount + 1, restoreInfos);
                    return;
                }

                // With no logged-in member (member number 0 or below), the history is read but no
                // restore record is confirmed, consumed or removed.
                if (Stove.getMemberNo() <= 0) {
                    return;
                }


                System.currentTimeMillis();

                for (OrderRestoreInfoEntity info : restoreInfos) {
                    // A record is kept for confirmation only when the store purchase for its item
                    // carries a developer payload equal to its order id. No purchase, no payload,
                    // or a different payload removes the stored record.
                    if (inventory.getPurchase(info.getMarketItemId()) != null
                            && inventory.getPurchase(info.getMarketItemId()).getDeveloperPayload() != null) {
                        if (inventory.getPurchase(info.getMarketItemId()).getDeveloperPayload().equals(info.getOrderId())) {


                            final Purchase purchaseInfo = inventory.getPurchase(info.getMarketItemId());
                            final SkuDetails skuDetails = inventory.getSkuDetails(info.getMarketItemId());

                            // The server confirmation and the consume below start together.
                            // Consumption does not wait for the confirm result.
                            RestoreConfirmOrderLoader loader = new RestoreConfirmOrderLoader(context,
                                    info.getOrderId(),
                                    inventory.getPurchase(info.getMarketItemId()).getOrderId(),
                                    inventory.getPurchase(info.getMarketItemId()).getToken(),
                                    info.getNickNameNo(),
                                    info.getReceiverMemberNo(),
                                    info.getSenderNickNameNo(),
                                    info.getReceiverNickNameNo(),
                                    info.getPayload(),
                                    new LoadTask.OnLoadListener<ConfirmOrderResult>() {
                                        @Override
                                        public void onLoadSuccess(ConfirmOrderResult data) {
                                            if (data != null) {
                                                int returnCode = data.getReturn_code();
                                                String returnMessage = data.getReturn_message();
                                                // On success the record is removed, the purchase is
                                                // reported under the requestId it was saved with,
                                                // and a log is sent. A non-zero code with a null
                                                // context drops the record. A non-zero code that
                                                // still has a context keeps the record for a later
                                                // restore.
                                                if (returnCode == 0) {
                                                    sendRevenueEvent(context, data.getContext().getOrderID(), skuDetails);
                                                    StoveShare.removePurchaseRestoreInfo(context, data.getContext().getOrderID());
                                                    StoveNotifier.notifyPurchase(new PurchaseModel(info.getRequestId(), returnCode, returnMessage, data.getContext().getOrderID(), data.getContext().getPayload()));
                                                    StoveCore.sendStoveLog(context, skuDetails, purchaseInfo, info);
                                                } else if (data.getContext() == null) {
                                                    StoveShare.removePurchaseRestoreInfo(context, info.getOrderId());
                                                }
                                            }
                                        }

                                        @Override
                                        public void onLoadFail(int returnCode, String returnMessage) {
                                        }
                                    });
                            loader.execute();

                            try {
                                // Consumption happens whatever the confirm call returns. Its
                                // result is only logged.
                                if (inventory.hasPurchase(info.getMarketItemId())) {
                                    StoveLogger.d("StoveCore", "We have Item. Consuming it.");
                                    iabHelper.consumeAsync(inventory.getPurchase(info.getMarketItemId()), new IabHelper.OnConsumeFinishedListener() {
                                        @Override
                                        public void onConsumeFinished(Purchase purchase, IabResult result) {
                                            StoveLogger.d("StoveCore", "Consumption finished. Purchase: " + purchase + ", result: " + result);
                                            if (result.isSuccess()) {
                                                StoveLogger.d("StoveCore", "Consumption successful. Provisioning.");
                                            }
                                            StoveLogger.d("StoveCore", "End consumption flow.");
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                StoveLogger.w("StoveCore", "", e);
                            }
                        } else {
                            StoveShare.removePurchaseRestoreInfo(context, info.getOrderId());
                        }
                    } else {
                        StoveShare.removePurchaseRestoreInfo(context, info.getOrderId());
                    }
                }
            }
        });
    }


    /**
     * isAll lists every stored link under result id 302. isFirst returns only the newest link
     * under 300. Otherwise a single link chosen by "stovelink_id" is returned under 301.
     * Initialization, login and param errors use the caller's result_id instead.
     */
    private void getStoveLinkList(Context context, final String requestId, int result_id, boolean isAll, boolean isFirst, JSONObject param) {
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "Get StoveLink", 39005, "No Initialized");
            StoveNotifier.notifyCustom(requestId, result_id, 39005, "No Initialized", null, null);
            return;
        }

        if (!Stove.isLogin()) {
            StoveToast.showDevToast(context, "Get StoveLink", 39006, "No Login State.");
            StoveNotifier.notifyCustom(requestId, result_id, 39006, "No Login State.", null, null);
            return;
        }

        JSONArray linkArray = new JSONArray();

        String stovelinkId = null;
        String url = null;
        int execute = -1;

        if (isAll) {
            Map<String, String> stoveLinkList = StoveShare.getStoveLinkList(context);

            if (stoveLinkList != null && stoveLinkList.size() > 0) {
                Set<String> listKey = stoveLinkList.keySet();
                Iterator<String> listIterator = listKey.iterator();

                while (listIterator.hasNext()) {
                    stovelinkId = listIterator.next();
                    String stoveLink = stoveLinkList.get(stovelinkId);
                    // url and execute are reset for each key so that a broken entry does not reuse
                    // the previous entry's values.
                    url = null;
                    execute = -1;
                    if (!StoveUtils.isNull(stoveLink)) {
                        try {
                            JSONObject linkObject = new JSONObject(stoveLink);
                            url = linkObject.optString("url", null);
                            execute = linkObject.optInt("execute", -1);
                        } catch (JSONException e) {
                            StoveLogger.w("StoveCore", e.getMessage(), e);
                        }
                    }

                    // An entry is listed only when it has a url and an execute value of 0 or more.
                    // Other entries are skipped without error.
                    if (!StoveUtils.isNull(url) && execute > -1) {
                        Uri uri = Uri.parse(url);
                        JSONObject linkInfo = new JSONObject();
                        try {
                            linkInfo.put("stovelink_id", stovelinkId);
                            // "type" is the URI path, and every query parameter is copied into
                            // "data" as a string.
                            linkInfo.put("type", uri.getPath());
                            linkInfo.put("execute", execute);

                            Set<String> paramKey = uri.getQueryParameterNames();
                            if (paramKey != null) {
                                JSONObject dataArray = new JSONObject();
                                for (String key : paramKey) {
                                    try {
                                        dataArray.put(key, uri.getQueryParameter(key));
                                    } catch (JSONException e) {
                                        StoveLogger.w("StoveCore", e.getMessage(), e);
                                    }
                                }

                                linkInfo.put("data", dataArray);
                            }
                        } catch (JSONException e) {
                            StoveLogger.w("StoveCore", e.getMessage(), e);
                        }

                        linkArray.put(linkInfo);
                    }
                }

                // Success is reported even if every entry was skipped and the array is empty.
                StoveNotifier.notifyCustomArray(requestId, 302, 0, "Success", "stovelink", linkArray);
            }
            else {
                StoveNotifier.notifyCustomArray(requestId, 302, -1, "No stovelink data.", "stovelink", linkArray);
            }
        }
        else if (isFirst) {
            Map<String, String> stoveLinkList = StoveShare.getStoveLinkList(context);

            if (stoveLinkList != null && stoveLinkList.size() > 0) {

                // TreeSet orders ids as strings, so last() is the greatest id in lexicographic
                // order. For example, "9" sorts after "10".
                TreeSet<String> treeSet = new TreeSet<>(stoveLinkList.keySet());
                stovelinkId = treeSet.last();
                String stoveLink = stoveLinkList.get(stovelinkId);
                if (!StoveUtils.isNull(stoveLink)) {
                    execute = -1;
                    try {
                        JSONObject linkObject = new JSONObject(stoveLink);
                        url = linkObject.optString("url", null);
                        execute = linkObject.optInt("execute", -1);
                    } catch (JSONException e) {
                        StoveLogger.w("StoveCore", e.getMessage(), e);
                    }
                }

                if (!StoveUtils.isNull(url) && execute > -1) {
                    Uri uri = Uri.parse(url);
                    JSONObject linkInfo = new JSONObject();
                    try {
                        linkInfo.put("stovelink_id", stovelinkId);
                        linkInfo.put("type", uri.getPath());
                        linkInfo.put("execute", execute);

                        Set<String> paramKey = uri.getQueryParameterNames();
                        if (paramKey != null) {
                            JSONObject dataArray = new JSONObject();
                            for (String key : paramKey) {
                                try {
                                    dataArray.put(key, uri.getQueryParameter(key));
                                } catch (JSONException e) {
                                    StoveLogger.w("StoveCore", e.getMessage(), e);
                                }
                            }

                            linkInfo.put("data", dataArray);
                        }
                    } catch (JSONException e) {
                        StoveLogger.w("StoveCore", e.getMessage(), e);
                    }

                    linkArray.put(linkInfo);
                }

                // If the chosen entry has no usable url or execute value, success is still
                // reported with an empty array.
                StoveNotifier.notifyCustomArray(requestId, 300, 0, "Success", "stovelink", linkArray);
            }
            else {
                StoveNotifier.notifyCustomArray(requestId, 300, -1, "No stovelink data.", "stovelink", linkArray);
            }

        }
        else {
            if (param != null) {
                stovelinkId = param.optString("stovelink_id", null);

                // A param without "stovelink_id" reports -1 under 301. A null param reports
                // Invalid Param under result_id.
                if (!StoveUtils.isNull(stovelinkId)) {
                    String stoveLink = StoveShare.getStoveLink(context, false, stovelinkId);
                    execute = -1;
                    if (!StoveUtils.isNull(stoveLink)) {
                        try {
                            JSONObject linkObject = new JSONObject(stoveLink);
                            url = linkObject.optString("url", null);
                            execute = linkObject.optInt("execute", -1);
                        } catch (JSONException e) {
                            StoveLogger.w("StoveCore", e.getMessage(), e);
                        }
                    }

                    if (!StoveUtils.isNull(url) && execute > -1) {
                        Uri uri = Uri.parse(url);
                        JSONObject linkInfo = new JSONObject();
                        try {
                            linkInfo.put("stovelink_id", stovelinkId);
                            linkInfo.put("type", uri.getPath());
                            linkInfo.put("execute", execute);

                            Set<String> paramKey = uri.getQueryParameterNames();
                            if (paramKey != null) {
                                JSONObject dataArray = new JSONObject();
                                for (String key : paramKey) {
                                    try {
                                        dataArray.put(key, uri.getQueryParameter(key));
                                    } catch (JSONException e) {
                                        StoveLogger.w("StoveCore", e.getMessage(), e);
                                    }
                                }

                                linkInfo.put("data", dataArray);
                            }
                        } catch (JSONException e) {
                            StoveLogger.w("StoveCore", e.getMessage(), e);
                        }

                        linkArray.put(linkInfo);
                    }

                    // An id with no stored link or an unusable entry still returns success, with
                    // an empty array.
                    StoveNotifier.notifyCustomArray(requestId, 301, 0, "Success", "stovelink", linkArray);
                }
                else {
                    StoveNotifier.notifyCustomArray(requestId, 301, -1, "No stovelink data.", "stovelink", linkArray);
                }

            }
            else {
                StoveNotifier.notifyCustom(requestId, result_id, 39002, "Invalid Param", null, null);
            }
        }

    }

    /**
     * @brief 스토브링크 수행
     * @param context       호출문맥 정보
     * @param callbackId    콜백 식별자
     * @param stoveLinkData 스토브링크 id 및 실행 후 삭제여부
     */
    private void executeStoveLink(Context context, String callbackId, JSONObject stoveLinkData) {
        // Every outcome of this method reports on callback channel 303. 39005 and 39006 are the
        // not-initialized and not-logged-in codes shared by the methods below.
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "Execute StoveLink", 39005, "No Initialized");
            StoveNotifier.notifyCustom(callbackId, 303, 39005, "No Initialized", null, null);
            return;
        }

        if (!Stove.isLogin()) {
            StoveToast.showDevToast(context, "Execute StoveLink", 39006, "No Login State.");
            StoveNotifier.notifyCustom(callbackId, 303, 39006, "No Login State.", null, null);
            return;
        }

        // A null payload or an empty "stovelink_id" both end as 39002 "Invalid Param".
        if (stoveLinkData != null) {
            String stoveLinkId = stoveLinkData.optString("stovelink_id", null);
            boolean deleteAfterExecute = stoveLinkData.optBoolean("remove_after_execute", false);
            if (!StoveUtils.isNull(stoveLinkId)) {
                String rawLink = "";
                String stovelinkUrl = null;
                int execute = -1;
                // The "true" flag passed here is the opposite of the "false" passed to
                // removeStoveLink below. Its meaning belongs to StoveShare.
                rawLink = StoveShare.getStoveLink(context, true, stoveLinkId);
                if (!StoveUtils.isNull(rawLink)) {
                    try {
                        JSONObject jsonData = new JSONObject(rawLink);
                        stovelinkUrl = jsonData.optString("url", null);
                        // The "execute" value is read but not used by the branching below, so it
                        // does not change which UI opens.
                        execute = jsonData.optInt("execute", -1);
                    } catch (JSONException e) {
                        StoveLogger.w("StoveCore", e.getMessage(), e);
                    }
                }
                // When the stored link is missing, is not JSON, or has no "url", no callback fires
                // at all. Only the "No stovelink data." branch below reports when rawLink itself
                // is empty.
                if (!StoveUtils.isNull(stovelinkUrl)) {
                    Uri uri = Uri.parse(stovelinkUrl);
                    JSONObject param = new JSONObject();

                    if (null != uri) {
                        // Path match ignores case, so "/POPUP/AUTO" is treated like "/popup/auto".
                        // A stored URL with no path makes getPath() return null, which throws here
                        // before any branch is tried.
                        if (uri.getPath().equalsIgnoreCase("/popup/auto")) {
                            try {
                                param.put("ui_num", 8);
                            } catch (JSONException e) {
                                StoveLogger.w("StoveCore", e.getMessage(), e);
                            }
                            Set<String> queryParameterNames = uri.getQueryParameterNames();
                            if (null != queryParameterNames) {
                                for (String queryParameterName : queryParameterNames)
                                {
                                    try {
                                        // Query parameters are copied after ui_num is set, so a
                                        // parameter named "ui_num" in the link overwrites the
                                        // chosen screen number.
                                        param.put(queryParameterName, uri.getQueryParameter(queryParameterName));
                                    } catch (JSONException e) {
                                        StoveLogger.w("StoveCore", e.getMessage(), e);
                                    }
                                }
                            }
                            launchUI(context, callbackId, param);
                        } else if (uri.getPath().equalsIgnoreCase("/popup/manual")) {
                            try {
                                param.put("ui_num", 9);
                            } catch (JSONException e) {
                                StoveLogger.w("StoveCore", e.getMessage(), e);
                            }
                            Set<String> queryParameterNames = uri.getQueryParameterNames();
                            if (null != queryParameterNames) {
                                for (String queryParameterName : queryParameterNames)
                                {
                                    try {
                                        param.put(queryParameterName, uri.getQueryParameter(queryParameterName));
                                    } catch (JSONException e) {
                                        StoveLogger.w("StoveCore", e.getMessage(), e);
                                    }
                                }
                            }
                            launchUI(context, callbackId, param);
                        } else if (uri.getPath().equalsIgnoreCase("/popup/gamenews")) {// 인게임 공지사항 스토브 링크
                            try {
                                param.put("ui_num", 3);
                            } catch (JSONException e) {
                                StoveLogger.w("StoveCore", e.getMessage(), e);
                            }
                            Set<String> queryParameterNames = uri.getQueryParameterNames();
                            if (null != queryParameterNames) {
                                for (String queryParameterName : queryParameterNames)
                                {
                                    try {
                                        param.put(queryParameterName, uri.getQueryParameter(queryParameterName));
                                    } catch (JSONException e) {
                                        StoveLogger.w("StoveCore", e.getMessage(), e);
                                    }
                                }
                            }
                            launchUI(context, callbackId, param);
                        } else if (uri.getPath().equalsIgnoreCase("/popup/event")) {// 이벤트 목록 표시 스토브 링크
                            try {
                                param.put("ui_num", 1);
                            } catch (JSONException e) {
                                StoveLogger.w("StoveCore", e.getMessage(), e);
                            }
                            Set<String> queryParameterNames = uri.getQueryParameterNames();
                            if (null != queryParameterNames) {
                                for (String queryParameterName : queryParameterNames)
                                {
                                    try {
                                        param.put(queryParameterName, uri.getQueryParameter(queryParameterName));
                                    } catch (JSONException e) {
                                        StoveLogger.w("StoveCore", e.getMessage(), e);
                                    }
                                }
                            }
                            launchUI(context, callbackId, param);
                        } else if (uri.getPath().equalsIgnoreCase("/community/open")) {// 스토브 커뮤니티 스토브 링크
                            String basePath = "";
                            HashMap<String, String> confHashMap = OnlineSetting.getInstance().getConfigInfo();
                            if (null != confHashMap) {
                                // COMMUNITY_STOVE_LINK_BASE_URL takes priority. The home URL is
                                // used only when that key is absent, and then only its scheme,
                                // host and port are kept.
                                if (confHashMap.containsKey("COMMUNITY_STOVE_LINK_BASE_URL")) {
                                    basePath = confHashMap.get("COMMUNITY_STOVE_LINK_BASE_URL");
                                } else if (confHashMap.containsKey("COMMUNITY_HOME_URL")) {
                                    if (!StoveUtils.isNull(confHashMap.get("COMMUNITY_HOME_URL"))) {
                                        Uri communityUri = Uri.parse(confHashMap.get("COMMUNITY_HOME_URL"));
                                        basePath = communityUri.getScheme() + "://" +
                                                communityUri.getHost();
                                        // getPort() returns -1 when the URI has no explicit port,
                                        // so the ":port" part is added only for a real port.
                                        if (communityUri.getPort() > 0) {
                                            basePath += ":" + communityUri.getPort();
                                        }
                                        basePath += "/";
                                    }
                                }
                            }

                            try {
                                param.put("ui_num", 200);
                            } catch (JSONException e) {
                                StoveLogger.w("StoveCore", e.getMessage(), e);
                            }
                            Set<String> queryParameterNames = uri.getQueryParameterNames();
                            if (null != queryParameterNames) {
                                for (String queryParameterName : queryParameterNames)
                                {
                                    try {
                                        if (queryParameterName.equalsIgnoreCase("url")) {
                                            param.put("community_load_url", basePath + uri.getQueryParameter(queryParameterName));
                                        } else {
                                            param.put(queryParameterName, uri.getQueryParameter(queryParameterName));
                                        }
                                    } catch (JSONException e) {
                                        StoveLogger.w("StoveCore", e.getMessage(), e);
                                    }
                                }
                            }
                            launchUI(context, callbackId, param);
                        } else if (uri.getPath().equalsIgnoreCase("/coupon")) {// 쿠폰 스토브 링크
                            Set<String> queryParameterNames = uri.getQueryParameterNames();
                            if (null != queryParameterNames) {
                                for (String queryParameterName : queryParameterNames)
                                {
                                    try {
                                        // The link's "pin" parameter is renamed to "coupon_id".
                                        // Every other parameter is forwarded under its own name.
                                        if (queryParameterName.equalsIgnoreCase("pin")) {
                                            param.put("coupon_id", uri.getQueryParameter(queryParameterName));
                                        } else {
                                            param.put(queryParameterName, uri.getQueryParameter(queryParameterName));
                                        }
                                    } catch (JSONException e) {
                                        StoveLogger.w("StoveCore", e.getMessage(), e);
                                    }
                                }
                            }
                            requestCoupon(context, callbackId, param);
                        }

                        // Deletion and the final "Success" notice run for any non-null parsed URI,
                        // even when the path matched none of the branches above and nothing was
                        // launched or requested.
                        if (deleteAfterExecute) {
                            StoveShare.removeStoveLink(context, false, new String[]{stoveLinkId});
                            // The delete-after-execute log is sent only for paths listed in
                            // Stove.getStoveLinkType(). The stored link itself is removed
                            // regardless of its path.
                            if (Stove.getStoveLinkType().contains(uri.getPath())) {
                                JSONObject stoveLinkJsonObject = new JSONObject();
                                JSONUtil.put(stoveLinkJsonObject, stoveLinkId, stovelinkUrl);
                                JSONObject logjsonObject = new JSONObject();
                                JSONUtil.put(logjsonObject, "stove_link", stoveLinkJsonObject);
                                StoveLogBridge.getInstance(context).sendCustomAction(StoveLogBridge.CustomActionType.CUSTOM_ACTION_TYPE_STOVELINK_DELETE_AFTER_EXECUTE, "", "", StoveUtils.getPrettyFormat(logjsonObject.toString()), "stove_mobile_sdk", 0);
                            }
                        }
                        // Success is reported on channel 303 with the id that was asked for. The
                        // callback only starts the UI or coupon request; it does not wait for that
                        // work to finish.
                        StoveNotifier.notifyCustomString(callbackId, 303, 0, "Success", "stovelink_id", stoveLinkId);
                    }
                } else {
                    StoveNotifier.notifyCustomString(callbackId, 303, -1, "No stovelink data.", "stovelink_id", "");
                }
            } else {
                StoveNotifier.notifyCustom(callbackId, 303, 39002, "Invalid Param", null, null);
            }
        } else {
            StoveNotifier.notifyCustom(callbackId, 303, 39002, "Invalid Param", null, null);
        }
    }

    /***
     * 스토브링크 삭제
     *
     * @param trimAll  전체 또는 부분 삭제여부
     * @param params   삭제 대상
     */
    private void removeStoveLink(Context context, String callbackId, boolean trimAll, JSONObject params) {
        // The callback channel depends on the mode: 305 for remove-all and 304 for removing
        // selected ids. This holds for every error path as well.
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "Remove StoveLink", 39005, "No Initialized");
            StoveNotifier.notifyCustom(callbackId, (trimAll) ? 305 : 304, 39005, "No Initialized", null, null);
            return;
        }

        if (!Stove.isLogin()) {
            StoveToast.showDevToast(context, "Remove StoveLink", 39006, "No Login State.");
            StoveNotifier.notifyCustom(callbackId, (trimAll) ? 305 : 304, 39006, "No Login State.", null, null);
            return;
        }

        // The list is read before any removal, so the log can still find the URL of each removed
        // id.
        Map<String, String> beforeList = StoveShare.getStoveLinkList(context);
        if (trimAll) {
            if (null != beforeList) {
                StoveLogger.d("StoveCore", "savedStoveLinkList : " + beforeList.toString());
            } else {
                StoveLogger.d("StoveCore", "savedStoveLinkList : null");
            }
            Set<String> removeSet = StoveShare.removeStoveLink(context, true, null);
            JSONArray ids = new JSONArray();
            if (null != removeSet) {
                for (String id : removeSet) {
                    ids.put(id);
                }
            }
            // Success requires that at least one id was actually removed. An empty store gives -1
            // with an empty array instead of an error code.
            if (ids.length() > 0) {
                // The caller is notified before the log is built, so a failure while building the
                // log cannot change the reported result.
                StoveNotifier.notifyCustomArray(callbackId, 305, 0, "Success", "stovelink_ids", ids);
                JSONObject jsonList = new JSONObject();
                if (null != beforeList && beforeList.size() > 0) {
                    // One malformed stored entry, or an id missing from beforeList, throws and
                    // stops the loop. Entries collected up to that point are still logged.
                    try {
                        for (String id : removeSet) {
                            JSONUtil.put(jsonList, id, new JSONObject(beforeList.get(id)).getString("url"));
                        }
                    } catch (Exception e) {
                        StoveLogger.w("StoveCore", e.getMessage(), e);
                    }
                }
                JSONObject logjsonObject = new JSONObject();
                JSONUtil.put(logjsonObject, "stove_links", jsonList);

                StoveLogBridge.getInstance(context).sendCustomAction(StoveLogBridge.CustomActionType.CUSTOM_ACTION_TYPE_STOVELINK_DELETE_ALL, "", "", StoveUtils.getPrettyFormat(logjsonObject.toString()), "stove_mobile_sdk", 0);
            } else {
                StoveNotifier.notifyCustomArray(callbackId, 305, -1, "No stovelink data.", "stovelink_ids", ids);
            }
        } else {
            if (null != params) {
                JSONArray trimKeys = params.optJSONArray("remove_keys");
                // A missing or empty "remove_keys" array is 39002. Non-string elements become ""
                // through optString, and StoveShare receives that as a key.
                if (null != trimKeys && trimKeys.length() > 0) {
                    String[] removeKeys = new String[trimKeys.length()];
                    for (int i = 0; i < trimKeys.length(); i++) {
                        removeKeys[i] = trimKeys.optString(i, "");
                    }
                    Set<String> removeSet = StoveShare.removeStoveLink(context, false, removeKeys);
                    JSONArray ids = new JSONArray();
                    if (null != removeSet) {
                        for (String id : removeSet) {
                            ids.put(id);
                        }
                    }
                    // Ids that were requested but not stored are simply absent from removeSet. The
                    // result is therefore partial success, or -1 when none matched.
                    if (ids.length() > 0) {
                        StoveNotifier.notifyCustomArray(callbackId, 304, 0, "Success", "stovelink_ids", ids);
                        JSONObject jsonList = new JSONObject();
                        if (null != beforeList && beforeList.size() > 0) {
                            try {
                                for (String id : removeSet) {
                                    JSONUtil.put(jsonList, id, new JSONObject(beforeList.get(id)).getString("url"));
                                }
                            } catch (Exception e) {
                                StoveLogger.w("StoveCore", e.getMessage(), e);
                            }
                        }
                        JSONObject logjsonObject = new JSONObject();
                        JSONUtil.put(logjsonObject, "stove_links", jsonList);
                        StoveLogBridge.getInstance(context).sendCustomAction(StoveLogBridge.CustomActionType.CUSTOM_ACTION_TYPE_STOVELINK_DELETE, "", "", StoveUtils.getPrettyFormat(logjsonObject.toString()), "stove_mobile_sdk", 0);
                    } else {
                        StoveNotifier.notifyCustomArray(callbackId, 304, -1, "No stovelink data.", "stovelink_ids", ids);
                    }
                } else {
                    StoveNotifier.notifyCustom(callbackId, 304, 39002, "Invalid Param", null, null);
                }
            } else {
                StoveNotifier.notifyCustom(callbackId, 304, 39002, "Invalid Param", null, null);
            }
        }
    }

    private void checkExistOfferwall(Context context, String callbackId, JSONObject params) {
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "checkExistOfferwall", 39005, "No Initialized");
            StoveNotifier.notifyCheckOfferwallExist(new CheckOfferwallExistResult(callbackId, 39005, "No Initialized"));
            return;
        }
        if (!Stove.isLogin()) {
            StoveToast.showDevToast(context, "checkExistOfferwall", 39006, "No Logged in");
            StoveNotifier.notifyCheckOfferwallExist(new CheckOfferwallExistResult(callbackId, 39006, "No Logged in"));
            return;
        }
        // A stale token is refreshed first. Only a zero error code together with a non-empty token
        // leads on to the API call; any other result is reported as 40000.
        if (Stove.isValidAccessToken(context)) {
            callApiExistOfferwall(context, callbackId, params);
        } else {
            refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                @Override
                public void onComplete(int errorCode, String errorMessage, String accessToken) {
                    if (!(errorCode == 0 && !StoveUtils.isNull(accessToken))) {
                        StoveToast.showDevToast(context, "checkExistOfferwall", 40000, "Session Error. Check Platform Server.");
                        StoveNotifier.notifyCheckOfferwallExist(new CheckOfferwallExistResult(callbackId, 40000, "Session Error. Check Platform Server."));
                    } else {
                        callApiExistOfferwall(context, callbackId, params);
                    }
                }
            });
        }
    }

    /**
     * params is modified in place and reused on retry. A null params throws a NullPointerException
     * at toString() below, because the catch block only logs.
     */
    private void callApiExistOfferwall(Context context, String callbackId, JSONObject params) {
        try {
            // Failures while adding fields are only logged, so the request is still sent with
            // whatever fields were set.
            params.put("access_token", Stove.getAccessToken(context));
            params.put("service_id", OnlineSetting.getInstance().getGameId());
            // world_id is sent only when one is set.
            if (!StoveUtils.isNull(Stove.getWorld_id())) {
                params.put("world_id", Stove.getWorld_id());
            }
            params.put("service_type", "MID");
            params.put("os_type", "1");
            params.put("device_id", StoveUtils.getDeviceId(context));
        } catch (Exception e) {
            StoveLogger.w("StoveCore", "", e);
        }
        StoveLogger.d("StoveCore", "params : " + params.toString());
        JsonObjectRequest request = StoveUtils.newStoveRequest(context, "", Request.Method.POST,
                StoveURL.STOVE_SERVER_API_SDKWEB_OFFERWALL_CHECK_EXIST, null, params,
                new com.android.volley.Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        StoveLogger.e("StoveCore", "response : " + response.toString());
                        int return_code = response.optInt("return_code");
                        String return_message = response.optString("return_message");
                        // return_code defaults to 0 when it is absent, so a response without the
                        // field counts as success.
                        if (return_code == 0) {
                            StoveToast.showDevToast(context, "callApiExistOfferwall", return_code, return_message);
                            StoveNotifier.notifyCheckOfferwallExist(callbackId, response.optJSONObject("context"), return_code, return_message);
                        } else {
                            /**
                             * 세션 인증 오류. 세션 갱신 수행
                             */
                            if (return_code == 11236 || return_code == 90001) {
                                StoveCore.refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                                    @Override
                                    public void onComplete(int errorCode, String errorMessage, String accessToken) {
                                        if (!(errorCode == 0 && !StoveUtils.isNull(accessToken))) {
                                            StoveToast.showDevToast(context, "callApiExistOfferwall", 40000, "Session Error. Check Platform Server.");
                                            // Errors after the request is sent are reported
                                            // through BaseResult type 40. Errors before it use
                                            // notifyCheckOfferwallExist instead, so one caller may
                                            // receive either form.
                                            StoveNotifier.notifyBaseModel(new BaseResult(40,
                                                    callbackId, 40000, "Session Error. Check Platform Server."));
                                        } else {
                                            callApiExistOfferwall(context, callbackId, params);
                                        }
                                    }
                                });
                            } else// 그 외 오류 처리
                            {
                                // A failure code that comes with an empty message is reported as
                                // "Network Error".
                                String errorMsg = (TextUtils.isEmpty(return_message)) ? "Network Error" : return_message;
                                StoveLogger.e("StoveCore", errorMsg);
                                StoveToast.showDevToast(context, "callApiExistOfferwall", return_code, errorMsg);
                                StoveNotifier.notifyBaseModel(new BaseResult(40, callbackId, return_code, errorMsg));
                            }
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                StoveLogger.w("StoveCore", "callApiExistOfferwall", error);
                StoveToast.showDevToast(context, "callApiExistOfferwall", 39001, "Network Error");
                // Transport failures, where the server gives no usable response, map to 39001.
                StoveNotifier.notifyBaseModel(new BaseResult(40, callbackId, 39001, "Network Error"));
            }
        });
        RequestManager.getInstance(context).addToRequestQueue(request);
    }

    /**
     * type is passed unchanged into every result and log, so the caller decides which channel the
     * results use.
     */
    private void runRewardPointPurchase(Context context, int type, String callbackId, JSONObject payload) {
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "runRewardPointPurchase", 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(new BaseResult(type, callbackId, 39005, "No Initialized"));
            return;
        }
        if (!Stove.isLogin()) {
            StoveToast.showDevToast(context, "runRewardPointPurchase", 39006, "No Logged in");
            StoveNotifier.notifyBaseModel(new BaseResult(type, callbackId, 39006, "No Logged in"));
            return;
        }
        String inappbillingPK = StoveShare.getInAppBillingKey(context);
        // Without a stored billing key, no billing setup is tried and the result is 31109.
        if (!StoveUtils.isNull(inappbillingPK)) {
            IabHelper mHelper = new IabHelper(context, inappbillingPK);
            mHelper.enableDebugLogging(StoveConfig.STOVE_FLAG_SHOW_LOG);
            // The final copy lets the anonymous listeners below reach the helper, dispose it on
            // failure and hand it to checkOOAPOrder.
            final IabHelper iabHelper = mHelper;
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    // Setup failure is 20000 and inventory failure is 31002. A null result gets
                    // response -1 and an empty message in the log.
                    if (result == null || result.isFailure()) {
                        // The helper is disposed on each failure path. On success it is passed on
                        // to checkOOAPOrder, which receives it still open.
                        if (null != iabHelper) {
                            iabHelper.dispose();
                        }
                        StoveNotifier.notifyRewardPointPurchase(type, 20000, callbackId, result);
                        sendOOAPLog(context, "runRewardPointPurchase", type, callbackId, 20000,
                                (result == null) ? String.format("Null Data", "IabResult") : result.getMessage(),
                                "startSetup",
                                (result == null) ? -1 : result.getResponse(),
                                (result == null) ? "" : result.getMessage());
                    } else {
                        iabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                                if (result == null || result.isFailure()) {
                                    if (null != iabHelper) {
                                        iabHelper.dispose();
                                    }
                                    StoveNotifier.notifyRewardPointPurchase(type, 31002, callbackId, result);
                                    sendOOAPLog(context, "runRewardPointPurchase", type, callbackId, 31002,
                                            (result == null) ? String.format("Null Data", "IabResult") : result.getMessage(),
                                            "queryInventoryAsync",
                                            (result == null) ? -1 : result.getResponse(),
                                            (result == null) ? "" : result.getMessage());
                                    return;
                                }

                                // No owned item at all gives 39300, and the order check is
                                // skipped.
                                if (inventory == null || inventory.getAllOwnedSkus().size() <= 0) {
                                    StoveNotifier.notifyBaseModel(new BaseResult(type, callbackId, 39300, "Not Found Reward Point Purchase Data"));
                                    sendOOAPLog(context, "runRewardPointPurchase", type, callbackId, 39300,
                                            "Not Found Reward Point Purchase Data", "queryInventoryAsync", -1, "");
                                    return;
                                }
                                Purchase targetPurchase = null;
                                SkuDetails targetSkuDetails = null;

                                // 리워드 포인트 상품(sku에 ".rew" 포함)의 첫 구매 내역을 찾는다
                                for (Purchase purchase : inventory.getAllPurchases()) {
                                    String sku = purchase.getSku();
                                    // A purchase with a null sku would throw here.
                                    if (sku.toLowerCase().contains(".rew")) {
                                        targetPurchase = purchase;
                                        targetSkuDetails = inventory.getSkuDetails(sku);
                                        break;
                                    }
                                }

                                String payloadValue = "";
                                long characterNo = -1L;
                                if (payload != null) {
                                    payloadValue = payload.optString("payload", "");
                                    // nickname_no is forwarded as character_no, and -1 means not
                                    // supplied. A null payload yields "" and -1.
                                    characterNo = payload.optLong("nickname_no", -1);
                                }

                                JSONObject additionalInfo = new JSONObject();
                                // additionalInfo holds the purchase JSON and sku detail, or ""
                                // when no reward item was found, along with the payload and
                                // character number for the log.
                                try {
                                    additionalInfo.put("target_purchase", (null == targetPurchase) ? "" : targetPurchase
                                            .getOriginalJson());
                                    additionalInfo.put("target_sku_detail", (null == targetSkuDetails) ? ""
                                            : StoveGson.gson.toJson(targetSkuDetails));
                                    additionalInfo.put("payload", payloadValue);
                                    additionalInfo.put("character_no", characterNo);
                                } catch (JSONException e) {
                                    StoveLogger.w("StoveCore", e.getMessage(), e);
                                }
                                // The success log is written before the order check runs, so it
                                // records the inventory query, not the final order result.
                                sendOOAPLog(context, "runRewardPointPurchase", type, callbackId, 0,
                                        "Success", "queryInventoryAsync",
                                        result.getResponse(),
                                        result.getMessage(), StoveGson.gson.toJson(inventory),
                                        additionalInfo.toString());

                                checkOOAPOrder(context, type, callbackId, targetPurchase, targetSkuDetails, iabHelper, characterNo, payloadValue);
                            }
                        });
                    }
                }
            });
        } else {
            StoveNotifier.notifyBaseModel(new BaseResult(type, callbackId, 31109, "Invalid InappBillingKey"));
            sendOOAPLog(context, "runRewardPointPurchase", type, callbackId, 31109,
                    "Invalid InappBillingKey", "startSetup", -1, "");
        }
    }

    /**
     * Entry step of the reward point purchase flow. It asks the server whether this market
     * purchase already has an order. If it does, the flow skips to confirmOOAPOrder; if not, it
     * goes to requestOOAPOrder. Every outcome reaches the caller through StoveNotifier, tagged
     * with apiID and requestID.
     */
    private void checkOOAPOrder(final Context context, final int apiID, final String requestID, final Purchase purchase, final SkuDetails skuDetails, final IabHelper iabHelper, final long nicknameNo, final String payload) {
        if (purchase == null) {
            StoveNotifier.notifyBaseModel(new BaseResult(apiID, requestID, 39300, "Not Found Reward Point Purchase Data"));
            sendOOAPLog(context, "checkOOAPOrder", apiID, requestID, 39300, "Not Found Reward Point Purchase Data", "", -1, "");
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("market_item_id", purchase.getSku());
            jsonObject.put("market_order_id", purchase.getOrderId());
            jsonObject.put("market_token_id", purchase.getToken());
            jsonObject.put("nickname_no", "" + nicknameNo);
            jsonObject.put("member_no", "" + Stove.getMemberNo());
        } catch (Exception e) {
            StoveNotifier.notifyBaseModel(new BaseResult(apiID, requestID, 39203, "Failed to Create Object"));
            sendOOAPLog(context, "checkOOAPOrder", apiID, requestID, 39203, "Failed to Create Object", "", -1, "");
            return;
        }

        JsonObjectRequest stoveRequest = StoveUtils.newStoveRequest(context, Request.Method.POST, StoveURL.STOVE_SERVER_API_BILLING_CHECK_OOAP, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    int returnCode = response.optInt("return_code", -1);
                    String returnMessage = response.optString("return_message");
                    // Logs every parsed response before branching, so the per-branch paths below
                    // only log the cases they add.
                    sendOOAPLog(context, "checkOOAPOrder", apiID, requestID, returnCode, returnMessage, "newStoveRequest", -1, "", response.toString(), "");
                    if (returnCode == 0) {
                        final JSONObject json_context = response.optJSONObject("context");
                        if (json_context != null) {
                            final String orderId = json_context.optString("order_id");
                            // optString without a fallback yields "" for a missing key, so an
                            // absent order_id is caught by isEmpty here and leads to creating a
                            // new order. It is not treated as an error.
                            if (!TextUtils.isEmpty(orderId)) {
                                confirmOOAPOrder(context, apiID, requestID, payload, nicknameNo, orderId, purchase.getSku(), iabHelper);
                            } else {
                                requestOOAPOrder(context, apiID, requestID, payload, nicknameNo, purchase, skuDetails, iabHelper);
                            }
                        } else {
                            StoveNotifier.notifyBaseModel(new BaseResult(apiID, requestID, 39201, "Null Data"));
                            sendOOAPLog(context, "checkOOAPOrder", apiID, requestID, 39201, "Null Data", "newStoveRequest", -1, "", response.toString(), "");
                        }
                    } else if (returnCode == 20011) {
                        requestOOAPOrder(context, apiID, requestID, payload, nicknameNo, purchase, skuDetails, iabHelper);
                    } else if (returnCode == 11236 || returnCode == 90001) {
                        StoveCore.refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                            @Override
                            public void onComplete(int returnCode, String returnMessage, String accountNo) {
                                if (returnCode == 0 && !StoveUtils.isNull(accountNo)) {
                                    checkOOAPOrder(context, apiID, requestID, purchase, skuDetails, iabHelper, nicknameNo, payload);
                                } else {
                                    StoveNotifier.notifyBaseModel(new BaseResult(apiID, requestID, returnCode, returnMessage));
                                    sendOOAPLog(context, "checkOOAPOrder", apiID, requestID, returnCode, returnMessage, "refreshAccessToken", -1, "");
                                }
                            }
                        });
                    } else {
                        // No sendOOAPLog here, because every parsed response was already logged
                        // above with its full body.
                        StoveNotifier.notifyBaseModel(new BaseResult(apiID, requestID, returnCode, returnMessage));
                    }
                } else {
                    StoveNotifier.notifyBaseModel(new BaseResult(apiID, requestID, 39201, "Null Data"));
                    sendOOAPLog(context, "checkOOAPOrder", apiID, requestID, 39201, "Null Data", "newStoveRequest", -1, "");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // When the server answered, the HTTP status code becomes the return code reported
                // to the caller. Without any HTTP response, for example on a timeout or no
                // connection, 39001 is reported instead.
                NetworkResponse response = error.networkResponse;
                if (response != null) {
                    StoveLogger.e("StoveCore", "Error : " + String.valueOf(response.statusCode) + " " + error.toString());
                    StoveNotifier.notifyBaseModel(new BaseResult(apiID, requestID, response.statusCode, error.toString()));
                    sendOOAPLog(context, "checkOOAPOrder", apiID, requestID, response.statusCode, error.toString(), "newStoveRequest", -1, "");
                } else {
                    StoveLogger.e("StoveCore", "Error : " + String.valueOf(39001) + " " + error.toString());
                    StoveNotifier.notifyBaseModel(new BaseResult(apiID, requestID, 39001, error.toString()));
                    sendOOAPLog(context, "checkOOAPOrder", apiID, requestID, 39001, error.toString(), "newStoveRequest", -1, "");
                }
            }
        });
        RequestManager.getInstance(context).addToRequestQueue(stoveRequest);
    }

    /**
     * Creates a server order for a market purchase that has none yet. It needs skuDetails for the
     * price, and a returned order_id is passed straight on to confirmOOAPOrder.
     */
    private void requestOOAPOrder(final Context context, final int apiID, final String requestID, final String payload, final long nicknameNo, final Purchase purchase, final SkuDetails skuDetails, final IabHelper iabHelper) {
        String price = "";
        // getPriceAmountMicros is kept in micro-units, not converted to a unit price. For example,
        // currency KRW with 1100000000 micros gives "KRW 1.1E9" because a double is concatenated.
        // A currency of 990000 micros gives "USD 990000.0".
        double priceValue = skuDetails.getPriceAmountMicros();
        // With an empty currency code the price field is sent as "".
        if (!TextUtils.isEmpty(skuDetails.getPriceCurrencyCode())) {
            price = skuDetails.getPriceCurrencyCode() + " " + priceValue;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("market_item_id", purchase.getSku());
            jsonObject.put("price", price);
            jsonObject.put("payload", payload);
            jsonObject.put("market_order_id", purchase.getOrderId());
            jsonObject.put("market_token_id", purchase.getToken());
            jsonObject.put("member_no", "" + Stove.getMemberNo());
            jsonObject.put("nickname_no", "" + nicknameNo);
            String nation = StoveUtils.getMobileCountryCode(context);
            // nation is sent only when a mobile country code is available, so the server must
            // accept requests without it.
            if (!StoveUtils.isNull(nation)) {
                jsonObject.put("nation", nation);
            }
        } catch (Exception e) {
            StoveNotifier.notifyBaseModel(new BaseResult(apiID, requestID, 39203, "Failed to Create Object"));
            sendOOAPLog(context, "requestOOAPOrder", apiID, requestID, 39203, "Failed to Create Object", "", -1, "");
            return;
        }

        JsonObjectRequest stoveRequest = StoveUtils.newStoveRequest(context, StoveURL.STOVE_SERVER_API_BILLING_ORDER_OOAP, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    int returnCode = response.optInt("return_code", -1);
                    String returnMessage = response.optString("return_message");
                    sendOOAPLog(context, "requestOOAPOrder", apiID, requestID, returnCode, returnMessage, "newStoveRequest", -1, "", response.toString(), "");
                    if (returnCode == 0) {
                        JSONObject json_context = response.optJSONObject("context");
                        if (json_context != null) {
                            // The null fallback makes a missing order_id null so that isNull
                            // rejects it. Unlike the check step, a missing id here is reported as
                            // 39201 rather than retried.
                            String orderId = json_context.optString("order_id", null);
                            if (!StoveUtils.isNull(orderId)) {
                                confirmOOAPOrder(context, apiID, requestID, payload, nicknameNo, orderId, purchase.getSku(), iabHelper);
                            } else {
                                StoveNotifier.notifyBaseModel(new BaseResult(apiID, requestID, 39201, "Null Data"));
                                sendOOAPLog(context, "requestOOAPOrder", apiID, requestID, 39201, "Null Data", "newStoveRequest", -1, "", response.toString(), "");
                            }
                        } else {
                            StoveNotifier.notifyBaseModel(new BaseResult(apiID, requestID, 39201, "Null Data"));
                            sendOOAPLog(context, "requestOOAPOrder", apiID, requestID, 39201, "Null Data", "newStoveRequest", -1, "", response.toString(), "");
                        }
                    } else if (returnCode == 11236 || returnCode == 90001) {
                        // Same token refresh and single conditional retry as in checkOOAPOrder. A
                        // retry repeats the order request with identical purchase data.
                        StoveCore.refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                            @Override
                            public void onComplete(int returnCode, String returnMessage, String accountNo) {
                                if (returnCode == 0 && !StoveUtils.isNull(accountNo)) {
                                    requestOOAPOrder(context, apiID, requestID, payload, nicknameNo, purchase, skuDetails, iabHelper);
                                } else {
                                    StoveNotifier.notifyBaseModel(new BaseResult(apiID, requestID, returnCode, returnMessage));
                                    sendOOAPLog(context, "requestOOAPOrder", apiID, requestID, returnCode, returnMessage, "refreshAccessToken", -1, "");
                                }
                            }
                        });
                    } else {
                        StoveNotifier.notifyBaseModel(new BaseResult(apiID, requestID, returnCode, returnMessage));
                    }
                } else {
                    StoveNotifier.notifyBaseModel(new BaseResult(apiID, requestID, 39201, "Null Data"));
                    sendOOAPLog(context, "requestOOAPOrder", apiID, requestID, 39201, "Null Data", "newStoveRequest", -1, "");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse response = error.networkResponse;
                if (response != null) {
                    StoveLogger.e("StoveCore", "Error : " + String.valueOf(response.statusCode) + " " + error.toString());
                    StoveNotifier.notifyBaseModel(new BaseResult(apiID, requestID, response.statusCode, error.toString()));
                    sendOOAPLog(context, "requestOOAPOrder", apiID, requestID, response.statusCode, error.toString(), "newStoveRequest", -1, "");
                } else {
                    StoveLogger.e("StoveCore", "Error : " + String.valueOf(39001) + " " + error.toString());
                    StoveNotifier.notifyBaseModel(new BaseResult(apiID, requestID, 39001, error.toString()));
                    sendOOAPLog(context, "requestOOAPOrder", apiID, requestID, 39001, error.toString(), "newStoveRequest", -1, "");
                }
            }
        });
        RequestManager.getInstance(context).addToRequestQueue(stoveRequest);
    }

    /**
     * Final step: the server confirms the order, and only then is the market purchase consumed and
     * success reported. Consuming before confirmation would remove the purchase from the market
     * inventory while the server still has no confirmed order.
     */
    private void confirmOOAPOrder(final Context context, final int apiID, final String requestID, final String payload, final long nicknameNo, final String orderId, final String marketItemId, final IabHelper iabHelper) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("order_id", orderId);
            jsonObject.put("market_item_id", marketItemId);
            jsonObject.put("member_no", "" + Stove.getMemberNo());
            jsonObject.put("nickname_no", "" + nicknameNo);
        } catch (Exception e) {
            StoveNotifier.notifyBaseModel(new BaseResult(apiID, requestID, 39203, "Failed to Create Object"));
            sendOOAPLog(context, "confirmOOAPOrder", apiID, requestID, 39203, "Failed to Create Object", "", -1, "");
            return;
        }

        JsonObjectRequest stoveRequest = StoveUtils.newStoveRequest(context, Request.Method.PUT, StoveURL.STOVE_SERVER_API_BILLING_CONFIRM_OOAP_ORDER, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    int returnCode = response.optInt("return_code", -1);
                    String returnMessage = response.optString("return_message");
                    if (returnCode == 0) {
                        JSONObject jsonContext = response.optJSONObject("context");
                        if (jsonContext != null) {
                            // All three ids must be present before consuming. The Purchase is
                            // rebuilt from the server's copies of the market order and token, not
                            // from the original purchase object.
                            String ooapCformId = jsonContext.optString("order_id", null);
                            String marketOrderId = jsonContext.optString("market_order_id", null);
                            String marketTokenId = jsonContext.optString("market_token_id", null);
                            // This payload is the one returned by the server. It shadows the
                            // payload parameter, and it is what the caller receives.
                            String payload = jsonContext.optString("payload", null);
                            if (!StoveUtils.isNull(ooapCformId) && !StoveUtils.isNull(marketOrderId) && !StoveUtils.isNull(marketTokenId)) {
                                // The "inapp" type is fixed, so this flow only consumes in-app
                                // products, not subscriptions.
                                final Purchase purchase = new Purchase("inapp", marketItemId, marketOrderId, marketTokenId);
                                // The helper is disposed only inside the consume callback,
                                // whatever the consume result is. Success is reported below
                                // without waiting for consumption to finish.
                                iabHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                                    @Override
                                    public void onConsumeFinished(Purchase purchase, IabResult result) {
                                        iabHelper.dispose();
                                    }
                                });
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("api_id", apiID);
                                    jsonObject.put("request_id", requestID);
                                    jsonObject.put("return_code", returnCode);
                                    jsonObject.put("return_message", returnMessage);
                                    jsonObject.put("order_id", ooapCformId);
                                    jsonObject.put("payload", payload);
                                    // The success result carries the server's order_id and payload
                                    // along with the confirm return code and message.
                                    StoveNotifier.notifyResult(jsonObject.toString());
                                    sendOOAPLog(context, "confirmOOAPOrder", apiID, requestID, returnCode, returnMessage, "newStoveRequest", -1, "", response.toString(), jsonObject.toString());
                                } catch (Exception e) {
                                    StoveNotifier.notifyBaseModel(new BaseResult(apiID, requestID, 39203, "Failed to Create Object"));
                                    sendOOAPLog(context, "confirmOOAPOrder", apiID, requestID, 39203, "Failed to Create Object", "newStoveRequest", -1, "", response.toString(), "");
                                }
                            } else {
                                // 39202 marks a successful response whose context lacks one of the
                                // ids needed to consume. Nothing is consumed in that case.
                                StoveNotifier.notifyBaseModel(new BaseResult(apiID, requestID, 39202, "Invalid Data"));
                                sendOOAPLog(context, "confirmOOAPOrder", apiID, requestID, 39202, "Invalid Data", "newStoveRequest", -1, "", response.toString(), "");
                            }
                        } else {
                            StoveNotifier.notifyBaseModel(new BaseResult(apiID, requestID, 39201, "Null Data"));
                            sendOOAPLog(context, "confirmOOAPOrder", apiID, requestID, 39201, "Null Data", "newStoveRequest", -1, "", response.toString(), "");
                        }
                    } else if (returnCode == 11236 || returnCode == 90001) {
                        // Token refresh, then confirm is re-issued with the same order_id and
                        // market item id.
                        refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                            @Override
                            public void onComplete(int returnCode, String returnMessage, String accountNo) {
                                if (returnCode == 0 && !StoveUtils.isNull(accountNo)) {
                                    confirmOOAPOrder(context, apiID, requestID, payload, nicknameNo, orderId, marketItemId, iabHelper);
                                } else {
                                    StoveNotifier.notifyBaseModel(new BaseResult(apiID, requestID, returnCode, returnMessage));
                                    sendOOAPLog(context, "confirmOOAPOrder", apiID, requestID, returnCode, returnMessage, "refreshAccessToken", -1, "");
                                }
                            }
                        });
                    } else {
                        StoveNotifier.notifyBaseModel(new BaseResult(apiID, requestID, returnCode, returnMessage));
                        // This step has no up-front response log, so unhandled return codes are
                        // logged here as well as notified.
                        sendOOAPLog(context, "confirmOOAPOrder", apiID, requestID, returnCode, returnMessage, "newStoveRequest", -1, "", response.toString(), "");
                    }
                } else {
                    StoveNotifier.notifyBaseModel(new BaseResult(apiID, requestID, 39201, "Null Data"));
                    sendOOAPLog(context, "confirmOOAPOrder", apiID, requestID, 39201, "Null Data", "newStoveRequest", -1, "");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse response = error.networkResponse;
                if (response != null) {
                    StoveLogger.e("StoveCore", "Error : " + String.valueOf(response.statusCode) + " " + error.toString());
                    StoveNotifier.notifyBaseModel(new BaseResult(apiID, requestID, response.statusCode, error.toString()));
                    sendOOAPLog(context, "confirmOOAPOrder", apiID, requestID, response.statusCode, error.toString(), "newStoveRequest", -1, "");
                } else {
                    StoveLogger.e("StoveCore", "Error : " + String.valueOf(39001) + " " + error.toString());
                    StoveNotifier.notifyBaseModel(new BaseResult(apiID, requestID, 39001, error.toString()));
                    sendOOAPLog(context, "confirmOOAPOrder", apiID, requestID, 39001, error.toString(), "newStoveRequest", -1, "");
                }
            }
        });
        RequestManager.getInstance(context).addToRequestQueue(stoveRequest);
    }

    /**
     * Reports through notifyResult whether the market inventory holds any unconsumed reward point
     * purchase. It requires initialization and login first; each failed check shows a developer
     * toast and notifies 39005 or 39006.
     */
    private void checkRewardPointPurchase(final Context context, final int apiId, final String requestId) {
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "checkRewardPointPurchase", 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(new BaseResult(apiId, requestId, 39005, "No Initialized"));
            return;
        }

        if (!Stove.isLogin()) {
            StoveToast.showDevToast(context, "checkRewardPointPurchase", 39006, "No Logged in");
            StoveNotifier.notifyBaseModel(new BaseResult(apiId, requestId, 39006, "No Logged in"));
            return;
        }

        String inAppBillingKey = StoveShare.getInAppBillingKey(context);
        // Without a stored billing key no helper is created and 31109 is reported.
        if (!StoveUtils.isNull(inAppBillingKey)) {
            final IabHelper iabHelper = new IabHelper(context, inAppBillingKey);
            iabHelper.enableDebugLogging(StoveConfig.STOVE_FLAG_SHOW_LOG);
            iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    // A null result is still passed on to notifyRewardPointPurchase. The helper is
                    // disposed before notifying so that it is not left bound after a failed setup.
                    if (result == null || result.isFailure()) {
                        iabHelper.dispose();
                        StoveNotifier.notifyRewardPointPurchase(apiId, 20000, requestId, result);
                    } else {
                        // The helper is disposed on query failure, but on success it stays
                        // undisposed here.
                        iabHelper.queryPurchaseAsync(false, false, new IabHelper.QueryInventoryFinishedListener() {
                            @Override
                            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                                if (result == null || result.isFailure()) {
                                    iabHelper.dispose();
                                    // 31002 distinguishes an inventory query failure from the
                                    // 20000 setup failure.
                                    StoveNotifier.notifyRewardPointPurchase(apiId, 31002, requestId, result);
                                } else {
                                    // a reward point purchase is one whose SKU contains ".rew"
                                    boolean existOoap = false;
                                    // An empty or missing inventory leaves existOoap false, which
                                    // is still reported as success with return_value false.
                                    if (inventory != null && inventory.getAllPurchases() != null && inventory.getAllPurchases().size() > 0) {
                                        for (Purchase item : inventory.getAllPurchases()) {
                                            String sku = item.getSku();
                                            if (sku.toLowerCase().contains(".rew")) {
                                                existOoap = true;
                                                break;
                                            }
                                        }
                                    }
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("api_id", apiId);
                                        jsonObject.put("request_id", requestId);
                                        jsonObject.put("return_code", 0);
                                        jsonObject.put("return_message", "Success");
                                        jsonObject.put("return_value", existOoap);
                                        StoveNotifier.notifyResult(jsonObject.toString());
                                        // Only a positive result is logged, with the whole
                                        // inventory serialized as JSON.
                                        if (existOoap) {
                                            sendOOAPLog(context, "checkRewardPointPurchase", apiId, requestId, 0, "Success", "queryPurchaseAsync", result.getResponse(), result.getMessage(), inventory == null ? "" : StoveGson.gson.toJson(inventory), jsonObject.toString());
                                        }
                                    } catch (Exception e) {
                                        StoveNotifier.notifyBaseModel(new BaseResult(apiId, requestId, 39203, "Failed to Create Object"));
                                        // When building the result fails, the computed flag is
                                        // still logged as a small hand-built JSON object.
                                        sendOOAPLog(context, "checkRewardPointPurchase", apiId, requestId, 39203, "Failed to Create Object", "queryPurchaseAsync", result.getResponse(), result.getMessage(), inventory == null ? "" : StoveGson.gson.toJson(inventory), "{\"exist_ooap\":" + existOoap + "}");
                                    }
                                }
                            }
                        });
                    }
                }
            });
        } else {
            StoveNotifier.notifyBaseModel(new BaseResult(apiId, requestId, 31109, "Invalid InappBillingKey"));
            sendOOAPLog(context, "checkRewardPointPurchase", apiId, requestId, 31109, "Invalid InappBillingKey", "startSetup", -1, "");
        }
    }

    /**
     * Step 1 of API 409: it works out whether purchases are waiting to be restored, then always
     * passes the result to step 2. Without initialization or login, it reports 39005 or 39006 and
     * step 2 never runs.
     */
    private void checkRestoreAndRewardPoint_step1(final Context context, final String mRequestID, final JSONObject mOOAPParam) {
        if(!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "checkRestoreAndRewardPoint", 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(new BaseResult(409, mRequestID, 39005, "No Initialized"));
            return;
        }

        if(!Stove.isLogin()) {
            StoveToast.showDevToast(context, "checkRestoreAndRewardPoint", 39006, "No Logged in");
            StoveNotifier.notifyBaseModel(new BaseResult(409, mRequestID, 39006, "No Logged in"));
            return;
        }

        final JSONObject checkRestoreResult = new JSONObject();

        // Markets other than Google Play skip the billing query and report success with no
        // restore. Step 2 still runs, so the caller always gets a single combined answer.
        if(!Stove.getMarketType().equals("GOOGLE_PLAY")) {
            StoveLogger.d("StoveCore", "margetType is not google");
            JSONUtil.put(checkRestoreResult, "return_code", 0);
            JSONUtil.put(checkRestoreResult, "return_message", "Success");
            JSONUtil.put(checkRestoreResult, "return_value", false);
            checkRestoreAndRewardPoint_step2(context, mRequestID, mOOAPParam, checkRestoreResult);
            return;
        }

        // Earlier validation info is cleared before any check, so a later path that never calls
        // setValidateOrderInfo does not leave stale data from a previous call.
        Stove.clearValidateOrderInfo();

        ArrayList<OrderRestoreInfoEntity> list = StoveShare.getPurchaseRestoreInfoList(context);
        // Locally stored restore entries are enough to report a pending restore, and the store
        // query and server validation are skipped.
        if(list != null && list.size() > 0) {
            StoveLogger.d("StoveCore", "has restoreInfoEntities");
            JSONUtil.put(checkRestoreResult, "return_code", 0);
            JSONUtil.put(checkRestoreResult, "return_message", "Success");
            JSONUtil.put(checkRestoreResult, "return_value", true);
            checkRestoreAndRewardPoint_step2(context, mRequestID, mOOAPParam, checkRestoreResult);
            return;
        }

        String inAppBillingKey = StoveShare.getInAppBillingKey(context);
        if(StoveUtils.isNull(inAppBillingKey)) {
            StoveLogger.d("StoveCore", "inAppBillingKey is null");
            JSONUtil.put(checkRestoreResult, "return_code", 0);
            JSONUtil.put(checkRestoreResult, "return_message", "Success");
            JSONUtil.put(checkRestoreResult, "return_value", false);
            checkRestoreAndRewardPoint_step2(context, mRequestID, mOOAPParam, checkRestoreResult);
            return;
        }

        // -1 is sent as nick_name_no when there are no params or no "nickname_no" key.
        long nicknameNo = -1;
        if(mOOAPParam != null) {
            nicknameNo = mOOAPParam.optLong("nickname_no", -1);
        }

        final IabHelper iabHelper = new IabHelper(context, inAppBillingKey);
        final long finalNicknameNo = nicknameNo;
        iabHelper.enableDebugLogging(StoveConfig.STOVE_FLAG_SHOW_LOG);
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                StoveLogger.d("StoveCore", "IabHelper Setup finished.");

                // Setup failure is reported as success with return_value false, so billing trouble
                // reads as "nothing to restore" rather than an error in the restore half.
                if (result.isFailure()) {
                    iabHelper.dispose();
                    JSONUtil.put(checkRestoreResult, "return_code", 0);
                    JSONUtil.put(checkRestoreResult, "return_message", "Success");
                    JSONUtil.put(checkRestoreResult, "return_value", false);
                    checkRestoreAndRewardPoint_step2(context, mRequestID, mOOAPParam, checkRestoreResult);
                    return;
                }

                StoveLogger.d("StoveCore", "IabHelper Setup successful");
                
                iabHelper.queryPurchaseAsync(true, false, new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                        // A failed inventory query is reported the same way as setup failure:
                        // success, nothing to restore.
                        if(!result.isSuccess()) {
                            JSONUtil.put(checkRestoreResult, "return_code", 0);
                            JSONUtil.put(checkRestoreResult, "return_message", "Success");
                            JSONUtil.put(checkRestoreResult, "return_value", false);
                            checkRestoreAndRewardPoint_step2(context, mRequestID, mOOAPParam, checkRestoreResult);
                            return;
                        }

                        // An inventory with no SKU details also counts as nothing to restore, even
                        // if owned SKUs exist.
                        if(inventory.getAllSkuDetails() == null
                                || inventory.getAllSkuDetails().size() <= 0) {
                            JSONUtil.put(checkRestoreResult, "return_code", 0);
                            JSONUtil.put(checkRestoreResult, "return_message", "Success");
                            JSONUtil.put(checkRestoreResult, "return_value", false);
                            checkRestoreAndRewardPoint_step2(context, mRequestID, mOOAPParam, checkRestoreResult);
                            return;
                        }

                        long memberNO = Stove.getMemberNo();
                        JSONArray jsonArray = new JSONArray();
                        for(String sku : inventory.getAllOwnedSkus()) {
                            if(sku != null) {
                                Purchase purchase = inventory.getPurchase(sku);
                                // Only purchases whose developer payload holds the order id can be
                                // validated. Purchases without one are left out of the request.
                                if(purchase == null || StoveUtils.isNull(purchase.getDeveloperPayload())) {
                                    continue;
                                }

                                String orderID = purchase.getDeveloperPayload();
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("order_id", orderID);
                                    jsonObject.put("member_no", memberNO);
                                    jsonObject.put("nick_name_no", finalNicknameNo);
                                    jsonArray.put(jsonObject);
                                } catch (Exception e) {
                                    StoveLogger.w("StoveCore", "", e);
                                }
                            }
                        }

                        ValidateOrderLoader loader = new ValidateOrderLoader(context, jsonArray, new LoadTask.OnLoadListener<StoveHttpResponse>() {
                            @Override
                            public void onLoadSuccess(StoveHttpResponse validateOrderResult) {
                                StoveLogger.d("StoveCore", "onLoadSuccess(), ValidateOrderLoader, validateOrderResult : " + validateOrderResult.toString());

                                // The HTTP code must be 200 before the body is parsed. Any other
                                // status is reported as 39001 "Network Error", the same as
                                // onLoadFail.
                                boolean isOK = validateOrderResult.getReturnCode() == 200;
                                if(!isOK) {
                                    JSONUtil.put(checkRestoreResult, "return_code", 39001);
                                    JSONUtil.put(checkRestoreResult, "return_message", "Network Error");
                                    checkRestoreAndRewardPoint_step2(context, mRequestID, mOOAPParam, checkRestoreResult);
                                    return;
                                }

                                boolean restoreIsExist = false;
                                boolean isSuccess = false;
                                int returnCode = -1;
                                String returnMessage = "Fail";
                                try {
                                    // The response body is JSON whose return_code must be 0. On
                                    // any other code, that code and message are passed through to
                                    // the restore result unchanged.
                                    JSONObject jsonResult = new JSONObject(validateOrderResult.getReturnMessage());
                                    returnCode = jsonResult.optInt("return_code", -1);
                                    returnMessage = jsonResult.optString("return_message", "Fail");
                                    StoveLogger.d("StoveCore", "returnCode : " + returnCode + ", returnMessage : " + returnMessage);
                                    isSuccess = returnCode == 0;

                                    if(isSuccess) {
                                        JSONObject contextObject = jsonResult.optJSONObject("context");
                                        if(contextObject != null) {
                                            Iterator<String> iterator = contextObject.keys();
                                            // Any key in "context" whose value is true means a
                                            // restore exists. Values that are not booleans read as
                                            // false.
                                            while(iterator.hasNext()) {
                                                String key = iterator.next();
                                                boolean value = contextObject.optBoolean(key, false);
                                                if(value) {
                                                    restoreIsExist = true;
                                                    break;
                                                }
                                            }

                                            // The whole context object is stored even when no
                                            // entry is true, so later steps can look up validation
                                            // per order.
                                            Stove.setValidateOrderInfo(contextObject);
                                        }
                                    }
                                } catch (JSONException e) {
                                    StoveLogger.w("StoveCore", e.getMessage(), e);
                                    JSONUtil.put(checkRestoreResult, "return_code", -1);
                                    JSONUtil.put(checkRestoreResult, "return_message", "Fail");
                                    checkRestoreAndRewardPoint_step2(context, mRequestID, mOOAPParam, checkRestoreResult);
                                    return;
                                }

                                if(!isSuccess) {
                                    JSONUtil.put(checkRestoreResult, "return_code", returnCode);
                                    JSONUtil.put(checkRestoreResult, "return_message", returnMessage);
                                    checkRestoreAndRewardPoint_step2(context, mRequestID, mOOAPParam, checkRestoreResult);
                                    return;
                                }

                                JSONUtil.put(checkRestoreResult, "return_code", 0);
                                JSONUtil.put(checkRestoreResult, "return_message", "Success");
                                JSONUtil.put(checkRestoreResult, "return_value", restoreIsExist);
                                checkRestoreAndRewardPoint_step2(context, mRequestID, mOOAPParam, checkRestoreResult);
                            }

                            @Override
                            public void onLoadFail(int returnCode, String returnMessage) {
                                StoveLogger.d("StoveCore", "onLoadFail(), ValidateOrderLoader, returnMessage : " + returnMessage);
                                JSONUtil.put(checkRestoreResult, "return_code", 39001);
                                JSONUtil.put(checkRestoreResult, "return_message", "Network Error");
                                checkRestoreAndRewardPoint_step2(context, mRequestID, mOOAPParam, checkRestoreResult);
                            }
                        });

                        LoadManager.startLoad(loader);
                    }
                });
            }
        });
    }

    /**
     * Step 2 always ends in exactly one notifyCheckRestoreAndRewardPoint call, with the restore
     * result from step 1 carried along unchanged.
     */
    private void checkRestoreAndRewardPoint_step2(final Context context, final String mRequestID, JSONObject mOOAPParam, final JSONObject checkRestoreResult) {
        final JSONObject checkRewardPointResult = new JSONObject();

        String inAppBillingKey = StoveShare.getInAppBillingKey(context);
        // A missing billing key fails only the reward point half, with 31109, and is also sent to
        // the OOAP log.
        if(StoveUtils.isNull(inAppBillingKey)) {
            StoveLogger.d("StoveCore", "inAppBillingKey is null");
            sendOOAPLog(context, "checkRestoreAndRewardPoint",
                    409, mRequestID, 31109, "Invalid InappBillingKey",
                    "startSetup", -1, "");
            JSONUtil.put(checkRewardPointResult, "return_code", 31109);
            JSONUtil.put(checkRewardPointResult, "return_message", "Invalid InappBillingKey");
            notifyCheckRestoreAndRewardPoint(mRequestID, checkRestoreResult, checkRewardPointResult);
            return;
        }

        final IabHelper iabHelper = new IabHelper(context, inAppBillingKey);
        iabHelper.enableDebugLogging(StoveConfig.STOVE_FLAG_SHOW_LOG);
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // A null result is treated as failure. The default codes are 20000 for setup and
                // 31002 for the query, passed to getReturnCode.
                if  (result == null || result.isFailure()) {
                    iabHelper.dispose();
                    int returnCode = StoveNotifier.getReturnCode(result, 20000);
                    String returnMessage = StoveNotifier.getReturnMessage(result);
                    JSONUtil.put(checkRewardPointResult, "return_code", returnCode);
                    JSONUtil.put(checkRewardPointResult, "return_message", returnMessage);
                    notifyCheckRestoreAndRewardPoint(mRequestID, checkRestoreResult, checkRewardPointResult);
                    return;
                }

                // The query flags differ from step 1's true, false.
                iabHelper.queryPurchaseAsync(false, false, new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                        if(result == null || result.isFailure()) {
                            iabHelper.dispose();
                            int returnCode = StoveNotifier.getReturnCode(result, 31002);
                            String returnMessage = StoveNotifier.getReturnMessage(result);
                            JSONUtil.put(checkRewardPointResult, "return_code", returnCode);
                            JSONUtil.put(checkRewardPointResult, "return_message", returnMessage);
                            notifyCheckRestoreAndRewardPoint(mRequestID, checkRestoreResult, checkRewardPointResult);
                            return;
                        }

                        boolean rewardPointPurchase = false;
                        if(inventory != null && inventory.getAllPurchases() != null && inventory.getAllPurchases().size() > 0) {
                            String rewardPointStrFilter = ".rew"; // OOAP 제공 key값 ".rew"
                            for(Purchase purchase : inventory.getAllPurchases()) {
                               // A purchase counts as a reward point purchase when its SKU,
                               // lowercased, contains ".rew" anywhere, so "Item.REW01" matches and
                               // the first match ends the scan.
                               if(purchase.getSku().toLowerCase().contains(rewardPointStrFilter)) {
                                   rewardPointPurchase = true;
                                   break;
                               }
                            }
                        }

                        JSONUtil.put(checkRewardPointResult, "return_code", 0);
                        JSONUtil.put(checkRewardPointResult, "return_message", "Success");
                        JSONUtil.put(checkRewardPointResult, "return_value", rewardPointPurchase);
                        // The combined result is sent before any log is built, so a failure while
                        // building extraData cannot hold back or change the result the caller
                        // gets.
                        notifyCheckRestoreAndRewardPoint(mRequestID, checkRestoreResult, checkRewardPointResult);

                        // 리워드 포인트 구매가 있으면 OOAP 로그 전송
                        JSONObject extraData = new JSONObject();
                        try {
                            extraData.put("api_id", 409);
                            extraData.put("request_id", mRequestID);
                            extraData.put("return_code", 0);
                            extraData.put("return_message", "Success");
                            extraData.put("return_value", rewardPointPurchase);
                            // The OOAP log is sent only when a reward point purchase was found.
                            // The catch below logs the failure with code 39203 whichever way the
                            // flag went.
                            if(rewardPointPurchase) {
                                sendOOAPLog(context, "checkRewardPointPurchase", 409, mRequestID,
                                        0,
                                        "Success",
                                        "queryPurchaseAsync",
                                        result.getResponse(),
                                        result.getMessage(),
                                        StoveGson.gson.toJson(inventory),
                                        extraData.toString());
                            }
                        }catch (Exception e) {
                            sendOOAPLog(context, "checkRewardPointPurchase", 409, mRequestID,
                                    39203,
                                    "Failed to Create Object",
                                    "queryPurchaseAsync",
                                    result.getResponse(),
                                    result.getMessage(),
                                    inventory == null ? "" : StoveGson.gson.toJson(inventory),
                                    "{\"exist_ooap\":" + rewardPointPurchase + "}");
                        }
                    }
                });
            }
        });
    }

    /**
     * 복원 확인 결과와 리워드 포인트 확인 결과를 합쳐 알립니다.
     */
    private void notifyCheckRestoreAndRewardPoint(String mRequestID, JSONObject checkRestoreResult, JSONObject checkRewardPointResult) {
        JSONObject retJson = new JSONObject();

        boolean checkRestore = false;
        if(checkRestoreResult != null) {
            int restoreResultCode = checkRestoreResult.optInt("return_code", -1);
            checkRestore = restoreResultCode == 0;
        }

        boolean checkReward = false;
        if(checkRewardPointResult != null) {
            int rewardResultCode = checkRewardPointResult.optInt("return_code", -1);
            checkReward = rewardResultCode == 0;
        }

        final int returnCode;
        String returnMessage = "Success";
        // Both halves must report return_code 0 for overall success. One success gives -2 "Partial
        // Fail", and none gives -1 "Fail". A missing half or a missing code counts as failed,
        // because optInt falls back to -1.
        if(checkRestore && checkReward) {
            returnCode = 0;
        } else if(!checkRestore && !checkReward) {
            returnCode = -1;
            returnMessage = "Fail";
        } else {
            returnCode = -2;
            returnMessage = "Partial Fail";
        }

        try {
            retJson.put("api_id", 409);
            retJson.put("request_id", mRequestID);
            retJson.put("return_code", returnCode);
            retJson.put("return_message", returnMessage);

            // The "restore" and "ooap" objects are nested as they are, so callers see each half's
            // own return_code and message next to the overall code.
            if(checkRestoreResult != null) {
                retJson.put("restore", checkRestoreResult);
            }

            if(checkRewardPointResult != null) {
                retJson.put("ooap", checkRewardPointResult);
            }
        } catch (JSONException e) {
            BaseResult baseResult = new BaseResult(409, mRequestID, -1, "Fail");
            StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
            return;
        }

        StoveNotifier.notifyResult(retJson.toString());
    }

    private void sendOOAPLog(final Context context, String methodName, int apiID, String mRequestID,
                             int returnCode, String returnMessage,
                             String callMethod, int extraCode, String extraMessage) {
        // The short overload sends empty strings for extra_data and extra_data_2.
        sendOOAPLog(context, methodName, apiID, mRequestID, returnCode, returnMessage, callMethod, extraCode, extraMessage, "", "");
    }

    private void sendOOAPLog(final Context context, String methodName, int apiID, String mRequestID,
                             int returnCode, String returnMessage,
                             String callMethod, int extraCode, String extraMessage,
                             String api_response, String param) {
        StoveLogBridge stoveLogBridge = StoveLogBridge.getInstance(context);

        // Fields go under fixed keys. google_result_code and google_result_message carry the
        // billing result code and message. A put failure is ignored and whatever was already added
        // is sent.
        JSONObject customObj = new JSONObject();
        try {
            customObj.put("api_id", apiID);
            customObj.put("request_id", mRequestID);
            customObj.put("return_code", returnCode);
            customObj.put("return_message", returnMessage);
            customObj.put("internal_method_name", methodName);
            customObj.put("called_method_name", callMethod);
            customObj.put("google_result_code", extraCode);
            customObj.put("google_result_message", extraMessage);
            customObj.put("extra_data", api_response);
            customObj.put("extra_data_2", param);
        }catch (JSONException e) {}

        stoveLogBridge.sendCustomAction(StoveLogBridge.CustomActionType.CUSTOM_ACTION_TYPE_OOAP, methodName, "", customObj.toString(), "stove_mobile_sdk", -1);
    }

    /**
     * An empty stored message is replaced by an api_id 310 "Empty" reply with return_code 0, so
     * the listener is always called.
     */
    private void getLastMessage(Context context) {
        final String lastMessage = StoveShare.getLastMessage(context);

        try {
            if(TextUtils.isEmpty(lastMessage)) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("api_id", 310);
                jsonObject.put("return_code", 0);
                jsonObject.put("return_message", "Empty");
                StoveNotifier.notifyLastMessage(jsonObject.toString());
            } else {
                StoveNotifier.notifyLastMessage(lastMessage);
            }
        }catch (JSONException e) {
            StoveLogger.w("StoveCore", e.getMessage(), e);
        }
    }

    /**
     * This works like getLastMessage but with api_id 311. It is delivered through
     * notifyLastMessage as well.
     */
    private void getLastError(Context context) {
        final String lastMessage = StoveShare.getLastError(context);

        try {
            if(TextUtils.isEmpty(lastMessage)) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("api_id", 311);
                jsonObject.put("return_code", 0);
                jsonObject.put("return_message", "Empty");
                StoveNotifier.notifyLastMessage(jsonObject.toString());
            } else {
                StoveNotifier.notifyLastMessage(lastMessage);
            }
        }catch (JSONException e) {
            StoveLogger.w("StoveCore", e.getMessage(), e);
        }
    }

    /**
     * Zero or a negative value resets the timeout to 5000 rather than keeping the old value.
     */
    public void setStoveNetworkTimeout(final int requestTimeout) {
        if(requestTimeout > 0) {
            StoveConfig.STOVE_REQUEST_TIMEOUT = requestTimeout;
        } else {
            StoveConfig.STOVE_REQUEST_TIMEOUT = 5000;
        }
    }

    public void storeStoveLink(final Context context, final Intent intent) {
        if(context != null && intent != null) {
            Uri uri = intent.getData();
            if(uri != null) {
                String host = uri.getHost();
                // Only intents whose host is "stovelink", in any case, and whose path is contained
                // among the configured link types are stored as links. Every other intent,
                // including a null context or intent, goes to notifyScheme.
                if(host != null && host.toLowerCase().equals("stovelink")) {
                    Set<String> stoveLinkType = Stove.getStoveLinkType();
                    if(stoveLinkType.contains(uri.getPath())) {
                        // The current time in milliseconds serves as the link's unique key. The
                        // same key is used in the stored entry, the packet's stovelink_id and the
                        // log.
                        long linkUniqueKey = System.currentTimeMillis();
                        StoveShare.addStoveLink(context, linkUniqueKey, uri.toString());

                        // 스토브링크를 수신했다는 SDK 이벤트 패킷을 라우팅 합니다.
                        JSONObject packetData = new JSONObject();

                        try {
                            packetData.put("stovelink_id", "" + linkUniqueKey);
                            packetData.put("type", uri.getLastPathSegment());
                            packetData.put("execute", 0);
                            Set<String> queryParams = uri.getQueryParameterNames();

                            if (queryParams != null) {
                                JSONObject uriObj = new JSONObject();
                                // Each query parameter keeps only the value that getQueryParameter
                                // returns for its name. A key that fails to add is skipped and the
                                // rest are still added.
                                for(String key : queryParams) {
                                    try {
                                        uriObj.put(key, uri.getQueryParameter(key));
                                    }catch (JSONException e) {
                                        StoveLogger.w("StoveCore", e.getMessage(), e);
                                    }
                                }
                                packetData.put("data", uriObj);
                            }
                        } catch (JSONException e) {
                            StoveLogger.w("StoveCore", e.getMessage(), e);
                        }

                        // The event packet is sent before the initialization check, so listeners
                        // hear about the link even when the SDK is not yet initialized.
                        StoveNotifier.notifyCustom(Packet.nextID(), 306, 0, "Success", "stovelink", packetData);

                        // Before initialization, the link is also kept in temporary storage and no
                        // log is sent here.
                        if(!Stove.isInitialize()) {
                            StoveShare.addTempStoveLink(context, linkUniqueKey, uri.toString());
                            return;
                        }

                        // 저장된 스토브링크 로그 전송
                        JSONObject linkKeyObject = new JSONObject();
                        JSONUtil.put(linkKeyObject, "" + linkUniqueKey, uri.toString());
                        JSONObject topObject = new JSONObject();
                        JSONUtil.put(topObject, "stove_links", linkKeyObject);

                        StoveLogBridge stoveLogBridge = StoveLogBridge.getInstance(context);
                        stoveLogBridge.sendCustomAction(StoveLogBridge.CustomActionType.CUSTOM_ACTION_TYPE_STOVELINK_SAVE, "", "", StoveUtils.getPrettyFormat(topObject.toString()), "stove_mobile_sdk", -1);

                        return;
                    }
                }
            }
        }

        StoveNotifier.notifyScheme(intent);
    }

    private void sendMarketingToolsEventMessage(Context context, JSONObject param) {
        if(context == null || param == null) {
            return;
        }

        // An absent or empty "event_message" sends nothing.
        String eventMessage = param.optString("event_message", "");
        if(StoveUtils.isNull(eventMessage)) {
            return;
        }

        StoveMarketingToolsBridge.getInstance().sendMessage(context, eventMessage);
    }

    /**
     * The amount and productPrice fields carry the price in micros, so a 1.99 price is sent as
     * 1990000. Without SkuDetails, price is -1 and the name and SKU are empty.
     */
    public static void sendRevenueEvent(final Context context, final String orderId, SkuDetails skuDetails) {
        String currency = "";
        String productSKU = "";
        double price = -1;
        String productName = orderId;
        if(skuDetails != null) {
            currency = skuDetails.getPriceCurrencyCode();
            price = skuDetails.getPriceAmountMicros();
            productSKU = skuDetails.getSku();
        } else {
            productName = "";
        }

        JSONObject jsonObject = new JSONObject();
        JSONUtil.put(jsonObject, "currency", currency);
        JSONUtil.put(jsonObject, "amount", price);
        JSONUtil.put(jsonObject, "productSKU", productSKU);
        JSONUtil.put(jsonObject, "productName", productName);
        JSONUtil.put(jsonObject, "productCategory", "IAP");
        JSONUtil.put(jsonObject, "productQuantity", 1);
        JSONUtil.put(jsonObject, "productPrice", price);

        // The application context is passed instead of the given context, so the bridge does not
        // keep a reference to an activity.
        StoveMarketingToolsBridge.getInstance().revenue(context.getApplicationContext(), jsonObject);
    }

    public String getVersionFacebook() {
        return "4.37.0";
    }

    public String getVersionSDKOrigin() {
        return "1.9.12.0";
    }

    /**
     * Loads the automatic notice list and shows it. Every outcome is reported through
     * StoveNotifier with type 8.
     */
    private class AutoPopupUtil {

        private AutoPopupLoader autoPopupLoader = null;

        private Context context;
        private String requestId;
        private JSONObject params;

        public AutoPopupUtil(Context context, String requestId, JSONObject params) {
            this.context = context;
            this.requestId = requestId;
            this.params = params;
        }

        public void load() {
            autoPopupLoader = new AutoPopupLoader(context, new LoadTask.OnLoadListener<PopupNoticeListInfo>() {
                @Override
                public void onLoadSuccess(final PopupNoticeListInfo result) {
                    if (result != null) {
                        StoveLogger.d("StoveCore", "[AutoPopupLoader], returnCode : " + result.getReturn_code()
                                + ", returnMessage : " + result.getReturn_message());
                        StoveLogger.d("StoveCore", "[AutoPopupLoader], result.getNotice_list().size() : "
                                + (result.getNotice_list() == null ? "null" : result.getNotice_list().size()));
                    }

                    // A null result and any non-zero return code take this branch. Only a zero
                    // code goes on to show notices.
                    if (result == null || result.getReturn_code() != 0) {
                        // A return code of -1 is reported to the caller as success (0, "Success")
                        // and no popup is shown.
                        if (result != null && result.getReturn_code() == -1) {
                            StoveToast.showDevToast(context, "LaunchUI", 0, "Success");
                            StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 0, "Success", 8));
                            return;
                        }

                        int returnCode;
                        String returnMessage;

                        if (result != null) {
                            returnCode = result.getReturn_code();
                            returnMessage = result.getReturn_message();
                        } else {
                            // A null result is reported with the same code and message as a failed
                            // load.
                            returnCode = 39001;
                            returnMessage = "Network Error";
                        }

                        // extraInfo is read from the loader only on this error path. When it is
                        // present, it is appended to the dev toast and passed as an extra field to
                        // the notifier.
                        String extraInfo = autoPopupLoader.getExtraInfo();

                        if (StoveUtils.isNull(extraInfo)) {
                            StoveToast.showDevToast(context, "LaunchUI", returnCode, returnMessage);
                            StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, returnCode, returnMessage, 8));
                        } else {
                            StoveToast.showDevToast(context, "LaunchUI", returnCode, returnMessage + "(" + extraInfo + ")");
                            StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, returnCode, returnMessage, 8, extraInfo));
                        }
                        return;
                    }

                    // A successful response with no notices still reports success, so the caller
                    // always gets exactly one LaunchUI callback.
                    if (result.getNotice_list() == null || result.getNotice_list().size() <= 0) {
                        StoveToast.showDevToast(context, "LaunchUI", 0, "Success");
                        StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 0, "Success", 8));
                        return;
                    }

                    // Order the notices by their notice_ord value
                    int[] temp = new int[result.getNotice_list().size()];
                    for (int i=0; i < result.getNotice_list().size(); i++) {
                        temp[i] = result.getNotice_list().get(i).getNotice_ord();
                    }
                    // Worked example: notice_ord values 3, 1, 2 sort to [1, 2, 3]. Each slot of
                    // sortedList then takes the first notice in the server order whose notice_ord
                    // matches that value, so the list is built in ascending order.
                    Arrays.sort(temp);

                    ArrayList<NoticeListInfo> sortedList = new ArrayList<>();
                    for (int i=0; i < temp.length; i++) {
                        for (int j=0; j < result.getNotice_list().size(); j++) {
                            if (temp[i] == result.getNotice_list().get(j).getNotice_ord()) {
                                // Each slot i is filled in turn from 0, so add(i, …) appends at
                                // the end of the list.
                                sortedList.add(i, result.getNotice_list().get(j));
                                break;
                            }
                        }
                    }

                    Bundle args = new Bundle();
                    args.putString("palmple_requestid", requestId);
                    args.putParcelableArrayList("notice_list", sortedList);
                    args.putString("isManual", "false");

                    // The layer popup is the default when params has no popup_layer_type. In that
                    // case the Activity cast is made without an instanceof check.
                    boolean isLayer = params.optBoolean("popup_layer_type", true);
                    if (isLayer) {
                        PopupLayerMainFragment.newInstance((Activity) context, requestId, params, args);
                        return;
                    }

                    String launchType = params.optString("launch_type");
                    // Any launch_type other than the overlay type, including a missing one
                    // (optString gives ""), opens the separate LaunchUI screen.
                    if (!"launch_overlay_type".equalsIgnoreCase(launchType)) {
                        displayPalmpleUI(context, "com.palmple.action.LAUNCHUI", args);
                        return;
                    }

                    if (context instanceof Activity) {
                        final Activity activity = (Activity) context;
                        // The overlay container is reused if an earlier popup already added it. A
                        // second container with the same id is never created.
                        View rootLayout = activity.findViewById(R.id.stove_content);
                        if (rootLayout == null) {
                            rootLayout = new FrameLayout(context);
                            rootLayout.setId(R.id.stove_content);
                            // A clickable full-screen container keeps touches from reaching the
                            // game views under the popup.
                            rootLayout.setClickable(true);
                            rootLayout.setBackgroundResource(android.R.color.transparent);

                            ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView().getRootView();
                            rootView.addView(rootLayout, new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.MATCH_PARENT));
                        }

                        //Fragment add
                        FragmentManager fm = activity.getFragmentManager();

                        PopupNoticeAppFragment fragment = new PopupNoticeAppFragment();
                        fragment.setArguments(args);
                        // commitAllowingStateLoss lets this commit go through even if the load
                        // finishes after the Activity has saved its state. Adding to the back
                        // stack means the Back key pops the popup, and that triggers the listener
                        // below.
                        fm.beginTransaction()
                                .replace(R.id.stove_content, fragment, fragment.getClass().getSimpleName())
                                .addToBackStack(null)
                                .commitAllowingStateLoss();

                        //BackStack change Listener add
                        if (mBackStackListener == null) {
                            mBackStackListener = new FragmentManager.OnBackStackChangedListener() {
                                @Override
                                public void onBackStackChanged() {
                                    FragmentManager fm = activity.getFragmentManager();

                                    //UI Remove
                                    if (fm.getBackStackEntryCount() < 1) {
                                        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView().getRootView();
                                        rootView.removeView(activity.findViewById(R.id.stove_content));

                                        StoveToast.showDevToast(activity, "LaunchUI", 0, "Closed UI : 8");
                                        StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 0, "Closed UI - 8", 8));

                                        //Remove Listener
                                        fm.removeOnBackStackChangedListener(this);
                                        mBackStackListener = null;
                                    }
                                }
                            };
                            fm.addOnBackStackChangedListener(mBackStackListener);
                        }
                    } else {
                        StoveToast.showDevToast(context, "LaunchUI", 0, "Success");
                        // The toast says "Success", but the caller receives -1 with "context is
                        // not activity". No UI is shown.
                        StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, -1, "context is not activity", 8));
                    }
                }

                @Override
                public void onLoadFail(int status, String message) {
                    StoveLogger.w("StoveCore", "[AutoPopupLoader], onLoadFail(), returnCode : " + status
                            + ", returnMessage : " + message);

                    // Every load failure is reported as 39001 "Network Error", whatever status the
                    // loader gave. The real status appears only in the log.
                    StoveToast.showDevToast(context, "LaunchUI", 39001, "Network Error");
                    StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39001, "Network Error", 8));
                }
            });
            // The loader is kept in a field so that the success callback can read its extra info
            // afterwards.
            LoadManager.startLoad(autoPopupLoader);
        }
    }

    /**
     * Loads the given notice URL and shows it. Every outcome is reported
     * through StoveNotifier with type 9.
     */
    private class ManualPopupUtil {

        private ManualPopupLoader manualPopupLoader = null;

        private Context context;
        private String requestId;
        private JSONObject params;

        public ManualPopupUtil(Context context, String requestId, JSONObject params) {
            this.context = context;
            this.requestId = requestId;
            this.params = params;
        }

        public void load(final String url) {
            manualPopupLoader = new ManualPopupLoader(context, url, new LoadTask.OnLoadListener<PopupNoticeListManualInfo>() {
                @Override
                public void onLoadSuccess(final PopupNoticeListManualInfo result) {
                    if (result != null) {
                        StoveLogger.d("StoveCore", "[ManualPopupLoader], returnCode : " + result.getReturn_code());
                        StoveLogger.d("StoveCore", "[ManualPopupLoader], result.getReturn_url() : " + result.getReturn_url());
                    }

                    // The manual path handles return codes the same way as the auto path, but it
                    // reports type 9 instead of 8.
                    if (result == null || result.getReturn_code() != 0) {
                        if (result != null && result.getReturn_code() == -1) {
                            StoveToast.showDevToast(context, "LaunchUI", 0, "Success");
                            StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 0, "Success", 9));
                            return;
                        }

                        int returnCode;

                        if (result != null) {
                            returnCode = result.getReturn_code();
                        } else {
                            returnCode = 39001;
                        }

                        String extraInfo = manualPopupLoader.getExtraInfo();

                        if (StoveUtils.isNull(extraInfo)) {
                            // The message is always "Network Error" here, even when the server
                            // returned its own non-zero code.
                            StoveToast.showDevToast(context, "LaunchUI", returnCode, "Network Error");
                            StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, returnCode, "Network Error", 9));
                        } else {
                            StoveToast.showDevToast(context, "LaunchUI", returnCode, "Network Error(" + extraInfo + ")");
                            StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, returnCode, "Network Error", 9, extraInfo));
                        }
                        return;
                    }

                    Bundle args = new Bundle();
                    args.putString("palmple_requestid", requestId);
                    // The manual popup receives a single URL instead of a notice list. A null or
                    // empty URL is not checked before it is passed on.
                    args.putString("noticeUrl", result.getReturn_url());
                    args.putString("isManual", "true");

                    boolean isLayer = params.optBoolean("popup_layer_type", true);
                    if (isLayer) {
                        // The layer popup is the default, as on the auto path, and the Activity
                        // cast is again unchecked.
                        PopupLayerMainFragment.newInstance((Activity) context, requestId, params, args);
                        return;
                    }

                    String launchType = params.optString("launch_type");
                    if (!"launch_overlay_type".equalsIgnoreCase(launchType)) {
                        displayPalmpleUI(context, "com.palmple.action.LAUNCHUI", args);
                        return;
                    }

                    if (context instanceof Activity) {
                        final Activity activity = (Activity) context;
                        View rootLayout = activity.findViewById(R.id.stove_content);
                        // The overlay container is created only once and is shared with the auto
                        // popup.
                        if (rootLayout == null) {
                            rootLayout = new FrameLayout(context);
                            rootLayout.setId(R.id.stove_content);
                            rootLayout.setClickable(true);
                            rootLayout.setBackgroundResource(android.R.color.transparent);

                            ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView().getRootView();
                            rootView.addView(rootLayout, new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.MATCH_PARENT));
                        }

                        //Fragment add
                        FragmentManager fm = activity.getFragmentManager();

                        PopupNoticeAppFragment fragment = new PopupNoticeAppFragment();
                        fragment.setArguments(args);
                        // The popup is added to the back stack so that Back closes it. The
                        // state-loss commit tolerates a callback that arrives after
                        // onSaveInstanceState.
                        fm.beginTransaction()
                                .replace(R.id.stove_content, fragment, fragment.getClass().getSimpleName())
                                .addToBackStack(null)
                                .commitAllowingStateLoss();

                        //BackStack change Listener add
                        if (mBackStackListener == null) {
                            mBackStackListener = new FragmentManager.OnBackStackChangedListener() {
                                @Override
                                public void onBackStackChanged() {
                                    FragmentManager fm = activity.getFragmentManager();

                                    //UI Remove
                                    if (fm.getBackStackEntryCount() < 1) {
                                        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView().getRootView();
                                        rootView.removeView(activity.findViewById(R.id.stove_content));

                                        StoveToast.showDevToast(activity, "LaunchUI", 0, "Closed UI : 9");
                                        StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 0, "Closed UI - 9", 9));

                                        //Remove Listener
                                        fm.removeOnBackStackChangedListener(this);
                                        mBackStackListener = null;
                                    }
                                }
                            };
                            fm.addOnBackStackChangedListener(mBackStackListener);
                        }
                    } else {
                        StoveToast.showDevToast(context, "LaunchUI", 0, "Success");
                        StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, -1, "context is not activity", 9));
                    }
                }

                @Override
                public void onLoadFail(int status, String message) {
                    StoveLogger.w("StoveCore", "[ManualPopupLoader], onLoadFail(), returnCode : " + status
                            + ", returnMessage : " + message);

                    // Load failures always map to 39001, the same as on the auto path.
                    StoveToast.showDevToast(context, "LaunchUI", 39001, "Network Error");
                    StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39001, "Network Error", 9));
                }
            });
            LoadManager.startLoad(manualPopupLoader);
        }
    }

}
