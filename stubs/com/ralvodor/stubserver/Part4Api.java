/*
 * Part of the API server stand-in (see StubServer): the endpoints of password and account (part 4):
 * resetting a forgotten password with an SMS code, setting a new password, and changing the bound mobile number.
 * Answers come from what the app sent and what is stored, shaped the way the app's parse beans read them.
 */
package com.ralvodor.stubserver;

import com.ralvodor.stubserver.ServerStore.Account;
import com.ralvodor.stubserver.StubServer.Handler;
import com.ralvodor.stubserver.StubServer.Request;

import java.util.LinkedHashMap;
import java.util.Map;

class Part4Api {

	/** bizType of the SMS code for changing the bound mobile number. */
	static final int BIZ_CHANGE_MOBILE = 3;

	private final ServerStore store;

	Part4Api(ServerStore store) {
		this.store = store;
	}

	void register(Map<String, Handler> handlers) {
		handlers.put("teacher/account/password", this::resetPassword);
		handlers.put("teacher/changepassword", this::changePassword);
		handlers.put("teacher/member/updatemobile", this::updateMobile);
	}

	private static Map<String, Object> reply(int errcode, String errmsg) {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("errcode", errcode);
		map.put("errmsg", errmsg);
		return map;
	}

	/** The SMS code sent for a forgotten password signs the account in, so that it can set a new password. */
	private Object resetPassword(Request r) {
		String mobile = r.param("mobile");
		Account account = store.accountByMobile(mobile);
		if (account == null) {
			return reply(Api.ERR_NO_USER, "该手机号未注册");
		}
		if (!store.smsValid(mobile, Api.BIZ_FORGOT_PASSWORD, r.param("vcode"))) {
			return reply(Api.ERR_VCODE, "验证码错误或已过期");
		}
		store.useSms(mobile);
		Map<String, Object> reply = reply(0, "");
		reply.put("accesstoken", store.openSession(account));
		reply.put("openid", account.openid);
		reply.put("mobile", account.mobile);
		return reply;
	}

	private Object changePassword(Request r) {
		Account account = store.session(r.param("accesstoken"), r.param("openid"));
		if (account == null) {
			return reply(Api.ERR_TOKEN, "登录已失效，请重新登录");
		}
		String password = r.params.get("password");
		if (password == null || password.isEmpty()) {
			return reply(Api.ERR_PARAM, "请输入密码");
		}
		synchronized (store) {
			account.passwordHash = ServerStore.hash(account.salt, password);
		}
		Map<String, Object> reply = reply(0, "");
		reply.put("accesstoken", store.openSession(account));
		reply.put("openid", account.openid);
		reply.put("photo", account.photo);
		return reply;
	}

	private Object updateMobile(Request r) {
		Account account = store.session(r.param("accesstoken"), r.param("openid"));
		if (account == null) {
			return reply(Api.ERR_TOKEN, "登录已失效，请重新登录");
		}
		String mobile = r.param("mobile");
		if (store.accountByMobile(mobile) != null) {
			return reply(Api.ERR_REGISTERED, "该手机号已注册");
		}
		if (!store.smsValid(mobile, BIZ_CHANGE_MOBILE, r.param("vcode"))) {
			return reply(Api.ERR_VCODE, "验证码错误或已过期");
		}
		store.useSms(mobile);
		synchronized (store) {
			account.mobile = mobile;
		}
		Map<String, Object> reply = reply(0, "");
		reply.put("accesstoken", store.openSession(account));
		reply.put("mobile", mobile);
		return reply;
	}
}
