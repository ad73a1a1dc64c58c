/*
 * Builds an MD5 signature: the given values are sorted, joined with "&", followed by "&key=" plus
 * the key, hashed and returned as 32 uppercase hex characters. The builder, list and result live
 * in static fields shared by all callers, and sign clears the builder and list after each use.
 */
package com.jalvilio.tools;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;

public class SignUtil
{
	private static StringBuilder sBuilder=new StringBuilder();
	private static String signString;
	private static ArrayList<String> list=new ArrayList<String>();
	private SignUtil(){};
	
	public static void appendStr(String key,String... str)
	{
		for(String s:str)
		{
			list.add(s);
		}
		sortAsDirectory();
		appendKey(key);
	}
	
	/**
	 * 对list进行字典排序
	 */
	public static void sortAsDirectory()
	{
		// With no values nothing is appended, so the hashed text starts with "&key=".
		String[] arr=list.toArray(new String[list.size()]);
		Arrays.sort(arr);
		if(arr.length>0)
		{
			sBuilder.append(arr[0]);
		}
		for(int i=1;i<arr.length;i++)
		{
			sBuilder.append("&"+arr[i]);
		}
	}
	
	/**
	 * 用于拼接上key
	 * @param key   app密钥
	 */
	public static void appendKey(String key)
	{
		sBuilder.append("&key=" + key);
	}
	
	/**
	 * For example, sign("k", "b=2", "a=1") hashes "a=1&b=2&key=k". The appid argument is what gets
	 * appended as the key.
	 */
	public static String sign(String appid,String... str)
	{
		appendStr(appid,str);
		signString=encryption(sBuilder.toString()).toUpperCase();
		sBuilder.setLength(0);
		list.clear();
		return signString;
	}
	
	private static String encryption(String plainText)
	{
		char hexDigits[]={'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F'};
		try
		{
			// getBytes uses the platform default charset, so non-ASCII input hashes differently on
			// platforms whose default charset differs.
			byte[] btInput=plainText.getBytes();
			MessageDigest mdInst=MessageDigest.getInstance("MD5");
			mdInst.update(btInput);
			byte[] md=mdInst.digest();
			int j=md.length;
			char str[]=new char[j * 2];
			int k=0;
			for (int i=0; i < j; i++)
			{
				byte b=md[i];
				// The byte is sign-extended when promoted to int, and the mask keeps only the
				// nibble: 0xA7 gives 'A' and then '7'.
				str[k++]=hexDigits[b >>> 4 & 0xf];
				str[k++]=hexDigits[b & 0xf];
			}
			return new String(str);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
		
	}
	
}
