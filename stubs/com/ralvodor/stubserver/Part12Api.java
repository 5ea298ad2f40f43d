/*
 * Part of the API server stand-in (see StubServer): the wallet endpoints of part 12 (top-up products, payment types,
 * orders, paying). Paying is billing, which this stand-in cannot do: an order stays unpaid until a test's own call
 * ("stub/wallet/markPaid") sets it paid; then paying it credits the balance once.
 */
package com.ralvodor.stubserver;

import com.ralvodor.stubserver.ServerStore.Account;
import com.ralvodor.stubserver.StubServer.Handler;
import com.ralvodor.stubserver.StubServer.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Part12Api {

	static class Order {
		String orderNo;
		int accountId;
		String productIdentity;
		int amount;
		boolean paid;
		boolean credited;
	}

	private final ServerStore store;
	/** Top-up products (productIdentity, price); none until stored. */
	final List<Map<String, Object>> products = new ArrayList<>();
	/** Payment types (payCode); none until stored. */
	final List<Map<String, Object>> payments = new ArrayList<>();
	final Map<String, Order> orders = new LinkedHashMap<>();
	final Map<Integer, Integer> balances = new HashMap<>();

	Part12Api(ServerStore store) {
		this.store = store;
	}

	void register(Map<String, Handler> handlers) {
		handlers.put("bm/api/wallet/product/list", this::productList);
		handlers.put("bm/api/wallet/getPayment", this::paymentList);
		handlers.put("bm/api/wallet/createOrder", this::createOrder);
		handlers.put("bm/api/wallet/pay", this::pay);
		handlers.put("stub/wallet/addProduct", this::addProduct);
		handlers.put("stub/wallet/addPayment", this::addPayment);
		handlers.put("stub/wallet/markPaid", this::markPaid);
	}

	private static Map<String, Object> reply(int errcode, String errmsg) {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("errcode", errcode);
		map.put("errmsg", errmsg);
		return map;
	}

	private Account user(Request r) {
		return store.session(r.param("accesstoken"), r.param("openid"));
	}

	private synchronized Object productList(Request r) {
		Account account = user(r);
		if (account == null) {
			return reply(Api.ERR_TOKEN, "登录已失效，请重新登录");
		}
		Map<String, Object> map = reply(0, "");
		map.put("balance", String.valueOf(balances.getOrDefault(account.id, 0)));
		map.put("payRule", "");
		map.put("products", products);
		return map;
	}

	private synchronized Object paymentList(Request r) {
		Map<String, Object> map = reply(0, "");
		map.put("payments", payments);
		return map;
	}

	private synchronized Object createOrder(Request r) {
		Account account = user(r);
		if (account == null) {
			return reply(Api.ERR_TOKEN, "登录已失效，请重新登录");
		}
		for (Map<String, Object> product : products) {
			if (product.get("productIdentity").equals(r.param("productIdentity"))) {
				Order order = new Order();
				order.orderNo = "W" + (orders.size() + 1);
				order.accountId = account.id;
				order.productIdentity = r.param("productIdentity");
				order.amount = (Integer) product.get("price");
				orders.put(order.orderNo, order);
				Map<String, Object> map = reply(0, "");
				map.put("orderNo", order.orderNo);
				return map;
			}
		}
		return reply(Api.ERR_PARAM, "充值项目不存在");
	}

	private synchronized Object pay(Request r) {
		Account account = user(r);
		Order order = orders.get(r.param("orderNo"));
		if (account == null || order == null || order.accountId != account.id) {
			return reply(Api.ERR_PARAM, "订单不存在");
		}
		if (order.paid && !order.credited) {
			order.credited = true;
			balances.put(account.id, balances.getOrDefault(account.id, 0) + order.amount);
		}
		Map<String, Object> map = reply(0, order.paid ? "" : "支付未完成");
		map.put("paid", order.paid);
		return map;
	}

	private synchronized Object addProduct(Request r) {
		Map<String, Object> product = new LinkedHashMap<>();
		product.put("productIdentity", r.param("productIdentity"));
		product.put("price", Integer.parseInt(r.param("price")));
		products.add(product);
		return reply(0, "");
	}

	private synchronized Object addPayment(Request r) {
		Map<String, Object> payment = new LinkedHashMap<>();
		payment.put("payCode", Integer.parseInt(r.param("payCode")));
		payments.add(payment);
		return reply(0, "");
	}

	private synchronized Object markPaid(Request r) {
		Order order = orders.get(r.param("orderNo"));
		if (order == null) {
			return reply(Api.ERR_PARAM, "订单不存在");
		}
		order.paid = true;
		return reply(0, "");
	}
}
