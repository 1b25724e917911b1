/*
 * Stand-in for the app's API server, which can't be had: a small HTTP server on loopback that
 * serves /api.php whatever the Host (the app reaches it through the JVM's proxy settings).
 * It keeps its state in memory, loaded from seed.json beside this file, and each action does
 * its work on that state. Uploaded files are kept, and
 * served back under /upload/ with the seed's images in img/.
 */
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Runs the app's backend actions against an in-memory JSON database. handle turns the query string
 * and the urlencoded or multipart body into a parameter map plus a map of file parts. dispatch
 * then runs under the instance lock, picks the action from parameter a, and replies with an object
 * of status, msg and data. Table rows are JSON objects whose fields are read as strings through
 * str, so an absent field reads as an empty string, and each new row gets an id one above the
 * largest present, never below 101. Task type goes 0 open, 1 chosen, 2 delivered, 3 accepted, 4
 * cancelled, and the bid states in stateOf and usercy are derived from it. A new task only counts
 * as paid, and a price rise only applies, once notify_task has marked the matching order from
 * addemand or jisu_createorder as paid; start must run before the app's first request, as it sets
 * the proxy properties that route traffic here.
 */
public class ApiServer implements HttpHandler {
	public static final String SEED = "stubs/server/seed.json";
	private final JsonObject db;
	private final HttpServer server;
	private final Map<String, byte[]> files = new HashMap<>();
	private final Random random = new Random();

