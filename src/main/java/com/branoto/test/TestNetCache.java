/*
 * Caches URL responses for a caller that polls getUrlData repeatedly for the same url. The first
 * call stores an empty Information and starts a background fetch on the shared pool. Later calls
 * measure how long that fetch has run until getUrl, on a pool thread, stores the body through
 * returnSuccess. The next call then returns that body, blanks the entry and starts another fetch.
 * If the elapsed time passes TIMEOUT_TIME first, the entry is replaced and fetched again. The urls
 * table, the pool and both counters are static, so every instance shares them.
 */
package com.branoto.test;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TestNetCache {

	
	public final static int COREPOOLSIZE = 10;
	public final static int MAXIMUMPOOLSIZE = 15;
	private static ThreadPoolExecutor pool = null;
	/**
	 * Milliseconds a fetch may run before testUrlState reports TIMEOUT; compared against
	 * Information.time.
	 */
	int TIMEOUT_TIME = 2000;

	static {
		// 在类初始化时候就去创建线程池
		pool = new ThreadPoolExecutor(COREPOOLSIZE, MAXIMUMPOOLSIZE, 200,TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
	}

	public TestNetCache() {
		super();

	}

	public TestNetCache(int timeoutTime) {
		super();
		this.TIMEOUT_TIME = timeoutTime;

	}

	/**
	 * Hashtable synchronizes each single call, so pool threads writing results and callers reading
	 * states can use it concurrently.
	 */
	static Hashtable<String, Information> urls = new Hashtable<String, Information>();
	static int requestCount = 0; // 调用获取贮存数据的次数
	static int getUrlCount = 0; // 调用网络请求的次数

	enum URLState {
		NO_EXIST, // 没有请求的url
		LOADING, // 正在获取数据中
		GETDATA, // 获取到了数据
		TIMEOUT, // 获取超时
	};

	/**
	 * 判断url的状态
	 * 
	 * @param url
	 */
	public URLState testUrlState(String url) {
		// Checks run in order: non-empty data gives GETDATA; time 0 means no elapsed time measured
		// yet (LOADING); time -1 means the fetch finished with an empty body (still GETDATA); time
		// above TIMEOUT_TIME gives TIMEOUT; anything else is LOADING.
		if (urls.containsKey(url)) {
			Information information = urls.get(url);
			if (information != null) {
				String data = information.data;
				int time = information.time;
				if (data != null && data.length() > 0) { // 如果data数据存在
					return URLState.GETDATA; //返回
				} else { // 为空
					if (time == 0) {
						return URLState.LOADING;
					} else if (time == -1) { // 已获取完成（数据为空），返回状态
						return URLState.GETDATA;
					} else if (time > TIMEOUT_TIME) {
						// 时间大于设定时间
						return	URLState.TIMEOUT;
					}
					return URLState.LOADING;
				}

			}
		}
		return URLState.NO_EXIST;
	}

	/**
	 * 获取缓存的url中数据
	 * 
	 * @param url
	 * @return
	 */
	public String getUrlData(String url) {
		requestCount++;
		// The switch below evaluates the state again, so the printed state and the one acted on
		// can differ if a fetch finishes in between.
		System.out.println("第" + requestCount + "次请求获取内存数据."+"状态为:"+testUrlState(url));
		String data = null;
		switch (testUrlState(url)) {
		case NO_EXIST: // 没有这个url，存入这个url,并开启线程获取数据
			Information info = new Information();
			// The placeholder must be stored before threadRunGetUrl, which writes startTime on
			// getData(url) and needs the entry to exist.
			putData(url, info);
			data = null;
			threadRunGetUrl(url);
			break;
		case LOADING: // 正在获取数据中
			info = getData(url);
			long currentTime = System.currentTimeMillis();
			if(info.time<0){
				info.time = 0;
			}
			// Elapsed ms since this url's latest fetch started. For example, startTime 1000 and now
			// 3500 give 2500, which is over 2000, so the next call reports TIMEOUT.
			info.time = (int) (currentTime - info.startTime);

			data = null;
			break;
		case GETDATA: // 获取好了消息
			info = getData(url);
			// This may be "" when the fetch ended with an empty body and time -1. Blanking the
			// entry and starting a refetch means each successful read triggers a refresh, and the
			// next call sees LOADING.
			data = info.data;
			info.data = "";
			info.time = 0;
			threadRunGetUrl(url);
			break;
		case TIMEOUT: // 超时,移除这个url,并重新装入url，并获取数据
			// The earlier fetch thread is not stopped; if it finishes later, returnSuccess still
			// replaces whatever entry is stored then.
			removeUrl(url);
			info = new Information();
			putData(url, info);
			data = null;
			threadRunGetUrl(url);
			break;

		default:
			break;
		}
		return data;
	}

	/**
	 * 获取网络方法
	 * 
	 */
	public String getUrl(String url) {
		// Blocks on a pool thread. Only a successful read stores a result. On IOException nothing
		// is stored, so the entry stays LOADING until its elapsed time passes TIMEOUT_TIME.
		getUrlCount ++ ;
		System.out.println("第"+getUrlCount+"次请求网络.");
		String result = "";
		BufferedReader in = null;
		try {
			URL realUrl = new URL(url);

			// 打开和URL之间的连接

			URLConnection connection = realUrl.openConnection();

			// 设置通用的请求属性

			connection.setRequestProperty("accept", "*/*");

			connection.setRequestProperty("connection", "Keep-Alive");

			connection.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
			connection.setUseCaches(false);
			// 建立实际的连接
			connection.connect();

			// 定义BufferedReader输入流来读取URL的响应

			in = new BufferedReader(new InputStreamReader(connection.getInputStream()));

			String line;

			while ((line = in.readLine()) != null) {

				// readLine drops line terminators, so a body of "a\nb" is stored as "ab".
				result += line;

			}
			in.close();
			returnSuccess(result,url);
		} catch (IOException e) {

			e.printStackTrace();

			if (in != null)
				try {
					in.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
		}
		return result;
	}

	/**
	 * 存入hashtable中
	 * 
	 * @param url
	 * @param info
	 */
	public void putData(String url, Information info) {
		urls.put(url, info);
	}

	/**
	 * 获取hashtable中存放的信息对象
	 * 
	 * @param url
	 * @return
	 */
	public Information getData(String url) {
		Information info = null;
		if (urls.containsKey(url)) { // 如果存在
			info = urls.get(url);
		}
		return info;
	}

	/**
	 * 移除url
	 */
	public void removeUrl(String url) {
		urls.remove(url);
	}

	/**
	 * 标识成功
	 * 
	 * @param data
	 */
	public void returnSuccess(String data, String url) {
		// Stores a new object instead of updating the old one, so startTime is 0 here. The -1 time
		// marks completion even when data is empty.
		Information info = new Information(data, -1);
		putData(url, info);
	}

	/**
	 * 开启单独线程去请求网络返回数据。
	 * 
	 * @param url
	 */
	private void threadRunGetUrl(final String url) {
		// Each new fetch restarts the clock that LOADING measures this url against.
		getData(url).startTime = System.currentTimeMillis();
		// The task holds only the url and calls the outer instance's getUrl, so the fetch uses
		// this instance's fields.
		GetURLDataTask task = new GetURLDataTask(url);
		pool.execute(task);
		System.out.println("线程池中线程数量：" + pool.getPoolSize() + "队列中等待的线程数量：" + pool.getQueue().size() + "已执行完的任务数目:" + pool.getCompletedTaskCount());
	}

	class GetURLDataTask implements Runnable {
		String url;

		public GetURLDataTask(String url) {
			this.url = url;
		}

		public void run() {
			getUrl(url);

		}
	}

	/**
	 * data is the fetched body, where null or "" means none yet. time is -1 once fetched, 0 before
	 * any elapsed check, or the elapsed ms measured by getUrlData. startTime is the ms at which
	 * the latest fetch began.
	 */
	class Information {
		String data;
		int time;
		long startTime;

		public Information(String data, int time) {
			this.data = data;
			this.time = time;
		}

		/**
		 * Leaves data null and time 0, which testUrlState reports as LOADING.
		 */
		public Information() {

		}

	}

}
