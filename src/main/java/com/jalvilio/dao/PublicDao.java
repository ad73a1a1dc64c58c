/*
 * Posts an extra fee for a task and returns the server's reply fields as a map.
 */
package com.jalvilio.dao;

import com.alibaba.fastjson.JSON;
import com.jalvilio.connections.HttpRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PublicDao {

	/**
	 * 提交工单的追加费用
	 * @return 服务器回复的 state（1 为成功）和 msg；网络异常或回复无法解析时为空
	 */
	public Map<String, Object> submitAddFee(int taskId, int addMoney, String reason) {
		Map<String, Object> map = new HashMap<String, Object>();
		// Any IOException or RuntimeException, including a reply that does not parse, leaves the
		// map empty.
		try {
			String result = new HttpRequest().sendPost(HttpRequest.URL + "/Task.ashx?action=addmoney",
					"id=" + taskId + "&money=" + addMoney + "&reason=" + java.net.URLEncoder.encode(reason, "UTF-8"));
			map.putAll(JSON.parseObject(result));
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
		}
		return map;
	}
}
