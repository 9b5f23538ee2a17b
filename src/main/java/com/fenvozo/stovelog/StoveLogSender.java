package com.fenvozo.stovelog;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenvozo.stovelog.model.StoveLogData;
import com.fenvozo.stovelog.model.StoveLogSetting;
import com.fenvozo.stovelog.utils.CollectorLog;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Posts one log (its event JSON) to the log host of the setting. The request is made on the
 * calling thread (the manager's consumer thread), so the callback has run when sendEvent returns.
 */
public class StoveLogSender {

	private static final String TAG = "StoveLogSender";

	/**
	 * Used only to look up the active network.
	 */
	private Context context;
	private StoveLogSetting setting;

	public StoveLogSender(Context context) {
		this.context = context;
	}

	/**
	 * Must be called before sendEvent, which reads the host, timeout, headers, retry count and
	 * network rule from the setting on every request.
	 */
	public void applySetting(StoveLogSetting setting) {
		this.setting = setting;
	}

	/**
	 * @param callback may be null; the result is then only logged.
	 */
	public void sendEvent(StoveLogData data, StoveLogSenderCallback callback) {
		boolean success = false;

		// With no connected network nothing is posted and the callback gets fail.
		if (isNetworkAllowed()) {
			// One try plus numberOfRetry more on a failed request.
			for (int i = 0; i <= setting.numberOfRetry && !success; i++) {
				// Stops at the first 2xx, and retries immediately with no delay. With
				// numberOfRetry 2, at most 3 posts are made.
				success = post(data.logData);
			}
		} else {
			CollectorLog.log(this, CollectorLog.LogLevel.DEBUG_LEVEL, "sendEvent() [network not allowed: " + setting.useNetwork + "]");
		}

		if (callback != null) {
			if (success) {
				callback.success(data);
			} else {
				callback.fail(data);
			}
		}
	}

	private boolean isNetworkAllowed() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return false;
		}
		// WIFI_ONLY needs a wifi network; any other value accepts any connected network.
		return setting.useNetwork != StoveLogSetting.Network.WIFI_ONLY || info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private boolean post(String body) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(setting.host).openConnection();
			connection.setRequestMethod("POST");
			// timeOut is cast to int milliseconds and used for both connecting and reading.
			connection.setConnectTimeout((int) setting.timeOut);
			connection.setReadTimeout((int) setting.timeOut);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			if (setting.header != null) {
				// Set after Content-Type, so a header of that name replaces it.
				for (Map.Entry<String, String> entry : setting.header.entrySet()) {
					connection.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}

			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes(StandardCharsets.UTF_8));
			out.close();

			int code = connection.getResponseCode();
			// For 4xx and 5xx the reply is in the error stream, which may be null.
			InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
			if (in != null) {
				while (in.read() != -1) {
					// drain the reply so the connection can be reused
				}
				in.close();
			}
			CollectorLog.log(this, CollectorLog.LogLevel.DEBUG_LEVEL, "post() [" + setting.host + " -> " + code + "]");
			// Any other code, 3xx included, counts as a failed attempt.
			return code >= 200 && code < 300;
		} catch (Exception e) {
			// Any exception, such as a malformed host or a timeout, counts as one failed attempt.
			StoveLogger.w(TAG, "post() [" + setting.host + "] " + e.getMessage(), e);
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
