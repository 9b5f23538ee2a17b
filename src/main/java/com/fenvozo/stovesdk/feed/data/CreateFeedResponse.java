/*
 * Response type adding a CreateFeedContext payload; the field is protected so subclasses can reach
 * it.
 */
package com.fenvozo.stovesdk.feed.data;

public class CreateFeedResponse extends ResponseType {

	protected CreateFeedContext context;

	public CreateFeedContext getContext() {
		return context;
	}

	public void setContext(CreateFeedContext context) {
		this.context = context;
	}
}
