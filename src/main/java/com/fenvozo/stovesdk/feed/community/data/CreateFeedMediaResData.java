/*
 * Bare data holder whose only member is a package-private temporary card number string.
 */
package com.fenvozo.stovesdk.feed.community.data;

public class CreateFeedMediaResData {
    String mTempCardNo;
}
