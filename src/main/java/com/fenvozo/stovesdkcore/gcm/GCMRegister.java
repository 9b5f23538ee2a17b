package com.fenvozo.stovesdkcore.gcm;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.io.IOException;

public class GCMRegister {

	private static final String TAG = "GCMRegister";

	private static GoogleCloudMessaging gcm;

	/**
	 * Does nothing when Play Services is unusable. Registration blocks, so it runs on an
	 * AsyncTask. On IOException no push id is stored.
	 */
	public static void register(final Context context) {
		//checkPlayService() 가 true 를 return 하는 경우(Google Play Service 를 사용할 수 있는 단말)에만 등록을 진행한다.
		if (checkPlayService(context)) {
			StoveLogger.i(TAG, "register()");

			gcm = GoogleCloudMessaging.getInstance(context);

			AsyncTask<Void, Void, Void> asyncRegisterTask = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						// Guards against gcm being null when the task runs.
						if (gcm == null) {
							gcm = GoogleCloudMessaging.getInstance(context);
						}

						//register() 는 호출한 스레드를 blocking 하므로 반드시 Background Thread 에서 실행해야 합니다.
						String regId = gcm.register("YOUR_GCM_SENDER_ID");

						//등록에 성공하면, 등록ID를 저장한다.
						StoveShare.setPushId(context, regId);
						
						StoveLogger.d(TAG, "RegistrationId : " + regId);

					} catch (IOException e) {//register 에 의해 throw 
						e.printStackTrace();
					}
					return null;
				}
			};

			asyncRegisterTask.execute();
		}
	}

	/**단말에서 Google Play Service 를 사용할 수 있는지 확인한다.
	 * 사용 가능한 단말의 경우는 true 를, 사용 불가능한 단말이면 false 를 return 한다.
	 * 
	 * @param context
	 * @return
	 */
	private static boolean checkPlayService(Context context) {
		int result;
		boolean isCheck = true;
		
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		
		//사용 가능하면 ConnectionResult.SUCCESS(0) 를, 그렇지 않으면 다른 status code 를 반환한다.
		result = apiAvailability.isGooglePlayServicesAvailable(context);

		// Any code other than SUCCESS yields false, whether or not the user could resolve it. Only
		// the log line differs, and no resolution dialog is shown.
		if (result != com.google.android.gms.common.ConnectionResult.SUCCESS) {
			if(apiAvailability.isUserResolvableError(result)){
				Log.e(TAG, "error not available google-play-service...");
			}
			else{
				Log.i(TAG, "This device is not supported.");
			}
			isCheck = false;
		}
		
		return isCheck;

	}
}
