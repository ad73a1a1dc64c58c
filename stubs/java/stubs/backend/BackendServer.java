/*
 * Stand-in for the app's backend server (Passport.ashx, Task.ashx, Common.ashx, apply.ashx,
 * uploadFile.ashx, Recharge.ashx, page.aspx, taskshow.aspx), which can't be had here.
 * A plain HTTP server that keeps its state in memory, seeded from backend-seed.json, and computes
 * every answer from that state. Paths match without regard to case and repeated slashes;
 * parameters come from the query, a form body or a multipart body, names without regard to case.
 * The app's base address needs a path (http://host:port/ifw/): the JDK's server reads the
 * "//Task.ashx" that the app's joins make of a bare host as a host name.
 */
package stubs.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {

	static final int PAGE_SIZE = 20;

	private final HttpServer server;
	private JSONObject db;
	/** uploaded files by path, e.g. /upload/voucher/finish/a.jpg */
	final Map<String, byte[]> files = new HashMap<>();
	private int nextId = 1000;

	public BackendServer(int port) throws IOException {
		reset();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Puts the seeded state back. */
	public synchronized void reset() throws IOException {
		try (InputStream in = BackendServer.class.getResourceAsStream("/backend-seed.json")) {
			db = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		files.clear();
		for (Object o : db.getJSONArray("tasks"))
			fillTask((JSONObject) o);
		for (JSONObject item : list("banner"))
			files.put(item.getString("Path"), solidImage(item.getString("Color")));
	}

	/** The state, for a test's own checks and changes (a payment made, a login elsewhere). */
	public synchronized JSONObject state() {
		return db;
	}

	private void handle(HttpExchange ex) throws IOException {
		byte[] reply;
		String type = "text/plain; charset=utf-8";
		int status = 200;
		try {
			String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/").toLowerCase();
			Map<String, String> p = new HashMap<>();
			parseForm(ex.getRequestURI().getRawQuery(), p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			List<byte[]> uploads = new ArrayList<>();
			if (ct != null && ct.startsWith("multipart/form-data"))
				parseMultipart(body, ct.substring(ct.indexOf("boundary=") + 9), p, uploads);
			else
				parseForm(new String(body, StandardCharsets.UTF_8), p);
			Object out;
			synchronized (this) {
				out = route(path, p, uploads);
			}
			if (out == null) {
				status = 404;
				out = "";
			}
			if (out instanceof byte[]) {
				reply = (byte[]) out;
				type = "application/octet-stream";
			} else {
				String s = out instanceof String ? (String) out : JSON.toJSONString(out);
				if (s.startsWith("<"))
					type = "text/html; charset=utf-8";
				reply = s.getBytes(StandardCharsets.UTF_8);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			status = 500;
			reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(reply);
		}
	}

	private Object route(String path, Map<String, String> p, List<byte[]> uploads) {
		if (path.contains("/upload/"))
			return files.get(path.substring(path.indexOf("/upload/")));
		String action = p.getOrDefault("action", "").toLowerCase();
		String handler = path.substring(path.lastIndexOf('/') + 1);
		switch (handler) {
		case "passport.ashx":
			return passport(action, p);
		case "task.ashx":
			return task(action, p, uploads);
		case "common.ashx":
			return common(action, p);
		case "apply.ashx":
			return apply(p, uploads);
		case "uploadfile.ashx":
			return uploadUserImage(path, p, uploads);
		case "recharge.ashx":
			return recharge(path, action, p);
		case "page.aspx":
			return Pages.page(this, p);
		case "taskshow.aspx":
			return Pages.taskShow(this, p);
		case "aixinbao.aspx":
			return Pages.loveKeep(this, p);
		default:
			return null;
		}
	}

	// ---------------------------------------------------------------- Passport.ashx

	private Object passport(String action, Map<String, String> p) {
		switch (action) {
		case "login": {
			JSONObject u = find("users", "Mobile", p.get("name"));
			JSONObject reply = new JSONObject();
			JSONArray list = new JSONArray();
			if (u != null && u.getString("password").equals(p.get("password"))) {
				u.put("imei", p.getOrDefault("imei", ""));
				JSONObject out = new JSONObject(new LinkedHashMap<>(u));
				for (String hidden : new String[] { "password", "original", "imei", "lat", "lng", "locus", "wechatpay", "alipay" })
					out.remove(hidden);
				list.add(out);
			}
			reply.put("user", list);
			return reply;
		}
		case "isoriginal": {
			JSONObject u = user(p.get("userid"));
			return u == null ? "" : u.getBooleanValue("original") ? "1" : "0";
		}
		case "isoldright": {
			JSONObject u = user(p.get("userid"));
			return u != null && u.getString("password").equals(p.get("pwd")) ? "1" : "0";
		}
		case "changepwd": {
			JSONObject u = user(p.get("userid"));
			JSONObject flag = new JSONObject();
			String oldPassword = p.getOrDefault("oldpassword", "");
			if (u == null || !(oldPassword.isEmpty() ? u.getBooleanValue("original") : u.getString("password").equals(oldPassword))) {
				flag.put("ret", 0);
				flag.put("msg", "原密码不正确");
			} else {
				u.put("password", p.get("newpassword"));
				u.put("original", false);
				flag.put("ret", 1);
				flag.put("msg", "修改成功");
			}
			return flag;
		}
		case "servicephone": {
			JSONObject u = user(p.get("comid"));
			if (u == null || p.getOrDefault("phone", "").isEmpty())
				return "0";
			u.put("Tel", p.get("phone"));
			return "1";
		}
		default:
			return null;
		}
	}

	// ---------------------------------------------------------------- Task.ashx

	private Object task(String action, Map<String, String> p, List<byte[]> uploads) {
		JSONObject t = taskOf(p.containsKey("id") ? p.get("id") : p.getOrDefault("taskid", ""));
		switch (action) {
		case "getlist":
			return taskList(p);
		case "gettaskcount": {
			int comid = num(p.get("comid"));
			int[] count = new int[4];
			double inWarranty = 0, outOfWarranty = 0;
			for (JSONObject task : tasks()) {
				int state = task.getIntValue("State");
				if (state == 22) {
					count[0]++;
					continue;
				}
				if (task.getIntValue("ToUserID") != comid)
					continue;
				if (state == 4)
					count[1]++;
				else if (state == 5)
					count[2]++;
				else if (state == 55)
					count[3]++;
				else if (state >= 10 && task.getBooleanValue("IsFree"))
					inWarranty += task.getDoubleValue("Price");
				else if (state >= 10)
					outOfWarranty += task.getDoubleValue("PayMoneyIncept");
			}
			return count[0] + "," + count[1] + "," + count[2] + "," + count[3] + "," + inWarranty + "," + outOfWarranty + ","
					+ unreadFeedback(comid);
		}
		case "receive": {
			JSONObject w = find("waiters", "ID", p.get("wid"));
			if (t == null || t.getIntValue("State") != 4 || w == null || t.getIntValue("ToUserID") != num(p.get("comid")))
				return "0";
			setState(t, 5);
			t.put("WaiterName", w.getString("Name"));
			t.put("ReceiveRemark", p.getOrDefault("remark", ""));
			return "1";
		}
		case "refuse":
			return move(t, p, 4, 7, "RefuseRemark");
		case "backtrack":
			return move(t, p, 5, 6, "BacktrackRemark");
		case "grabsign": {
			if (t == null)
				return "工单不存在";
			if (t.getIntValue("State") != 22)
				return "该工单已被抢走";
			setState(t, 4);
			t.put("ToUserID", num(p.get("comid")));
			JSONObject company = user(p.get("uid"));
			t.put("ToUserName", company == null ? "" : company.getString("CompanyName"));
			return "1";
		}
		case "finish": {
			int state = t == null ? 0 : t.getIntValue("State");
			if (state != 5 && state != 55 && state != 56)
				return "0";
			setState(t, 10);
			t.put("FinishTime", p.getOrDefault("finishtime", ""));
			t.put("BarCode", p.getOrDefault("productcode", ""));
			t.put("FinishReason", p.getOrDefault("reason", ""));
			t.put("FinishChange", p.getOrDefault("change", ""));
			t.put("FinishRemark", p.getOrDefault("remark", ""));
			t.put("RandNum", p.getOrDefault("randnum", ""));
			if (p.containsKey("price"))
				t.put("PayMoneyIncept", Double.parseDouble(p.get("price")));
			storeTaskFiles(t, uploads);
			return "1";
		}
		case "uploadtaskfile":
			if (t == null || uploads.isEmpty())
				return "0";
			storeTaskFiles(t, uploads);
			return "1";
		case "gettaskfiles": {
			JSONArray out = new JSONArray();
			for (String name : t == null ? new String[0] : t.getString("FinishVoucher").split(","))
				if (!name.isEmpty())
					out.add(new JSONObject(Map.of("FileUrl", name)));
			return out;
		}
		case "up_detail_address":
			return edit(t, "BuyerAddress", p.get("address"));
		case "up_product_type":
			return edit(t, "ProductType", p.get("producttype"));
		case "up_buy_time":
			return edit(t, "BuyTimeStr", p.get("buytime"));
		case "upexpectanttime":
			return edit(t, "ExpectantTimeStr", p.get("time1") + " " + p.getOrDefault("time2", ""));
		case "updatefinish":
			if (t == null)
				return "0";
			t.put("WaiterName", p.getOrDefault("waitername", ""));
			t.put("FinishTime", p.getOrDefault("finishtime", ""));
			t.put("BarCode", p.getOrDefault("barcode", ""));
			t.put("FinishReason", p.getOrDefault("brokenreason", ""));
			t.put("FinishRemark", p.getOrDefault("workpostscript", ""));
			return "1";
		case "getfeedbackcount": {
			int n = 0;
			for (JSONObject f : list("feedback"))
				if (f.getIntValue("TaskID") == num(p.get("taskid")) && f.getIntValue("UserID") == num(p.get("touserid"))
						&& f.getString("ReadTime").isEmpty())
					n++;
			return String.valueOf(n);
		}
		case "getfeedbacklist": {
			JSONArray out = new JSONArray();
			for (JSONObject f : list("feedback"))
				if (f.getIntValue("TaskID") == num(p.get("taskid"))) {
					out.add(0, f);
					if (f.getString("ReadTime").isEmpty())
						f.put("ReadTime", now("yyyy-MM-dd'T'HH:mm:ss"));
				}
			return out;
		}
		case "feedbackadd": {
			if (t == null || p.getOrDefault("content", "").isEmpty())
				return "0";
			JSONObject f = new JSONObject(new LinkedHashMap<>());
			f.put("ID", nextId++);
			f.put("TaskID", t.getIntValue("ID"));
			f.put("UserID", num(p.get("fromuserid")));
			f.put("UserName", p.getOrDefault("fromusername", ""));
			f.put("FromUserID", num(p.get("touserid")));
			f.put("FromUserName", p.getOrDefault("tousername", ""));
			f.put("Content", p.get("content"));
			f.put("FilePath", "");
			f.put("AddTime", now("yyyy-MM-dd'T'HH:mm:ss"));
			f.put("ReadTime", "");
			db.getJSONArray("feedback").add(f);
			return "1";
		}
		case "callphone":
			if (t == null)
				return "0";
			db.getJSONArray("calls").add(new JSONObject(Map.of("taskId", t.getIntValue("ID"), "waiterName",
					p.getOrDefault("waitername", ""), "phone", p.getOrDefault("phone", ""))));
			return "1";
		case "addmoney": {
			JSONObject r = new JSONObject();
			int money = num(p.get("money"));
			if (t == null || money <= 0 || p.getOrDefault("reason", "").isEmpty()) {
				r.put("state", 0);
				r.put("msg", "参数错误");
			} else if (t.getDoubleValue("PayMoney") <= 0 || t.getDoubleValue("AddMoney") > 0) {
				r.put("state", 0);
				r.put("msg", "该工单不能追加费用");
			} else {
				t.put("AddMoney", (double) money);
				t.put("AddMoneyReason", p.get("reason"));
				r.put("state", 1);
				r.put("msg", "提交成功");
			}
			return r;
		}
		default:
			return null;
		}
	}

	private Object taskList(Map<String, String> p) {
		int comid = num(p.get("comid")), state = num(p.get("state")), page = Math.max(1, num(p.get("page")));
		String query = p.getOrDefault("query", "");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject t : tasks()) {
			int s = t.getIntValue("State");
			boolean mine = state == 22 ? s == 22 : t.getIntValue("ToUserID") == comid && (state == -1 || s == state);
			if (mine && (query.isEmpty() || (t.getString("BuyerName") + t.getString("BuyerPhone") + t.getString("BuyerAddress")
					+ t.getString("OrderNumber") + t.getString("ProductType")).contains(query)))
				rows.add(t);
		}
		int from = (page - 1) * PAGE_SIZE;
		if (from >= rows.size())
			return "";
		List<JSONObject> pageRows = rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE));
		JSONObject info = new JSONObject();
		info.put("Message", "");
		info.put("PageCount", String.valueOf(pageRows.size()));
		info.put("PageNow", String.valueOf(page));
		info.put("PageRowCount", String.valueOf(rows.size()));
		JSONObject reply = new JSONObject();
		reply.put("task", new JSONArray(new ArrayList<Object>(pageRows)));
		reply.put("ResponseInfoTable", new JSONArray(List.of(info)));
		return reply;
	}

	private String move(JSONObject t, Map<String, String> p, int from, int to, String remarkKey) {
		if (t == null || t.getIntValue("State") != from || t.getIntValue("ToUserID") != num(p.get("comid")))
			return "0";
		setState(t, to);
		t.put(remarkKey, p.getOrDefault("reason", ""));
		return "1";
	}

	/** A task's State, with the StateStr that every reply shows beside it. */
	private static void setState(JSONObject t, int state) {
		t.put("State", state);
		t.put("StateStr", stateName(state));
	}

	private String edit(JSONObject t, String key, String value) {
		if (t == null || value == null || value.isEmpty())
			return "0";
		int state = t.getIntValue("State");
		if (state != 4 && state != 5 && state != 10)
			return "0";
		t.put(key, value);
		return "1";
	}

	private void storeTaskFiles(JSONObject t, List<byte[]> uploads) {
		StringBuilder names = new StringBuilder(t.getString("FinishVoucher"));
		for (byte[] file : uploads) {
			String name = t.getIntValue("ID") + "_" + (nextId++) + ".jpg";
			files.put("/upload/voucher/finish/" + name, file);
			names.append(names.length() == 0 ? "" : ",").append(name);
		}
		t.put("FinishVoucher", names.toString());
	}

	private int unreadFeedback(int comid) {
		int n = 0;
		for (JSONObject f : list("feedback"))
			if (f.getIntValue("UserID") == comid && f.getString("ReadTime").isEmpty())
				n++;
		return n;
	}

	// ---------------------------------------------------------------- Common.ashx

	private Object common(String action, Map<String, String> p) {
		switch (action) {
		case "get_finish_require":
			return db.getJSONObject("finishRequire").getString(String.valueOf(num(p.get("comid"))));
		case "get_add_money_reason": {
			JSONArray out = new JSONArray();
			JSONArray reasons = db.getJSONObject("feeReasons").getJSONArray(String.valueOf(num(p.get("comid"))));
			for (Object o : reasons == null ? new JSONArray() : reasons)
				out.add(new JSONObject(Map.of("Name", o)));
			return out;
		}
		case "update_user_lng_lat": {
			JSONObject u = user(p.get("userid"));
			if (u == null)
				return "";
			u.put("lat", p.get("lat"));
			u.put("lng", p.get("lng"));
			u.put("locus", p.get("locus"));
			return new JSONObject(Map.of("imei", u.getString("imei")));
		}
		case "getwaiterlist": {
			JSONArray out = new JSONArray();
			for (JSONObject w : list("waiters"))
				if (w.getIntValue("CompanyID") == num(p.get("comid")))
					out.add(w);
			return out;
		}
		case "getbanner": {
			JSONArray out = new JSONArray();
			for (JSONObject item : list("banner"))
				out.add(new JSONObject(Map.of("Path", item.getString("Path"), "Name", item.getString("Name"), "Link",
						"http://127.0.0.1:" + port() + "/ifw/" + item.getString("Link"))));
			return out;
		}
		case "getpayimages": {
			JSONObject u = user(p.get("userid"));
			return u == null ? "" : new JSONObject(Map.of("wechatpay", u.getString("wechatpay"), "alipay", u.getString("alipay")));
		}
		case "getmessages": {
			JSONArray out = new JSONArray();
			for (JSONObject m : list("messages"))
				if (m.getIntValue("UserID") == num(p.get("uid")) && !m.getBooleanValue("sent")) {
					m.put("sent", true);
					out.add(new JSONObject(Map.of("Title", m.getString("Title"), "Content", m.getString("Content"))));
				}
			return out;
		}
		case "getversion":
			return db.getJSONObject("version");
		default:
			return null;
		}
	}

	// ---------------------------------------------------------------- apply.ashx, uploads

	private Object apply(Map<String, String> p, List<byte[]> uploads) {
		JSONObject r = new JSONObject();
		for (String key : new String[] { "taskid", "producttype", "number", "receivname", "receivphone", "receivaddress" })
			if (p.getOrDefault(key, "").isEmpty()) {
				r.put("state", "0");
				r.put("msg", "缺少 " + key);
				return r;
			}
		JSONObject a = new JSONObject(new LinkedHashMap<>(p));
		a.remove("action");
		a.put("ID", nextId++);
		a.put("pictures", uploads.size());
		a.put("AddTime", now("yyyy-MM-dd HH:mm"));
		db.getJSONArray("applies").add(a);
		r.put("state", "1");
		r.put("msg", "申请已提交");
		return r;
	}

	/** uploadFile.ashx: a user's receiving-money QR image (type 1 WeChat, 2 Alipay), or a love-keep picture. */
	private Object uploadUserImage(String path, Map<String, String> p, List<byte[]> uploads) {
		JSONObject u = user(p.get("userid"));
		if (u == null || uploads.isEmpty())
			return "";
		String name = "/upload/user/" + u.getIntValue("ID") + "_" + (nextId++) + ".jpg";
		files.put(name, uploads.get(0));
		if (path.contains("forapp"))
			return name;
		u.put(num(p.get("type")) == 2 ? "alipay" : "wechatpay", name);
		return "1";
	}

	// ---------------------------------------------------------------- Recharge.ashx

	private Object recharge(String path, String action, Map<String, String> p) {
		JSONObject r = new JSONObject();
		JSONObject order = find("orders", "orderid", p.get("orderid"));
		switch (action) {
		case "getorderid":
		case "getwxpayment": {
			String money = p.getOrDefault("money", "");
			JSONObject u = user(p.get("userid"));
			if (u == null || !money.matches("\\d+(\\.\\d{1,2})?") || Double.parseDouble(money) <= 0) {
				r.put("status", "fail");
				r.put("content", "参数错误");
				r.put("msg", "参数错误");
				return r;
			}
			order = new JSONObject(new LinkedHashMap<>());
			order.put("orderid", "R" + (nextId++));
			order.put("userid", u.getIntValue("ID"));
			order.put("money", Double.parseDouble(money));
			order.put("channel", path.contains("weixin") ? "weixin" : "alipay");
			order.put("state", "1");
			db.getJSONArray("orders").add(order);
			r.put("status", "ok");
			if (action.equals("getorderid")) {
				r.put("data", order.getString("orderid"));
			} else {
				r.put("msg", "");
				r.put("data", new JSONObject(Map.of("prepayid", "wx" + order.getString("orderid"), "noncestr",
						Long.toHexString(System.nanoTime()), "orderid", order.getString("orderid"))));
			}
			return r;
		}
		case "getsign":
			if (order == null) {
				r.put("status", "fail");
				r.put("content", "订单不存在");
			} else {
				r.put("status", "ok");
				r.put("data", Integer.toHexString((order.getString("orderid") + order.getString("money")).hashCode()));
			}
			return r;
		case "getorderstate":
			if (order == null) {
				r.put("status", "fail");
				r.put("content", "订单不存在");
			} else {
				r.put("status", "ok");
				r.put("data", order.getString("state"));
			}
			return r;
		default:
			return null;
		}
	}

	/** Marks a recharge order paid, as the payment channel's notice would, and credits its user. */
	public synchronized void pay(String orderId) {
		JSONObject order = find("orders", "orderid", orderId);
		if (order != null && !"5".equals(order.getString("state"))) {
			order.put("state", "5");
			JSONObject u = user(order.getString("userid"));
			u.put("Money", u.getDoubleValue("Money") + order.getDoubleValue("money"));
		}
	}

	// ---------------------------------------------------------------- state helpers

	public List<JSONObject> list(String name) {
		List<JSONObject> out = new ArrayList<>();
		for (Object o : db.getJSONArray(name))
			out.add((JSONObject) o);
		return out;
	}

	List<JSONObject> tasks() {
		return list("tasks");
	}

	JSONObject find(String table, String key, String value) {
		for (JSONObject o : list(table))
			if (String.valueOf(o.get(key)).equals(value))
				return o;
		return null;
	}

	public JSONObject user(String id) {
		return find("users", "ID", String.valueOf(num(id)));
	}

	public JSONObject taskOf(String id) {
		return find("tasks", "ID", String.valueOf(num(id)));
	}

	static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static String now(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}

	/** A plain one-colour picture for a banner item. */
	static byte[] solidImage(String color) throws IOException {
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(320, 120, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = image.getGraphics();
		g.setColor(java.awt.Color.decode(color));
		g.fillRect(0, 0, 320, 120);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	static String stateName(int state) {
		switch (state) {
		case 4: return "待接收";
		case 5: return "待完成";
		case 6: return "已退单";
		case 7: return "已拒单";
		case 10: return "已完工";
		case 22: return "可抢单";
		case 55: return "待验收";
		case 56: return "待评价";
		default: return "";
		}
	}

	/** Gives a seeded task every key the app reads. */
	private void fillTask(JSONObject t) {
		String[] texts = { "FromUserName", "FromUserPhone", "ToUserName", "Title_Incept", "BuyerPhone_Incept",
				"BuyerFullAddress_Incept", "BuyerName", "BuyerPhone", "BuyerTel", "BuyerProvince", "BuyerCity", "BuyerDistrict",
				"BuyerTown", "BuyerAddress", "Postscript", "WaiterName", "RefuseRemark", "FinishRemark", "FinishVoucher",
				"BacktrackRemark", "UnfinishedRemark", "BuyerCommentStr", "ToTo", "AddMoneyReason", "BuyTimeStr",
				"ExpectantTimeStr", "ServiceClassify", "ProductBreed", "ProductClassify", "ProductType", "Payment", "BarCode",
				"ProductBreedID", "ProductClassify1ID", "ProductClassify2ID", "OrderNumber" };
		t.putIfAbsent("BuyerPhone_Incept", t.getString("BuyerPhone"));
		for (String key : texts)
			t.putIfAbsent(key, "");
		for (String key : new String[] { "FromUserType", "ToUserID" })
			t.putIfAbsent(key, 0);
		for (String key : new String[] { "Price", "PriceAdvice", "PayMoney", "PayMoneyIncept", "AddMoney" })
			t.putIfAbsent(key, 0.0);
		t.putIfAbsent("IsFree", true);
		t.putIfAbsent("IsPayOnline", false);
		t.putIfAbsent("AddTime", "/Date(" + System.currentTimeMillis() + ")/");
		t.put("StateStr", stateName(t.getIntValue("State")));
	}

	// ---------------------------------------------------------------- request parsing

	static void parseForm(String s, Map<String, String> p) {
		if (s == null)
			return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (pair.isEmpty() || eq == 0)
				continue;
			String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				value = URLDecoder.decode(value, "UTF-8");
			} catch (IllegalArgumentException | IOException e) {
				// a raw % that is not an escape stays as it is
			}
			p.put(key.toLowerCase(), value);
		}
	}

	static void parseMultipart(byte[] body, String boundary, Map<String, String> p, List<byte[]> uploads) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length + 2;
			int next = indexOf(body, delimiter, start);
			if (next < 0)
				break;
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			content.write(body, headerEnd + 4, next - 2 - headerEnd - 4);
			String name = headers.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1").toLowerCase();
			if (headers.contains("filename="))
				uploads.add(content.toByteArray());
			else
				p.put(name, new String(content.toByteArray(), StandardCharsets.UTF_8));
			at = next;
		}
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++)
				if (data[i + j] != part[j])
					continue outer;
			return i;
		}
		return -1;
	}

	/** Runs the server alone: port from the first argument, else 8080. */
	public static void main(String[] args) throws IOException {
		BackendServer s = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("backend stand-in on http://127.0.0.1:" + s.port() + "/ifw/");
	}
}
