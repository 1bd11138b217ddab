package stubs.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in endpoints of the courier's own tasks, read from the same state "orders" as the grab
 * list: a task the courier holds (deliveryManId) is listed once for each of its delivery orders,
 * with the task's number and status (20 to pick up, 30 to deliver, 25/35 failed, 40 delivered);
 * a delivery order's detail with its goods ("goodsList"), and turning a failed pick-up (25 to 30)
 * or a failed delivery (35 to 40) into a success.
 */
class TaskApi {

	static void install(final StubServer server) {
		final JSONObject state = server.state;

		StubServer.Endpoint list = OrderApi.gateway(state, request -> {
			List<Object> statuses = request.body.getJSONArray("taskStatusArray");
			List<Object> found = new ArrayList<Object>();
			for (JSONObject task : OrderApi.tasks(state)) {
				if (task.getLongValue("deliveryManId") == request.courier.getLongValue("id")
						&& statuses.contains(task.getString("taskStatus"))) {
					found.addAll(rows(task));
				}
			}
			return MineApi.page(found, request.body.getIntValue("requestPageNum"), request.body.getIntValue("pageSize"));
		});
		server.route("taskOrder/getAlreadyTaskList", list);
		server.route("taskOrder/getHistoryTaskList", list);

		server.route("deliveryOrder/getOrderGoodsList", OrderApi.gateway(state, request -> {
			for (JSONObject task : OrderApi.tasks(state)) {
				List<JSONObject> rows = rows(task);
				for (JSONObject row : rows) {
					if (row.getLongValue("deliveryOrderId") != request.body.getLongValue("deliveryId")) {
						continue;
					}
					if (task.getIntValue("taskStatus") != 10 && task.getLongValue("deliveryManId") != request.courier.getLongValue("id")) {
						return StubServer.answer("100", "该订单不是您的任务", null);
					}
					JSONObject detail = new JSONObject();
					detail.put("deliveryTask", row);
					if (rows.size() > 1) {
						List<JSONObject> combined = new ArrayList<JSONObject>();
						for (JSONObject other : rows) {
							JSONObject entry = new JSONObject();
							entry.put("deliveryOrderId", other.getLongValue("deliveryOrderId"));
							entry.put("deliveryOrderNo", other.getString("deliveryOrderNo"));
							entry.put("isCurrent", other == row ? 1 : 0);
							entry.put("taskMsg", "第" + (combined.size() + 1) + "单");
							combined.add(entry);
						}
						JSONObject combiInfo = new JSONObject();
						combiInfo.put("combinationOrderNo", task.getString("taskNo"));
						combiInfo.put("combiTotal", rows.size());
						combiInfo.put("combiList", combined);
						detail.put("combiInfo", combiInfo);
					}
					JSONObject answer = StubServer.ok(detail);
					// the switch that offers turning a failed task into a success is on
					answer.put("switchFlag", 1);
					return answer;
				}
			}
			return StubServer.answer("100", "订单不存在", null);
		}));

		server.route("taskOrder/getOrderStatusFailedToSuccess", OrderApi.gateway(state, request -> {
			for (JSONObject task : held(state, request.courier, 25)) {
				for (JSONObject order : task.getJSONArray("deliveryOrderList").toJavaList(JSONObject.class)) {
					if (order.getString("deliveryOrderNo").equals(request.body.getString("barCode"))) {
						move(task, 30);
						return StubServer.ok(OrderApi.result(true, 200, "取货成功"));
					}
				}
			}
			return StubServer.answer("100", "条码与取货失败的订单不符", null);
		}));

		server.route("taskOrder/submitDeliveryOrderFailedToSuccess", OrderApi.gateway(state, request -> {
			for (JSONObject task : held(state, request.courier, 35)) {
				if (task.getLongValue("id") == request.body.getLongValue("taskOrderId")) {
					move(task, 40);
					return StubServer.answer("0", "妥投成功", OrderApi.result(true, 200, "妥投成功"));
				}
			}
			return StubServer.answer("100", "该订单不是妥投失败的订单", null);
		}));
	}

	/** The courier's tasks in the given status. */
	private static List<JSONObject> held(JSONObject state, JSONObject courier, int status) {
		List<JSONObject> held = new ArrayList<JSONObject>();
		for (JSONObject task : OrderApi.tasks(state)) {
			if (task.getIntValue("taskStatus") == status && task.getLongValue("deliveryManId") == courier.getLongValue("id")) {
				held.add(task);
			}
		}
		return held;
	}

	/** Moves the task to a status; its delivery orders' updateTime becomes now. */
	static void move(JSONObject task, int status) {
		task.put("taskStatus", status);
		String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
		for (int i = 0; i < task.getJSONArray("deliveryOrderList").size(); i++) {
			task.getJSONArray("deliveryOrderList").getJSONObject(i).put("updateTime", now);
		}
	}

	/** The task's delivery orders as the app's AlreadyTaskResponse.Task rows. */
	static List<JSONObject> rows(JSONObject task) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject order : task.getJSONArray("deliveryOrderList").toJavaList(JSONObject.class)) {
			JSONObject row = new JSONObject(new java.util.LinkedHashMap<String, Object>(order));
			row.remove("id");
			// the customer's code stays on the server
			row.remove("verifyCode");
			row.put("deliveryOrderId", order.getLongValue("id"));
			row.put("taskId", task.getLongValue("id"));
			row.put("taskNo", task.getString("taskNo"));
			row.put("taskStatus", task.getIntValue("taskStatus"));
			row.put("taskStatusMsg", statusMessage(task.getIntValue("taskStatus")));
			row.put("deliveryManId", task.getLongValue("deliveryManId"));
			row.put("grabTime", task.getLongValue("grabTime"));
			rows.add(row);
		}
		return rows;
	}

	static String statusMessage(int status) {
		switch (status) {
			case 10:
				return "待抢单";
			case 20:
				return "待取货";
			case 25:
				return "取货失败";
			case 30:
				return "待妥投";
			case 35:
				return "妥投失败";
			default:
				return "已妥投";
		}
	}
}
