package com.ralvodor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * The one "please wait" dialog of the app (a message with a spinner), plus showing and
 * dismissing other dialogs safely (not on a finishing screen).
 */
public class ProgressDialogUtil {

	/** Told once the progress dialog has closed (override onComplete or onDismiss). */
	public interface ProgressDialogCallback {
		default void onComplete() {
			onDismiss();
		}

		default void onDismiss() {
		}
	}

	/** Told when the user cancels the progress dialog. */
	public interface CancelListener {
		void onCancel();
	}

	private static ProgressDialog progressDialog;
	private static boolean cancelable = true;
	private static ProgressDialogCallback callback;

	public static void setCancelable(boolean value) {
		cancelable = value;
		if (progressDialog != null) {
			progressDialog.setCancelable(value);
		}
	}

	public static void setCallback(ProgressDialogCallback cb) {
		callback = cb;
	}

	private static boolean usable(Context context) {
		return context != null && !(context instanceof Activity && ((Activity) context).isFinishing());
	}

	public static void show(Context context, String message, boolean cancel) {
		dismiss();
		if (!usable(context)) {
			return;
		}
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		dialog.setCancelable(cancel);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (progressDialog == d) {
					progressDialog = null;
				}
				ProgressDialogCallback cb = callback;
				if (cb != null) {
					cb.onComplete();
				}
			}
		});
		progressDialog = dialog;
		dialog.show();
	}

	public static void show(Context context, String message) {
		show(context, message, cancelable);
	}

	public static void show(Context context, String message, final CancelListener listener) {
		show(context, message, true);
		if (progressDialog != null && listener != null) {
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					listener.onCancel();
				}
			});
		}
	}

	public static void show(Context context, String message, DialogInterface.OnKeyListener keyListener) {
		show(context, message, cancelable);
		if (progressDialog != null) {
			progressDialog.setOnKeyListener(keyListener);
		}
	}

	/** A progress dialog with a spinner (not shown yet). */
	public static ProgressDialog create(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setIndeterminate(true);
		dialog.setCancelable(cancelable);
		return dialog;
	}

	public static void showDialog(Context context, String message) {
		show(context, message);
	}

	public static void showProgress(Context context, String message) {
		show(context, message);
	}

	public static void showLoading(Context context, String message) {
		show(context, message);
	}

	public static boolean isShowing() {
		return progressDialog != null && progressDialog.isShowing();
	}

	public static void dismiss() {
		ProgressDialog dialog = progressDialog;
		progressDialog = null;
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (IllegalArgumentException e) {
				// its window is already gone with its activity
			}
		}
	}

	public static void dismissDialog() {
		dismiss();
	}

	public static void dismissLoading() {
		dismiss();
	}

	public static void dismissProgress() {
		dismiss();
	}

	// ---- other dialogs ----

	/** Shows the dialog unless its screen is finishing. */
	public static void show(Dialog dialog) {
		if (dialog != null && !dialog.isShowing() && usable(ownerOf(dialog))) {
			dialog.show();
		}
	}

	public static void dismiss(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (IllegalArgumentException e) {
				// its window is already gone with its activity
			}
		}
	}

	public static void dismissDialog(Dialog dialog) {
		dismiss(dialog);
	}

	private static Context ownerOf(Dialog dialog) {
		Context c = dialog.getContext();
		while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
			Context base = ((android.content.ContextWrapper) c).getBaseContext();
			if (base == c) {
				break;
			}
			c = base;
		}
		return c;
	}

	/** A dialog holding the view (not shown yet). */
	public static AlertDialog createDialog(Context context, View content) {
		return new AlertDialog.Builder(context).setView(content).create();
	}

	/** A dialog holding the view, shown at once. */
	public static AlertDialog showDialog(View content) {
		AlertDialog dialog = createDialog(content.getContext(), content);
		show(dialog);
		return dialog;
	}
}
