package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in endpoints of the main screen and of grabbing orders: the tasks in state "orders"
 * (taskStatus 10 waiting to be grabbed, 20 grabbed, 30 picked up; deliveryManId the courier
 * holding it), the courier's grab limit (couriers' "grabLimit"), the count of tasks in hand, the
 * scan lookup, the insurance agreement, and the pop-up and unread state of state "messages".
 */
class OrderApi {

	static void install(final StubServer server) {
		final JSONObject state = server.state;

		server.route("taskOrder/getTaskOrderList", gateway(state, request -> {
			List<JSONObject> open = new ArrayList<JSONObject>();
			for (JSONObject task : tasks(state)) {
				if (task.getIntValue("taskStatus") == 10 && task.getString("cityId").equals(request.body.getString("cityId"))) {
					open.add(task);
				}
			}
			sort(open, request.body);
			int size = request.body.getIntValue("pageSize"), pageNum = request.body.getIntValue("requestPageNum");
			if (size <= 0) {
				size = state.getJSONObject("cfgInfo").getJSONObject("cfgInfo").getIntValue("pageSize");
			}
			int from = Math.min(open.size(), (pageNum - 1) * size), to = Math.min(open.size(), from + size);
			JSONObject page = new JSONObject();
			page.put("count", open.size());
			page.put("recordNum", to - from);
			page.put("totalPageNum", (open.size() + size - 1) / size);
			page.put("currentPage", pageNum);
			page.put("pageSize", size);
			page.put("hasNext", to < open.size());
			page.put("hasPre", pageNum > 1);
			JSONObject answer = StubServer.answer("0", to > from ? "成功" : "暂无可抢的订单", new ArrayList<JSONObject>(open.subList(from, to)));
			answer.put("page", page);
			return answer;
		}));

		server.route("taskOrder/grabOrder", gateway(state, request -> {
			JSONObject courier = request.courier;
			JSONObject task = task(state, "taskNo", request.body.getString("taskOrderNo"));
			if (task == null || task.getIntValue("taskStatus") != 10) {
				return refuse("手慢了，该订单已被抢走");
			}
			if (courier.getIntValue("deliveryManStatus") != 1) {
				return refuse("未上班，无法抢单");
			}
			if (inHand(state, courier) >= courier.getIntValue("grabLimit")) {
				return refuse(limitMessage(courier));
			}
			task.put("taskStatus", 20);
			task.put("deliveryManId", courier.getLongValue("id"));
			task.put("grabTime", System.currentTimeMillis());
			return StubServer.answer("0", "抢单成功", result(true, 200, "抢单成功"));
		}));

		server.route("taskOrder/getCountGrapAndReceiveSuc", gateway(state, request -> StubServer.ok(inHand(state, request.courier))));

		server.route("security.example/deliveryManProperty/getByDeliveryManId.json", request -> {
			JSONObject courier = server.courier(request.body.getString("deliveryManId"));
			if (courier == null) {
				return StubServer.answer("100", "配送员不存在", null);
			}
			JSONObject limit = new JSONObject();
			limit.put("pushKeyEnumKey", 10);
			limit.put("pushKeyEnumType", "grabLimit");
			limit.put("orderThresholds", courier.getIntValue("grabLimit"));
			limit.put("message", limitMessage(courier));
			return StubServer.ok(limit);
		});

		server.route("deliveryOrder/getGoodsList", gateway(state, request -> {
			for (JSONObject task : tasks(state)) {
				// the same row as the order's detail
				for (JSONObject row : TaskApi.rows(task)) {
					if (!row.getString("deliveryOrderNo").equals(request.body.getString("barCode"))) {
						continue;
					}
					if (task.getIntValue("taskStatus") != 10 && task.getLongValue("deliveryManId") != request.courier.getLongValue("id")) {
						return StubServer.answer("100", "该订单不是您的任务", null);
					}
					return StubServer.ok(row);
				}
			}
			return StubServer.answer("100", "未找到该订单", null);
		}));

		server.route("deliveryman/updateInsuranceProtocol", gateway(state, request -> {
			request.courier.put("insuranceProtocolFlag", 1);
			return StubServer.ok(null);
		}));

		server.route("sysMessage/getPopupMessage", gateway(state, request -> {
			JSONObject popup = null;
			for (JSONObject message : newer(state, request.body)) {
				if (message.getBooleanValue("popup") && (popup == null || id(message) > id(popup))) {
					popup = message;
				}
			}
			return StubServer.ok(popup);
		}));

		server.route("sysMessage/hasUnreadMessage", gateway(state, request -> StubServer.ok(!newer(state, request.body).isEmpty())));
	}

