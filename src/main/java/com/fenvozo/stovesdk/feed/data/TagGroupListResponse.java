/*
 * Deprecated response type adding a TagGroupListContext payload in a protected field.
 */
package com.fenvozo.stovesdk.feed.data;

@Deprecated
public class TagGroupListResponse extends ResponseType {

	protected TagGroupListContext context;

	public TagGroupListContext getContext() {
		return context;
	}

	public void setContext(TagGroupListContext context) {
		this.context = context;
	}
}
