package com.fenvozo.stovelog.utils;

import android.os.Environment;
import android.os.StatFs;

public class StorageUtils {

	/**
	 * Bytes available to the app on the internal data partition, where the log stores live.
	 */
	public static long getFreeStorageSize() {
		// A new StatFs is made on each call, so the value is current.
		return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
	}
}