	/** Starts the server on a free loopback port and points the JVM's HTTP proxy at it. */
	public static ApiServer start() throws IOException {
		ApiServer api = new ApiServer();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(api.server.getAddress().getPort()));
		return api;
	}

	private ApiServer() throws IOException {
		db = JsonParser.parseString(new String(Files.readAllBytes(new File(SEED).toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** A row of a table by its id, or null. */
	public synchronized JsonObject find(String table, String id) {
		return first(table, "id", id);
	}

	private JsonObject first(String table, String key, String value) {
		for (JsonElement e : table(table)) {
			JsonObject o = e.getAsJsonObject();
			if (o.has(key) && o.get(key).getAsString().equals(value)) return o;
		}
		return null;
	}

	/** A table of the server's state, created empty when missing. */
	public synchronized JsonArray table(String name) {
		if (!db.has(name)) db.add(name, new JsonArray());
		return db.getAsJsonArray(name);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body;
		String type = "application/json; charset=utf-8";
		if (path.startsWith("/upload/")) {
			String name = path.substring("/upload/".length());
			File seeded = new File(new File(SEED).getParentFile(), "img/" + name);
			body = files.containsKey(name) ? files.get(name) : seeded.isFile() ? Files.readAllBytes(seeded.toPath()) : null;
			type = "image/png";
			if (body == null) {
				ex.sendResponseHeaders(404, -1);
				ex.close();
				return;
			}
		} else {
			Map<String, String> p = new HashMap<>();
			Map<String, byte[]> parts = new HashMap<>();
			parseQuery(ex.getRequestURI().getRawQuery(), p);
			byte[] in = readAll(ex.getRequestBody());
			String ctype = ex.getRequestHeaders().getFirst("Content-Type");
			if (ctype != null && ctype.startsWith("multipart/form-data")) {
				parseMultipart(in, ctype.substring(ctype.indexOf("boundary=") + 9), p, parts);
			} else {
				parseQuery(new String(in, StandardCharsets.UTF_8), p);
			}
			JsonObject answer;
			synchronized (this) {
				answer = dispatch(p, parts);
			}
			System.out.println("[api] " + p.get("a") + " " + p + " -> " + answer.get("status"));
			body = answer.toString().getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static JsonObject answer(int status, String msg, Object data) {
		JsonObject o = new JsonObject();
		o.addProperty("status", status);
		o.addProperty("msg", msg);
		if (data instanceof JsonElement) o.add("data", (JsonElement) data);
		else o.addProperty("data", data == null ? "" : data.toString());
		return o;
	}

	private JsonObject dispatch(Map<String, String> p, Map<String, byte[]> parts) {
		String a = String.valueOf(p.get("a"));
		switch (a) {
		case "login": {
			JsonObject u = first("users", "mobile", p.getOrDefault("mobile", ""));
			if (u == null) return answer(1, "用户不存在", null);
			if (!u.get("password").getAsString().equals(p.get("password"))) return answer(-1, "密码错误", null);
			return answer(0, "登录成功", publicUser(u));
		}
		case "getuserinfo": {
			JsonObject u = find("users", p.getOrDefault("userId", ""));
			return u == null ? answer(1, "用户不存在", null) : answer(0, "", publicUser(u));
		}
		case "emandview": {
			JsonObject t = find("tasks", p.getOrDefault("id", ""));
			if (find("users", p.getOrDefault("uid", "")) == null) return answer(1, "用户不存在", null);
			if (t == null) return answer(-1, "无数据", null);
			JsonObject emand = taskView(t);
			emand.addProperty("coll", collOf(p.get("uid"), t) == null ? "0" : "1");
			JsonArray bids = new JsonArray();
			for (JsonElement e : table("bids")) {
				JsonObject b = e.getAsJsonObject();
				if (!str(b, "emandid").equals(str(t, "id"))) continue;
				JsonObject view = b.deepCopy();
				JsonObject u = publicUser(find("users", str(b, "uid")));
				view.add("users", u);
				bids.add(view);
			}
			JsonObject data = new JsonObject();
			data.add("emand", emand);
			if (bids.size() == 0) data.addProperty("bid", "");
			else data.add("bid", bids);
			return answer(0, "", data);
		}
		case "bid": {
			JsonObject t = find("tasks", p.getOrDefault("emandid", ""));
			String uid = p.getOrDefault("uid", "");
			if (find("users", uid) == null) return answer(1, "用户不存在", null);
			if (t == null || !str(t, "type").equals("0") || str(t, "uid").equals(uid)) return answer(-1, "提交失败", null);
			for (JsonElement e : table("bids")) {
				JsonObject b = e.getAsJsonObject();
				if (str(b, "uid").equals(uid) && str(b, "emandid").equals(str(t, "id"))) return answer(-1, "已投标", null);
			}
			JsonObject b = new JsonObject();
			b.addProperty("id", nextId("bids"));
			b.addProperty("uid", uid);
			b.addProperty("emandid", str(t, "id"));
			b.addProperty("money", p.containsKey("money") ? p.get("money") : str(t, "price"));
			b.addProperty("type", "0");
			b.addProperty("finishtime", p.getOrDefault("finishtime", ""));
			b.addProperty("note", p.getOrDefault("note", ""));
			b.addProperty("addtime", now());
			table("bids").add(b);
			return answer(0, "投标成功", null);
		}
		case "addcoll":
		case "delcoll": {
			String uid = p.getOrDefault("uid", "");
			JsonObject t = find("tasks", p.getOrDefault("emandid", ""));
			if (find("users", uid) == null) return answer(1, "用户不存在", null);
			if (t == null) return answer(2, "事务不存在", null);
			JsonObject c = collOf(uid, t);
			if (a.equals("delcoll")) {
				if (c == null) return answer(-1, "未收藏", null);
				table("colls").remove(c);
				return answer(0, "取消收藏成功", null);
			}
			if (c != null) return answer(3, "已经收藏", null);
			c = new JsonObject();
			c.addProperty("id", nextId("colls"));
			c.addProperty("uid", uid);
			c.addProperty("emandid", str(t, "id"));
			table("colls").add(c);
			return answer(0, "收藏成功", null);
		}
		case "jiaogao": {
			JsonObject t = find("tasks", p.getOrDefault("emandid", ""));
			if (t == null) return answer(-1, "事务不存在", null);
			if (!str(t, "winner").equals(p.get("uid"))) return answer(1, "您不是该事务的中标者", null);
			if (!str(t, "type").equals("1")) return answer(2, "当前状态不能交付", null);
			t.addProperty("type", "2");
			return answer(0, "交付成功", null);
		}
		case "myorder": {
			String uid = p.getOrDefault("uid", "");
			if (find("users", uid) == null) return answer(1, "用户不存在", null);
			JsonArray list = new JsonArray();
			for (JsonElement e : table("tasks")) {
				JsonObject t = e.getAsJsonObject();
				if (str(t, "uid").equals(uid) && str(t, "paid").equals("1") && matches(p, "theway", t) && matches(p, "type", t)) list.add(taskView(t));
			}
			return answer(0, "", list.size() == 0 ? "" : list);
		}
		case "heorder": {
			String uid = p.getOrDefault("uid", "");
			if (find("users", uid) == null) return answer(1, "用户不存在", null);
			JsonArray list = new JsonArray();
			for (JsonElement e : table("bids")) {
				JsonObject b = e.getAsJsonObject();
				JsonObject t = find("tasks", str(b, "emandid"));
				if (!str(b, "uid").equals(uid) || t == null) continue;
				JsonObject view = taskView(t);
				view.addProperty("state", stateOf(b, t));
				if (matches(p, "type", view.get("state").getAsString())) list.add(view);
			}
			return answer(0, "", list.size() == 0 ? "" : list);
		}
		case "index": {
			String uid = p.getOrDefault("uid", "");
			if (find("users", uid) == null) return answer(1, "用户不存在", null);
			JsonArray open = openTasks("", "");
			int bidcount = 0;
			for (JsonElement e : table("bids")) {
				if (str(e.getAsJsonObject(), "uid").equals(uid)) bidcount++;
			}
			double profit = 0;
			for (JsonElement e : table("tasks")) {
				JsonObject t = e.getAsJsonObject();
				if (str(t, "winner").equals(uid) && str(t, "type").equals("3")) profit += Double.parseDouble(str(t, "price"));
			}
			JsonArray members = new JsonArray();
			for (JsonElement e : table("users")) {
				if (!str(e.getAsJsonObject(), "id").equals(uid)) members.add(publicUser(e.getAsJsonObject()));
			}
			JsonObject my = new JsonObject();
			my.addProperty("bidcount", String.valueOf(bidcount));
			my.addProperty("yingliMoney", money(profit));
			JsonObject data = new JsonObject();
			data.add("ads", table("ads"));
			data.addProperty("tasktotal", String.valueOf(open.size()));
			data.add("my", my);
			data.add("members", members);
			data.add("task", open);
			return answer(0, "", data);
		}
		case "single": {
			JsonObject page = find("pages", p.getOrDefault("id", ""));
			return page == null ? answer(-1, "无数据", null) : answer(0, "", page);
		}
		case "tasklist": {
			if (find("users", p.getOrDefault("uid", "")) == null) return answer(1, "用户不存在", null);
			JsonArray list = openTasks(p.getOrDefault("theway", ""), p.getOrDefault("category", ""));
			return answer(0, "", list.size() == 0 ? "" : list);
		}
		case "addemand": {
			String uid = p.getOrDefault("uid", "");
			if (find("users", uid) == null) return answer(1, "用户不存在", null);
			JsonObject t = new JsonObject();
			t.addProperty("id", nextId("tasks"));
			for (String key : new String[] { "uid", "aword", "content", "category", "theway", "finishtime", "serviceprovider", "price", "lng", "lat",
					"city", "address", "addname", "lng2", "lat2", "city2", "address2", "addname2" }) {
				t.addProperty(key, p.getOrDefault(key, ""));
			}
			t.addProperty("type", "0");
			t.addProperty("paid", "0");
			t.addProperty("addtime", now());
			t.addProperty("comments_type", "0");
			table("tasks").add(t);
			JsonObject data = new JsonObject();
			data.addProperty("emandid", str(t, "id"));
			data.addProperty("aword", str(t, "aword"));
			data.addProperty("orderid", order(uid, "task", str(t, "id"), str(t, "price")));
			return answer(0, "", data);
		}
		case "emandpay": {
			JsonObject t = find("tasks", p.getOrDefault("emandid", ""));
			if (find("users", p.getOrDefault("uid", "")) == null) return answer(1, "用户不存在", null);
			if (t == null || !str(t, "uid").equals(p.get("uid"))) return answer(-1, "事务不存在", null);
			if (!paidOrder(p.get("orderid"), "task", str(t, "id"))) return answer(-1, "订单未支付", null);
			t.addProperty("paid", "1");
			t.addProperty("payment", p.getOrDefault("payment", ""));
			income(str(t, "uid"), "1", "发布事务：" + str(t, "aword"), str(t, "price"));
			return answer(0, "支付成功", null);
		}
		case "jisu_createorder": {
			JsonObject t = find("tasks", p.getOrDefault("demandid", ""));
			if (find("users", p.getOrDefault("uid", "")) == null) return answer(1, "用户不存在", null);
			if (t == null) return answer(-1, "事务不存在", null);
			JsonObject data = new JsonObject();
			data.addProperty("orderid", order(p.get("uid"), "price", str(t, "id"), p.getOrDefault("price", "0")));
			return answer(0, "", data);
		}
		case "addprice": {
			JsonObject t = find("tasks", p.getOrDefault("demandid", ""));
			if (find("users", p.getOrDefault("uid", "")) == null) return answer(1, "用户不存在", null);
			if (t == null) return answer(-1, "事务不存在", null);
			if (!paidOrder(p.get("orderid"), "price", str(t, "id"))) return answer(-1, "订单未支付", null);
			t.addProperty("price", money(Double.parseDouble(str(t, "price")) + Double.parseDouble(p.getOrDefault("price", "0"))));
			income(str(t, "uid"), "1", "事务加价：" + str(t, "aword"), p.get("price"));
			return answer(0, "加价成功", null);
		}
		case "canceltask": {
			JsonObject t = find("tasks", p.getOrDefault("emandid", ""));
			if (t == null) return answer(1, "事务不存在", null);
			if (find("users", p.getOrDefault("uid", "")) == null || !str(t, "uid").equals(p.get("uid"))) return answer(-1, "用户不存在", null);
			if (!str(t, "type").equals("0")) return answer(2, "当前状态非待确认状态不能取消", null);
			t.addProperty("type", "4");
			for (JsonElement e : table("bids")) {
				if (str(e.getAsJsonObject(), "emandid").equals(str(t, "id"))) e.getAsJsonObject().addProperty("type", "1");
			}
			if (str(t, "paid").equals("1")) {
				JsonObject u = find("users", str(t, "uid"));
				u.addProperty("balance", money(Double.parseDouble(str(u, "balance")) + Double.parseDouble(str(t, "price"))));
				income(str(t, "uid"), "0", "取消事务退款：" + str(t, "aword"), str(t, "price"));
			}
			return answer(0, "已取消", null);
		}
		case "zhongbiao": {
			JsonObject b = find("bids", p.getOrDefault("bid", ""));
			if (b == null) return answer(1, "投标信息不存在", null);
			JsonObject t = find("tasks", p.getOrDefault("emandid", ""));
			if (t == null || !str(b, "emandid").equals(str(t, "id"))) return answer(-1, "事务信息不存在", null);
			for (JsonElement e : table("bids")) {
				JsonObject other = e.getAsJsonObject();
				if (str(other, "emandid").equals(str(t, "id"))) other.addProperty("type", other == b ? "2" : "1");
			}
			t.addProperty("type", "1");
			t.addProperty("winner", str(b, "uid"));
			return answer(0, "操作成功", null);
		}
		case "notify_task": {
			JsonObject o = find("orders", p.getOrDefault("orderid", ""));
			if (o == null) return answer(-1, "订单不存在", null);
			o.addProperty("paid", "1");
			return answer(0, "", null);
		}
		case "usercy": {
			String uid = p.getOrDefault("uid", "");
			if (find("users", uid) == null) return answer(1, "用户不存在", null);
			JsonObject data = new JsonObject();
			String[] cy = { "cy_ytb", "cy_wzb", "cy_jxz", "cy_dqr", "cy_ywc" };
			for (String key : cy) data.addProperty(key, false);
			for (JsonElement e : table("bids")) {
				JsonObject b = e.getAsJsonObject();
				JsonObject t = find("tasks", str(b, "emandid"));
				if (str(b, "uid").equals(uid) && t != null) data.addProperty(cy[Integer.parseInt(stateOf(b, t))], true);
			}
			String[] fb = { "fb_dqr", "fb_jxz", "fb_yjf", "fb_dfj" };
			for (String key : fb) data.addProperty(key, false);
			for (JsonElement e : table("tasks")) {
				JsonObject t = e.getAsJsonObject();
				int type = Integer.parseInt(str(t, "type"));
				if (str(t, "uid").equals(uid) && str(t, "paid").equals("1") && type < 4 && (type < 3 || !str(t, "comments_type").equals("1"))) data.addProperty(fb[type], true);
			}
			return answer(0, "", data);
		}
		case "yanshou": {
			JsonObject t = find("tasks", p.getOrDefault("emandid", ""));
			if (t == null) return answer(-1, "事务不存在", null);
			if (!str(t, "uid").equals(p.get("uid"))) return answer(1, "用户不存在", null);
			if (!str(t, "type").equals("2")) return answer(2, "当前状态不能验收", null);
			if ("1".equals(p.get("hege"))) {
				t.addProperty("type", "3");
				JsonObject worker = find("users", str(t, "winner"));
				worker.addProperty("balance", money(Double.parseDouble(str(worker, "balance")) + Double.parseDouble(str(t, "price"))));
				income(str(worker, "id"), "0", "事务收入：" + str(t, "aword"), str(t, "price"));
			} else {
				t.addProperty("type", "1");
			}
			return answer(0, "", null);
		}
		case "resettask": {
			JsonObject t = find("tasks", p.getOrDefault("emandid", ""));
			if (t == null || !str(t, "uid").equals(p.get("uid"))) return answer(-1, "事务不存在", null);
			t.addProperty("type", "0");
			return answer(0, "", null);
		}
		case "editemand": {
			JsonObject t = find("tasks", p.getOrDefault("demandid", ""));
			if (find("users", p.getOrDefault("uid", "")) == null) return answer(1, "用户不存在", null);
			if (t == null || !str(t, "uid").equals(p.get("uid")) || !str(t, "type").equals("0") || !str(taskView(t), "bids").equals("0"))
				return answer(-1, "不可修改", null);
			for (String key : new String[] { "aword", "content", "category", "finishtime", "serviceprovider", "lng", "lat", "city", "address", "addname" }) {
				if (p.containsKey(key)) t.addProperty(key, p.get(key));
			}
			return answer(0, "修改成功", null);
		}
		case "pingjia": {
			JsonObject t = find("tasks", p.getOrDefault("emandid", ""));
			if (t == null || !str(t, "type").equals("3")) return answer(-1, "事务不存在", null);
			JsonObject worker = find("users", str(t, "winner"));
			double rate = Double.parseDouble(p.getOrDefault("rate", "0"));
			double service = Double.parseDouble(p.getOrDefault("service_rate", "0"));
			worker.addProperty("rate", String.valueOf(rate));
			worker.addProperty("service_rate", String.valueOf(service));
			worker.addProperty("zongherate", String.valueOf((rate + service) / 2));
			t.addProperty("comments_type", "1");
			return answer(0, "", null);
		}
		case "nickname": {
			JsonObject u = find("users", p.getOrDefault("userId", ""));
			if (u == null) return answer(1, "用户不存在", null);
			for (String key : new String[] { "nickname", "headimg", "signature", "email", "note" }) {
				if (!p.getOrDefault(key, "").isEmpty()) u.addProperty(key, p.get(key));
			}
			if (parts.containsKey("headimg")) u.addProperty("headimg", store("head", parts.get("headimg")));
			return answer(0, "修改成功", null);
		}
		case "authentication": {
			JsonObject u = find("users", p.getOrDefault("uid", ""));
			if (u == null) return answer(4, "用户不存在", null);
			if (str(u, "realnamestates").equals("1") || str(u, "realnamestates").equals("2")) return answer(1, "已提交实名验证", null);
			if (!parts.containsKey("pic1")) return answer(2, "身份证正面上传错误", null);
			if (!parts.containsKey("pic2")) return answer(3, "身份证反面上传错误", null);
			for (String key : new String[] { "uname", "sex", "idcard", "expirationat", "occupation", "contact", "address" }) u.addProperty(key, p.getOrDefault(key, ""));
			u.addProperty("cardz", store("cardz", parts.get("pic1")));
			u.addProperty("cardf", store("cardf", parts.get("pic2")));
			u.addProperty("realnamestates", "1");
			return answer(0, "提交成功", null);
		}
		case "education": {
			JsonObject u = find("users", p.getOrDefault("uid", ""));
			if (u == null) return answer(3, "用户不存在", null);
			if (str(u, "educationstates").equals("1")) return answer(1, "已提交技能验证", null);
			if (!parts.containsKey("pic")) return answer(2, "上传失败", null);
			u.addProperty("educationpics", store("edu", parts.get("pic")));
			u.addProperty("educationstates", "1");
			return answer(0, "提交成功", null);
		}
		case "sendcode": {
			if (find("users", p.getOrDefault("uid", "")) == null) return answer(1, "用户不存在", null);
			String mobile = p.getOrDefault("mobile", "");
			JsonObject code = find("codes", mobile);
			if (code == null) {
				code = new JsonObject();
				code.addProperty("id", mobile);
				table("codes").add(code);
			}
			code.addProperty("code", String.valueOf(100000 + random.nextInt(900000)));
			System.out.println("[sms] code for " + mobile + ": " + str(code, "code"));
			return answer(0, "验证码已发送", null);
		}
		case "checkmobile": {
			JsonObject u = find("users", p.getOrDefault("uid", ""));
			if (u == null) return answer(1, "用户不存在", null);
			JsonObject code = find("codes", p.getOrDefault("mobile", ""));
			if (code == null || !str(code, "code").equals(p.get("code"))) return answer(-1, "验证码错误", null);
			table("codes").remove(code);
			u.addProperty("mobile", p.get("mobile"));
			u.addProperty("mobilestates", "1");
			return answer(0, "验证成功", null);
		}
		case "bzj_order": {
			if (find("users", p.getOrDefault("uid", "")) == null) return answer(1, "用户不存在", null);
			JsonObject data = new JsonObject();
			data.addProperty("orderid", order(p.get("uid"), "bzj", p.get("uid"), p.getOrDefault("price", "0")));
			return answer(0, "", data);
		}
		case "notify_bzj": {
			JsonObject o = find("orders", p.getOrDefault("orderid", ""));
			if (o == null || !str(o, "kind").equals("bzj") || str(o, "paid").equals("1")) return answer(-1, "订单不存在", null);
			o.addProperty("paid", "1");
			JsonObject u = find("users", str(o, "uid"));
			u.addProperty("baozhengjin", money(Double.parseDouble(str(u, "baozhengjin")) + Double.parseDouble(str(o, "price"))));
			income(str(u, "id"), "1", "缴纳保证金", str(o, "price"));
			return answer(0, "", null);
		}
		case "reducebzj": {
			JsonObject u = find("users", p.getOrDefault("uid", ""));
			if (u == null) return answer(1, "用户不存在", null);
			double price = Double.parseDouble(p.getOrDefault("price", "0"));
			double deposit = Double.parseDouble(str(u, "baozhengjin"));
			if (price <= 0 || price > deposit) return answer(-1, "金额错误", null);
			u.addProperty("baozhengjin", money(deposit - price));
			u.addProperty("balance", money(Double.parseDouble(str(u, "balance")) + price));
			income(str(u, "id"), "0", "保证金退回", money(price));
			JsonObject data = new JsonObject();
			data.addProperty("baozhengjin", str(u, "baozhengjin"));
			return answer(0, "", data);
		}
		case "mybank": {
			JsonObject u = find("users", p.getOrDefault("uid", ""));
			if (u == null) return answer(1, "用户不存在", null);
			JsonObject data = new JsonObject();
			for (String key : new String[] { "balance", "bankaccount", "bankcard", "bankname" }) data.addProperty(key, str(u, key));
			return answer(0, "", data);
		}
		case "addbank": {
			JsonObject u = find("users", p.getOrDefault("uid", ""));
			if (u == null) return answer(1, "用户不存在", null);
			for (String key : new String[] { "bankaccount", "bankcard", "bankname" }) {
				if (p.getOrDefault(key, "").isEmpty()) return answer(-1, "银行卡信息不完整", null);
				u.addProperty(key, p.get(key));
			}
			return answer(0, "绑定成功", null);
		}
		case "addtx": {
			JsonObject u = find("users", p.getOrDefault("uid", ""));
			if (u == null) return answer(1, "用户不存在", null);
			double amount = Double.parseDouble(p.getOrDefault("money", "0"));
			double balance = Double.parseDouble(str(u, "balance"));
			if (str(u, "bankcard").isEmpty()) return answer(-1, "请先绑定银行卡", null);
			if (amount <= 0 || amount > balance) return answer(-1, "提现金额超出总余额", null);
			u.addProperty("balance", money(balance - amount));
			JsonObject tx = new JsonObject();
			tx.addProperty("id", nextId("txs"));
			tx.addProperty("uid", str(u, "id"));
			tx.addProperty("money", money(amount));
			tx.addProperty("bankname", str(u, "bankname"));
			tx.addProperty("date", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
			table("txs").add(tx);
			income(str(u, "id"), "1", "提现", money(amount));
			return answer(0, "申请提现成功", null);
		}
		case "txlist":
		case "incomelist":
		case "getcoll": {
			String uid = p.getOrDefault("uid", "");
			if (find("users", uid) == null) return answer(1, "用户不存在", null);
			JsonArray list = new JsonArray();
			for (JsonElement e : table(a.equals("txlist") ? "txs" : a.equals("incomelist") ? "incomes" : "colls")) {
				JsonObject row = e.getAsJsonObject();
				if (!str(row, "uid").equals(uid)) continue;
				if (a.equals("getcoll")) {
					JsonObject t = taskView(find("tasks", str(row, "emandid")));
					t.addProperty("emandid", str(t, "id"));
					row = t;
				}
				list.add(row);
			}
			return answer(0, "", list.size() == 0 && !a.equals("getcoll") ? "" : list);
		}
		case "mycourse": {
			String uid = p.getOrDefault("uid", "");
			if (find("users", uid) == null) return answer(1, "用户不存在", null);
			JsonArray list = new JsonArray();
			int tasknum = 0;
			for (JsonElement e : table("tasks")) {
				JsonObject t = e.getAsJsonObject();
				if (str(t, "uid").equals(uid) && str(t, "paid").equals("1")) {
					tasknum++;
					list.add(history(str(t, "addtime"), "发布了事务", str(t, "aword")));
				}
			}
			int bids = 0;
			double profit = 0;
			for (JsonElement e : table("bids")) {
				JsonObject b = e.getAsJsonObject();
				JsonObject t = find("tasks", str(b, "emandid"));
				if (!str(b, "uid").equals(uid) || t == null) continue;
				bids++;
				list.add(history(str(b, "addtime"), "投标了事务", str(t, "aword")));
				if (str(t, "winner").equals(uid) && str(t, "type").equals("3")) profit += Double.parseDouble(str(t, "price"));
			}
			JsonObject data = new JsonObject();
			data.addProperty("tasknum", String.valueOf(tasknum));
			data.addProperty("tbtasknum", String.valueOf(bids));
			data.addProperty("totalprice", money(profit));
			data.add("list", list);
			return answer(0, "", data);
		}
		default:
			return answer(-1, "未知操作 " + a, null);
		}
	}

	/** The paid tasks still taking bids, newest first, by way and category where given. */
	private JsonArray openTasks(String theway, String category) {
		JsonArray list = new JsonArray();
		for (JsonElement e : table("tasks")) {
			JsonObject t = e.getAsJsonObject();
			if (str(t, "type").equals("0") && str(t, "paid").equals("1") && (theway.isEmpty() || str(t, "theway").equals(theway))
					&& (category.isEmpty() || str(t, "category").equals(category))) list.add(taskView(t));
		}
		JsonArray newest = new JsonArray();
		for (int i = list.size() - 1; i >= 0; i--) newest.add(list.get(i));
		return newest;
	}

	/** The bidder's state in a task: 0 bid, 1 not chosen, 2 working, 3 delivered, 4 completed. */
	private static String stateOf(JsonObject bid, JsonObject task) {
		if (!str(bid, "type").equals("2")) return str(bid, "type").equals("0") && str(task, "type").equals("0") ? "0" : "1";
		int type = Integer.parseInt(str(task, "type"));
		return type >= 1 && type <= 3 ? String.valueOf(type + 1) : "1";
	}

	private static boolean matches(Map<String, String> p, String key, JsonObject row) {
		return matches(p, key, str(row, key));
	}

	private static boolean matches(Map<String, String> p, String key, String value) {
		String wanted = p.getOrDefault(key, "");
		return wanted.isEmpty() || wanted.equals(value);
	}

	private JsonObject collOf(String uid, JsonObject task) {
		for (JsonElement e : table("colls")) {
			JsonObject c = e.getAsJsonObject();
			if (str(c, "uid").equals(uid) && str(c, "emandid").equals(str(task, "id"))) return c;
		}
		return null;
	}

	/** A task as the app reads it: with its creator's name and level, and its bid count. */
	private JsonObject taskView(JsonObject t) {
		JsonObject view = t.deepCopy();
		JsonObject creator = find("users", str(t, "uid"));
		view.addProperty("nickname", creator == null ? "" : str(creator, "nickname"));
		view.addProperty("baozhengjin", creator == null ? "0" : str(creator, "baozhengjin"));
		int bids = 0;
		for (JsonElement e : table("bids")) {
			if (str(e.getAsJsonObject(), "emandid").equals(str(t, "id"))) bids++;
		}
		view.addProperty("bids", String.valueOf(bids));
		return view;
	}

	private static JsonObject history(String date, String title, String description) {
		JsonObject h = new JsonObject();
		h.addProperty("date", date);
		h.addProperty("title", title);
		h.addProperty("description", description);
		return h;
	}

	/** Keeps an uploaded file and returns the URL it is served at. */
	private String store(String kind, byte[] content) {
		String name = kind + "_" + files.size() + ".png";
		files.put(name, content);
		return "http://www.appserver.example/upload/" + name;
	}

	/** Whether the order exists, is of this kind and task, and its payment's notify marked it paid. */
	private boolean paidOrder(String orderid, String kind, String ref) {
		JsonObject o = find("orders", orderid == null ? "" : orderid);
		return o != null && str(o, "kind").equals(kind) && str(o, "ref").equals(ref) && str(o, "paid").equals("1");
	}

	/** Records an order to be paid and returns its id. */
	private String order(String uid, String kind, String ref, String price) {
		JsonObject o = new JsonObject();
		o.addProperty("id", nextId("orders"));
		o.addProperty("uid", uid);
		o.addProperty("kind", kind);
		o.addProperty("ref", ref);
		o.addProperty("price", price);
		o.addProperty("paid", "0");
		table("orders").add(o);
		return str(o, "id");
	}

	/** Adds a line to a user's income and expense records: status 0 income, 1 expense. */
	private void income(String uid, String status, String note, String price) {
		JsonObject line = new JsonObject();
		line.addProperty("id", nextId("incomes"));
		line.addProperty("uid", uid);
		line.addProperty("status", status);
		line.addProperty("note", note);
		line.addProperty("price", price);
		line.addProperty("addtime", now());
		table("incomes").add(line);
	}

	private static String money(double value) {
		return String.format("%.2f", value);
	}

	private String nextId(String table) {
		int max = 100;
		for (JsonElement e : table(table)) max = Math.max(max, Integer.parseInt(str(e.getAsJsonObject(), "id")));
		return String.valueOf(max + 1);
	}

	private static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	private static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	private static JsonObject publicUser(JsonObject u) {
		JsonObject copy = u.deepCopy();
		copy.remove("password");
		return copy;
	}

	private static void parseQuery(String q, Map<String, String> p) {
		if (q == null || q.isEmpty()) return;
		for (String pair : q.split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0) continue;
			p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	private static void parseMultipart(byte[] in, String boundary, Map<String, String> p, Map<String, byte[]> parts) {
		String text = new String(in, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary)) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) continue;
			String headers = part.substring(0, head);
			String value = part.substring(head + 4, part.length() - 2);
			int n = headers.indexOf("name=\"");
			String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
			if (headers.contains("filename=")) parts.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
			else p.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		in.transferTo(buf);
		return buf.toByteArray();
	}
}
