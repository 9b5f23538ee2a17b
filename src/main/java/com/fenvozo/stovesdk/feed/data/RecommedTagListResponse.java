/*
 * Deprecated response type adding a RecommendTagListContext payload in a protected field.
 */
package com.fenvozo.stovesdk.feed.data;

@Deprecated
public class RecommedTagListResponse extends ResponseType {

	protected RecommendTagListContext context;

	public RecommendTagListContext getContext() {
		return context;
	}

	public void setContext(RecommendTagListContext context) {
		this.context = context;
	}
	
}
