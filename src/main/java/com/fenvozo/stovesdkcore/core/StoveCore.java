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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SDK모듈 대외 공개 클래스
 *
 */
public class StoveCore {

    public static final String TAG = "StoveCore";

    private static boolean isLaunchUICalled;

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
                // Permission calls need an Activity. Both fallbacks report api id 11, even for a
                // case 12 request.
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
                    StoveNotifier.notifyBaseModel(new BaseResult(11, requestId, -1, "Context instance is only Activity."));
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

}
