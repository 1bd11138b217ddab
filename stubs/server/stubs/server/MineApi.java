package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in endpoints of the main screen's pages other than the grab list and the task list: star
 * level, messages, account, income, games and prizes, lessons and exams, address and the quit
 * application. State keys: scoreTotals, messages, accounts, income, games, prizes, lessons,
 * passedLevels, exams, examPassScore, examResults, addresses, quitReasons, quitApplications.
 */
class MineApi {

	static final int MESSAGE_PAGE_SIZE = 10;

	static void install(final StubServer server) {
		final JSONObject state = server.state;

		server.route("starLevel/getDeliveryManScoreAndLevel", new StubServer.Endpoint() {
			@Override
			public Object answer(StubServer.Request request) {
				if (request.courier == null) {
					return StubServer.answer("202", "请重新登录", null);
				}
				JSONObject result = new JSONObject();
				result.put("levelNo", request.courier.getString("levelStar"));
				result.put("scoreTotal", state.getJSONObject("scoreTotals").getString(request.courier.getString("id")));
				return StubServer.ok(result);
			}
		});

		server.route("sysMessage/getMessageList", new StubServer.Endpoint() {
			@Override
			public Object answer(StubServer.Request request) {
				if (request.courier == null) {
					return StubServer.answer("202", "请重新登录", null);
				}
				List<Object> found = new ArrayList<Object>();
				for (Object o : state.getJSONArray("messages")) {
					JSONObject message = (JSONObject) o;
					if (!message.containsKey("deliveryManId")
							|| message.getLongValue("deliveryManId") == request.courier.getLongValue("id")) {
						found.add(message);
					}
				}
				Collections.sort(found, new Comparator<Object>() {
					@Override
					public int compare(Object a, Object b) {
						return ((JSONObject) b).getString("sendTime").compareTo(((JSONObject) a).getString("sendTime"));
					}
				});
				return page(found, request.body.getIntValue("pageNo"), MESSAGE_PAGE_SIZE);
			}
		});

		StubServer.Endpoint account = new StubServer.Endpoint() {
			@Override
			public Object answer(StubServer.Request request) {
				if (request.courier == null) {
					return StubServer.answer("202", "请重新登录", null);
				}
				JSONObject result = state.getJSONObject("accounts").getJSONObject(request.courier.getString("id"));
				return result == null ? StubServer.answer("407", "您还没有开通钱包账户", null) : StubServer.ok(result);
			}
		};
		server.route("taskOrder/checkBalanceForPool", account);
		server.route("deliveryman/checkBalance", account);

		// Security host: the courier is named in the JSON body.
		server.route("security.example/deliveryman/monthIncomeDetail.json", new StubServer.Endpoint() {
			@Override
			public Object answer(StubServer.Request request) {
				String year = request.body.getString("year");
				String status = request.body.getString("status");
				Map<String, JSONObject> months = new TreeMap<String, JSONObject>(Collections.<String>reverseOrder());
				double total = 0;
				for (JSONObject day : days(state, request)) {
					String date = day.getString("date");
					if (!date.startsWith(year + ".") || (status != null && !status.equals(day.getString("status")))) {
						continue;
					}
					JSONObject month = months.get(date.substring(0, 7));
					if (month == null) {
						month = new JSONObject();
						month.put("month", date.substring(0, 7));
						month.put("allIncome", 0d);
						month.put("totalDeliveryOrderNum", 0L);
						month.put("status", day.getIntValue("status"));
						months.put(date.substring(0, 7), month);
					}
					month.put("allIncome", month.getDoubleValue("allIncome") + day.getDoubleValue("money"));
					month.put("totalDeliveryOrderNum", month.getLongValue("totalDeliveryOrderNum") + day.getLongValue("orders"));
					total += server.courier(request.body.getString("deliveryManId")).getIntValue("acountType") == 2
							? day.getLongValue("orders") : day.getDoubleValue("money");
				}
				JSONObject result = new JSONObject();
				result.put("total", total);
				result.put("incomeList", new ArrayList<JSONObject>(months.values()));
				return StubServer.ok(result);
			}
		});

		server.route("security.example/winning/queryActivity.json", new StubServer.Endpoint() {
			@Override
			public Object answer(StubServer.Request request) {
				JSONObject courier = server.courier(request.body.getString("deliveryManId"));
				if (courier == null) {
					return StubServer.answer("100", "配送员不存在", null);
				}
				// a game's share link names the courier who shares it
				JSONArray games = (JSONArray) JSON.parse(state.getJSONArray("games").toJSONString());
				for (Object game : games) {
					if (((JSONObject) game).containsKey("shareUrl")) {
						((JSONObject) game).put("shareUrl", ((JSONObject) game).getString("shareUrl") + "?introducerId=" + courier.getString("id"));
					}
				}
				return StubServer.ok(games);
			}
		});
		server.route("security.example/winning/queryWinningRecord.json", new StubServer.Endpoint() {
			@Override
			public Object answer(StubServer.Request request) {
				JSONArray prizes = state.getJSONObject("prizes").getJSONArray(request.body.getString("deliveryManId"));
				return StubServer.ok(prizes == null ? new JSONArray() : prizes);
			}
		});

		server.route("security.example/training/checktrainingright.json", new StubServer.Endpoint() {
			@Override
			public Object answer(StubServer.Request request) {
				int passed = passedLevel(state, request);
				JSONArray result = new JSONArray();
				for (Object o : state.getJSONArray("lessons")) {
					JSONObject lesson = (JSONObject) JSON.toJSON(o);
					int level = lesson.getIntValue("level");
					lesson.put("hasRight", level <= passed + 1);
					lesson.put("msg", level <= passed + 1 ? "" : "请先通过第" + (level - 1) + "关考试");
					result.add(lesson);
				}
				return StubServer.ok(result);
			}
		});
		server.route("security.example/training/checkpassthroughright.json", new StubServer.Endpoint() {
			@Override
			public Object answer(StubServer.Request request) {
				int level = request.body.getIntValue("level");
				int passed = passedLevel(state, request);
				if (level <= passed) {
					// passed already: the first level sends him on to his personal info
					return StubServer.answer(level == 1 ? "62" : "64", "您已通过第" + level + "关考试", null);
				}
				return level <= passed + 1 ? StubServer.ok(null)
						: StubServer.answer("61", "请先通过第" + (level - 1) + "关考试", null);
			}
		});
		server.route("security.example/training/getexaminationlist.json", new StubServer.Endpoint() {
			@Override
			public Object answer(StubServer.Request request) {
				JSONObject exam = state.getJSONObject("exams").getJSONObject(request.body.getString("level"));
				if (exam == null) {
					return StubServer.answer("100", "暂无考试", null);
				}
				exam = (JSONObject) JSON.parse(exam.toJSONString());
				for (Object question : exam.getJSONArray("questions")) {
					// The right answers stay on the server.
					((JSONObject) question).remove("answer");
				}
				return StubServer.ok(exam);
			}
		});
		// Scores the answers against the seeded right ones, keeps them and the passed level.
		server.route("security.example/training/submitExaminationAnswer.json", new StubServer.Endpoint() {
			@Override
			public Object answer(StubServer.Request request) {
				JSONObject courier = ProfileApi.byField(state, "deliveryManNo", request.body.getString("deliveryManNo"));
				JSONObject answers = new JSONObject();
				for (Object o : request.body.getJSONArray("answers")) {
					answers.put(((JSONObject) o).getString("questionId"), ((JSONObject) o).getString("answer"));
				}
				for (String level : state.getJSONObject("exams").keySet()) {
					JSONObject exam = state.getJSONObject("exams").getJSONObject(level);
					if (courier == null || !exam.getString("id").equals(request.body.getString("id"))) {
						continue;
					}
					JSONArray questions = exam.getJSONArray("questions");
					int correct = 0;
					for (Object question : questions) {
						String uid = ((JSONObject) question).getString("uid");
						correct += ((JSONObject) question).getString("answer").equals(answers.getString(uid)) ? 1 : 0;
					}
					JSONObject result = new JSONObject();
					result.put("correctNum", correct);
					result.put("errorNum", questions.size() - correct);
					result.put("totalScore", correct * 100 / questions.size());
					boolean passed = correct * 100 / questions.size() >= state.getIntValue("examPassScore");
					result.put("passFlag", passed ? 1 : 2);
					result.put("msg", passed ? "恭喜您通过第" + level + "关考试" : "很遗憾，您未通过考试");
					JSONObject kept = (JSONObject) result.clone();
					kept.put("examId", exam.getString("id"));
					kept.put("answers", answers);
					state.getJSONObject("examResults").put(courier.getString("id"), kept);
					if (passed) {
						state.getJSONObject("passedLevels").put(courier.getString("id"),
								Math.max(Integer.parseInt(level), passedLevel(state, request)));
					}
					return StubServer.ok(result);
				}
				return StubServer.answer("100", "暂无考试", null);
			}
		});
		server.route("security.example/training/getaddressdetail.json", new StubServer.Endpoint() {
			@Override
			public Object answer(StubServer.Request request) {
				JSONObject courier = ProfileApi.byField(state, "deliveryManNo", request.body.getString("deliveryManNo"));
				return StubServer.ok(courier == null ? null : state.getJSONObject("addresses").getJSONObject(courier.getString("id")));
			}
		});

		server.route("security.example/deliveryman/getDestoryReason.json", new StubServer.Endpoint() {
			@Override
			public Object answer(StubServer.Request request) {
				return StubServer.ok(state.getJSONArray("quitReasons"));
			}
		});
		server.route("security.example/deliveryman/getUserState.json", new StubServer.Endpoint() {
			@Override
			public Object answer(StubServer.Request request) {
				JSONObject result = new JSONObject();
				result.put("status", state.getJSONObject("quitApplications").containsKey(request.body.getString("deliveryManId")) ? 1 : 0);
				return StubServer.ok(result);
			}
		});
	}

