package com.ralvodor.util;

import android.content.Context;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.parseBean.KindergartenParseBean;

import java.util.ArrayList;
import java.util.HashMap;

/** Opens web pages in the app's web view, and lists the classes a page is about; does what AppUtils does. */
public class WebLauncher {

	public static ArrayList<CheckinClassBean> buildCheckinClasses(KindergartenParseBean bean, String kindergartenId) {
		return AppUtils.buildCheckinClasses(bean, kindergartenId);
	}

	/** hideBar hides the title bar. */
	public static void openWeb(Context context, String url, boolean hideBar) {
		AppUtils.openWebViewHideBar(context, url, hideBar);
	}

	public static void openWeb(Context context, String url, boolean encoded, boolean hideBar,
			HashMap<String, String> params) {
		AppUtils.openWebView(context, url, encoded, hideBar, params);
	}

	public static void openWeb(Context context, String url, boolean encoded, boolean hideBar,
			HashMap<String, String> params, String title) {
		AppUtils.openWebViewWithTitle(context, url, encoded, hideBar, params, title);
	}
}