	/**
	 * A gateway endpoint of a signed-in courier: a client older than a forced update is asked to
	 * update (203), a request without a session to sign in (202).
	 */
	static StubServer.Endpoint gateway(final JSONObject state, final StubServer.Endpoint endpoint) {
		return request -> {
			JSONObject latest = state.getJSONObject("latestVersion");
			if (latest.getBooleanValue("forceUpdate") && !latest.getString("version").equals(request.params.get("appVersion"))) {
				return StubServer.answer("203", "当前版本过低，请升级到" + latest.getString("version"), null);
			}
			if (request.courier == null) {
				return StubServer.answer("202", "登录已失效，请重新登录", null);
			}
			return endpoint.answer(request);
		};
	}

	static List<JSONObject> tasks(JSONObject state) {
		return state.getJSONArray("orders").toJavaList(JSONObject.class);
	}

	static JSONObject task(JSONObject state, String key, String value) {
		JSONArray orders = state.getJSONArray("orders");
		for (int i = 0; i < orders.size(); i++) {
			if (value != null && value.equals(orders.getJSONObject(i).getString(key))) {
				return orders.getJSONObject(i);
			}
		}
		return null;
	}

	/** Tasks the courier has grabbed and not yet delivered. */
	private static int inHand(JSONObject state, JSONObject courier) {
		int count = 0;
		for (JSONObject task : tasks(state)) {
			int status = task.getIntValue("taskStatus");
			if ((status == 20 || status == 30) && task.getLongValue("deliveryManId") == courier.getLongValue("id")) {
				count++;
			}
		}
		return count;
	}

	private static String limitMessage(JSONObject courier) {
		return "您手中已有" + courier.getIntValue("grabLimit") + "单未完成，请先完成后再抢单";
	}

	static JSONObject result(boolean success, int code, String msg) {
		JSONObject result = new JSONObject();
		result.put("isSuccess", success);
		result.put("resultCode", code);
		result.put("resultMsg", msg);
		return result;
	}

	static JSONObject refuse(String msg) {
		return StubServer.answer("100", msg, result(false, 50, msg));
	}

	/** sortField 1 by order time, 2 by fee, 0 by distance when the courier's place is known; sortOrder -1 reverses. */
	private static void sort(List<JSONObject> tasks, final JSONObject body) {
		final String field = body.getString("sortField");
		if (!"1".equals(field) && !"2".equals(field) && !body.containsKey("latitude")) {
			return;
		}
		Comparator<JSONObject> order = Comparator.comparingDouble(task -> {
			JSONObject first = task.getJSONArray("deliveryOrderList").getJSONObject(0);
			if ("1".equals(field)) {
				return first.getDoubleValue("orderGenerateTime");
			}
			if ("2".equals(field)) {
				return first.getDoubleValue("bonus");
			}
			double dLat = first.getDoubleValue("shipperLatitude") - body.getDoubleValue("latitude");
			double dLon = first.getDoubleValue("shipperLongitude") - body.getDoubleValue("longitude");
			return dLat * dLat + dLon * dLon;
		});
		Collections.sort(tasks, "-1".equals(body.getString("sortOrder")) ? order.reversed() : order);
	}

	/** Messages newer than the last one the courier has seen (lastMessageId). */
	private static List<JSONObject> newer(JSONObject state, JSONObject body) {
		List<JSONObject> newer = new ArrayList<JSONObject>();
		long seen = body.getLongValue("lastMessageId");
		for (JSONObject message : state.getJSONArray("messages").toJavaList(JSONObject.class)) {
			if (id(message) > seen) {
				newer.add(message);
			}
		}
		return newer;
	}

	private static long id(JSONObject message) {
		return message.getLongValue("msgId");
	}
}
