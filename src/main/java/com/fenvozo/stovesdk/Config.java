/*
 * Groups version strings as public constants that other code can read without creating an
 * instance.
 */
package com.fenvozo.stovesdk;

public class Config {

	public final static String STOVE_ORIGIN_VERSION = "1.7.3";
	public final static String STOVE_LOCALE_VERSION = "2015.05.19";
	public final static String STOVE_FACEBOOK_VERSION = "4.6.0";

	public final static String STOVE_GOOGLE_SERVICE_VERSION = "7.5.0";
}
