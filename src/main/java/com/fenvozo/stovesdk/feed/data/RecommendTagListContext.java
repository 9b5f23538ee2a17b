package com.fenvozo.stovesdk.feed.data;

/**
 * Context of the deprecated recommended tag list response; nothing reads its content.
 */
public class RecommendTagListContext {
}
