/*
 * Response type adding a FeedInfo payload, kept in a package-private field.
 */
package com.fenvozo.stovesdk.feed.data;

public class FeedInfoResponse extends ResponseType {

	 FeedInfo context;

	 public FeedInfo getContext() {
		return context;
	}

	public void setContext(FeedInfo context) {
		this.context = context;
	}

}