	/** One page (1-based) of a list, with the app's page marker. */
	static JSONObject page(List<Object> all, int pageNo, int pageSize) {
		int from = Math.min(all.size(), (pageNo - 1) * pageSize);
		int to = Math.min(all.size(), from + pageSize);
		JSONObject answer = StubServer.ok(new ArrayList<Object>(all.subList(from, to)));
		JSONObject page = new JSONObject();
		page.put("count", all.size());
		page.put("recordNum", to - from);
		page.put("totalPageNum", (all.size() + pageSize - 1) / pageSize);
		page.put("currentPage", pageNo);
		page.put("pageSize", pageSize);
		page.put("hasNext", to < all.size());
		page.put("hasPre", pageNo > 1);
		answer.put("page", page);
		return answer;
	}

	private static List<JSONObject> days(JSONObject state, StubServer.Request request) {
		List<JSONObject> days = new ArrayList<JSONObject>();
		JSONArray income = state.getJSONObject("income").getJSONArray(request.body.getString("deliveryManId"));
		if (income != null) {
			for (Object o : income) {
				days.add((JSONObject) o);
			}
		}
		return days;
	}

	private static int passedLevel(JSONObject state, StubServer.Request request) {
		JSONObject courier = ProfileApi.byField(state, "deliveryManNo", request.body.getString("deliveryManNo"));
		return courier == null ? 0 : state.getJSONObject("passedLevels").getIntValue(courier.getString("id"));
	}
}
