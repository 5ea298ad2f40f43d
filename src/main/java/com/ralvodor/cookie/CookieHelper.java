package com.ralvodor.cookie;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.ralvodor.util.AppUtils2;

/**
 * The cookies the app's web pages read the signed-in user from (openid, accesstoken, ...): set on the
 * app's web server base (config SERVER_API) through the WebView cookie store.
 */
public class CookieHelper {

	private static String account = "";

	/** The account the cookies belong to; a new account starts from the cookies it sets. */
	public static void setAccount(String mobile) {
		account = mobile == null ? "" : mobile;
	}

	public static String getAccount() {
		return account;
	}

	public static void putValue(Context context, String key, String value) {
		String url = webBase(context);
		if (url == null) {
			return;
		}
		CookieManager cookies = CookieManager.getInstance();
		cookies.setAcceptCookie(true);
		cookies.setCookie(url, key + "=" + (value == null ? "" : value));
		cookies.flush();
	}

	/** Expires the cookie at once. */
	public static void removeValue(Context context, String key) {
		String url = webBase(context);
		if (url == null) {
			return;
		}
		CookieManager cookies = CookieManager.getInstance();
		cookies.setCookie(url, key + "=; Max-Age=0");
		cookies.flush();
	}

	private static String webBase(Context context) {
		String url = AppUtils2.getConfigValue(context, "SERVER_API");
		return TextUtils.isEmpty(url) ? null : url;
	}
}
