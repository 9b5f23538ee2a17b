/*
 * Routes incoming broadcast actions to StoveActivity. onReceive compares the intent's action,
 * ignoring case, against a chain of action strings; each match starts StoveActivity with an
 * integer screen number under "PalmpleUI_Number", plus the request id and message the broadcast
 * carried. A configuration change or an unmatched action starts nothing. Every intent then goes on
 * to the parent receiver's onReceive. The private startActivity helpers all add
 * FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is started from a receiver's
 * non-activity context, together with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.fenvozo.stovesdk.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdkcore.core.StoveCoreReceiver;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.utils.JSONUtil;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import org.json.JSONObject;

public class StoveReceiver extends StoveCoreReceiver {
	public static final String TAG = "StoveSdkReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		StoveLogger.e(TAG, "onReceive()");

		if (intent != null) {
			StoveLogger.e(TAG, "Action Name : " + intent.getAction());

			// Both extras are read once before dispatch, and either may be null; the helpers leave
			// out any extra that is null rather than putting a null value.
			String requestId = intent.getStringExtra("palmple_requestid");
			String message = intent.getStringExtra("palmple_message");

			if (intent.getAction().equalsIgnoreCase(Intent.ACTION_CONFIGURATION_CHANGED)) {
				// 설정 변경은 별도 처리 없이 무시한다.

			} else if (intent.getAction().equalsIgnoreCase("com.palmple.action.SLEEP")) {
				startActivity(context, requestId, 99, message);

			} else if (intent.getAction().equalsIgnoreCase("com.palmple.action.UNREGISTER_CANCEL")) {
				startActivity(context, requestId, 30, message);

			} else if (intent.getAction().equalsIgnoreCase("com.palmple.action.TERMS_JOIN")) {
				try {
					// TERMS_JOIN takes a different path: the message is parsed as JSON and
					// flattened into a Bundle whose keys become the activity's extras, and
					// requestId is not forwarded. If the message is null or not valid JSON, the
					// exception is printed and no activity starts.
					Bundle bundle = JSONUtil.getJsonToBundle(new JSONObject(message));
					startActivity(context, 25, bundle);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (intent.getAction().equalsIgnoreCase("com.palmple.action.PERMISSION")) {
				startActivity(context, requestId, 98, message);

			} else if (intent.getAction().equalsIgnoreCase("com.palmple.action.TERMS")) {
				startActivity(context, requestId, 1, message);

			} else if (intent.getAction().equalsIgnoreCase("com.palmple.action.TERMS_GUEST")) {
				startActivity(context, requestId, 22, message);

			} else if (intent.getAction().equalsIgnoreCase("com.palmple.action.START")) {
				startActivity(context, requestId, 0, message);

			} else if (intent.getAction().equalsIgnoreCase("com.palmple.action.BAN")) {
				startActivity(context, requestId, 5, message);

			} else if (intent.getAction().equalsIgnoreCase("com.palmple.action.NOTICE")) {
				startActivity(context, requestId, 6, message);

			} else if (intent.getAction().equalsIgnoreCase("com.palmple.action.UPDATE")) {
				startActivity(context, requestId, 7, message);

			} else if (intent.getAction().equalsIgnoreCase("com.palmple.action.PURCHASE")) {
				// The screen number depends on the market: GOOGLE_PLAY gives 9 and SKT_T_STORE
				// gives 11, while any other market type falls back to 9.
				if (Stove.getMarketType().equalsIgnoreCase("GOOGLE_PLAY")) {
					startActivity(context, requestId, 9, message);
				} else if (Stove.getMarketType().equalsIgnoreCase("SKT_T_STORE")) {
					startActivity(context, requestId, 11, message);
				} else {
					startActivity(context, requestId, 9, message);
				}

			} else if (intent.getAction().equalsIgnoreCase("com.palmple.action.SETTING")) {
				startActivity(context, requestId, 14, message);

			} else if (intent.getAction().equalsIgnoreCase("com.palmple.action.CHANGE_PASSWD")) {
				startActivity(context, requestId, 26, message);

			} else if (intent.getAction().equalsIgnoreCase("com.palmple.action.LAUNCHUI")) {
				// Without an isManual extra, LAUNCHUI goes through the common helper. With one,
				// the intent is built here so the notice data can be copied across. "true" (in any
				// case) forwards noticeUrl; any other value, for example "yes", is sent on as
				// "false" and forwards the notice_list parcelable list instead.
				String isManual = intent.getStringExtra("isManual");
				if (isManual == null) {
					startActivity(context, requestId, 13, message);
				} else {
					Intent sendintent = new Intent(context, StoveActivity.class);
					sendintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					sendintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					sendintent.putExtra("PalmpleUI_Number", 13);
					sendintent.putExtra("palmple_requestid", requestId);

					if (isManual.equalsIgnoreCase("true")) {
						sendintent.putExtra("isManual", "true");
						sendintent.putExtra("noticeUrl", intent.getStringExtra("noticeUrl"));
					}
					else {
						sendintent.putExtra("isManual", "false");
						sendintent.putParcelableArrayListExtra("notice_list", intent.getParcelableArrayListExtra("notice_list"));
					}

					context.startActivity(sendintent);
				}

			} else if (intent.getAction().equalsIgnoreCase("com.palmple.action.SMS_AGREE")) {
				startActivity(context, requestId, 20, message);

			} else if (intent.getAction().equalsIgnoreCase("com.palmple.action.SMS_AGREE_GUEST")) {
				startActivity(context, requestId, 21, message);
			}
		}
		// Runs after the dispatch above for every broadcast, including a null intent, so the
		// parent's handling always happens.
		super.onReceive(context, intent);
	}

	/**
	 * The screen number is written into the caller's bundle itself, so a "PalmpleUI_Number" key
	 * that came from the JSON is overwritten by suiNo.
	 */
	private void startActivity(Context context, int suiNo, Bundle msg) {
		msg.putInt("PalmpleUI_Number", suiNo);

		Intent intent = new Intent(context, StoveActivity.class);
		intent.putExtras(msg);

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	/**
	 * Common helper: the screen number is always set, while request id and message are added only
	 * when they are non-null.
	 */
	private void startActivity(Context context, String requestId, int uiNum, String msg) {
		Intent intent = new Intent(context, StoveActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		intent.putExtra("PalmpleUI_Number", uiNum);
		if (requestId != null) {
			intent.putExtra("palmple_requestid", requestId);
		}
		if (msg != null) {
			intent.putExtra("palmple_message", msg);
		}
		context.startActivity(intent);
	}

	/**
	 * Same as the four-argument helper, plus the tab number under "palmple_tab".
	 */
	private void startActivity(Context context, String requestId, int uiNum, String msg, int tabNum) {
		Intent intent = new Intent(context, StoveActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		intent.putExtra("PalmpleUI_Number", uiNum);
		if (requestId != null) {
			intent.putExtra("palmple_requestid", requestId);
		}
		if (msg != null) {
			intent.putExtra("palmple_message", msg);
		}
		intent.putExtra("palmple_tab", tabNum);
		context.startActivity(intent);
	}
}
