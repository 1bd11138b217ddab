package stubs.server;

import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in endpoints of picking up and delivering, moving a task of state "orders" on: picked up
 * (20 to 30) by a scanned or typed code, pick-up failed (20 to 25) and delivery failed (30 to 35)
 * with a reason, delivered (30 to 40) with the customer's code ("verifyCode" of a delivery order
 * that "isNeedVerify"); the goods of a delivery order ("goodsList") and the customer's signature
 * (state "signatures", taskNo to the Base64 image received). Only the courier holding a task may
 * move it.
 */
class DeliveryApi {

	static void install(final StubServer server) {
		final JSONObject state = server.state;
		if (!state.containsKey("signatures")) {
			state.put("signatures", new JSONObject());
		}

		// The code scanned or typed: a delivery order's number or id, or its task's number.
		server.route("taskOrder/getTaskSuccess", OrderApi.gateway(state, request -> {
			String code = request.body.getString("barCode");
			for (int i = 0; i < state.getJSONArray("orders").size(); i++) {
				JSONObject task = state.getJSONArray("orders").getJSONObject(i);
				for (JSONObject order : task.getJSONArray("deliveryOrderList").toJavaList(JSONObject.class)) {
					if (code != null && (code.equals(order.getString("deliveryOrderNo")) || code.equals(order.getString("id"))
							|| code.equals(task.getString("taskNo")))) {
						JSONObject refused = refused(task, request, 20, "该订单不是待取货状态");
						if (refused != null) {
							return refused;
						}
						TaskApi.move(task, 30);
						return StubServer.answer("0", "取货成功", OrderApi.result(true, 200, "取货成功"));
					}
				}
			}
			return OrderApi.refuse("未找到该运单，请核对运单号");
		}));

		server.route("taskOrder/getTaskFail", OrderApi.gateway(state, request ->
				fail(state, request, "taskId", 20, "failReason", "failRemark", "取货")));

		server.route("taskOrder/submitDelivery", OrderApi.gateway(state, request -> {
			JSONObject task = OrderApi.task(state, "id", request.body.getString("taskOrderId"));
			JSONObject refused = refused(task, request, 30, "该订单不是待妥投状态");
			if (refused != null) {
				return refused;
			}
			JSONObject order = order(task, request.body.getLongValue("deliveryOrderId"));
			if (order.getBooleanValue("isNeedVerify") && !order.getString("verifyCode").equals(request.body.getString("verifyCode"))) {
				return OrderApi.refuse("验证码错误，请重新输入");
			}
			TaskApi.move(task, 40);
			return StubServer.answer("0", "妥投成功", OrderApi.result(true, 200, "妥投成功"));
		}));

		server.route("taskOrder/deliveryTaskFail", OrderApi.gateway(state, request ->
				fail(state, request, "taskOrderId", 30, "opContent", "opRemark", "妥投")));

		// Sent by the gateway client to the security host: StubServer checks its signature and session.
		server.route("security.example/deliveryOrder/getGoodsList.json", request -> {
			if (request.courier == null) {
				return StubServer.answer("202", "登录已失效，请重新登录", null);
			}
			for (JSONObject task : OrderApi.tasks(state)) {
				JSONObject order = order(task, request.body.getLongValue("deliveryId"));
				if (order != null) {
					JSONObject refused = refused(task, request, task.getIntValue("taskStatus"), null);
					if (refused != null) {
						return refused;
					}
					JSONObject result = new JSONObject();
					result.put("orderBuyerPayment", order.getDoubleValue("orderBuyerPayment"));
					result.put("goodsVOList", order.getJSONArray("goodsList"));
					JSONObject answer = StubServer.ok(result);
					// the switch that offers turning a failed task into a success is on
					answer.put("switchFlag", 1);
					return answer;
				}
			}
			return StubServer.answer("100", "未找到该运单", null);
		});

		server.route("security.example/taskOrder/savaFaceSign.json", request -> {
			if (OrderApi.task(state, "taskNo", request.body.getString("taskNo")) == null || isBlank(request.body.getString("signStr"))) {
				return StubServer.answer("100", "面签保存失败", null);
			}
			state.getJSONObject("signatures").put(request.body.getString("taskNo"), request.body.getString("signStr"));
			return StubServer.answer("0", "面签保存成功", null);
		});

		server.route("security.example/taskOrder/getFaceSign.json", request -> {
			String sign = state.getJSONObject("signatures").getString(request.body.getString("taskNo"));
			return StubServer.answer("0", sign == null ? "暂无客户签名" : "成功", sign == null ? "" : sign);
		});
	}

	/** A failed pick-up (20 to 25) or delivery (30 to 35) with its reason, sent under the given keys. */
	private static JSONObject fail(JSONObject state, StubServer.Request request, String taskKey, int status,
			String reasonKey, String remarkKey, String step) {
		JSONObject task = OrderApi.task(state, "id", request.body.getString(taskKey));
		JSONObject refused = refused(task, request, status, "该订单不是待" + step + "状态");
		if (refused != null) {
			return refused;
		}
		if (isBlank(request.body.getString(reasonKey))) {
			return OrderApi.refuse("请选择" + step + "失败原因");
		}
		JSONObject order = order(task, request.body.getLongValue("deliveryOrderId"));
		order.put("failReason", request.body.getString(reasonKey));
		order.put("failRemark", request.body.getString(remarkKey));
		TaskApi.move(task, status + 5);
		return StubServer.answer("0", "提交成功", OrderApi.result(true, 200, "提交成功"));
	}

	/** Why a task may not be moved by this courier from the given status, or null when it may. */
	private static JSONObject refused(JSONObject task, StubServer.Request request, int status, String wrongStatus) {
		if (task == null) {
			return OrderApi.refuse("未找到该运单");
		}
		if (task.getLongValue("deliveryManId") != request.courier.getLongValue("id")) {
			return OrderApi.refuse("该订单不是您的任务");
		}
		return task.getIntValue("taskStatus") == status ? null : OrderApi.refuse(wrongStatus);
	}

	private static JSONObject order(JSONObject task, long id) {
		com.alibaba.fastjson.JSONArray orders = task.getJSONArray("deliveryOrderList");
		for (int i = 0; i < orders.size(); i++) {
			if (orders.getJSONObject(i).getLongValue("id") == id) {
				return orders.getJSONObject(i);
			}
		}
		return null;
	}

	private static boolean isBlank(String text) {
		return text == null || text.trim().isEmpty();
	}
}
