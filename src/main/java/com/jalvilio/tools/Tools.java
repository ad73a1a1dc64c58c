/*
 * Helpers that build a phone-call intent and format times into date or clock strings in the
 * default time zone. The times come either as raw milliseconds or as server strings in the
 * "/Date(ms)/" form.
 */
package com.jalvilio.tools;

import android.content.Intent;
import android.net.Uri;

import java.text.SimpleDateFormat;

public class Tools
{
	/**
	 * ACTION_CALL dials without asking the user and needs the CALL_PHONE permission. The extras
	 * repeat the number and add the master name and task id for the receiver. For example, "123"
	 * gives the data "tel:123".
	 */
	public static Intent getCallIntent(String number,String mastername,int taskId)
	{
		Intent intent=new Intent();
		intent.setAction(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:"+number));
		intent.putExtra("masterName", mastername);
		intent.putExtra("phone", number);
		intent.putExtra("taskId", taskId);
		
		return intent;
	}
	
	/**
	 * 将毫秒对应的时间转换成YYYY-MM-DD
	 */
	public static String getDateForString(long time){
		SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd");
		// format accepts the long through autoboxing to Long.
		return sFormat.format(time);
	}
	
	/**
	 * 将json返回的期望时间字符串转换为YYYY-MM-DD
	 */
	public static String expectantDateForString(String time){
		// A null input, a string too short to cut or a non-numeric middle all end in the catch
		// block and return "".
		String str="";
		long year2000=946656000000L;
		try{
			// Cuts off the 6-character "/Date(" and the 2-character ")/". For example,
			// "/Date(123+0800)/" leaves "123+0800", which fails to parse, so the method returns
			// "".
			String substring = time.substring(6, time.length()-2);
			long forTime = Long.parseLong(substring);
			if(forTime<year2000)//早于2000年时将时间置空
				str="";
			else{
				SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd");
				str=sFormat.format(forTime);
			}
		}catch(Exception e){
			
		}
		return str;
	}
	
	/**
	 * 将json返回的期望时间字符串转换为YYYY年MM月DD日
	 */
	public static String expectantDateForString2(String time){
		String str="";
		long year2000=946656000000L;
		try{
			// Same parsing and year2000 cutoff as above, but the output uses Chinese year, month
			// and day characters.
			String substring = time.substring(6, time.length()-2);
			long forTime = Long.parseLong(substring);
			if(forTime<year2000)//早于2000年时将时间置空
				str="";
			else{
				SimpleDateFormat sFormat = new SimpleDateFormat("yyyy年MM月dd日");
				str=sFormat.format(forTime);
			}
		}catch(Exception e){
			
		}
		return str;
	}
	/**
	 * 将json返回的时间字符串转换为HH:mm
	 */
	public static String closeDateForString(String time){
		String str="";
		try{
			//.Net返回的是这样的格式"/Date(14261712000)/"
			String substring = time.substring(6, time.length()-2);
			long forTime = Long.parseLong(substring);
			SimpleDateFormat sFormat = new SimpleDateFormat("HH:mm");
			// Unlike the two date methods, there is no lower bound: "/Date(3600000)/" is one hour
			// after the epoch and gives "01:00" in a UTC time zone.
			str=sFormat.format(forTime);
		}catch(Exception e){
			
		}
		return str;
	}
}
