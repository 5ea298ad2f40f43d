package com.ralvodor.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ralvodor.parseBean.base.BaseBean;

/**
 * Shows the server's error message of a failed answer (errcode not 0) to the user.
 */
public class HttpErrorHandler {
	private static final String TAG = "HttpErrorHandler";

	public static void handle(Context context, int errcode, String errmsg) {
		if (errcode == 0) {
			return;
		}
		Log.w(TAG, "errcode=" + errcode + ", errmsg=" + errmsg);
		if (context != null && !TextUtils.isEmpty(errmsg)) {
			Toast.makeText(context.getApplicationContext(), errmsg, Toast.LENGTH_SHORT).show();
		}
	}

	public static void handle(Context context, BaseBean bean) {
		if (bean != null) {
			handle(context, bean.errcode, bean.errmsg);
		}
	}

	public static void handleError(Context context, int errcode, String errmsg) {
		handle(context, errcode, errmsg);
	}

	public static void showError(Context context, int errcode, String errmsg) {
		handle(context, errcode, errmsg);
	}

	public static void handleErrorBean(Context context, BaseBean bean) {
		handle(context, bean);
	}
}
