package com.ralvodor.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.data.prefs.SharedPrefs;

import com.ralvodor.util.AppActivityStack;

/**
 * Who is signed in, read from what sign-in stores (LoginPresenter.saveLoginInfo,
 * AppUtils.saveLoginInfo) and sign-out clears (AppUtils.clearLoginInfo): the "hasLogin" flag,
 * the "accesstoken" and the user's "openid".
 */
public class LoginHelper {

	public static final int NONE_TYPE = 0;
	public static final int ACCOUNT_TYPE = 1;

	public static final int STATE_LOGGED_OUT = 0;
	public static final int STATE_LOGGED_IN = 1;
	/** Looking around without an account, and signed in with an account still to complete: no sign-in of this app sets them. */
	public static final int STATE_VISITOR = 2;
	public static final int STATE_100 = 100;

	public static final int ROLE_GUEST = 0;
	public static final int ROLE_TEACHER = 1;

	/** The sign-in screen fills in the last mobile number unless the mode says not to. */
	public static final int MODE_PREFILL = 0;
	public static final int MODE_NO_PREFILL = 1;

	private static final String KEY_HAS_LOGIN = "hasLogin";
	private static final String KEY_ACCESS_TOKEN = "accesstoken";
	private static final String KEY_OPEN_ID = "openid";
	private static final String KEY_LOGIN_MODE = "login_mode";

	private static final String LOGIN_ACTIVITY = "com.ralvodor.module.login.activity.LoginActivity";
	private static final String HOME_ACTIVITY = "com.ralvodor.fragment.ClassGuideFragmentAty";

	/** The signed-in user's role, as of the last {@link #load()}. */
	public static int role = ROLE_GUEST;

	/** A user is signed in: the sign-in flag is set and a token is stored. */
	public static boolean isLoggedIn() {
		return SharedPrefs.getBoolean(KEY_HAS_LOGIN, false)
				&& !TextUtils.isEmpty(SharedPrefs.getString(KEY_ACCESS_TOKEN, ""));
	}

	public static boolean isLoggedIn(Context context) {
		SharedPrefs.init(context);
		return isLoggedIn();
	}

	public static boolean isLogin() {
		return isLoggedIn();
	}

	public static boolean hasLoggedIn() {
		return isLoggedIn();
	}

	public static boolean needLogin(Context context) {
		return !isLoggedIn(context);
	}

	/** Stores whether a sign-in is needed; sign-in passes false before it saves the user. */
	public static void update(Context context, boolean needLogin) {
		if (context != null) {
			SharedPrefs.init(context);
		}
		SharedPrefs.putBoolean(KEY_HAS_LOGIN, !needLogin);
		load();
		if (!needLogin) role = ROLE_TEACHER;
	}

	public static void setLoginState(Context context, boolean needLogin) {
		update(context, needLogin);
	}

	/** Reads the signed-in user's role into {@link #role}. */
	public static void load() {
		role = getRoleType();
	}

	public static int getLoginType() {
		return isLoggedIn() ? ACCOUNT_TYPE : NONE_TYPE;
	}

	public static int getLoginState() {
		return isLoggedIn() ? STATE_LOGGED_IN : STATE_LOGGED_OUT;
	}

	public static int getState() {
		return getLoginState();
	}

	/** Signed-in users of this app are teachers; anyone else is a guest. */
	public static int getRoleType() {
		return isLoggedIn() ? ROLE_TEACHER : ROLE_GUEST;
	}

	public static int getRole() {
		return getRoleType();
	}

	public static int getMode() {
		return SharedPrefs.getInt(KEY_LOGIN_MODE, MODE_PREFILL);
	}

	/** The signed-in user's member id (the stored openid), 0 when nobody is signed in. */
	public static long getUserId() {
		if (!isLoggedIn()) {
			return 0;
		}
		try {
			return Long.parseLong(SharedPrefs.getString(KEY_OPEN_ID, ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static long getMemberId() {
		return getUserId();
	}

	public static String getCurrentMemberId() {
		return SharedPrefs.getString(KEY_OPEN_ID, "");
	}

	/** The home screen must be opened when a signed-in user leaves a screen with no home below it. */
	public static boolean needOpenHomePage() {
		if (!isLoggedIn()) {
			return false;
		}
		for (Activity activity : AppActivityStack.getActivityStack()) {
			if (HOME_ACTIVITY.equals(activity.getClass().getName())) {
				return false;
			}
		}
		return true;
	}

	public static void goLogin(Context context) {
		Intent intent = new Intent();
		intent.setClassName(context, LOGIN_ACTIVITY);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void toLogin(Context context) {
		goLogin(context);
	}

	public static void startLogin(Context context) {
		goLogin(context);
	}
}
