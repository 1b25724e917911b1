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

public class ApiServer implements HttpHandler {
	public static final String SEED = "stubs/server/seed.json";
	private final JsonObject db;
	private final HttpServer server;
	private final Map<String, byte[]> files = new HashMap<>();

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

	private JsonArray table(String name) {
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
		default:
			return answer(-1, "未知操作 " + a, null);
		}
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
