package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in endpoints of the start: the app config, the gateway's RSA key, the version check, the
 * crash and action records, the analytics reports.
 */
class AppApi {

	static void install(final StubServer server) throws Exception {
		final JSONObject state = server.state;
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		final KeyPair keyPair = generator.generateKeyPair();
		state.put("rsaPrivateKey", keyPair.getPrivate());

		server.route("api.example/app/cfgInfo.json", new StubServer.Endpoint() {
			@Override
			public Object answer(StubServer.Request request) {
				return StubServer.ok(state.getJSONObject("cfgInfo"));
			}
		});
		server.route("rsapubkey", new StubServer.Endpoint() {
			@Override
			public Object answer(StubServer.Request request) {
				return StubServer.ok(Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded()));
			}
		});
		server.route("version/checkVersion", new StubServer.Endpoint() {
			@Override
			public Object answer(StubServer.Request request) {
				JSONObject latest = state.getJSONObject("latestVersion");
				JSONObject result = new JSONObject();
				result.put("currentVersion", latest.getString("version"));
				result.put("newest", latest.getString("version").equals(request.body.getString("version")));
				result.put("forceUpdate", latest.getBooleanValue("forceUpdate"));
				result.put("updateMessage", latest.getString("message"));
				result.put("newestDownloadUrl", latest.getString("url"));
				return StubServer.ok(result);
			}
		});
		StubServer.Endpoint record = new StubServer.Endpoint() {
			@Override
			public Object answer(StubServer.Request request) {
				state.getJSONArray(request.path.contains("crash") ? "crashes" : "actions").add(request.body);
				JSONObject result = new JSONObject();
				result.put("lastUpdatedTime", System.currentTimeMillis());
				return StubServer.ok(result);
			}
		};
		server.route("api.example/app/crash.json", record);
		server.route("api.example/app/recordAction.json", record);

		// The analytics SDK: its report strategy, and its uploads (Base64 of gzipped JSON).
		StubServer.Endpoint strategy = new StubServer.Endpoint() {
			@Override
			public Object answer(StubServer.Request request) {
				return state.getJSONObject("reportStrategy");
			}
		};
		server.route("config.example/m/sys/v1", strategy);
		server.route("config.example/m/log/v1", strategy);
		StubServer.Endpoint upload = new StubServer.Endpoint() {
			@Override
			public Object answer(StubServer.Request request) throws Exception {
				GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(
						Base64.getMimeDecoder().decode(new String(request.raw, "UTF-8").trim())));
				JSONObject report = JSON.parseObject(new String(StubServer.read(in), "UTF-8"));
				state.getJSONArray("reports").addAll(report.getJSONArray("data"));
				JSONObject answer = new JSONObject();
				answer.put("c", "0");
				return answer;
			}
		};
		server.route("upload.report.example/m/sys/v1", upload);
		server.route("upload.report.example/m/log/v1", upload);
	}
}
