/*
 * Singleton that loads a company's engineers with one blocking GET.
 */
package com.jalvilio.dao;

import com.branoto.tool.JsonHelper;
import com.jalvilio.beans.Waiter;
import com.jalvilio.connections.HttpRequest;

import java.io.IOException;
import java.util.List;

/**
 * 网点的服务工程师
 */
public class WaiterDao {

	private static WaiterDao instance = new WaiterDao();

	public static WaiterDao getInstance() {
		return instance;
	}

	/**
	 * @return 回复为空或无法解析时为 null
	 */
	public List<Waiter> GetList(Integer companyId) throws IOException {
		String result = new HttpRequest().sendGet(HttpRequest.URL + "/Common.ashx?action=getwaiterlist&comid=" + companyId);
		// Network errors reach the caller as IOException, unlike PicDao, which swallows them.
		return JsonHelper.parseArray(result, Waiter.class);
	}
}
