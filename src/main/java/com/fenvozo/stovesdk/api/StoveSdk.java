package com.fenvozo.stovesdk.api;

import com.fenvozo.stovesdkcore.core.StoveCore;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

/**
 * <pre>
 * STOVE SDK Main Operation class.
 * <code>StoveSdk.getInstance()</code> to get this class instance. 
 * </pre>
 */
public class StoveSdk extends StoveCore {

	public static final String TAG = "StoveSdk";
	public static StoveSdk palmpleSdk;

	
	/**
	 * Lazily creates the shared instance; the check and the assignment happen under the class lock
	 * so concurrent first calls build only one StoveSdk.
	 */
	public static StoveSdk getInstance() {
		StoveLogger.d(TAG, "getInstance()");
		synchronized (StoveSdk.class) {
			if (palmpleSdk == null) {
				palmpleSdk = new StoveSdk();
			}
		}
		return palmpleSdk;
	}
	
}
