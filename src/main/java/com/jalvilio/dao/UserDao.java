/*
 * Sends account requests to the Passport.ashx handler under HttpRequest.URL and turns the replies
 * into app objects: two login variants, an old-password check, an original-app check, a password
 * change and saving a service phone. Each method builds its query or form text with encode, sends
 * it with either the instance-based connections HttpRequest or the static
 * com.branoto.net.HttpRequest, and maps the reply text to a User, Flag, String or boolean. No
 * state is kept between calls, so the methods can be called in any order.
 */
package com.jalvilio.dao;

import com.branoto.tool.JsonHelper;
import com.jalvilio.beans.Flag;
import com.jalvilio.beans.User;
import com.jalvilio.connections.HttpRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName UserDao
 */
public class UserDao
{

	/**
	 * Percent-encodes a parameter value as UTF-8 form text, so for example "a b&c" becomes
	 * "a+b%26c"; a null value goes through String.valueOf and is sent as the text "null". UTF-8
	 * support is required on every Java platform, so the checked exception is only rethrown
	 * unchecked.
	 */
	private static String encode(String value)
	{
		try
		{
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 登陆
	 * @param name
	 * @param password
	 * @return
	 * @throws IOException 
	 */
	public User Login(String name, String password) throws IOException
	{
		String url = HttpRequest.URL + "/Passport.ashx?action=login";
		String param = "name=" + encode(name) + "&password=" + encode(password);

		HttpRequest http = new HttpRequest();

		// 发送请求, 并将返回的内容放到一个字符串里
		String result = http.sendPost(url, param);

		User user;

		// An empty reply means no user; an IOException from sendPost is not caught here and
		// reaches the caller through the throws clause.
		if (result.equals(""))
		{
			user = null;
		}
		else
		{
			// Only the first element of the "user" array is read; a reply that is not JSON, has no
			// such array, or lacks any of these keys raises JSONException, and the partly filled
			// User is dropped so the caller gets null.
			try
			{
				user = new User();
				JSONObject json = new JSONObject(result);
				JSONArray array = json.getJSONArray("user");
				JSONObject object = array.getJSONObject(0);
				user.setCompanyID(object.getInt("CompanyID"));
				user.setID(object.getInt("ID"));
				user.setHead(object.getString("Head"));
				user.setProvinceID(object.getString("ProvinceID"));
				user.setProvince(object.getString("Province"));
				user.setCityID(object.getString("CityID"));
				user.setCity(object.getString("City"));
				user.setDistrictID(object.getString("DistrictID"));
				user.setDistrict(object.getString("District"));
				user.setTownID(object.getString("TownID"));
				user.setTown(object.getString("Town"));
				user.setAddress(object.getString("Address"));
				user.setMobile(object.getString("Mobile"));
				user.setValidMobile(object.getString("ValidMobile"));
				user.setTel(object.getString("Tel"));
				user.setUserType(object.getString("UserType"));
				user.setCompanyName(object.getString("CompanyName"));
				user.setMasterName(object.getString("MasterName"));
				user.setName(object.getString("Name"));
				user.setMoney(object.getDouble("Money"));
			}
			catch (JSONException e)
			{
				user = null;
			}

		}

		return user;
	}
	
	/**
	 * 验证旧密码是否正确
	 * @param comid 网点id
	 * @param pwd 旧密码
	 * @return
	 */
	public String isOldRight(int comid,String pwd)
	{
		// comid is placed in the userid query parameter and the password is encoded; the raw reply
		// text is returned, and a network failure is printed and yields an empty string.
		String url=HttpRequest.URL + "/Passport.ashx?action=isOldRight&userid="+comid+"&pwd="+encode(pwd);
		String result="";
		try
		{
			result = com.branoto.net.HttpRequest.sendGet(url);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 是否是原生态APP的用户
	 * @param comid 网点id
	 * @param userid 用户id
	 * @return
	 */
	public String isOriginal(int comid,int userid)
	{
		// Both ids are ints, so they are appended unencoded; as above, the reply text is returned
		// as-is and a network failure yields an empty string.
		String url=HttpRequest.URL+"/Passport.ashx?action=isoriginal&userid="+userid+"&comid="+comid;
		String result="";
		try
		{
			result=com.branoto.net.HttpRequest.sendGet(url);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}	
		
		return result;	
	}
	
	/**
	 * 登陆（附带imei）
	 * 
	 * @param name
	 * @param password
	 * @param imei
	 * @return
	 * @throws IOException 
	 */
	public User Login(String name, String password, String imei) throws IOException
	{
		String url = HttpRequest.URL + "/Passport.ashx?action=login";
		// Same request and parsing as the two-argument Login, with the device imei added as a
		// third encoded form field.
		String param = "name=" + encode(name) + "&password=" + encode(password) + "&imei=" + encode(imei);

		HttpRequest http = new HttpRequest();

		// 发送请求, 并将返回的内容放到一个字符串里
		String result = http.sendPost(url, param);

		User user;

		if (result.equals(""))
		{
			user = null;
		}
		else
		{
			try
			{
				user = new User();
				JSONObject json = new JSONObject(result);
				JSONArray array = json.getJSONArray("user");
				JSONObject object = array.getJSONObject(0);
				user.setCompanyID(object.getInt("CompanyID"));
				user.setID(object.getInt("ID"));
				user.setHead(object.getString("Head"));
				user.setProvinceID(object.getString("ProvinceID"));
				user.setProvince(object.getString("Province"));
				user.setCityID(object.getString("CityID"));
				user.setCity(object.getString("City"));
				user.setDistrictID(object.getString("DistrictID"));
				user.setDistrict(object.getString("District"));
				user.setTownID(object.getString("TownID"));
				user.setTown(object.getString("Town"));
				user.setAddress(object.getString("Address"));
				user.setMobile(object.getString("Mobile"));
				user.setValidMobile(object.getString("ValidMobile"));
				user.setTel(object.getString("Tel"));
				user.setUserType(object.getString("UserType"));
				user.setCompanyName(object.getString("CompanyName"));
				user.setMasterName(object.getString("MasterName"));
				user.setName(object.getString("Name"));
				user.setMoney(object.getDouble("Money"));
			}
			catch (JSONException e)
			{
				user = null;
			}

		}

		return user;
	}
	
	/**
	 * 修改密码
	 * @param u
	 * @param password
	 * @param oldPwd
	 * @return
	 * @throws IOException
	 */
	public Flag changePassword(User u, String password, String oldPwd) throws IOException
	{
		String url = HttpRequest.URL + "/Passport.ashx?action=changepwd";
		// u must be non-null because its ID is read here; the reply is parsed as a Flag only when
		// non-empty, otherwise null is returned.
		String param = "&userid=" + u.getID() + "&newPassword=" + encode(password) + "&oldPassword="
				+ encode(oldPwd);

		HttpRequest http = new HttpRequest();

		// 发送请求, 并将返回的内容放到一个字符串里
		String result = http.sendPost(url, param);
		Flag flag = null;
		if (!result.equals(""))
		{
			flag = JsonHelper.parseObject(result, Flag.class);
		}
		return flag;
	}

	
	/**
	 * 保存客服电话
	 * @param userid
	 * @param tel
	 * @return
	 */
	public boolean telRemember(int userid,String tel)
	{
		String url = HttpRequest.URL+"/Passport.ashx?action=servicephone";
		String param="comid="+userid+"&phone="+encode(tel);
		String result=null;
		try
		{
			result=com.branoto.net.HttpRequest.sendPost(url,param)
;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// True only when the reply is exactly "1"; an IOException leaves result null, which also
		// gives false.
		if("1".equals(result))
			return true;
		else
			return false;
	}

}
