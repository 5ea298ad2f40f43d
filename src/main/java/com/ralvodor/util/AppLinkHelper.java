package com.ralvodor.util;

import android.content.Context;

import java.util.HashMap;

/**
 * Opens what a link names: the app's own links go to the link handler set at start (see
 * {@link IntentUtils}), web addresses to the screen it picks for them or to the app's web view.
 */
public class AppLinkHelper {

	public static boolean isAppLink(String url) {
		return IntentUtils.isAppScheme(url);
	}

	public static boolean canHandle(String url) {
		return isAppLink(url);
	}

	public static void handle(Context context, String url) {
		IntentUtils.openAppScheme(context, url);
	}

	public static void openAppLink(Context context, String url) {
		IntentUtils.openAppScheme(context, url);
	}

	public static void open(Context context, String url) {
		IntentUtils.openUrl(context, url);
	}

	public static void open(Context context, String url, String source) {
		IntentUtils.openUrl(context, url, source);
	}

	/** A web page with the web view's settings (encoded link, hidden title bar, parameters). */
	public static void open(Context context, String url, boolean encoded, boolean hideBar, HashMap<String, String> params) {
		if (isAppLink(url)) {
			openAppLink(context, url);
		} else {
			ViewUtils.openWebView(context, url, encoded, hideBar, params, false, false);
		}
	}

	public static void openUrl(Context context, String url) {
		open(context, url);
	}

	public static void openLink(Context context, String url) {
		open(context, url);
	}
}
