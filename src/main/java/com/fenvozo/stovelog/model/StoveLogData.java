package com.fenvozo.stovelog.model;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One log ready to send: the event JSON, its send option, and the key it is stored under.
 */
public class StoveLogData {
	/**
	 * Storage key; fixed-width so that sorting the keys gives the order of creation.
	 */
	public String dateTime = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
	/**
	 * The event JSON, posted unchanged as the UTF-8 request body.
	 */
	public String logData;
	public int sendOption;
	public String footPrint;
}
