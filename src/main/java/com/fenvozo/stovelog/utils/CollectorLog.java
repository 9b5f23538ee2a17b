package com.fenvozo.stovelog.utils;

import com.fenvozo.stovesdkcore.utils.StoveLogger;

/**
 * Debug log of the log collector, written through StoveLogger under the caller's class name.
 */
public class CollectorLog {

	public enum LogLevel {
		DEBUG_LEVEL
	}

	public static void log(Object caller, LogLevel level, String message) {
		// A null caller logs under "StoveLog"; an anonymous class gives an empty simple name.
		String tag = caller == null ? "StoveLog" : caller.getClass().getSimpleName();
		if (level == LogLevel.DEBUG_LEVEL) {
			StoveLogger.d(tag, message);
		}
	}
}
