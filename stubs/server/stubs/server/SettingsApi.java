package stubs.server;

import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in endpoints of the settings page's jobs: changing the password (gateway, the courier of
 * the session) and applying to leave (state "quitApplications" by courier id, the reason one of
 * "quitReasons").
 */
class SettingsApi {

	static void install(final StubServer server) {
		final JSONObject state = server.state;

		server.route("auth/changePassword", request -> {
			if (request.courier == null) {
				return StubServer.answer("202", "请重新登录", null);
			}
			if (!request.courier.getString("password").equals(request.body.getString("oldPassword"))) {
				return StubServer.answer("100", "原密码错误", null);
			}
			request.courier.put("password", request.body.getString("newPassword"));
			JSONObject result = new JSONObject();
			result.put("isSuccess", true);
			result.put("resultCode", 0);
			result.put("resultMsg", "修改密码成功");
			return StubServer.ok(result);
		});

		server.route("security.example/deliveryman/applyDestoryAccount.json", request -> {
			String id = request.body.getString("deliveryManId");
			String reason = request.body.getString("reason");
			boolean known = false;
			for (Object o : state.getJSONArray("quitReasons")) {
				known |= ((JSONObject) o).containsKey(reason);
			}
			if (server.courier(id) == null || !known) {
				return StubServer.answer("100", "请选择退出原因", null);
			}
			if (state.getJSONObject("quitApplications").containsKey(id)) {
				return StubServer.answer("100", "您已提交过申请", null);
			}
			JSONObject application = new JSONObject();
			application.put("reason", reason);
			application.put("remark", request.body.getString("remark"));
			application.put("time", System.currentTimeMillis());
			state.getJSONObject("quitApplications").put(id, application);
			return StubServer.answer("0", "申请已提交，请等待审核", null);
		});
	}
}
