/*
 * Response type that adds a CreateFeedImageContext payload, stored by reference, to what
 * ResponseType carries.
 */
package com.fenvozo.stovesdk.feed.data;

public class CreateFeedImageResponse extends ResponseType {

	private CreateFeedImageContext context;

	public CreateFeedImageContext getContext() {
		return context;
	}

	public void setContext(CreateFeedImageContext context) {
		this.context = context;
	}
}
