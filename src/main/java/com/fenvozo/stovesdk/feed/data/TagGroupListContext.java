package com.fenvozo.stovesdk.feed.data;

/**
 * Context of the deprecated tag group list response; nothing reads its content.
 */
public class TagGroupListContext {
}
