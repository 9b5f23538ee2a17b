/*
 * Callback the viewer calls once when its close button is tapped.
 */
package com.fenvozo.stovesdk.feed.view.listener;

public interface QosImageViewerListener {
	void closeImageViewer();
}
