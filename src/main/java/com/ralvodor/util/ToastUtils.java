package com.ralvodor.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Shows toasts from any thread, with a given context or the application's. The many names
 * are the ones the screens call; "Long" ones stay longer, showCenter shows in the middle.
 */
public class ToastUtils {

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	/** The running application, for the calls that pass no context. */
	private static Context appContext() {
		try {
			return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			return null;
		}
	}

	private static void toast(Context context, int resId, int duration, boolean center) {
		Context ctx = context != null ? context : appContext();
		if (ctx != null) {
			toast(ctx, ctx.getText(resId), duration, center);
		}
	}

	private static void toast(Context context, final CharSequence text, final int duration, final boolean center) {
		if (TextUtils.isEmpty(text)) {
			return;
		}
		Context ctx = context != null ? context : appContext();
		if (ctx == null) {
			return;
		}
		final Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		Runnable show = new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(app, text, duration);
				if (center) {
					toast.setGravity(Gravity.CENTER, 0, 0);
				}
				toast.show();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			MAIN.post(show);
		}
	}

	public static void show(CharSequence text) {
		toast(null, text, Toast.LENGTH_SHORT, false);
	}

	public static void show(int resId) {
		toast(null, resId, Toast.LENGTH_SHORT, false);
	}

	public static void show(Context context, CharSequence text) {
		toast(context, text, Toast.LENGTH_SHORT, false);
	}

	public static void show(Context context, int resId) {
		toast(context, resId, Toast.LENGTH_SHORT, false);
	}

	public static void showToast(CharSequence text) {
		toast(null, text, Toast.LENGTH_SHORT, false);
	}

	public static void showToast(int resId) {
		toast(null, resId, Toast.LENGTH_SHORT, false);
	}

	public static void showToast(Context context, CharSequence text) {
		toast(context, text, Toast.LENGTH_SHORT, false);
	}

	public static void showToast(Context context, int resId) {
		toast(context, resId, Toast.LENGTH_SHORT, false);
	}

	public static void showText(CharSequence text) {
		toast(null, text, Toast.LENGTH_SHORT, false);
	}

	public static void showText(int resId) {
		toast(null, resId, Toast.LENGTH_SHORT, false);
	}

	public static void showText(Context context, CharSequence text) {
		toast(context, text, Toast.LENGTH_SHORT, false);
	}

	public static void showText(Context context, int resId) {
		toast(context, resId, Toast.LENGTH_SHORT, false);
	}

	public static void showMessage(CharSequence text) {
		toast(null, text, Toast.LENGTH_SHORT, false);
	}

	public static void showMessage(int resId) {
		toast(null, resId, Toast.LENGTH_SHORT, false);
	}

	public static void showMessage(Context context, CharSequence text) {
		toast(context, text, Toast.LENGTH_SHORT, false);
	}

	public static void showMessage(Context context, int resId) {
		toast(context, resId, Toast.LENGTH_SHORT, false);
	}

	public static void showTip(CharSequence text) {
		toast(null, text, Toast.LENGTH_SHORT, false);
	}

	public static void showTip(int resId) {
		toast(null, resId, Toast.LENGTH_SHORT, false);
	}

	public static void showTip(Context context, CharSequence text) {
		toast(context, text, Toast.LENGTH_SHORT, false);
	}

	public static void showTip(Context context, int resId) {
		toast(context, resId, Toast.LENGTH_SHORT, false);
	}

	public static void showShort(CharSequence text) {
		toast(null, text, Toast.LENGTH_SHORT, false);
	}

	public static void showShort(int resId) {
		toast(null, resId, Toast.LENGTH_SHORT, false);
	}

	public static void showShort(Context context, CharSequence text) {
		toast(context, text, Toast.LENGTH_SHORT, false);
	}

	public static void showShort(Context context, int resId) {
		toast(context, resId, Toast.LENGTH_SHORT, false);
	}

	public static void showLong(CharSequence text) {
		toast(null, text, Toast.LENGTH_LONG, false);
	}

	public static void showLong(int resId) {
		toast(null, resId, Toast.LENGTH_LONG, false);
	}

	public static void showLong(Context context, CharSequence text) {
		toast(context, text, Toast.LENGTH_LONG, false);
	}

	public static void showLong(Context context, int resId) {
		toast(context, resId, Toast.LENGTH_LONG, false);
	}

	public static void showError(CharSequence text) {
		toast(null, text, Toast.LENGTH_SHORT, false);
	}

	public static void showError(int resId) {
		toast(null, resId, Toast.LENGTH_SHORT, false);
	}

	public static void showError(Context context, CharSequence text) {
		toast(context, text, Toast.LENGTH_SHORT, false);
	}

	public static void showError(Context context, int resId) {
		toast(context, resId, Toast.LENGTH_SHORT, false);
	}

	public static void showRes(int resId) {
		toast(null, resId, Toast.LENGTH_SHORT, false);
	}

	public static void showRes(Context context, int resId) {
		toast(context, resId, Toast.LENGTH_SHORT, false);
	}

	public static void showWarning(CharSequence text) {
		toast(null, text, Toast.LENGTH_SHORT, false);
	}

	public static void showWarning(int resId) {
		toast(null, resId, Toast.LENGTH_SHORT, false);
	}

	public static void showWarning(Context context, CharSequence text) {
		toast(context, text, Toast.LENGTH_SHORT, false);
	}

	public static void showWarning(Context context, int resId) {
		toast(context, resId, Toast.LENGTH_SHORT, false);
	}

	public static void showErrorToast(CharSequence text) {
		toast(null, text, Toast.LENGTH_SHORT, false);
	}

	public static void showErrorToast(int resId) {
		toast(null, resId, Toast.LENGTH_SHORT, false);
	}

	public static void showSuccess(CharSequence text) {
		toast(null, text, Toast.LENGTH_SHORT, false);
	}

	public static void showSuccess(int resId) {
		toast(null, resId, Toast.LENGTH_SHORT, false);
	}

	public static void showSuccess(Context context, CharSequence text) {
		toast(context, text, Toast.LENGTH_SHORT, false);
	}

	public static void showSuccess(Context context, int resId) {
		toast(context, resId, Toast.LENGTH_SHORT, false);
	}

	public static void showTextRes(int resId) {
		toast(null, resId, Toast.LENGTH_SHORT, false);
	}

	public static void showTextRes(Context context, int resId) {
		toast(context, resId, Toast.LENGTH_SHORT, false);
	}

	public static void showToastRes(int resId) {
		toast(null, resId, Toast.LENGTH_SHORT, false);
	}

	public static void showToastRes(Context context, int resId) {
		toast(context, resId, Toast.LENGTH_SHORT, false);
	}

	public static void showHint(CharSequence text) {
		toast(null, text, Toast.LENGTH_SHORT, false);
	}

	public static void showHint(int resId) {
		toast(null, resId, Toast.LENGTH_SHORT, false);
	}

	public static void showHint(Context context, CharSequence text) {
		toast(context, text, Toast.LENGTH_SHORT, false);
	}

	public static void showHint(Context context, int resId) {
		toast(context, resId, Toast.LENGTH_SHORT, false);
	}

	public static void showHintRes(int resId) {
		toast(null, resId, Toast.LENGTH_SHORT, false);
	}

	public static void showById(int resId) {
		toast(null, resId, Toast.LENGTH_SHORT, false);
	}

	public static void showErrorRes(int resId) {
		toast(null, resId, Toast.LENGTH_SHORT, false);
	}

	public static void showLongToast(CharSequence text) {
		toast(null, text, Toast.LENGTH_LONG, false);
	}

	public static void showLongToast(int resId) {
		toast(null, resId, Toast.LENGTH_LONG, false);
	}

	public static void showNotice(CharSequence text) {
		toast(null, text, Toast.LENGTH_SHORT, false);
	}

	public static void showNotice(int resId) {
		toast(null, resId, Toast.LENGTH_SHORT, false);
	}

	public static void showNotice(Context context, CharSequence text) {
		toast(context, text, Toast.LENGTH_SHORT, false);
	}

	public static void showNotice(Context context, int resId) {
		toast(context, resId, Toast.LENGTH_SHORT, false);
	}

	public static void showResToast(int resId) {
		toast(null, resId, Toast.LENGTH_SHORT, false);
	}

	public static void showCenter(CharSequence text) {
		toast(null, text, Toast.LENGTH_SHORT, true);
	}

	public static void showCenter(int resId) {
		toast(null, resId, Toast.LENGTH_SHORT, true);
	}

	public static void showPointToast(Context context, CharSequence text) {
		toast(context, text, Toast.LENGTH_SHORT, false);
	}

	public static void showPointToast(Context context, int resId) {
		toast(context, resId, Toast.LENGTH_SHORT, false);
	}

	public static void showShortRes(int resId) {
		toast(null, resId, Toast.LENGTH_SHORT, false);
	}
}
