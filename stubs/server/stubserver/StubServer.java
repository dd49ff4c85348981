/*
 * Stand-in for the mPOS back-end service (not the real one): a small HTTP server that answers the
 * calls of com.calnorel.mpos.lib.MPOSService from the seed data in seed.json beside it and from
 * what the app sends. Start it with main (127.0.0.1:8878) or, in tests, with start(0).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StubServer {

	/** The key Authentication.encryptPassword uses. */
	static final String PASSWORD_KEY = "YOUR_PASSWORD_KEY";

	private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private final JsonObject data;
	private final HttpServer http;

	private StubServer(HttpServer http) {
		this.http = http;
		this.data = JsonParser.parseReader(new InputStreamReader(
				StubServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
	}

	/** Starts on 127.0.0.1 at the port given, or at a free one for 0. */
	public static StubServer start(int port) throws IOException {
		return new StubServer(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
	}

	public static void main(String[] args) throws IOException {
		StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8878);
		System.out.println("mPOS service stand-in on " + server.url());
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** The live data the replies are computed from; tests may change it. */
	public JsonObject data() {
		return data;
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String operation = exchange.getRequestURI().getPath().substring(1);
		byte[] reply;
		int status = 200;
		try {
			Map<String, String> form = readForm(exchange);
			String caller = exchange.getRemoteAddress().getAddress().getHostAddress();
			Object result;
			synchronized (this) {
				result = answer(operation, form, caller);
			}
			reply = (result instanceof String ? (String) result : gson.toJson(result)).getBytes(StandardCharsets.UTF_8);
			if (result == null) {
				status = 404;
			}
		} catch (Exception e) {
			status = 500;
			reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, reply.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}

	private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		exchange.getRequestBody().transferTo(body);
		Map<String, String> form = new HashMap<>();
		for (String pair : body.toString(StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private Object answer(String operation, Map<String, String> form, String caller) throws Exception {
		switch (operation) {
		case "getShopInfo":
			return result("GetShopInfoResult", shopOf(caller));
		case "WCF_Login":
			return result("WCF_LoginResult", login(form.get("userName"), form.get("password")));
		case "getLatestAppVersion":
			return result("getLatestAppVersionResult", latestVersion(form.get("deviceType")));
		default:
			return null;
		}
	}

	private static JsonObject result(String key, JsonElement value) {
		JsonObject reply = new JsonObject();
		reply.add(key, value == null ? JsonNull.INSTANCE : value);
		return reply;
	}

	private JsonArray list(String name) {
		return data.getAsJsonArray(name);
	}

	// ---- shops and sign-in

	private static long ipv4(String address) {
		long value = 0;
		for (String part : address.split("\\.")) {
			value = value * 256 + Integer.parseInt(part);
		}
		return value;
	}

	/** The shops whose IP range holds the caller's address (none for an IPv6 caller). */
	private JsonArray shopOf(String caller) {
		JsonArray shops = new JsonArray();
		if (caller.matches("\\d+\\.\\d+\\.\\d+\\.\\d+")) {
			long ip = ipv4(caller);
			for (JsonElement shop : list("shops")) {
				JsonObject s = shop.getAsJsonObject();
				if (ipv4(s.get("IPMin").getAsString()) <= ip && ip <= ipv4(s.get("IPMax").getAsString())) {
					shops.add(s);
				}
			}
		}
		return shops;
	}

	/** Decrypts the password as Authentication encrypts it: 3DES under the MD5 of the key. */
	static String decryptPassword(String encrypted) throws Exception {
		byte[] md5 = MessageDigest.getInstance("MD5").digest(PASSWORD_KEY.getBytes(StandardCharsets.UTF_16LE));
		byte[] key = Arrays.copyOf(md5, 24);
		System.arraycopy(md5, 0, key, 16, 8);
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"));
		return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_16LE);
	}

	/** The user, without the password, when the name and the password match; else null. */
	private JsonObject login(String userName, String encryptedPassword) {
		String password;
		try {
			password = decryptPassword(encryptedPassword);
		} catch (Exception e) {
			return null;
		}
		JsonObject user = find(list("users"), "UserName", userName);
		if (user == null || !user.get("Password").getAsString().equals(password)) {
			return null;
		}
		JsonObject reply = user.deepCopy();
		reply.remove("Password");
		return reply;
	}

	private JsonArray latestVersion(String deviceType) {
		JsonObject latest = null;
		for (JsonElement version : list("appVersions")) {
			JsonObject v = version.getAsJsonObject();
			if (v.get("DeviceType").getAsString().equals(deviceType)
					&& (latest == null || v.get("ID").getAsInt() > latest.get("ID").getAsInt())) {
				latest = v;
			}
		}
		JsonArray reply = new JsonArray();
		if (latest != null) {
			reply.add(latest);
		}
		return reply;
	}

	// ---- helpers

	static JsonObject find(JsonArray array, String key, String value) {
		for (JsonElement element : array) {
			JsonElement field = element.getAsJsonObject().get(key);
			if (field != null && !field.isJsonNull() && field.getAsString().equals(value)) {
				return element.getAsJsonObject();
			}
		}
		return null;
	}
}
