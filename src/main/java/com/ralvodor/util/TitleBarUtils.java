package com.ralvodor.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralvodor.parseBean.LoginParseBean;

import java.util.HashMap;

/**
 * The older name of the title-bar, keyboard, web-page and login helpers; each call does what
 * AppUtils does for it.
 */
public class TitleBarUtils {

	/** A click on the title bar scrolls the list back to its top. */
	public static void bindScrollToTop(View titleBar, ListView listView) {
		AppUtils.bindScrollToTop(titleBar, listView);
	}

	public static void bindTitleBar(View titleBar, ListView listView) {
		bindScrollToTop(titleBar, listView);
	}

	public static void bindListView(View titleBar, ListView listView) {
		bindScrollToTop(titleBar, listView);
	}

	public static void attachListView(View titleBar, ListView listView) {
		bindScrollToTop(titleBar, listView);
	}

	public static void attachToList(View titleBar, ListView listView) {
		bindScrollToTop(titleBar, listView);
	}

	public static void linkTitleBar(View titleBar, ListView listView) {
		bindScrollToTop(titleBar, listView);
	}

	public static void showKeyboard(Context context, EditText editText) {
		AppUtils.showKeyboardDelayed(context, editText);
	}

	public static void showSoftInput(Context context, EditText editText) {
		AppUtils.showKeyboardDelayed(context, editText);
	}

	public static void copyText(String content, Context context) {
		AppUtils.copyText2(content, context);
	}

	/** True when the text matches the app's illegal-text pattern. */
	public static boolean containsIllegalText(String text, Context context) {
		return AppUtils.matchesRegex(text, context);
	}

	/** Opens the url in the app's web view, its query parameters passed along. */
	public static void openUrl(Context context, String url) {
		AppUtils.openWebPage(context, url);
	}

	public static void openWebView(Context context, String url) {
		AppUtils.openWebPage(context, url);
	}

	/** Opens the url in the app's web view; hideBar hides the title bar. */
	public static void openWebUrl(Context context, String url, boolean hideBar) {
		AppUtils.openWebViewHideBar(context, url, hideBar);
	}

	public static void openWebPage(Context context, String url, boolean hideBar) {
		AppUtils.openWebViewHideBar(context, url, hideBar);
	}

	public static void openWebPage(Context context, String url, boolean encoded, boolean hideBar,
			HashMap<String, String> params) {
		AppUtils.openWebView(context, url, encoded, hideBar, params);
	}

	public static void openWebPage(Context context, String url, boolean encoded, boolean hideBar,
			HashMap<String, String> params, String title) {
		AppUtils.openWebViewWithTitle(context, url, encoded, hideBar, params, title);
	}

	public static void saveUser(LoginParseBean bean) {
		AppUtils.saveLoginInfo(bean);
	}

	/** Stores the signed-in account's cookies for the web pages. */
	public static void afterLogin(Activity activity) {
		AppUtils.saveAccountPrefs(activity);
	}

	public static int[] setImageSize(Context context, ImageView imageView, boolean hideFrame, String size, float hideWidth) {
		return AppUtils.applyImageSize(context, imageView, hideFrame, size, hideWidth);
	}

	public static void resizeImageView(Context context, ImageView imageView, String size, float noApplySize,
			float smallWidthDp) {
		AppUtils.resizeImageView(context, imageView, size, noApplySize, smallWidthDp);
	}
}
