package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jd.o2o.lp.utils.Md5Encrypt;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend: its app server, its gateway (checking the Java signature), its
 * H5, image and analytics hosts. The app reaches it as the JVM's HTTP proxy
 * (http.proxyHost/http.proxyPort), so it routes by host, path and, on the gateway, functionId.
 * Its state lives in memory, seeded from seed.json beside this file.
 */
public class StubServer {

	/** An endpoint: answers a request from the state. */
	public interface Endpoint {
		Object answer(Request request) throws Exception;
	}

	/** What an endpoint sees of a request. */
	public static class Request {
		public String host, path, method, cookie;
		public Map<String, String> params = new HashMap<String, String>();
		/** The gateway's JSON body, or a JSON request body. */
		public JSONObject body = new JSONObject();
		public byte[] raw;
		/** The signed-in courier of the gateway session, or null. */
		public JSONObject courier;
		public String setCookie;
	}

	public final JSONObject state;
	/** Every request seen, as "host/path" or the gateway's functionId, in order. */
	public final java.util.List<String> calls = new java.util.concurrent.CopyOnWriteArrayList<String>();
	public final java.util.List<Request> requests = new java.util.concurrent.CopyOnWriteArrayList<Request>();
	private final Map<String, Endpoint> routes = new HashMap<String, Endpoint>();
	/** Gateway sessions: cookie value to courier id. */
	final Map<String, String> sessions = new HashMap<String, String>();
	private HttpServer http;

	public StubServer() throws Exception {
		state = JSON.parseObject(new String(Files.readAllBytes(
				new File("stubs/server/stubs/server/seed.json").toPath()), "UTF-8"));
		AppApi.install(this);
		LoginApi.install(this);
		MineApi.install(this);
		AccountApi.install(this);
		OrderApi.install(this);
		TaskApi.install(this);
		SettingsApi.install(this);
		ProfileApi.install(this);
		DeliveryApi.install(this);
		BackgroundApi.install(this);
	}

	/** Maps "host/path" (app server and other hosts) or a gateway functionId to an endpoint. */
	public void route(String key, Endpoint endpoint) {
		routes.put(key, endpoint);
	}

	public StubServer start() throws IOException {
		http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		return this;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The app's answer shape: {"code":…,"msg":…,"result":…,"foot":{"opt":server time in ms}}. */
	public static JSONObject answer(String code, String msg, Object result) {
		JSONObject answer = new JSONObject();
		answer.put("code", code);
		answer.put("msg", msg);
		answer.put("result", result);
		answer.put("foot", java.util.Collections.singletonMap("opt", System.currentTimeMillis()));
		return answer;
	}

	public static JSONObject ok(Object result) {
		return answer("0", "成功", result);
	}

	/** Opens a gateway session for a courier; the app keeps the cookie and sends it back. */
	public String signIn(Request request, String courierId) {
		String sid = UUID.randomUUID().toString();
		sessions.put(sid, courierId);
		request.setCookie = "sid=" + sid + "; Path=/";
		return sid;
	}

	public JSONObject courier(String id) {
		return state.getJSONObject("couriers").getJSONObject(id);
	}

	private void serve(HttpExchange exchange) throws IOException {
		Object answer;
		Request request = new Request();
		try {
			URI uri = exchange.getRequestURI();
			request.host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
			request.path = uri.getPath();
			request.method = exchange.getRequestMethod();
			request.cookie = exchange.getRequestHeaders().getFirst("Cookie");
			parse(uri.getRawQuery(), request.params);
			request.raw = read(exchange.getRequestBody());
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.contains("json") && request.raw.length > 0) {
				request.body = JSON.parseObject(new String(request.raw, "UTF-8"));
			} else if (type != null && type.contains("x-www-form-urlencoded")) {
				parse(new String(request.raw, "UTF-8"), request.params);
			}
			answer = dispatch(request);
		} catch (Exception e) {
			e.printStackTrace();
			answer = answer("100", "系统异常，请重试", null);
		}
		requests.add(request);
		byte[] bytes = answer instanceof byte[] ? (byte[]) answer
				: (answer instanceof String ? (String) answer : JSON.toJSONString(answer)).getBytes("UTF-8");
		if (request.setCookie != null) {
			exchange.getResponseHeaders().add("Set-Cookie", request.setCookie);
		}
		exchange.getResponseHeaders().add("Content-Type", answer instanceof String
				? "text/html; charset=utf-8" : "application/json; charset=utf-8");
		exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private Object dispatch(Request request) throws Exception {
		String functionId = request.params.get("functionId");
		String key = functionId != null ? functionId : request.host + request.path;
		calls.add(key);
		Endpoint endpoint = routes.get(key);
		// The gateway's calls, and the gateway client's calls to other hosts, carry a signed body in the query.
		if (functionId == null && !request.params.containsKey("body")) {
			return endpoint == null ? null : endpoint.answer(request);
		}
		String body = request.params.get("body");
		if (body == null || !Md5Encrypt.md5(body).equals(request.params.get("signKey"))) {
			return answer("100", "签名错误", null);
		}
		request.body = JSON.parseObject(body);
		if (request.cookie != null) {
			for (String part : request.cookie.split(";")) {
				String id = sessions.get(part.trim().replace("sid=", ""));
				if (id != null) {
					request.courier = courier(id);
				}
			}
		}
		return endpoint == null ? answer("100", "未知接口 " + key, null) : endpoint.answer(request);
	}

	private static void parse(String query, Map<String, String> into) throws IOException {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			into.put(URLDecoder.decode(name, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
