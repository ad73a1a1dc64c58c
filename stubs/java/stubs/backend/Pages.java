/*
 * Part of the backend stand-in (see BackendServer): the web pages the app shows, as plain HTML
 * built from the stand-in's state.
 */
package stubs.backend;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * Renders the backend's simple HTML pages from BackendServer state. page picks its content by the
 * "type" parameter for the user named by "uid": profile, balance with that user's orders, their
 * part applications, extra-fee tasks for their company, or a title and text entry from the state's
 * "pages" object. taskShow renders one work order, loveKeep renders a picture-upload page, and all
 * three wrap their output through html.
 */
class Pages {

	static String page(BackendServer s, Map<String, String> p) {
		String type = p.getOrDefault("type", "");
		JSONObject u = s.user(p.get("uid"));
		if (u == null)
			return html("无此用户", "");
		JSONObject company = s.state().getJSONObject("pages");
		StringBuilder b = new StringBuilder();
		switch (type) {
		case "user":
			return html("个人中心", "<p>" + u.getString("Name") + "</p><p>" + u.getString("CompanyName") + "</p><p>"
					+ u.getString("Mobile") + "</p>");
		case "zhanghu":
		case "withdraw":
			b.append("<p>账户余额：").append(String.format("%.2f", u.getDoubleValue("Money"))).append("</p>");
			for (JSONObject o : s.list("orders"))
				if (o.getIntValue("userid") == u.getIntValue("ID"))
					b.append("<p>").append(o.getString("orderid")).append(' ').append(o.getString("money")).append(' ')
							.append("5".equals(o.getString("state")) ? "已支付" : "未支付").append("</p>");
			return html(type.equals("withdraw") ? "我要提现" : "我的数据中心", b.toString());
		case "applymine":
			for (JSONObject a : s.list("applies"))
				if (BackendServer.num(a.getString("handlerid")) == u.getIntValue("ID"))
					b.append("<p>").append(a.getString("taskid")).append(' ').append(a.getString("producttype")).append(" x")
							.append(a.getString("number")).append("</p>");
			return html("我的配件申请", b.length() == 0 ? "<p>暂无申请</p>" : b.toString());
		case "addmoney":
			for (JSONObject t : s.tasks())
				if (t.getIntValue("ToUserID") == u.getIntValue("CompanyID") && t.getDoubleValue("AddMoney") > 0)
					b.append("<p>").append(t.getString("OrderNumber")).append(' ').append(t.getString("AddMoney")).append(' ')
							.append(t.getString("AddMoneyReason")).append("</p>");
			return html("追加费用记录", b.length() == 0 ? "<p>暂无记录</p>" : b.toString());
		default:
			JSONObject page = company.getJSONObject(type);
			return page == null ? html("无此页面", "") : html(page.getString("title"), "<p>" + page.getString("text") + "</p>");
		}
	}

	static String taskShow(BackendServer s, Map<String, String> p) {
		JSONObject t = s.taskOf(p.get("id"));
		if (t == null)
			return html("无此工单", "");
		return html("工单 " + t.getString("OrderNumber"), "<p>" + t.getString("StateStr") + "</p><p>" + t.getString("BuyerName")
				+ " " + t.getString("BuyerPhone") + "</p><p>" + t.getString("BuyerCity") + t.getString("BuyerDistrict")
				+ t.getString("BuyerAddress") + "</p><p>" + t.getString("ProductBreed") + " " + t.getString("ProductType") + "</p>");
	}

	static String loveKeep(BackendServer s, Map<String, String> p) {
		return html("爱心保", "<p>网点 " + BackendServer.num(p.get("comid")) + "</p><img id=\"pic\"/>"
				+ "<button onclick=\"myObj.updatePic()\">上传图片</button>"
				+ "<script>function getImage(src){document.getElementById('pic').src=src;}</script>");
	}

	private static String html(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body
				+ "</body></html>";
	}
}
