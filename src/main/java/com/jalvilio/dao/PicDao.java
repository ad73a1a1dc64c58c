/*
 * Shared service for pictures. List lookups and payment-code paths go through the static GET
 * wrapper and JsonHelper, bitmaps come from HttpRequest.getBytes, and uploads post multipart forms
 * with a blocking SyncHttpClient. Every method blocks on the network and reports failure with null
 * or "" instead of throwing, so callers must check results and stay off the main thread.
 */
package com.jalvilio.dao;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.branoto.tool.JsonHelper;
import com.jalvilio.connections.HttpRequest;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.veldarel.ifwApp.bean.DownPicUrl;
import com.veldarel.ifwApp.bean.PicURL;
import com.veldarel.ifwApp.bean.ViewPagerLink;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 图片的下载与上传
 */
public class PicDao {

	private static PicDao instance = new PicDao();

	public static PicDao getInstance() {
		return instance;
	}

	/**
	 * 工单已上传的图片
	 */
	public ArrayList<DownPicUrl> getImageUrls(int comId, int taskId) {
		return list(HttpRequest.URL + "/Task.ashx?action=gettaskfiles&comid=" + comId + "&taskid=" + taskId, DownPicUrl.class);
	}

	/**
	 * 首页轮播图
	 */
	public ArrayList<ViewPagerLink> downViewPagerUrls() {
		return list(HttpRequest.URL + "/Common.ashx?action=getbanner", ViewPagerLink.class);
	}

	/**
	 * 用户的微信、支付宝收款码路径
	 */
	public PicURL getBitmapURL(int userId) {
		try {
			return JsonHelper.parseObject(com.branoto.net.HttpRequest.sendGet(HttpRequest.URL
					+ "/Common.ashx?action=getpayimages&userid=" + userId), PicURL.class);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public Bitmap returnBitMap(String url) {
		return getHttpBitmap(url);
	}

	/**
	 * @return 下载失败时为 null
	 */
	public Bitmap getHttpBitmap(String url) {
		try {
			byte[] data = HttpRequest.getBytes(url);
			// A non-2xx response gives an empty array, which BitmapFactory cannot decode, so this
			// also returns null.
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 上传图片（同步）
	 * @param type 1 微信收款码，2 支付宝收款码
	 * @return 服务器的回复，失败为 ""
	 */
	public String uploadFile(int type, File f, int userId, String uploadUrl) {
		// A one-element array, because the anonymous handler can capture only final locals.
		// SyncHttpClient runs the handler before post returns, so the value is already set at the
		// return below.
		final String[] reply = { "" };
		RequestParams params = new RequestParams();
		params.put("type", type);
		params.put("userId", userId);
		try {
			params.put("profile_picture1", f);
		} catch (java.io.FileNotFoundException e) {
			return "";
		}
		params.put("fileName1", f.getName());
		new SyncHttpClient().post(uploadUrl, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				reply[0] = responseString;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			}
		});
		return reply[0];
	}

	private <T> ArrayList<T> list(String url, Class<T> c) {
		try {
			java.util.List<T> items = JsonHelper.parseArray(com.branoto.net.HttpRequest.sendGet(url), c);
			// null on a network error or an unparsable reply; otherwise the items are copied into
			// an ArrayList to match the return type.
			return items == null ? null : new ArrayList<T>(items);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
