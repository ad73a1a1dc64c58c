/*
 * Formats the current time as Unix seconds, as Unix milliseconds, or as a 14-digit local date-time
 * string.
 */
package com.jalvilio.tools;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GetTimeStampUtil
{
	private static String timeString;
	private GetTimeStampUtil(){};
	
	/**
	 * 获取时间戳
	 * @return   时间戳
	 */
	public static String getTimeStamp()
	{
		// Integer division truncates, so 12999 ms becomes "12".
		long time=System.currentTimeMillis()/1000;
		timeString=String.valueOf(time);
		return timeString;
	}
	/**
	 * 获取时间戳(精确到毫秒)
	 * @return   时间戳
	 */
	public static String getMilliTimeStamp()
	{
		long time=System.currentTimeMillis();
		timeString=String.valueOf(time);
		return timeString;
	}
	
	public static String getTimeNow() {
		Date date = new Date();
		// The pattern yields 14 digits in the default time zone, from the four-digit year down to
		// seconds.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String str=sdf.format(date);
		return str;
	}
}
