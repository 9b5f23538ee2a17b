package com.fenvozo.stovelog;

import com.fenvozo.stovelog.model.StoveLogData;

/**
 * Result of one StoveLogSender.sendEvent, called on the sending thread before sendEvent returns.
 */
public interface StoveLogSenderCallback {
	/**
	 * When a callback is given, exactly one of these runs per sendEvent, with the data that was
	 * passed in.
	 */
	void success(StoveLogData data);

	void fail(StoveLogData data);
}
