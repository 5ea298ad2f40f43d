/*
 * Part of the API server stand-in (see StubServer): the endpoints of password and account:
 * resetting a forgotten password with an SMS code, setting a new password, and changing the bound mobile number.
 * Answers come from what the app sent and what is stored, shaped the way the app's parse beans read them.
 */
package com.ralvodor.stubserver;

import static com.ralvodor.stubserver.Api.error;
import static com.ralvodor.stubserver.Api.ok;

import com.ralvodor.stubserver.ServerStore.Account;
import com.ralvodor.stubserver.StubServer.Handler;
import com.ralvodor.stubserver.StubServer.Request;

import java.util.Map;

class PasswordApi {

	/** bizType of the SMS code for changing the bound mobile number. */
	static final int BIZ_CHANGE_MOBILE = 3;

	/** The server's number that takes verification texts sent from a phone (the app shows it to text "YZM#code" to). */
	static final String SMS_CENTER = "10690000001";

	private final ServerStore store;

	PasswordApi(ServerStore store) {
		this.store = store;
	}

	void register(Map<String, Handler> handlers) {
		handlers.put("teacher/account/password", this::resetPassword);
		handlers.put("teacher/changepassword", this::changePassword);
		handlers.put("teacher/member/updatemobile", this::updateMobile);
		handlers.put("teacher/account/checkMobile", this::checkMobile);
		handlers.put("teacher/account/getvcode", this::accountVcode);
		handlers.put("teacher/member/getvcode", this::memberVcode);
		handlers.put("teacher/account/register/regcreatekid", this::registerWithKindergarten);
	}

	/** The SMS code sent for a forgotten password signs the account in, so that it can set a new password. */
	private Object resetPassword(Request r) {
		String mobile = r.param("mobile");
		Account account = store.accountByMobile(mobile);
		if (account == null) {
			return error(Api.ERR_NO_USER, "该手机号未注册");
		}
		if (!store.smsValid(mobile, Api.BIZ_FORGOT_PASSWORD, r.param("vcode"))) {
			return error(Api.ERR_VCODE, "验证码错误或已过期");
		}
		store.useSms(mobile);
		Map<String, Object> reply = ok();
		reply.put("accesstoken", store.openSession(account));
		reply.put("openid", account.openid);
		reply.put("mobile", account.mobile);
		return reply;
	}

	private Object changePassword(Request r) {
		Account account = store.signedIn(r);
		String password = r.params.get("password");
		if (password == null || password.isEmpty()) {
			return error(Api.ERR_PARAM, "请输入密码");
		}
		synchronized (store) {
			account.passwordHash = ServerStore.hash(account.salt, password);
			account.settings.remove("cpwd");
		}
		Map<String, Object> reply = ok();
		reply.put("accesstoken", store.openSession(account));
		reply.put("openid", account.openid);
		reply.put("photo", account.photo);
		return reply;
	}

	/** The app sends this request without its token (needToken off): the openid names the account, the SMS code proves the new number. */
	private Object updateMobile(Request r) {
		Account account = accountByOpenid(r.param("openid"));
		if (account == null) {
			return error(Api.ERR_TOKEN, "登录已失效，请重新登录");
		}
		String mobile = r.param("mobile");
		if (store.accountByMobile(mobile) != null) {
			return error(Api.ERR_REGISTERED, "该手机号已注册");
		}
		if (!store.smsValid(mobile, BIZ_CHANGE_MOBILE, r.param("vcode"))) {
			return error(Api.ERR_VCODE, "验证码错误或已过期");
		}
		store.useSms(mobile);
		synchronized (store) {
			account.mobile = mobile;
		}
		Map<String, Object> reply = ok();
		reply.put("accesstoken", store.openSession(account));
		reply.put("mobile", mobile);
		return reply;
	}

	private Object checkMobile(Request r) {
		String mobile = r.param("mobile");
		if (mobile.isEmpty()) {
			return error(Api.ERR_PARAM, "请输入手机号");
		}
		Map<String, Object> reply = ok();
		reply.put("used", store.accountByMobile(mobile) != null ? 1 : 0);
		reply.put("rmobile", SMS_CENTER);
		return reply;
	}

	/** The SMS code for a forgotten password, sent to a registered number. */
	private Object accountVcode(Request r) {
		String mobile = r.param("mobile");
		if (store.accountByMobile(mobile) == null) {
			return error(Api.ERR_NO_USER, "该手机号未注册");
		}
		store.issueSms(mobile, Api.BIZ_FORGOT_PASSWORD);
		return ok();
	}

	/** The SMS code for moving the signed-in account to a new, unregistered number. */
	private Object memberVcode(Request r) {
		store.signedIn(r);
		String mobile = r.param("mobile");
		if (store.accountByMobile(mobile) != null) {
			return error(Api.ERR_REGISTERED, "该手机号已注册");
		}
		store.issueSms(mobile, BIZ_CHANGE_MOBILE);
		return ok();
	}

	/** Registers the account (SMS code of the register type) and creates its kindergarten in one step. */
	private Object registerWithKindergarten(Request r) {
		String mobile = r.param("mobile");
		String password = r.params.get("password");
		if (r.param("nick").isEmpty() || r.param("name").isEmpty() || password == null || password.isEmpty()) {
			return error(Api.ERR_PARAM, "请填写昵称、密码和幼儿园名称");
		}
		if (store.accountByMobile(mobile) != null) {
			return error(Api.ERR_REGISTERED, "该手机号已注册");
		}
		if (!store.smsValid(mobile, Api.BIZ_REGISTER, r.param("vcode"))) {
			return error(Api.ERR_VCODE, "验证码错误或已过期");
		}
		store.useSms(mobile);
		Account account = store.addAccount(mobile, r.param("nick"), password);
		store.addKindergarten(account, r.param("name"), r.param("province"), r.param("city"), r.param("address"));
		Map<String, Object> reply = ok();
		reply.put("memberid", String.valueOf(account.id));
		reply.put("mobile", mobile);
		return reply;
	}

	private Account accountByOpenid(String openid) {
		synchronized (store) {
			for (Account account : store.accounts.values()) {
				if (account.openid.equals(openid)) {
					return account;
				}
			}
		}
		return null;
	}
}
