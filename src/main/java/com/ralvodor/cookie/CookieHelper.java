package com.ralvodor.cookie;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept for one account (its openid, access token, …), stored in the app's preferences
 * under the account that setAccount named.
 */
public class CookieHelper {

	private static final String PREFS = "account_cookies";

	private static String account = "";

	public static void setAccount(String mobile) {
		account = mobile == null ? "" : mobile;
	}

	public static void putValue(Context context, String key, String value) {
		prefs(context).edit().putString(account + "." + key, value).apply();
	}

	public static void removeValue(Context context, String key) {
		prefs(context).edit().remove(account + "." + key).apply();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
