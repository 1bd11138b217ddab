package stubs.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in endpoints of the courier's own tasks, read from the same state "orders" as the grab
 * list: a task the courier holds (deliveryManId) is listed once for each of its delivery orders,
 * with the task's number and status (20 to pick up, 30 to deliver, 25/35 failed, 40 delivered).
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
	}

	/** The task's delivery orders as the app's AlreadyTaskResponse.Task rows. */
	static List<JSONObject> rows(JSONObject task) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject order : task.getJSONArray("deliveryOrderList").toJavaList(JSONObject.class)) {
			JSONObject row = new JSONObject(new java.util.LinkedHashMap<String, Object>(order));
			row.remove("id");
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
