/*
 * Stub of the carrier's MVNO-WX server (which cannot be had here), written from the app's calls in
 * WSUser: JSON answers to form posts under /MVNO-WX on 127.0.0.1. Its users come from users.json
 * beside it; after loading, all state (passwords, SMS codes, sessions, invoices, orders) lives in
 * memory. Start it alone with: mvn -q compile exec:java -Dexec.mainClass=mvnowx.MvnoStubServer
 */
package mvnowx;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lannora.ms.utils.Java3DESUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class MvnoStubServer {

	/** The latest app version the server offers. */
	public static class Version {
		public int versionCode;
		public String update_tag;
		public String apk_url;
	}

	/** A customer's line with all that the server knows of it. */
	public static class User {
		public String phone;
		public String password;
		/** true while the initial password is unchanged */
		public boolean initial;
		/** "1" for a line on the telecom network */
		public String basicOrgId;
		public JsonObject customer;
		public JsonObject balance;
		public String assessment;
		public JsonObject packageResource;
		public JsonObject usedResource;
		public List<String> children = new ArrayList<String>();
		public List<String> invoiceMonths = new ArrayList<String>();
		public final List<Map<String, String>> invoices = new ArrayList<Map<String, String>>();
	}

	public static class Data {
		public Version version;
		public List<User> users;
	}

	private static final String APP_ID = "wxstubapp00000001";
	private static final String PARTNER_ID = "1900000001";
	private static final String SIGN_KEY = "mvnowx-stub-sign-key";

	private final Gson gson = new Gson();
	private final SecureRandom random = new SecureRandom();
	private final HttpServer http;

	public final Data data;
	/** The last dynamic password sent to each number. */
	public final Map<String, String> smsOutbox = new ConcurrentHashMap<String, String>();
	/** Verified user of each session cookie. */
	private final Map<String, User> sessions = new ConcurrentHashMap<String, User>();
	/** Prepay orders by prepay id. */
	public final Map<String, Map<String, String>> orders = new ConcurrentHashMap<String, Map<String, String>>();

	public MvnoStubServer(int port, Path dataFile) throws IOException {
		try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
			data = gson.fromJson(reader, Data.class);
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/MVNO-WX", this::handle);
	}

	public void start() {
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public User user(String phone) {
		for (User user : data.users) {
			if (user.phone.equals(phone)) {
				return user;
			}
		}
		return null;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/MVNO-WX".length());
		Map<String, String> params = new HashMap<String, String>();
		parseForm(exchange.getRequestURI().getRawQuery(), params);
		parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
		String session = session(exchange);
		JsonElement answer;
		if ("/app/appVersion".equals(path)) {
			answer = gson.toJsonTree(data.version);
		} else {
			answer = answer(path, params, session);
		}
		byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private JsonObject answer(String path, Map<String, String> params, String session) {
		switch (path) {
		case "/login/loginPwd": {
			User user = user(decrypt(params.get("userCode")));
			if (user == null || !user.password.equals(decrypt(params.get("password")))) {
				return refuse("号码或密码错误");
			}
			return login(user, params.get("userCode"), session);
		}
		case "/login/sendDynamicPW": {
			String phone = decrypt(params.get("userCode"));
			if (user(phone) == null) {
				return refuse("号码不存在");
			}
			// No SMS is sent here: the six-digit code is only kept in the public smsOutbox map and
			// printed to standard output, so a test or a person running the stub has to read it
			// from one of those to log in with it.
			String code = String.format("%06d", random.nextInt(1000000));
			smsOutbox.put(phone, code);
			System.out.println("SMS to " + phone + ": " + code);
			return ok("动态密码已发送");
		}
		case "/login/dynamicPasswordLogin": {
			String phone = decrypt(params.get("userCode"));
			String code = smsOutbox.get(phone);
			if (code == null || !code.equals(decrypt(params.get("password")))) {
				return refuse("动态密码错误");
			}
			smsOutbox.remove(phone);
			return login(user(phone), params.get("userCode"), session);
		}
		case "/password/changePwd": {
			User user = user(decrypt(params.get("userCode")));
			if ("1".equals(params.get("flag"))) {
				if (user == null || !user.password.equals(decrypt(params.get("oldPassword")))) {
					return refuse("原密码错误");
				}
			} else if (sessions.containsKey(session)) {
				user = sessions.get(session);
			}
			String password = decrypt(params.get("newPassword"));
			if (user == null || password.isEmpty()) {
				return refuse("密码修改失败");
			}
			user.password = password;
			user.initial = false;
			return ok("密码修改成功");
		}
		case "/user/qryUser":
			return user(decrypt(params.get("telPhone"))) == null ? refuse("号码不存在") : ok("");
		case "/pay/wxUnifiedOrder":
		case "/orderpay/wxUnifiedOrder":
			return prepay(params);
		default:
			return userAnswer(path, params);
		}
	}

	/** Answers that read or change the data of the user the request names. */
	private JsonObject userAnswer(String path, Map<String, String> params) {
		String phone = decrypt(params.get("/search/loadAllTelPhone".equals(path) ? "mainTelPhone" : "telPhone"));
		User user = user(phone);
		if (user == null) {
			return refuse("用户不存在");
		}
		JsonObject answer = ok("");
		switch (path) {
		case "/cust/qryCustInfo":
			copy(user.customer, answer);
			return answer;
		case "/search/loadAllTelPhone":
			answer.add("allTelPhone", gson.toJsonTree(user.children));
			return answer;
		case "/account/qryBalance":
			copy(user.balance, answer);
			return answer;
		case "/account/qryAssessment":
			answer.addProperty("assessment", user.assessment);
			return answer;
		case "/user/qryResources":
			if (user.packageResource != null) {
				answer.add("packageResource", user.packageResource);
			} else {
				answer.add("usedResource", user.usedResource);
			}
			return answer;
		case "/user/qryPringMonth": {
			JsonArray months = new JsonArray();
			for (String month : user.invoiceMonths) {
				if (!invoiced(user, month)) {
					JsonObject item = new JsonObject();
					item.addProperty("yyyyMM", month);
					item.addProperty("formatStr", month.substring(0, 4) + "年" + month.substring(4) + "月");
					months.add(item);
				}
			}
			answer.add("monthList", months);
			return answer;
		}
		case "/user/invoiceApply": {
			String months = params.get("cycleMonths");
			if (months == null || months.isEmpty()) {
				return refuse("请选择发票月份");
			}
			for (String month : months.split(",")) {
				if (!user.invoiceMonths.contains(month) || invoiced(user, month)) {
					return refuse("月份" + month + "不可开具发票");
				}
			}
			Map<String, String> invoice = new HashMap<String, String>();
			for (String key : new String[] { "cycleMonths", "invoiceTitle", "reciever", "contactTel", "postCode", "postalAddress" }) {
				invoice.put(key, params.get(key));
			}
			user.invoices.add(invoice);
			return ok("发票申请已提交");
		}
		default:
			return null;
		}
	}

	private JsonObject login(User user, String userCode, String session) {
		if (session != null) {
			sessions.put(session, user);
		}
		JsonObject answer = ok("登录成功");
		answer.addProperty("basicOrgId", user.basicOrgId);
		answer.addProperty("initial", user.initial ? "0" : "1");
		answer.addProperty("telPhone", userCode);
		return answer;
	}

	private JsonObject prepay(Map<String, String> params) {
		double amount;
		try {
			amount = Double.parseDouble(params.get("orderAmount"));
		} catch (RuntimeException e) {
			amount = 0;
		}
		if (amount <= 0) {
			return refuse("订单金额不正确");
		}
		// The prepay id is made up here from a random UUID without asking any payment service, and
		// the order it names lives only in this server's orders map.
		String prepayId = "wx" + UUID.randomUUID().toString().replace("-", "");
		Map<String, String> order = new HashMap<String, String>();
		order.put("appid", APP_ID);
		order.put("partnerid", PARTNER_ID);
		order.put("prepayid", prepayId);
		order.put("package", "Sign=WXPay");
		order.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
		order.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		order.put("sign", sign(order));
		JsonObject answer = ok("");
		for (Map.Entry<String, String> entry : order.entrySet()) {
			answer.addProperty(entry.getKey(), entry.getValue());
		}
		order.put("telPhone", params.get("telPhone"));
		order.put("orderId", params.get("orderId"));
		order.put("orderAmount", params.get("orderAmount"));
		orders.put(prepayId, order);
		return answer;
	}

	/** MD5 over the fields in key order and the signing key, as WeChat Pay signs a payment. */
	static String sign(Map<String, String> fields) {
		StringBuilder text = new StringBuilder();
		for (String key : new java.util.TreeSet<String>(fields.keySet())) {
			text.append(key).append('=').append(fields.get(key)).append('&');
		}
		text.append("key=").append(SIGN_KEY);
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02X", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private boolean invoiced(User user, String month) {
		for (Map<String, String> invoice : user.invoices) {
			if (invoice.get("cycleMonths").contains(month)) {
				return true;
			}
		}
		return false;
	}

	private String session(HttpExchange exchange) {
		String cookies = exchange.getRequestHeaders().getFirst("Cookie");
		if (cookies != null) {
			for (String cookie : cookies.split(";")) {
				String[] pair = cookie.trim().split("=", 2);
				if (pair.length == 2 && "JSESSIONID".equals(pair[0])) {
					return pair[1];
				}
			}
		}
		String session = UUID.randomUUID().toString();
		exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/MVNO-WX");
		return session;
	}

	private static String decrypt(String value) {
		return value == null ? "" : Java3DESUtil.decryptThreeDESECB(value);
	}

	private static void parseForm(String form, Map<String, String> params) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
	}

	private static void copy(JsonObject from, JsonObject to) {
		for (Map.Entry<String, JsonElement> entry : from.entrySet()) {
			to.add(entry.getKey(), entry.getValue());
		}
	}

	private static JsonObject ok(String msg) {
		JsonObject answer = new JsonObject();
		answer.addProperty("status", "1");
		answer.addProperty("msg", msg);
		return answer;
	}

	private static JsonObject refuse(String msg) {
		JsonObject answer = new JsonObject();
		answer.addProperty("status", "2");
		answer.addProperty("msg", msg);
		return answer;
	}

	/** Arguments: the port (8080) and the data file (stubs/server/users.json). */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Path file = Paths.get(args.length > 1 ? args[1] : "stubs/server/users.json");
		MvnoStubServer server = new MvnoStubServer(port, file);
		server.start();
		System.out.println("MVNO-WX stub on http://127.0.0.1:" + server.getPort() + "/MVNO-WX");
	}
}
