/*
 * Shared string and number constants for the event log collector: action type names, source type
 * names, configuration keys, send-option codes, field names for a log record (in Param), a default
 * endpoint, a free-space threshold and three storage names. The manager in this package reads only
 * the send-option code for infinite retry; the other values are used elsewhere.
 */
package com.fenvozo.stovelog;

public class StoveLogConstants {

	/**
	 * Values written as the action type of an event, one per lifecycle or game step.
	 */
	public static final String STOVE_LOG_ACTION_TYPE_INITIALIZE 		= "initialize";
	public static final String STOVE_LOG_ACTION_TYPE_ACTIVATE 		= "activate";
	public static final String STOVE_LOG_ACTION_TYPE_DEACTIVATE 		= "deactivate";
	public static final String STOVE_LOG_ACTION_TYPE_HEARTBEAT 		= "heartbeat";
	public static final String STOVE_LOG_ACTION_TYPE_REGISTER 		= "register";
	public static final String STOVE_LOG_ACTION_TYPE_PURCHASE 		= "purchase";
	public static final String STOVE_LOG_ACTION_TYPE_LOGIN 			= "login";
	public static final String STOVE_LOG_ACTION_TYPE_LOGOUT 			= "logout";
	public static final String STOVE_LOG_ACTION_TYPE_LEVELUP 		= "levelup";
	/**
	 * Values naming where a log record came from.
	 */
	public static final String STOVE_LOG_SOURCE_TYPE_STOVE_MOBILE_APP = "stove_mobile_app";
	public static final String STOVE_LOG_SOURCE_TYPE_STOVE_SDK        = "sdk";
	public static final String STOVE_LOG_SOURCE_TYPE_STOVE_SDK_WEB        = "sdkweb";
	
	/**
	 * Keys under which collector settings are looked up, not the settings themselves.
	 */
	public static final String STOVE_LOG_CONFIG_LOG_HOST 			= "LOG_HOST";
	public static final String STOVE_LOG_CONFIG_LOG_SOURCE_TYPE 		= "LOG_SOURCE_TYPE";
	public static final String STOVE_LOG_CONFIG_ENVIRONMENT 			= "LOG_ENVIRONMENT";
	public static final String STOVE_LOG_CONFIG_SEND_OPTION 			= "LOG_SEND_OPTION";
	public static final String STOVE_LOG_CONFIG_RUN_STOVE_LOG 		= "RUN_STOVE_LOG";
	public static final String STOVE_LOG_CONFIG_DELETE_ALL_LOG 		= "DELETE_ALL_STOVE_LOG";
	public static final String STOVE_LOG_CONFIG_EVENT_TAG_KEY 		= "LOG_EVENT_TAG";
	/**
	 * Event tag applied when the configuration gives none under the event tag key.
	 */
	public static final String STOVE_LOG_DEFAULT_EVENT_TAG 			= "stove_mobile_sdk";
	
	/**
	 * StoveLogManager checks only for this value: a record with -1 is saved to event storage
	 * before sending and moved to the remainder store if sending fails, while a record with any
	 * other value, 0 included, is sent once with no callback and nothing stored.
	 */
	public static final int STOVE_LOG_SEND_OPTION_RETRY_INFINITELY 	= -1;
	public static final int STOVE_LOG_SEND_OPTION_NO_RETRY 			= 0;
	
	/**
	 * Keys of the fields inside a log record; the category keys end in 1 and 2, so ACTION_CATEGORY
	 * is written as action_category1.
	 */
	public class Param {
		public static final String EVENT_TAG 		= "event_tag";
		public static final String ACTION_TYPE 		= "action_type";
		public static final String ACTION_CATEGORY   = "action_category1";
		public static final String ACTION_SUBCATEGORY= "action_category2";
		public static final String ACTION_PARAM 		= "action_param";
		public static final String ACTION_PARAM_VALUE= "action_param_value";
		public static final String ACTION_EXTRA_DATA = "extra";
		public static final String CHARACTER_ID   	= "character_id";
		public static final String CHARACTER_NO 	= "character_no";
		public static final String CHARACTER_SERVER_ID = "server_id";
		public static final String CHARACTER_LEVEL     = "level";
		public static final String PURCHASE_CASH_TYPE  = "cash_type";
		public static final String PURCHASE_CURRENCY	= "currency";
		public static final String PURCHASE_ITEM_ID 	= "item_id";
		public static final String PURCHASE_ITEM_NAME 	= "item_name";
		public static final String PURCHASE_PRICE 	    = "price";
		public static final String PURCHASE_TYPE       = "purchase_type";
		public static final String IS_FIRST_EXECUTE    = "is_first_execute";
		public static final String SERVER_RESPONSE      = "server_response";
		public static final String INSTALL_REFERRER     = "install_referrer";
	}

	
	/**
	 * Default endpoint that log records are sent to.
	 */
	public static final String DEFAULT_81PLUG_URL 	=  "https://logs.81plug.com/std_stove";
	
	/**
	 * Evaluated in int arithmetic as 104,857,600 bytes (100 MiB), which fits in an int, then
	 * widened to long.
	 */
	public static final long MINIMUM_FREE_SPACE 	= 1024 * 1024 * 100;
	/**
	 * Three distinct names, one for each kind of stored record: event, remainder and next
	 * remainder.
	 */
	public static final String EVENT_DATA_STORAGE_PREFERENCES_NAME = "Stove_Event_Collector_Event";
	public static final String REMAINDER_DATA_STORAGE_PREFERENCES_NAME = "Stove_Event_Collector_Remainder";
	public static final String NEXTREMAINDER_DATA_STORAGE_PREFERENCES_NAME = "Stove_Event_Collector_Next_Remainder";



}
