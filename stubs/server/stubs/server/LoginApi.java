package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLDecoder;
import java.security.PrivateKey;
import java.util.Random;
import java.util.UUID;

import javax.crypto.Cipher;

/**
 * Stand-in endpoints of signing in, registering and recovering the password: the login (user name
 * and password RSA-encrypted with the key of AppApi), the SMS codes of registration and of the
 * forgotten password (kept in state "smsCodes" by mobile number, so a test reads the code sent),
 * the code check, the password reset, the registration and the register-right check
 * (state "registerAreas").
 */
class LoginApi {

	static void install(final StubServer server) {
		final JSONObject state = server.state;
		final Random random = new Random();

		server.route("login", request -> {
			PrivateKey key = (PrivateKey) state.get("rsaPrivateKey");
			String name = decrypt(key, request.body.getString("userName"));
			JSONObject courier = byName(state, name);
			if (courier == null || !courier.getString("password").equals(decrypt(key, request.body.getString("password")))) {
				return StubServer.answer("100", "用户名或密码错误", null);
			}
			server.signIn(request, courier.getString("id"));
			return StubServer.ok(withoutPassword(courier));
		});

		server.route("regiserverifying", request -> {
			String mobile = request.body.getString("mobilePhoneNumber");
			if (byName(state, mobile) != null) {
				return StubServer.answer("100", "该手机号已注册", null);
			}
			sendCode(state, random, mobile, "register");
			return StubServer.ok(null);
		});

		server.route("register", request -> {
			JSONObject body = request.body;
			String mobile = body.getString("mobilePhoneNumber");
			if (!codeMatches(state, mobile, "register", body.getString("registerSmsCode"))) {
				return StubServer.answer("100", "验证码错误", null);
			}
			if (byName(state, mobile) != null) {
				return StubServer.answer("100", "该手机号已注册", null);
			}
			JSONObject couriers = state.getJSONObject("couriers");
			long id = 1000;
			for (String key : couriers.keySet()) {
				id = Math.max(id, Long.parseLong(key));
			}
			JSONObject courier = new JSONObject();
			courier.put("id", ++id);
			courier.put("deliveryManName", mobile);
			courier.put("deliveryManMobile", mobile);
			courier.put("password", body.getString("password"));
			courier.put("deliveryManStatus", 2);
			courier.put("acountType", body.getIntValue("accountType"));
			courier.put("otherInviteCode", body.getString("introducerId"));
			// agreed to the risk protocol: no insurance needed (1), otherwise needed (2)
			courier.put("insuranceProtocolFlag", body.getIntValue("insuranceProtocolFlag") == 1 ? 1 : 2);
			courier.put("isBind", false);
			couriers.put(String.valueOf(id), courier);
			state.getJSONObject("smsCodes").remove(mobile);
			return StubServer.ok(withoutPassword(courier));
		});

		server.route("auth/sendIdentifyCode", request -> {
			String mobile = request.body.getString("mobilePhoneNumber");
			if (byName(state, mobile) == null) {
				return StubServer.answer("100", "该手机号未注册", null);
			}
			JSONObject result = new JSONObject();
			result.put("verifyCodeToken", sendCode(state, random, mobile, "forgot").getString("verifyCodeToken"));
			return StubServer.ok(result);
		});

		server.route("auth/matchIdentifyCode", request -> {
			if (!codeMatches(state, request.body.getString("mobilePhoneNumber"), "forgot", request.body.getString("verifyCode"))) {
				return StubServer.answer("100", "验证码错误", null);
			}
			return StubServer.ok(null);
		});

		server.route("auth/forgetPassword", request -> {
			JSONObject body = request.body;
			String mobile = body.getString("mobilePhoneNumber");
			JSONObject sent = state.getJSONObject("smsCodes").getJSONObject(mobile);
			if (!codeMatches(state, mobile, "forgot", body.getString("verifyCode"))
					|| !sent.getString("verifyCodeToken").equals(body.getString("verifyCodeToken"))) {
				return StubServer.answer("100", "验证码错误", null);
			}
			byName(state, mobile).put("password", body.getString("newPassword"));
			state.getJSONObject("smsCodes").remove(mobile);
			JSONObject result = new JSONObject();
			result.put("isSuccess", true);
			result.put("resultCode", 0);
			result.put("resultMsg", "修改密码成功");
			return StubServer.ok(result);
		});

		server.route("security.example/training/checkregisterright.json", request -> {
			double longitude = request.body.getDoubleValue("longitude"), latitude = request.body.getDoubleValue("latitude");
			JSONArray areas = state.getJSONArray("registerAreas");
			for (int i = 0; i < areas.size(); i++) {
				JSONObject area = areas.getJSONObject(i);
				if (longitude >= area.getDoubleValue("minLongitude") && longitude <= area.getDoubleValue("maxLongitude")
						&& latitude >= area.getDoubleValue("minLatitude") && latitude <= area.getDoubleValue("maxLatitude")) {
					return StubServer.ok(null);
				}
			}
			return StubServer.answer("100", "您所在的城市暂未开通", null);
		});
	}

	/** The app encrypts with RSA/PKCS1 and sends URLEncoder.encode(new String(bytes, ISO-8859-1), ISO-8859-1). */
	private static String decrypt(PrivateKey key, String value) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		return new String(cipher.doFinal(URLDecoder.decode(value, "ISO-8859-1").getBytes("ISO-8859-1")), "UTF-8");
	}

	/** The courier signing in by login name (deliveryManName) or mobile number. */
	private static JSONObject byName(JSONObject state, String name) {
		for (Object value : state.getJSONObject("couriers").values()) {
			JSONObject courier = (JSONObject) value;
			if (name != null && (name.equals(courier.getString("deliveryManName")) || name.equals(courier.getString("deliveryManMobile")))) {
				return courier;
			}
		}
		return null;
	}

	private static JSONObject withoutPassword(JSONObject courier) {
		JSONObject copy = (JSONObject) courier.clone();
		copy.remove("password");
		return copy;
	}

	private static JSONObject sendCode(JSONObject state, Random random, String mobile, String use) {
		JSONObject sent = new JSONObject();
		sent.put("code", String.format("%06d", random.nextInt(1000000)));
		sent.put("verifyCodeToken", UUID.randomUUID().toString());
		sent.put("use", use);
		state.getJSONObject("smsCodes").put(mobile, sent);
		return sent;
	}

	private static boolean codeMatches(JSONObject state, String mobile, String use, String code) {
		JSONObject sent = mobile == null ? null : state.getJSONObject("smsCodes").getJSONObject(mobile);
		return sent != null && use.equals(sent.getString("use")) && sent.getString("code").equals(code);
	}
}
