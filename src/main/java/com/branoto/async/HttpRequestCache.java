package com.branoto.async;

import com.branoto.net.HttpRequest;

import java.io.IOException;
import java.util.Hashtable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 异步HTTP请求框架
 */

public class HttpRequestCache {
	private final int COREPOOLSIZE = 10;
	private final int MAXIMUMPOOLSIZE = 15;
	
	private ThreadPoolExecutor pool = null;
	/**
	 * Hashtable synchronizes each call, but not check-then-act sequences. Null URLs throw
	 * NullPointerException.
	 */
	private Hashtable<String, Information> urls = new Hashtable<String, Information>();
	/**
	 * 默认过期时间（毫秒）
	 */
	private int TIMEOUT_TIME = 6000;
	
	
	
	public HttpRequestCache() {
		// With an unbounded LinkedBlockingQueue, extra tasks wait in the queue, so the pool never
		// grows past the 10 core threads and MAXIMUMPOOLSIZE has no effect.
		pool = new ThreadPoolExecutor(COREPOOLSIZE, MAXIMUMPOOLSIZE, 200, TimeUnit.MILLISECONDS,
				new LinkedBlockingQueue<Runnable>());
	}
	
	
	/**
	 * 状态枚举
	 */
	enum URLState{
		NO_EXIST, LOADING, GETDATA, TIMEOUT;
	}
	
	/**
	 * URL信息
	 */
	class Information{
		/**
		 * URL网页数据
		 */
		String data;
		/**
		 * 获取网页所用时间
		 */
		int time;
		/**
		 * When this URL's latest fetch was dispatched
		 */
		long startTime;
		public Information(String data, int time) {
			super();
			this.data = data;
			this.time = time;
		}
		public Information() {
			
		}
	}

	class GetURLDataTask implements Runnable {
		String url;

		public GetURLDataTask(String url) {
			super();
			this.url = url;
		}

		@Override
		public void run() {
			getUrl(url);
		}

	}

	/**
	 * 判断hashmap内容 返回 URL的状态
	 * 
	 * @param url
	 *            查询的URL
	 * @param timeOut
	 *            手动设置过期时间
	 * @return URL状态
	 */
	private URLState testUrlState(String url, int timeOut) {
		// Information.time encodes state: 0 means just dispatched, -1 means the worker stored
		// data, and a positive value means milliseconds since this URL's last dispatch. Non-empty data
		// wins over any time value.
		if (urls.containsKey(url)) {
			// 获取URL信息
			Information information = urls.get(url);
			if (information != null) {
				String data = information.data;
				int time = information.time;
				// 获取网页所用的时间
				if (data != null && data.length() > 0) {
					return URLState.GETDATA;
				} else if (time == 0) {
					return URLState.LOADING;
				} else if (time == -1) {
					return URLState.GETDATA;
				} else if (time > timeOut) {
					return URLState.TIMEOUT;
				} else {
					return URLState.LOADING;
				}
			}
			
		}
		return URLState.NO_EXIST;
	}

	/**
	 * 外接得到的 URL的数据
	 * @param url URL
	 * @param timeOut 获取URL最大时间长度
	 * @return 指定URL的网页数据，目前还未获取到则为null
	 */
	public String getUrlData(String url, int timeOut) {
		// This never blocks. The first call for a URL starts a fetch and returns null, so callers
		// poll until data arrives.
		String str = null;
		// A timeOut of zero or less falls back to the 6000 ms default.
		if (timeOut <= 0) {
			timeOut = TIMEOUT_TIME;
		}
		// 判断URL状态
		switch (testUrlState(url, timeOut)) {
		// 无此URL 
		case NO_EXIST:
			// 创建URL对象--等待获取
			Information information = new Information();
			putData(url, information);
			threadRunGetUrl(url);
			break;

		case LOADING:
			// 更新URL接取时间
			information = getData(url);
			long currTime = System.currentTimeMillis();
			if (information.time < 0) {
				information.time = 0;
			}
			// Elapsed time is measured from this URL's latest dispatch.
			information.time = (int) (currTime - information.startTime);
			break;

		// 获取数据
		case GETDATA:
			information = getData(url);
			str = information.data;
			// Clearing data and resetting time to 0 makes the next call read LOADING until the
			// background re-fetch stores fresh data.
			information.data = "";
			information.time = 0;
			threadRunGetUrl(url);
			break;

		case TIMEOUT:
			// 清除URL属性
			removeUrl(url);
			// 创建URL对象--等待获取
			information = new Information();
			putData(url, information);
			threadRunGetUrl(url);
			break;
		}

		return str;
	}
	
	/**
	 * 同步获取URL数据方法
	 * @param url URL地址
	 * @return 此URL对应服务器返回的数据
	 */
	private String getUrl(String url) {
		String str = null;
		try {
			str = HttpRequest.sendGet(url);
			// Only non-empty responses are cached. An empty or failed fetch leaves the entry
			// LOADING until it times out.
			if (str != null && !str.equals("")) {
				returnSuccess(str, url);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return str;
	}
	
	/**
	 * pool发送获取URL线程
	 * @param url 需要获取数据的URL
	 */
	private void threadRunGetUrl(String url) {
		/* 设定获取URL数据的开始时间 */
		getData(url).startTime = System.currentTimeMillis();
		GetURLDataTask task = new GetURLDataTask(url);
		pool.execute(task);
	}
	
	/**
	 * 将URL数据缓存hashMap
	 * @param url URL地址
	 * @param information URL对象
	 */
	private void putData(String url, Information information) {
		urls.put(url, information);
	}

	/**
	 * 获取URL对象
	 * @param url URL地址
	 * @return URL对象
	 */
	private Information getData(String url) {
		if (urls.containsKey(url)) {
			return urls.get(url);
		}
		return null;
	}

	/**
	 * 清除URL对象
	 * @param url URL地址
	 */
	private void removeUrl(String url) {
		urls.remove(url);
	}
	
	/**
	 * 线程成功获取数据后缓存
	 * @param str 获取到的数据
	 * @param url URL地址
	 */
	private void returnSuccess(String str, String url) {
		// This replaces the entry with a new object whose time is -1, so getUrlData's LOADING
		// updates to the old object are discarded.
		Information information = new Information(str, -1);
		putData(url, information);
	}
}
