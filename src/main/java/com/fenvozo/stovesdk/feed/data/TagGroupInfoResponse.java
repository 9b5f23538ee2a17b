/*
 * Response type adding a single TagGroup payload, held by reference.
 */
package com.fenvozo.stovesdk.feed.data;

public class TagGroupInfoResponse extends ResponseType {

	private TagGroup context;

	public TagGroup getContext() {
		return context;
	}

	public void setContext(TagGroup context) {
		this.context = context;
	}
}
