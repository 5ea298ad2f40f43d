package com.ralvodor.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ralvodor.applink.handler.LinkHandler;

import java.net.URISyntaxException;
import java.util.HashMap;

/**
 * Starts screens: plain intents (from an activity, a fragment or any context), the app's own
 * links (ikidsapp://action?params) and web addresses (a live-share page, a PDF or a page of the
 * web view), both handed to the link handler set at start, and intent: URLs.
 */
public class IntentUtils {

	private static final String TAG = "IntentUtils";
	/** The app's own link scheme, and the one of test builds. */
	public static final String APP_SCHEME = "ikidsapp";
	private static final String APP_SCHEME_TEST = "ikidsappt";
	private static final String INTENT_SCHEME = "intent:";
	private static final String WEB_ACTIVITY = "com.ralvodor.teacher.activity.webview.WebviewAct";

	/** Opens the app's own links and web addresses: the handler of the app's link options. */
	private static LinkHandler linkHandler;

	public static void setLinkHandler(AppLinkOptions options) {
		linkHandler = options.createLinkHandler();
	}

	// ---- plain intents ----

	public static void startActivity(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void start(Context context, Intent intent) {
		startActivity(context, intent);
	}

	public static void start(Activity activity, Intent intent, int requestCode) {
		startActivityForResult(activity, intent, requestCode);
	}

	public static void startIntent(Context context, Intent intent) {
		startActivity(context, intent);
	}

	public static void launch(Context context, Intent intent) {
		startActivity(context, intent);
	}

	public static void launchActivity(Context context, Intent intent) {
		startActivity(context, intent);
	}

	public static void openActivity(Context context, Intent intent) {
		startActivity(context, intent);
	}

	public static void forwardActivity(Context context, Intent intent) {
		startActivity(context, intent);
	}

	public static void startFromActivity(Activity activity, Intent intent) {
		startActivity(activity, intent);
	}

	/** Starts the intent if some activity takes it; false (and nothing started) when none does. */
	public static boolean startActivitySafely(Context context, Intent intent) {
		try {
			startActivity(context, intent);
			return true;
		} catch (ActivityNotFoundException e) {
			Log.w(TAG, "no activity for " + intent, e);
			return false;
		}
	}

	public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
		activity.startActivityForResult(intent, requestCode);
	}

	public static void startActivityForResult(android.support.v4.app.Fragment fragment, Intent intent, int requestCode) {
		fragment.startActivityForResult(intent, requestCode);
	}

	public static void startActivityForResult(android.app.Fragment fragment, Intent intent, int requestCode) {
		fragment.startActivityForResult(intent, requestCode);
	}

	public static void startForResult(Activity activity, Intent intent, int requestCode) {
		startActivityForResult(activity, intent, requestCode);
	}

	public static void startForResult(android.support.v4.app.Fragment fragment, Intent intent, int requestCode) {
		startActivityForResult(fragment, intent, requestCode);
	}

	public static void startForResult(android.app.Fragment fragment, Intent intent, int requestCode) {
		startActivityForResult(fragment, intent, requestCode);
	}

	/** Puts the cursor in the view and opens the soft keyboard for it. */
	public static void focusInput(Context context, View input) {
		input.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	// ---- links ----

	public static boolean isAppScheme(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		String scheme = Uri.parse(url).getScheme();
		return APP_SCHEME.equals(scheme) || APP_SCHEME_TEST.equals(scheme);
	}

	public static boolean isIntentScheme(String url) {
		return url != null && url.startsWith(INTENT_SCHEME);
	}

	/** Starts what an intent: URL names; false when it cannot be parsed or nothing takes it. */
	public static boolean handleIntentUrl(Context context, String url) {
		try {
			Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setComponent(null);
			intent.setSelector(null);
			return startActivitySafely(context, intent);
		} catch (URISyntaxException e) {
			Log.w(TAG, "bad intent url " + url, e);
			return false;
		}
	}

	/**
	 * An intent for the URL: the app's own link goes to the screen the link handler picks, any
	 * other URL to the screen it picks for a web address (a PDF, a live-share page, a web page),
	 * else to the web view. Null for an empty URL or an app link no handler takes.
	 */
	public static Intent createIntent(Context context, String url, boolean hideBar, String source) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		Intent intent = new Intent();
		if (isAppScheme(url)) {
			return dispatchAppLink(context, url, intent, false, source) ? intent : null;
		}
		String path = Uri.parse(url).getPath();
		if (linkHandler != null && (path != null && path.toLowerCase().endsWith(".pdf")
				? linkHandler.handlePdfUrl(context, intent, url, null, false, source)
				: linkHandler.handleWebUrl(context, intent, url, hideBar, null, false, source))) {
			return intent;
		}
		intent.setClassName(context, WEB_ACTIVITY);
		intent.putExtra("weburl", url);
		intent.putExtra("encoded", false);
		intent.putExtra("hideBar", hideBar);
		if (!TextUtils.isEmpty(source)) {
			intent.putExtra("source", source);
		}
		return intent;
	}

	public static Intent buildIntent(Context context, String url, boolean hideBar, String source) {
		return createIntent(context, url, hideBar, source);
	}

	public static void openAppScheme(Context context, String url) {
		dispatchAppLink(context, url, new Intent(), true, "");
	}

	/** Hands an app link (action = host, params = query) to the link handler. */
	private static boolean dispatchAppLink(Context context, String url, Intent intent, boolean openWindow, String source) {
		if (linkHandler == null) {
			return false;
		}
		Uri uri = Uri.parse(url);
		HashMap<String, String> params = new HashMap<String, String>();
		for (String name : uri.getQueryParameterNames()) {
			params.put(name, uri.getQueryParameter(name));
		}
		return linkHandler.handleAction(context, uri.getHost(), intent, params, openWindow, source);
	}

	public static void openUrl(Context context, String url, String source) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		if (isAppScheme(url)) {
			if (!dispatchAppLink(context, url, new Intent(), true, source)) {
				openAppScheme(context, url);
			}
			return;
		}
		if (isIntentScheme(url)) {
			handleIntentUrl(context, url);
			return;
		}
		startActivity(context, createIntent(context, url, false, source));
	}

	public static void openUrl(Context context, String url) {
		openUrl(context, url, "");
	}

	public static void openUrlWithSource(Context context, String url, String source) {
		openUrl(context, url, source);
	}

	public static void openLink(Context context, String url) {
		openUrl(context, url, "");
	}

	public static void openLink(Context context, String url, String source) {
		openUrl(context, url, source);
	}

	public static void openWebView(Context context, String url) {
		openUrl(context, url, "");
	}

	public static void openWebPage(Context context, String url) {
		openUrl(context, url, "");
	}
}
