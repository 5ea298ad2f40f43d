/*
 * Part of the API server stand-in (see StubServer): the wallet (top-up products, payment types, orders, paying, the
 * record of paid top-ups), free calls and points endpoints. Paying is billing, which this stand-in cannot do: an order stays unpaid until a test's own call
 * ("stub/wallet/markPaid") sets it paid; then paying it credits the balance once.
 */
package com.ralvodor.stubserver;

import static com.ralvodor.stubserver.Api.error;
import static com.ralvodor.stubserver.Api.ok;

import com.ralvodor.stubserver.ServerStore.Account;
import com.ralvodor.stubserver.StubServer.Handler;
import com.ralvodor.stubserver.StubServer.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class CallsAndPointsApi {

	static class Order {
		String orderNo;
		int accountId;
		String productIdentity;
		int amount;
		boolean paid;
		boolean credited;
		long ctime;
	}

	private final ServerStore store;
	/** Top-up products (productIdentity, price); none until stored. */
	final List<Map<String, Object>> products = new ArrayList<>();
	/** Payment types (payCode, name); none until stored. */
	final List<Map<String, Object>> payments = new ArrayList<>();
	final Map<String, Order> orders = new LinkedHashMap<>();
	final Map<Integer, Integer> balances = new HashMap<>();

	CallsAndPointsApi(ServerStore store) {
		this.store = store;
	}

	void register(Map<String, Handler> handlers) {
		handlers.put("bm/api/wallet/product/list", this::productList);
		handlers.put("bm/api/wallet/getPayment", this::paymentList);
		handlers.put("bm/api/wallet/createOrder", this::createOrder);
		handlers.put("bm/api/wallet/pay", this::pay);
		handlers.put("bm/api/wallet/recharge/record", this::rechargeRecord);
		handlers.put("stub/wallet/addProduct", this::addProduct);
		handlers.put("stub/wallet/addPayment", this::addPayment);
		handlers.put("stub/wallet/markPaid", this::markPaid);
		handlers.put("teacher/freecall/query", this::freecallQuery);
		handlers.put("teacher/freecall/callback", this::freecallCallback);
		handlers.put("teacher/freecall/hangup", this::freecallHangup);
		handlers.put("teacher/freecall/records", this::freecallRecords);
		handlers.put("teacher/freecall/delete", this::freecallDelete);
		handlers.put("teacher/freecall/detail", this::freecallDetail);
		handlers.put("teacher/reward/account", this::rewardAccount);
		handlers.put("teacher/reward/products", this::rewardProducts);
		handlers.put("teacher/reward/exchange", this::rewardExchange);
		handlers.put("stub/freecall/grant", this::freecallGrant);
		handlers.put("stub/reward/addProduct", this::rewardAddProduct);
		handlers.put("stub/reward/grant", this::rewardGrant);
		handlers.put("teacher/reward/history", this::rewardHistory);
		handlers.put("teacher/reward/task", this::rewardTasks);
		handlers.put("teacher/reward/exchange/history", this::rewardExchangeHistory);
		handlers.put("stub/reward/addTask", this::rewardAddTask);
		handlers.put("parent/reward/task/list", this::integralTaskList);
		handlers.put("parent/reward/account/v2", this::rewardAccount);
		handlers.put("parent/reward/task/message", this::integralMessages);
		handlers.put("parent/reward/task/signin", this::integralSignIn);
		handlers.put("parent/reward/task/complete", this::integralComplete);
		handlers.put("parent/reward/log/list", this::integralLogList);
		handlers.put("parent/reward/task/prize/list", this::integralPrizeList);
		handlers.put("parent/integral/home", this::integralHome);
		handlers.put("stub/prize/add", this::prizeAdd);
		handlers.put("parent/add/prize/exchange", this::prizeExchange);
		handlers.put("kidsbook/address/list", this::addressList);
		handlers.put("kidsbook/address/allList", this::addressRegions);
		handlers.put("kidsbook/address/add", this::addressAdd);
		handlers.put("kidsbook/address/update", this::addressUpdate);
		handlers.put("stub/region/add", this::regionAdd);
		handlers.put("teacher/reward/openApp", this::openApp);
	}

	private synchronized Object productList(Request r) {
		Account account = store.signedIn(r);
		Map<String, Object> map = ok();
		map.put("balance", String.valueOf(balances.getOrDefault(account.id, 0)));
		map.put("payRule", "");
		map.put("products", products);
		return map;
	}

	private synchronized Object paymentList(Request r) {
		Map<String, Object> map = ok();
		map.put("payments", payments);
		return map;
	}

	private synchronized Object createOrder(Request r) {
		Account account = store.signedIn(r);
		for (Map<String, Object> product : products) {
			if (product.get("productIdentity").equals(r.param("productIdentity"))) {
				Order order = new Order();
				order.orderNo = "W" + (orders.size() + 1);
				order.accountId = account.id;
				order.productIdentity = r.param("productIdentity");
				order.amount = (Integer) product.get("price");
				order.ctime = System.currentTimeMillis();
				orders.put(order.orderNo, order);
				Map<String, Object> map = ok();
				map.put("orderNo", order.orderNo);
				return map;
			}
		}
		return error(Api.ERR_PARAM, "充值项目不存在");
	}

	private synchronized Object pay(Request r) {
		Account account = store.session(r);
		Order order = orders.get(r.param("orderNo"));
		if (account == null || order == null || order.accountId != account.id) {
			return error(Api.ERR_PARAM, "订单不存在");
		}
		if (order.paid && !order.credited) {
			order.credited = true;
			balances.put(account.id, balances.getOrDefault(account.id, 0) + order.amount);
		}
		Map<String, Object> map = error(0, order.paid ? "" : "支付未完成");
		map.put("paid", order.paid);
		return map;
	}

	/** The account's paid top-ups, newest first: when each was ordered and its amount. */
	private synchronized Object rechargeRecord(Request r) {
		Account account = store.signedIn(r);
		List<Map<String, Object>> records = new ArrayList<>();
		for (Order order : orders.values()) {
			if (order.accountId == account.id && order.paid) {
				Map<String, Object> record = new LinkedHashMap<>();
				record.put("time", time(order.ctime));
				record.put("amount", order.amount);
				records.add(0, record);
			}
		}
		Map<String, Object> map = ok();
		map.put("records", records);
		return map;
	}

	private synchronized Object addProduct(Request r) {
		Map<String, Object> product = new LinkedHashMap<>();
		product.put("productIdentity", r.param("productIdentity"));
		product.put("price", Integer.parseInt(r.param("price")));
		products.add(product);
		return ok();
	}

	private synchronized Object addPayment(Request r) {
		Map<String, Object> payment = new LinkedHashMap<>();
		payment.put("payCode", Integer.parseInt(r.param("payCode")));
		payment.put("name", r.param("name"));
		payments.add(payment);
		return ok();
	}

	private synchronized Object markPaid(Request r) {
		Order order = orders.get(r.param("orderNo"));
		if (order == null) {
			return error(Api.ERR_PARAM, "订单不存在");
		}
		order.paid = true;
		return ok();
	}

	// ---- free calls: minutes per account (granted by the lucky draw or by exchanging points), the calls placed ----

	static final int ERR_FREECALL_OUT = 6001;
	static final int ERR_FREECALL_FAIL = 6002;
	static final int ERR_FREECALL_LUCKY = 6004;

	static class FreeCall {
		String sid;
		int callerId;
		int calleeId;
		String mobile;
		String name;
		long start;
		long end;
		int minutes;
		boolean deleted;
	}

	/** Minutes left and minutes ever given, per account; an account never given any is sent to the lucky draw. */
	final Map<Integer, Integer> freecallLeft = new HashMap<>();
	final Map<Integer, Integer> freecallTotal = new HashMap<>();
	final List<FreeCall> calls = new ArrayList<>();

	private void giveMinutes(int accountId, int minutes) {
		freecallLeft.put(accountId, freecallLeft.getOrDefault(accountId, 0) + minutes);
		freecallTotal.put(accountId, freecallTotal.getOrDefault(accountId, 0) + minutes);
	}

	private static String time(long millis) {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date(millis));
	}

	/** The person a call went to, as the contact lists show him: name, mobile, member id and when he was last called. */
	private Map<String, Object> contact(FreeCall call) {
		Map<String, Object> map = new LinkedHashMap<>();
		Account callee = store.accountById(call.calleeId);
		map.put("name", callee != null ? callee.nick : call.name);
		map.put("mobile", call.mobile);
		map.put("memberid", call.calleeId);
		map.put("photo", callee != null ? callee.photo : "");
		map.put("last_call", time(call.start));
		return map;
	}

	/** The account's calls not deleted, newest first, one per called number. */
	private List<FreeCall> latestCalls(Account account) {
		List<FreeCall> list = new ArrayList<>();
		for (int i = calls.size() - 1; i >= 0; i--) {
			FreeCall call = calls.get(i);
			boolean seen = false;
			for (FreeCall other : list) {
				seen |= other.mobile.equals(call.mobile);
			}
			if (call.callerId == account.id && !call.deleted && !seen) {
				list.add(call);
			}
		}
		return list;
	}

	private synchronized Object freecallQuery(Request r) {
		Account account = store.signedIn(r);
		if (!freecallTotal.containsKey(account.id)) {
			return error(ERR_FREECALL_LUCKY, "请先抽取免费通话时长");
		}
		List<Map<String, Object>> teachers = new ArrayList<>();
		List<Map<String, Object>> parents = new ArrayList<>();
		for (FreeCall call : latestCalls(account)) {
			Account callee = store.accountById(call.calleeId);
			if (callee == null) {
				continue;
			}
			boolean parent = true;
			for (ServerStore.Checkin checkin : store.checkinsOf(callee)) {
				parent &= !checkin.manager && checkin.roleid == TimelineApi.ROLE_PARENT;
			}
			(parent && !store.checkinsOf(callee).isEmpty() ? parents : teachers).add(contact(call));
		}
		Map<String, Object> map = ok();
		map.put("remaining_time", freecallLeft.get(account.id));
		map.put("total_time", freecallTotal.get(account.id));
		map.put("teachers", teachers);
		map.put("parents", parents);
		map.put("tel", "");
		return map;
	}

	private synchronized Object freecallCallback(Request r) {
		Account account = store.signedIn(r);
		if (freecallLeft.getOrDefault(account.id, 0) <= 0) {
			return error(ERR_FREECALL_OUT, "免费通话时长已用完");
		}
		Account callee = store.accountById(r.intParam("called_openid", -1));
		String mobile = r.param("mobile").isEmpty() && callee != null ? callee.mobile : r.param("mobile");
		if (!mobile.matches("1\\d{10}") || mobile.equals(account.mobile)) {
			return error(ERR_FREECALL_FAIL, "呼叫失败");
		}
		FreeCall call = new FreeCall();
		call.sid = "CS" + store.newId();
		call.callerId = account.id;
		call.calleeId = callee != null ? callee.id : (store.accountByMobile(mobile) != null ? store.accountByMobile(mobile).id : 0);
		call.mobile = mobile;
		call.name = r.param("name");
		call.start = System.currentTimeMillis();
		calls.add(call);
		Map<String, Object> map = ok();
		map.put("call_sid", call.sid);
		return map;
	}

	/** Ends the call; it costs its minutes begun (one at least), never more than are left. */
	private synchronized Object freecallHangup(Request r) {
		Account account = store.session(r);
		for (FreeCall call : calls) {
			if (account != null && call.sid.equals(r.param("call_sid")) && call.callerId == account.id) {
				if (call.end == 0) {
					call.end = System.currentTimeMillis();
					call.minutes = (int) Math.max(1, (call.end - call.start + 59999) / 60000);
					freecallLeft.put(account.id, Math.max(0, freecallLeft.getOrDefault(account.id, 0) - call.minutes));
				}
				return ok();
			}
		}
		return error(Api.ERR_PARAM, "通话不存在");
	}

	private synchronized Object freecallRecords(Request r) {
		Account account = store.signedIn(r);
		List<FreeCall> latest = latestCalls(account);
		List<Map<String, Object>> records = new ArrayList<>();
		int from = Math.max(0, r.intParam("from", 0));
		for (int i = from; i < latest.size() && i < from + r.intParam("size", 20); i++) {
			records.add(contact(latest.get(i)));
		}
		Map<String, Object> map = ok();
		map.put("total", latest.size());
		map.put("records", records);
		return map;
	}

	private synchronized Object freecallDelete(Request r) {
		Account account = store.signedIn(r);
		for (FreeCall call : calls) {
			if (call.callerId == account.id && call.mobile.equals(r.param("mobile"))) {
				call.deleted = true;
			}
		}
		return ok();
	}

	/** One number's calls, newest first; start and end in milliseconds, as the detail rows read them. */
	private synchronized Object freecallDetail(Request r) {
		Account account = store.signedIn(r);
		List<Map<String, Object>> all = new ArrayList<>();
		for (int i = calls.size() - 1; i >= 0; i--) {
			FreeCall call = calls.get(i);
			if (call.callerId == account.id && !call.deleted && call.mobile.equals(r.param("mobile"))) {
				Map<String, Object> map = new LinkedHashMap<>();
				map.put("starttime", String.valueOf(call.start));
				map.put("endtime", call.end == 0 ? "" : String.valueOf(call.end));
				all.add(map);
			}
		}
		int from = Math.max(0, r.intParam("from", 0));
		Map<String, Object> map = ok();
		map.put("total", all.size());
		map.put("records", all.subList(Math.min(from, all.size()), Math.min(all.size(), from + r.intParam("size", 20))));
		return map;
	}

	/** Staff set-up (the lucky draw's prize): gives the account with this mobile free-call minutes. */
	private synchronized Object freecallGrant(Request r) {
		Account account = store.accountByMobile(r.param("mobile"));
		if (account == null) {
			return error(Api.ERR_NO_USER, "用户不存在");
		}
		giveMinutes(account.id, r.intParam("minutes", 0));
		return ok();
	}

	// ---- points: balance, a log of what was earned and spent, products to exchange them for ----

	final Map<Integer, Integer> points = new HashMap<>();
	/** Each entry: accountId, delta, reason, time. */
	final List<Map<String, Object>> pointLog = new ArrayList<>();
	/** Each entry: id, productId, name, cost, image, minutes (free-call minutes it gives). */
	final List<Map<String, Object>> rewardProducts = new ArrayList<>();

	private void addPoints(int accountId, int delta, String reason) {
		points.put(accountId, points.getOrDefault(accountId, 0) + delta);
		Map<String, Object> entry = new LinkedHashMap<>();
		entry.put("accountId", accountId);
		entry.put("delta", delta);
		entry.put("reason", reason);
		entry.put("time", System.currentTimeMillis());
		pointLog.add(entry);
	}

	private synchronized Object rewardAccount(Request r) {
		Account account = store.signedIn(r);
		java.time.LocalDate today = java.time.LocalDate.now();
		int todayDelta = 0;
		for (Map<String, Object> entry : pointLog) {
			long at = (Long) entry.get("time");
			if ((Integer) entry.get("accountId") == account.id && (Integer) entry.get("delta") > 0
					&& java.time.Instant.ofEpochMilli(at).atZone(java.time.ZoneId.systemDefault()).toLocalDate().equals(today)) {
				todayDelta += (Integer) entry.get("delta");
			}
		}
		Map<String, Object> reward = new LinkedHashMap<>();
		reward.put("reward", points.getOrDefault(account.id, 0));
		Map<String, Object> map = ok();
		map.put("account", reward);
		map.put("todayDelta", String.valueOf(todayDelta));
		return map;
	}

	private synchronized Object rewardProducts(Request r) {
		store.signedIn(r);
		Map<String, Object> map = ok();
		map.put("products", rewardProducts);
		return map;
	}

	private synchronized Object rewardExchange(Request r) {
		Account account = store.signedIn(r);
		for (Map<String, Object> product : rewardProducts) {
			if (product.get("productId").equals(r.intParam("productId", -1))) {
				int cost = (Integer) product.get("cost");
				if (points.getOrDefault(account.id, 0) < cost) {
					return error(Api.ERR_FORBIDDEN, "积分不足");
				}
				addPoints(account.id, -cost, "兑换" + product.get("name"));
				Map<String, Object> exchange = new LinkedHashMap<>();
				exchange.put("accountId", account.id);
				exchange.put("name", product.get("name"));
				exchange.put("image", product.get("image"));
				exchange.put("createTime", System.currentTimeMillis() / 1000);
				exchanges.add(exchange);
				giveMinutes(account.id, (Integer) product.get("minutes"));
				return ok();
			}
		}
		return error(Api.ERR_PARAM, "兑换项目不存在");
	}

	/** Staff set-up: a product points can be exchanged for (name, cost, free-call minutes it gives). */
	private synchronized Object rewardAddProduct(Request r) {
		Map<String, Object> product = new LinkedHashMap<>();
		int id = store.newId();
		product.put("id", String.valueOf(id));
		product.put("productId", id);
		product.put("name", r.param("name"));
		product.put("cost", r.intParam("cost", 0));
		product.put("image", "");
		product.put("minutes", r.intParam("minutes", 0));
		rewardProducts.add(product);
		Map<String, Object> map = ok();
		map.put("productId", id);
		return map;
	}

	/** Staff set-up: gives the account with this mobile points, logged with the reason. */
	private synchronized Object rewardGrant(Request r) {
		Account account = store.accountByMobile(r.param("mobile"));
		if (account == null) {
			return error(Api.ERR_NO_USER, "用户不存在");
		}
		addPoints(account.id, r.intParam("points", 0), r.param("reason"));
		return ok();
	}

	/** Exchanges made (accountId, name, image, createTime in seconds) and the tasks that earn points (name, delta, max_times a day). */
	final List<Map<String, Object>> exchanges = new ArrayList<>();
	final List<Map<String, Object>> rewardTasks = new ArrayList<>();

	/** One page (pageNo from 1) of the account's entries, newest first, as {count, logs}. */
	private static Map<String, Object> page(List<Map<String, Object>> all, Request r) {
		int size = Math.max(1, r.intParam("size", 20));
		int from = Math.min(all.size(), (Math.max(1, r.intParam("pageNo", 1)) - 1) * size);
		Map<String, Object> map = ok();
		map.put("count", all.size());
		map.put("logs", new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))));
		return map;
	}

	private synchronized Object rewardHistory(Request r) {
		Account account = store.signedIn(r);
		List<Map<String, Object>> logs = new ArrayList<>();
		for (int i = pointLog.size() - 1; i >= 0; i--) {
			Map<String, Object> entry = pointLog.get(i);
			if ((Integer) entry.get("accountId") == account.id) {
				Map<String, Object> log = new LinkedHashMap<>();
				log.put("name", entry.get("reason"));
				log.put("createTime", (Long) entry.get("time") / 1000);
				log.put("delta", entry.get("delta"));
				logs.add(log);
			}
		}
		return page(logs, r);
	}

	/** The tasks, each with how often the account did it today (points logged under its name). */
	private synchronized Object rewardTasks(Request r) {
		Account account = store.signedIn(r);
		java.time.LocalDate today = java.time.LocalDate.now();
		List<Map<String, Object>> tasks = new ArrayList<>();
		for (Map<String, Object> task : rewardTasks) {
			int times = 0;
			for (Map<String, Object> entry : pointLog) {
				times += (Integer) entry.get("accountId") == account.id && task.get("name").equals(entry.get("reason"))
						&& java.time.Instant.ofEpochMilli((Long) entry.get("time")).atZone(java.time.ZoneId.systemDefault())
						.toLocalDate().equals(today) ? 1 : 0;
			}
			Map<String, Object> map = new LinkedHashMap<>(task);
			map.put("times", times);
			tasks.add(map);
		}
		Map<String, Object> map = ok();
		map.put("task", tasks);
		return map;
	}

	private synchronized Object rewardExchangeHistory(Request r) {
		Account account = store.signedIn(r);
		List<Map<String, Object>> logs = new ArrayList<>();
		for (int i = exchanges.size() - 1; i >= 0; i--) {
			if ((Integer) exchanges.get(i).get("accountId") == account.id) {
				Map<String, Object> log = new LinkedHashMap<>(exchanges.get(i));
				log.remove("accountId");
				logs.add(log);
			}
		}
		return page(logs, r);
	}

	/** Staff set-up: a task that earns points (name, delta, max_times a day). */
	private synchronized Object rewardAddTask(Request r) {
		Map<String, Object> task = new LinkedHashMap<>();
		task.put("taskId", r.intParam("taskId", rewardTasks.size() + 1));
		task.put("name", r.param("name"));
		task.put("delta", r.intParam("delta", 0));
		task.put("max_times", r.intParam("max_times", 1));
		rewardTasks.add(task);
		return ok();
	}

	// ---- reward tasks and the 7-day sign-in ----

	/** Points for the 1st to 7th day of a sign-in run. */
	static final int[] SIGN_IN_REWARDS = {5, 5, 10, 10, 15, 15, 20};
	static final String SIGN_IN_REASON = "签到";
	final Map<Integer, List<java.time.LocalDate>> signIns = new HashMap<>();

	private static boolean today(Map<String, Object> entry) {
		return java.time.Instant.ofEpochMilli((Long) entry.get("time")).atZone(java.time.ZoneId.systemDefault()).toLocalDate()
				.equals(java.time.LocalDate.now());
	}

	private int timesToday(Account account, String reason) {
		int times = 0;
		for (Map<String, Object> entry : pointLog) {
			times += (Integer) entry.get("accountId") == account.id && reason.equals(entry.get("reason")) && today(entry) ? 1 : 0;
		}
		return times;
	}

	/** Days signed in a row up to today (or up to yesterday when not yet today), counted within the 7-day run. */
	private int signInDays(Account account) {
		List<java.time.LocalDate> days = signIns.getOrDefault(account.id, new ArrayList<>());
		java.time.LocalDate day = java.time.LocalDate.now();
		if (!days.contains(day)) {
			day = day.minusDays(1);
		}
		int run = 0;
		while (days.contains(day)) {
			run++;
			day = day.minusDays(1);
		}
		return run == 0 ? 0 : (run - 1) % 7 + 1;
	}

	private synchronized Object integralTaskList(Request r) {
		Account account = store.signedIn(r);
		int days = signInDays(account);
		boolean signedToday = signIns.getOrDefault(account.id, new ArrayList<>()).contains(java.time.LocalDate.now());
		List<Map<String, Object>> loginTasks = new ArrayList<>();
		for (int d = 1; d <= 7; d++) {
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("taskId", 100 + d);
			item.put("name", "连续签到第" + d + "天");
			item.put("reward", String.valueOf(SIGN_IN_REWARDS[d - 1]));
			item.put("completeTimes", d <= days ? 1 : 0);
			item.put("times", 1);
			loginTasks.add(item);
		}
		List<Map<String, Object>> tasks = new ArrayList<>();
		for (Map<String, Object> task : rewardTasks) {
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("taskId", task.get("taskId"));
			item.put("name", task.get("name"));
			item.put("reward", String.valueOf(task.get("delta")));
			item.put("remark", "");
			item.put("completeTimes", timesToday(account, (String) task.get("name")));
			item.put("times", task.get("max_times"));
			tasks.add(item);
		}
		Map<String, Object> map = ok();
		map.put("loginDayNum", days);
		map.put("loginTaskList", loginTasks);
		map.put("list", tasks);
		map.put("signInStatus", signedToday ? 1 : 0);
		map.put("tomorrowSignInReward", String.valueOf(SIGN_IN_REWARDS[signedToday ? days % 7 : (days % 7)]));
		return map;
	}

	/** What the account earned and spent lately, newest first, as lines to show. */
	private synchronized Object integralMessages(Request r) {
		Account account = store.signedIn(r);
		List<Map<String, Object>> list = new ArrayList<>();
		for (int i = pointLog.size() - 1; i >= 0 && list.size() < 10; i--) {
			Map<String, Object> entry = pointLog.get(i);
			if ((Integer) entry.get("accountId") == account.id) {
				Map<String, Object> message = new LinkedHashMap<>();
				int delta = (Integer) entry.get("delta");
				message.put("message", entry.get("reason") + " " + (delta > 0 ? "+" : "") + delta);
				list.add(message);
			}
		}
		Map<String, Object> map = ok();
		map.put("list", list);
		return map;
	}

	private synchronized Object integralSignIn(Request r) {
		Account account = store.signedIn(r);
		List<java.time.LocalDate> days = signIns.computeIfAbsent(account.id, k -> new ArrayList<>());
		if (days.contains(java.time.LocalDate.now())) {
			return error(Api.ERR_FORBIDDEN, "今天已签到");
		}
		int delta = SIGN_IN_REWARDS[signInDays(account) % 7];
		days.add(java.time.LocalDate.now());
		addPoints(account.id, delta, SIGN_IN_REASON);
		Map<String, Object> map = ok();
		map.put("delta", String.valueOf(delta));
		return map;
	}

	/** A task done (taskId): it earns its points while done fewer times today than it allows. */
	private synchronized Object integralComplete(Request r) {
		Account account = store.signedIn(r);
		for (Map<String, Object> task : rewardTasks) {
			if (task.get("taskId").equals(r.intParam("taskId", -1))) {
				if (timesToday(account, (String) task.get("name")) >= (Integer) task.get("max_times")) {
					return error(Api.ERR_FORBIDDEN, "今日任务已完成");
				}
				addPoints(account.id, (Integer) task.get("delta"), (String) task.get("name"));
				Map<String, Object> map = ok();
				map.put("delta", String.valueOf(task.get("delta")));
				return map;
			}
		}
		return error(Api.ERR_PARAM, "任务不存在");
	}

	/** Prizes the account got (accountId, prizeName, prizeCode, courierNumber, status, coverUrl); none until one is won or ordered. */
	final List<Map<String, Object>> prizes = new ArrayList<>();

	/** One page (pageNum from 1, pageSize) of the account's points log, newest first. */
	private synchronized Object integralLogList(Request r) {
		Account account = store.signedIn(r);
		List<Map<String, Object>> all = new ArrayList<>();
		for (int i = pointLog.size() - 1; i >= 0; i--) {
			Map<String, Object> entry = pointLog.get(i);
			if ((Integer) entry.get("accountId") == account.id) {
				Map<String, Object> item = new LinkedHashMap<>();
				item.put("title", entry.get("reason"));
				item.put("createTime", time((Long) entry.get("time")));
				item.put("delta", entry.get("delta"));
				all.add(item);
			}
		}
		int size = Math.max(1, r.intParam("pageSize", 20));
		int from = Math.min(all.size(), (Math.max(1, r.intParam("pageNum", 1)) - 1) * size);
		Map<String, Object> map = ok();
		map.put("list", new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))));
		return map;
	}

	private synchronized Object integralPrizeList(Request r) {
		Account account = store.signedIn(r);
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> prize : prizes) {
			if ((Integer) prize.get("accountId") == account.id) {
				Map<String, Object> item = new LinkedHashMap<>(prize);
				item.remove("accountId");
				list.add(item);
			}
		}
		Map<String, Object> map = ok();
		map.put("list", pageOf(list, r));
		return map;
	}

	/** The prize shop's prizes (id, prizeName, prizeNumber points, prizePrice, prizeType 1 virtual / 2 physical, ...). */
	final List<Map<String, Object>> shopPrizes = new ArrayList<>();

	/** The shop's home: virtual prizes in list, physical ones in list2, one page of each (pageNum, pageSize); of one type (1, 2) in list. */
	private synchronized Object integralHome(Request r) {
		store.signedIn(r);
		Map<String, Object> map = ok();
		int only = r.intParam("type", 0);
		for (int type = only > 0 ? only : 1; type <= (only > 0 ? only : 2); type++) {
			List<Map<String, Object>> all = new ArrayList<>();
			for (Map<String, Object> prize : shopPrizes) {
				if (prize.get("prizeType").equals(type)) {
					all.add(prize);
				}
			}
			int size = Math.max(1, r.intParam("pageSize", 10));
			int from = Math.min(all.size(), (Math.max(1, r.intParam("pageNum", 1)) - 1) * size);
			map.put(type == 1 || only > 0 ? "list" : "list2", new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))));
		}
		return map;
	}

	/** Staff set-up: a prize of the shop (name, points it costs, price, stock, type 1 virtual / 2 physical). */
	private synchronized Object prizeAdd(Request r) {
		Map<String, Object> prize = new LinkedHashMap<>();
		prize.put("id", String.valueOf(store.newId()));
		prize.put("prizeName", r.param("name"));
		prize.put("prizeNumber", String.valueOf(r.intParam("stock", 100)));
		prize.put("prizePrice", r.param("price"));
		prize.put("prizeType", r.intParam("type", 1));
		prize.put("coverUrl", "");
		prize.put("rewardNum", r.intParam("points", 0));
		prize.put("useRule", "");
		prize.put("detail", "");
		prize.put("imgs", "");
		shopPrizes.add(prize);
		return ok();
	}

	// ---- the prize shop's orders and their delivery addresses ----

	/** Delivery addresses (accountId, id, realName, phone, postCode, regionAddress, detailAddress, provinceId, cityId, regionId). */
	final List<Map<String, Object>> addresses = new ArrayList<>();
	/** The address picker's provinces, citys and regions (id, parentId, name); none until stored. */
	final Map<String, List<Map<String, Object>>> regions = new LinkedHashMap<>();

	/** One page (pageNum from 1, pageSize) of the list. */
	private static List<Map<String, Object>> pageOf(List<Map<String, Object>> all, Request r) {
		int size = Math.max(1, r.intParam("pageSize", 20));
		int from = Math.min(all.size(), (Math.max(1, r.intParam("pageNum", 1)) - 1) * size);
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
	}

	private Map<String, Object> address(Account account, String id) {
		for (Map<String, Object> address : addresses) {
			if ((Integer) address.get("accountId") == account.id && address.get("id").equals(id)) {
				return address;
			}
		}
		return null;
	}

	/** Exchanges prizeNum of the prize (prizeId) for its points, to be sent to the address (addressId). */
	private synchronized Object prizeExchange(Request r) {
		Account account = store.signedIn(r);
		Map<String, Object> address = address(account, r.param("addressId"));
		for (Map<String, Object> prize : shopPrizes) {
			if (prize.get("id").equals(r.param("prizeId"))) {
				int number = r.intParam("prizeNum", 0);
				int stock = Integer.parseInt((String) prize.get("prizeNumber"));
				int cost = (Integer) prize.get("rewardNum") * number;
				if (address == null) {
					return error(Api.ERR_PARAM, "收货地址不存在");
				}
				if (number < 1 || number > stock) {
					return error(Api.ERR_FORBIDDEN, "库存不足");
				}
				if (points.getOrDefault(account.id, 0) < cost) {
					return error(Api.ERR_FORBIDDEN, "积分不足");
				}
				addPoints(account.id, -cost, "兑换" + prize.get("prizeName"));
				prize.put("prizeNumber", String.valueOf(stock - number));
				Map<String, Object> item = new LinkedHashMap<>();
				item.put("accountId", account.id);
				item.put("prizeName", prize.get("prizeName"));
				item.put("prizeCode", prize.get("prizeType").equals(1) ? "P" + store.newId() : "");
				item.put("courierNumber", "");
				item.put("status", 0);
				item.put("coverUrl", prize.get("coverUrl"));
				item.put("prizeNum", number);
				item.put("addressId", address.get("id"));
				prizes.add(item);
				return ok();
			}
		}
		return error(Api.ERR_PARAM, "奖品不存在");
	}

	private synchronized Object addressList(Request r) {
		Account account = store.signedIn(r);
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> address : addresses) {
			if ((Integer) address.get("accountId") == account.id) {
				list.add(address);
			}
		}
		Map<String, Object> map = ok();
		map.put("list", pageOf(list, r));
		return map;
	}

	private synchronized Object addressRegions(Request r) {
		Map<String, Object> map = ok();
		for (String level : new String[] {"provinces", "citys", "regions"}) {
			map.put(level, regions.getOrDefault(level, new ArrayList<>()));
		}
		return map;
	}

	/** Stores the address's fields as sent; the region ids as numbers (none when not sent). */
	private static void fill(Map<String, Object> address, Request r) {
		for (String key : new String[] {"realName", "phone", "postCode", "regionAddress", "detailAddress"}) {
			address.put(key, r.param(key));
		}
		for (String key : new String[] {"provinceId", "cityId", "regionId"}) {
			address.put(key, r.param(key).isEmpty() ? null : r.intParam(key, 0));
		}
	}

	private synchronized Object addressAdd(Request r) {
		Account account = store.signedIn(r);
		Map<String, Object> address = new LinkedHashMap<>();
		address.put("accountId", account.id);
		address.put("id", String.valueOf(store.newId()));
		fill(address, r);
		addresses.add(address);
		return ok();
	}

	private synchronized Object addressUpdate(Request r) {
		Account account = store.signedIn(r);
		Map<String, Object> address = address(account, r.param("addressId"));
		if (address == null) {
			return error(Api.ERR_PARAM, "收货地址不存在");
		}
		fill(address, r);
		return ok();
	}

	/** Staff set-up: a province, city or region (level provinces / citys / regions) under its parent (parentId). */
	private synchronized Object regionAdd(Request r) {
		Map<String, Object> region = new LinkedHashMap<>();
		int id = store.newId();
		region.put("id", id);
		region.put("parentId", r.intParam("parentId", 0));
		region.put("name", r.param("name"));
		regions.computeIfAbsent(r.param("level"), k -> new ArrayList<>()).add(region);
		Map<String, Object> map = ok();
		map.put("id", id);
		return map;
	}

	static final int OPEN_APP_POINTS = 5;
	static final String OPEN_APP_REASON = "每日打开应用";

	/** The first opening of the app each day earns the account OPEN_APP_POINTS; delta is what this opening earned. */
	private synchronized Object openApp(Request r) {
		Account account = store.signedIn(r);
		java.time.LocalDate today = java.time.LocalDate.now();
		boolean earned = false;
		for (Map<String, Object> entry : pointLog) {
			earned |= (Integer) entry.get("accountId") == account.id && OPEN_APP_REASON.equals(entry.get("reason"))
					&& java.time.Instant.ofEpochMilli((Long) entry.get("time")).atZone(java.time.ZoneId.systemDefault())
					.toLocalDate().equals(today);
		}
		if (!earned) {
			addPoints(account.id, OPEN_APP_POINTS, OPEN_APP_REASON);
		}
		Map<String, Object> map = ok();
		map.put("delta", earned ? 0 : OPEN_APP_POINTS);
		return map;
	}
}
