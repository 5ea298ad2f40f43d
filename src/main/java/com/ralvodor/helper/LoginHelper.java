package com.ralvodor.helper;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import java.util.List;

import app.data.prefs.SharedPrefs;

/**
 * Who is using the app: the login state (none, signed in, visitor), the member id, the role
 * in the current class and the login screen. Kept in {@link SharedPrefs}: "login_state",
 * "memberid", "role", "login_mode"; the login screens write "memberid" and "role" with the
 * account they signed in.
 */
public class LoginHelper {

	public static final int STATE_NONE = 0;
	public static final int STATE_LOGGED_IN = 1;
	public static final int STATE_VISITOR = 2;
	/** Signed in but its account data still has to be completed. */
	public static final int STATE_100 = 100;

	public static final int NONE_TYPE = 0;
	public static final int ACCOUNT_TYPE = 1;

	public static final int ROLE_GUEST = 0;
	public static final int ROLE_TEACHER = 3;

	/** The login screen leaves the phone number field empty. */
	public static final int MODE_NO_PREFILL = 1;

	private static final String KEY_STATE = "login_state";
	private static final String KEY_MEMBER_ID = "memberid";
	private static final String KEY_ROLE = "role";
	private static final String KEY_MODE = "login_mode";

	private static final String LOGIN_ACTIVITY = "com.ralvodor.module.login.activity.LoginActivity";

	/** The role read by the last {@link #load()}. */
	public static int role;

	public static void load() {
		role = getRoleType();
	}

	/** Marks the user signed in (or a visitor). */
	public static void update(Context context, boolean visitor) {
		SharedPrefs.init(context);
		SharedPrefs.putInt(KEY_STATE, visitor ? STATE_VISITOR : STATE_LOGGED_IN);
		load();
	}

	public static void setLoginState(Context context, boolean visitor) {
		update(context, visitor);
	}

	public static int getLoginState() {
		return SharedPrefs.getInt(KEY_STATE, STATE_NONE);
	}

	public static int getState() {
		return getLoginState();
	}

	public static boolean isLoggedIn() {
		return getLoginState() == STATE_LOGGED_IN || getLoginState() == STATE_100;
	}

	public static boolean isLoggedIn(Context context) {
		return isLoggedIn();
	}

	public static boolean isLogin() {
		return isLoggedIn();
	}

	public static boolean hasLoggedIn() {
		return isLoggedIn();
	}

	public static int getLoginType() {
		return isLoggedIn() ? ACCOUNT_TYPE : NONE_TYPE;
	}

	public static String getCurrentMemberId() {
		return SharedPrefs.getString(KEY_MEMBER_ID, "");
	}

	public static int getMemberId() {
		String id = getCurrentMemberId();
		if (TextUtils.isEmpty(id) || !isLoggedIn()) {
			return 0;
		}
		try {
			return Integer.parseInt(id.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static int getUserId() {
		return getMemberId();
	}

	public static int getRoleType() {
		return isLoggedIn() ? SharedPrefs.getInt(KEY_ROLE, ROLE_GUEST) : ROLE_GUEST;
	}

	public static int getRole() {
		return getRoleType();
	}

	public static int getMode() {
		return SharedPrefs.getInt(KEY_MODE, 0);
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

	/** Whether the user still has to sign in (the caller then opens the login screen). */
	public static boolean needLogin(Context context) {
		return !isLoggedIn();
	}

	/**
	 * Whether a screen that was opened on its own (from a notification, the app's task holding
	 * nothing else) must open the home page when it closes.
	 */
	public static boolean needOpenHomePage() {
		Context app = application();
		if (app == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return false;
		}
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.AppTask> tasks = am == null ? null : am.getAppTasks();
		if (tasks == null || tasks.isEmpty()) {
			return false;
		}
		return tasks.get(0).getTaskInfo().numActivities <= 1;
	}

	private static Context application() {
		try {
			return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			return null;
		}
	}
}
