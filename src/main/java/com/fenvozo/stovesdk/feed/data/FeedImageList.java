/*
 * Pairs an int index with a list of FeedImage entries; setUrls stores the caller's list itself, so
 * its later changes show through getUrls.
 */
package com.fenvozo.stovesdk.feed.data;

import java.util.List;

public class FeedImageList {

	private int index;
	private List<FeedImage> urls;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public List<FeedImage> getUrls() {
		return urls;
	}

	public void setUrls(List<FeedImage> urls) {
		this.urls = urls;
	}
}
