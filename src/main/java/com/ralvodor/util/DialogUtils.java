package com.ralvodor.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

/**
 * Confirm dialogs: a message (and title) with one or two buttons. A button's listener may be
 * a View.OnClickListener or a DialogInterface.OnClickListener; the dialog closes on a tap.
 */
public class DialogUtils {

	private static DialogInterface.OnClickListener wrap(final Object listener) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener instanceof DialogInterface.OnClickListener) {
					((DialogInterface.OnClickListener) listener).onClick(dialog, which);
				} else if (listener instanceof View.OnClickListener) {
					View button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which) : null;
					((View.OnClickListener) listener).onClick(button);
				}
				dialog.dismiss();
			}
		};
	}

	/**
	 * The full form: message, title, the message's gravity (0 = default), the left button's
	 * listener, the right button's listener, the left and right button texts (a null text
	 * leaves that button out) and the button style flags.
	 */
	public static AlertDialog showDialog(Context context, String message, String title, int gravity, Object leftListener,
			Object rightListener, String leftText, String rightText, int flags) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		if (leftText != null) {
			builder.setNegativeButton(leftText, wrap(leftListener));
		}
		if (rightText != null) {
			builder.setPositiveButton(rightText, wrap(rightListener));
		}
		AlertDialog dialog = builder.create();
		dialog.show();
		if (gravity != 0) {
			TextView text = (TextView) dialog.findViewById(android.R.id.message);
			if (text != null) {
				text.setGravity(gravity);
			}
		}
		return dialog;
	}

	public static AlertDialog showConfirmDialog(Context context, String message, String title, int gravity, Object leftListener,
			Object rightListener, String leftText, String rightText, int flags) {
		return showDialog(context, message, title, gravity, leftListener, rightListener, leftText, rightText, flags);
	}

	public static AlertDialog showNotice(Context context, String message, String title, int gravity, Object leftListener,
			Object rightListener, String leftText, String rightText, int flags) {
		return showDialog(context, message, title, gravity, leftListener, rightListener, leftText, rightText, flags);
	}

	/** Title, message, cancel and OK (the listener is told of OK). */
	public static AlertDialog showConfirmDialog(Context context, String title, String message, Object okListener) {
		return showDialog(context, message, title, 0, null, okListener, context.getString(android.R.string.cancel),
				context.getString(android.R.string.ok), 0);
	}

	public static AlertDialog showConfirm(Context context, String title, String message, Object okListener) {
		return showConfirmDialog(context, title, message, okListener);
	}

	/** A message with cancel and OK, each with its listener. */
	public static AlertDialog showConfirmDialog(Context context, String message, View.OnClickListener okListener,
			View.OnClickListener cancelListener) {
		return showDialog(context, message, "", 0, cancelListener, okListener, context.getString(android.R.string.cancel),
				context.getString(android.R.string.ok), 0);
	}

	/** A dialog holding the view (not shown yet). */
	/** Shows a dialog holding the given view (its callers set it up further once it is shown). */
	public static AlertDialog createDialog(Context context, View content) {
		AlertDialog dialog = new AlertDialog.Builder(context).setView(content).create();
		dialog.show();
		return dialog;
	}

	public static AlertDialog showDialog(Context context, View content) {
		return createDialog(context, content);
	}

	/** A list to pick from; the listener is told the dialog's list and the position picked. */
	public static AlertDialog showListDialog(Context context, String title, String[] items,
			final AdapterView.OnItemClickListener listener) {
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						if (listener != null) {
							listener.onItemClick(((AlertDialog) d).getListView(), null, which, which);
						}
					}
				}).create();
		dialog.show();
		return dialog;
	}
}
