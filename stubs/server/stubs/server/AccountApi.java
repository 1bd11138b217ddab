package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jd.o2o.lp.utils.Md5Encrypt;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in endpoints of the Mine tab: the duty switch (couriers' deliveryManStatus), the account
 * whitelist, top-ups raising the balance of state "accounts" (recorded in "topUps"), wallet
 * info, the day's income and expenditure of "ledger" with its month markers and details, the
 * day details of "income" and the orders of "incomeOrders", the popularize figures of
 * "popularize" and the score items of "scoreItems".
 */
class AccountApi {

	static void install(final StubServer server) {
		final JSONObject state = server.state;

		server.route("security.example/deliveryman/updateStatus.json", request -> {
			JSONObject courier = server.courier(request.body.getString("deliveryManId"));
			int status = request.body.getIntValue("deliveryManStatus");
			if (courier == null || (status != 1 && status != 2)) {
				return StubServer.answer("100", "状态修改失败", result(false, "状态修改失败"));
			}
			courier.put("deliveryManStatus", status);
			String msg = status == 1 ? "已上班" : "已下班";
			return StubServer.answer("0", msg, result(true, msg));
		});

		server.route("deliveryman/checkDeliveryManInWhiteList", gateway(request ->
				StubServer.ok(state.getJSONArray("whiteList").toJavaList(Long.class).contains(request.courier.getLongValue("id")))));

		// Credit-pool top-up: the wallet pays what it holds; the rest is paid on the wallet's page (301).
		server.route("bankRecharge/rechargeForPool", gateway(request -> {
			JSONObject account = account(state, request);
			double amount = request.body.getDoubleValue("tradeAmount");
			if (account == null || amount <= 0) {
				return StubServer.answer("100", account == null ? "您还没有开通钱包账户" : "充值金额须大于0", null);
			}
			double due = amount - number(account, "wallet_amount");
			if (due > 0) {
				return StubServer.answer("301", "请到钱包支付" + money(due) + "元", cashier(state, request, due));
			}
			add(account, "wallet_amount", -amount);
			return topUp(state, request, account, amount);
		}));
		server.route("bankRecharge/rechargeCredit", gateway(request -> {
			JSONObject account = account(state, request);
			double amount = request.body.getDoubleValue("tradeAmount");
			if (account == null || amount < 1) {
				return StubServer.answer("100", account == null ? "您还没有开通钱包账户" : "请输入充值金额", null);
			}
			return topUp(state, request, account, amount);
		}));
		server.route("bankRecharge/recharge", gateway(request -> {
			double amount = request.body.getDoubleValue("tradeAmount");
			return amount <= 0 ? StubServer.answer("100", "充值金额须大于0", null) : StubServer.ok(cashier(state, request, amount));
		}));

		server.route("register/queryRegistBankInfo", gateway(request -> {
			String no = "C" + request.courier.getString("id");
			JSONObject params = new JSONObject();
			params.put("customer_no", no);
			params.put("encrypt_data", java.util.Base64.getEncoder().encodeToString(no.getBytes()));
			params.put("sign_type", "MD5");
			params.put("sign_data", Md5Encrypt.md5(no));
			JSONObject info = new JSONObject();
			info.put("needBankRegist", !request.courier.getBooleanValue("isBind"));
			info.put("registUrl", "http://wallet.example/regist");
			info.put("customer_no", no);
			info.put("registParamsMap", params);
			return StubServer.answer("0", info.getBooleanValue("needBankRegist") ? "请开通钱包" : "钱包已开通", info);
		}));

		// The day's income (type 1) and expenditure (type 2) by kind, the month's markers, one kind's entries.
		server.route("expense/getIncomeExpenditureDailyTotal", gateway(request -> {
			JSONObject result = new JSONObject();
			for (int type = 1; type <= 2; type++) {
				Map<Integer, JSONObject> kinds = new LinkedHashMap<Integer, JSONObject>();
				double total = 0;
				for (JSONObject entry : entries(state, request, type)) {
					JSONObject kind = kinds.get(entry.getIntValue("key"));
					if (kind == null) {
						kind = new JSONObject();
						kind.put("key", entry.getIntValue("key"));
						kind.put("text", entry.getString("text"));
						kind.put("value", "0.00");
						kinds.put(entry.getIntValue("key"), kind);
					}
					kind.put("value", money(number(kind, "value") + entry.getDoubleValue("value")));
					total += entry.getDoubleValue("value");
				}
				result.put(type == 1 ? "incomeList" : "expenditureList", new ArrayList<JSONObject>(kinds.values()));
				result.put(type == 1 ? "incomeTotal" : "expenditureTotal", money(total));
			}
			return StubServer.ok(result);
		}));
		server.route("expense/getIncomeExpenditureMonthInfo", gateway(request -> {
			Map<Integer, Integer> days = new LinkedHashMap<Integer, Integer>();
			for (JSONObject entry : list(state, "ledger", request.courier.getString("id"))) {
				if (entry.getString("date").startsWith(request.body.getString("date") + "-")) {
					int day = Integer.parseInt(entry.getString("date").substring(8));
					days.put(day, (days.containsKey(day) ? days.get(day) : 0) | entry.getIntValue("type"));
				}
			}
			JSONArray marks = new JSONArray();
			for (Map.Entry<Integer, Integer> day : days.entrySet()) {
				marks.add(new JSONObject().fluentPut("date", day.getKey()).fluentPut("value", day.getValue()));
			}
			return StubServer.ok(new JSONObject().fluentPut("expenseList", marks));
		}));
		server.route("expense/getIncomeExpenditureDailyDetail", gateway(request -> {
			List<Object> found = new ArrayList<Object>();
			JSONObject result = new JSONObject().fluentPut("key", request.body.getIntValue("optionType"));
			for (int type = 1; type <= 2; type++) {
				for (JSONObject entry : entries(state, request, type)) {
					if (entry.getIntValue("key") == request.body.getIntValue("optionType")) {
						result.put("text", entry.getString("text"));
						JSONObject info = new JSONObject().fluentPut("text", entry.getString("time")).fluentPut("value", money(entry.getDoubleValue("value")));
						found.add(new JSONObject().fluentPut("srcOrderNo", entry.getString("srcOrderNo"))
								.fluentPut("value", money(entry.getDoubleValue("value"))).fluentPut("info", new JSONArray().fluentAdd(info)));
					}
				}
			}
			JSONObject answer = MineApi.page(found, request.body.getIntValue("requestPageNum"), request.body.getIntValue("pageSize"));
			answer.put("result", result.fluentPut("expenseList", answer.get("result")));
			return answer;
		}));

		// Security host: the courier is named in the JSON body.
		server.route("security.example/deliveryman/everyDayIncomeDetail", request -> {
			List<Object> found = new ArrayList<Object>();
			double total = 0;
			for (JSONObject day : list(state, "income", request.body.getString("deliveryManId"))) {
				if (day.getString("date").startsWith(request.body.getString("year") + ".")) {
					found.add(new JSONObject().fluentPut("everyDate", day.getString("date")).fluentPut("money", day.getDoubleValue("money"))
							.fluentPut("totalDeliveryOrderNum", day.getLongValue("orders")));
					total += day.getDoubleValue("money");
				}
			}
			JSONObject answer = MineApi.page(found, request.body.getIntValue("requestPageNum"), request.body.getIntValue("pageSize"));
			answer.put("result", new JSONObject().fluentPut("incomeList", answer.get("result")).fluentPut("total", total));
			return answer;
		});
		server.route("security.example/deliveryman/oneDayIncomeDetail", request -> {
			String courier = request.body.getString("deliveryManId"), date = request.body.getString("date");
			List<Object> found = new ArrayList<Object>();
			double total = 0;
			for (JSONObject order : list(state, "incomeOrders", courier)) {
				if (order.getString("date").equals(date)) {
					found.add(order);
					total += order.getDoubleValue("money");
				}
			}
			JSONObject answer = MineApi.page(found, request.body.getIntValue("requestPageNum"), request.body.getIntValue("pageSize"));
			JSONObject result = new JSONObject().fluentPut("incomeList", answer.get("result")).fluentPut("total", total);
			for (JSONObject day : list(state.getJSONObject("popularize"), courier, "days")) {
				if (day.getString("popularizeDate").equals(date.replace('.', '-'))) {
					result.put("rewardTitle", "推广奖励");
					result.put("rewardAmount", day.getDoubleValue("rewardMoney"));
				}
			}
			answer.put("result", result);
			return answer;
		});

		server.route("security.example/popularize/total.json", request -> {
			JSONObject figures = state.getJSONObject("popularize").getJSONObject(request.body.getString("deliveryManId"));
			if (figures == null) {
				return StubServer.answer("100", "暂无推广数据", null);
			}
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			JSONObject result = new JSONObject();
			result.put("registerNum", figures.getIntValue("registerNum"));
			double total = 0, todays = 0;
			int installs = 0;
			for (JSONObject day : list(state.getJSONObject("popularize"), request.body.getString("deliveryManId"), "days")) {
				total += day.getDoubleValue("rewardMoney");
				installs += day.getIntValue("installTotal");
				todays += today.equals(day.getString("popularizeDate")) ? day.getDoubleValue("rewardMoney") : 0;
				if (!result.containsKey("rewardRanking")) {
					result.put("rewardRanking", day.getIntValue("ranking"));
				}
			}
			result.put("totalReward", total);
			result.put("installNum", installs);
			result.put("todayRewardMoney", todays);
			return StubServer.ok(result);
		});
		server.route("security.example/popularizeSource/list.json", request -> MineApi.page(
				new ArrayList<Object>(list(state.getJSONObject("popularize"), request.body.getString("deliveryManId"), "days")),
				request.body.getIntValue("requestPageNum"), request.body.getIntValue("pageSize")));

		server.route("starLevel/getDeliveryManScoreItem", gateway(request -> MineApi.page(
				new ArrayList<Object>(list(state, "scoreItems", request.courier.getString("id"))),
				request.body.getIntValue("pageNo"), request.body.getIntValue("pageSize"))));
	}

	private static StubServer.Endpoint gateway(final StubServer.Endpoint endpoint) {
		return request -> request.courier == null ? StubServer.answer("202", "登录已失效，请重新登录", null) : endpoint.answer(request);
	}

	private static JSONObject result(boolean success, String msg) {
		return new JSONObject().fluentPut("isSuccess", success).fluentPut("resultCode", success ? 0 : 50).fluentPut("resultMsg", msg);
	}

	private static JSONObject account(JSONObject state, StubServer.Request request) {
		return state.getJSONObject("accounts").getJSONObject(request.courier.getString("id"));
	}

	/** Raises the balance the account screens show and records the top-up. */
	private static JSONObject topUp(JSONObject state, StubServer.Request request, JSONObject account, double amount) {
		add(account, "available_amount", amount);
		add(account, "account_amount", amount);
		record(state, request, amount, "done");
		return StubServer.answer("0", "充值成功", null);
	}

	/** A pending top-up paid on the wallet's page, which returns to the app's rechargeReturnApp page. */
	private static String cashier(JSONObject state, StubServer.Request request, double amount) {
		return "http://wallet.example/cashier?tradeNo=" + record(state, request, amount, "pending") + "&amount=" + money(amount);
	}

	private static int record(JSONObject state, StubServer.Request request, double amount, String status) {
		JSONArray topUps = state.getJSONArray("topUps");
		topUps.add(new JSONObject().fluentPut("tradeNo", topUps.size() + 1).fluentPut("deliveryManId", request.courier.getLongValue("id"))
				.fluentPut("functionId", request.params.get("functionId")).fluentPut("amount", amount).fluentPut("status", status));
		return topUps.size();
	}

	private static double number(JSONObject object, String key) {
		String value = object.getString(key);
		return value == null ? 0 : Double.parseDouble(value.replace(",", ""));
	}

	private static void add(JSONObject account, String key, double amount) {
		account.put(key, String.format("%,.2f", number(account, key) + amount));
	}

	private static String money(double value) {
		return String.format("%.2f", value);
	}

	/** The ledger entries of the asked date and type. */
	private static List<JSONObject> entries(JSONObject state, StubServer.Request request, int type) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject entry : list(state, "ledger", request.courier.getString("id"))) {
			if (entry.getString("date").equals(request.body.getString("date")) && entry.getIntValue("type") == type) {
				found.add(entry);
			}
		}
		return found;
	}

	/** The list at parent.key.name (a courier's list of a state key, or a list of a courier's figures), or none. */
	private static List<JSONObject> list(JSONObject parent, String key, String name) {
		JSONObject object = parent.getJSONObject(key);
		JSONArray list = object == null ? null : object.getJSONArray(name);
		return list == null ? new ArrayList<JSONObject>() : list.toJavaList(JSONObject.class);
	}
}
