/*
 * Converts between strings and Date objects. Each method builds its own SimpleDateFormat with the
 * default locale and time zone. The "kk" patterns use hour-of-day 1–24, so an instant 30 minutes
 * after midnight formats as 24:30.
 */
package com.branoto.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateUtils {

	/**
	 * 以字符串形式返回当前时间
	 * 
	 * @return 当前时间
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getCurrTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm");
		Date currTime = new Date(System.currentTimeMillis());
		return sdf.format(currTime);
	}

	/**
	 * 把字符串转为日期
	 * 
	 * @param dateTime 要转换的日期字符串
	 */
	public static Date StringToDate(String dateTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;

		try {
			// DateFormat.parse need not consume the whole text, so a trailing time is ignored. On
			// failure the Chinese-character form is tried; if both fail, null is returned.
			date = sdf.parse(dateTime);
		} catch (ParseException e) {
			try {
				date = sdf.parse(FormatDateChinaToEng(dateTime));
			} catch (ParseException e1) {
				date = null;
			}
		}
		return date;
	}

	/**
	 * 格式化中文日期（yyyy-MM-dd）---yyyy年MM月dd日。 把其中的汉字去掉
	 * 
	 * @param datetime 时间参数
	 */
	public static String FormatDateChinaToEng(String datetime) {
		// Turns yearN年monthN月dayN日 into yearN-monthN-dayN, which StringToDate's yyyy-MM-dd pattern
		// can then parse.
		datetime = datetime.replace("年", "-");
		datetime = datetime.replace("月", "-");
		datetime = datetime.replace("日", "");
		return datetime;
	}

	/**
	 * 把字符串转为日期（yyyy-MM-dd kk:mm）---包含时间
	 * 
	 * @param datetime 要转换的日期字符串
	 */
	public static Date StringToDateTime(String datetime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm");
		Date date = null;

		try {
			date = sdf.parse(datetime);
		} catch (ParseException e) {
			e.printStackTrace();
			date = null;
		}
		return date;
	}

	/**
	 * 格式化日期字符串（yyyy-MM-dd kk:mm）---yyyy-MM-dd kk:mm
	 * 
	 * @param datetime 时间参数
	 */
	public static String DateStringParseString(String datetime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm");
		Date date = StringToDateTime(datetime);
		// The input must match yyyy-MM-dd kk:mm. Otherwise StringToDateTime returns null, and
		// format throws on a null date.
		return sdf.format(date);
	}
}
