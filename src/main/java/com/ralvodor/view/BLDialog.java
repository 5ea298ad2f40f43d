package com.ralvodor.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A message dialog with a left (cancel) and a right (confirm) button, or only one of them. Built
 * with BLDialog.Builder; the choice reaches a DialogListener or an OnButtonClickListener.
 */
public class BLDialog {

	public enum ButtonType {
		LEFT, RIGHT, BOTH
	}

	/** Told which way the dialog was closed. */
	public interface DialogListener {
		void onConfirm();

		void onCancel();
	}

	/** Told which button was pressed. */
	public interface OnButtonClickListener {
		void onLeftClick();

		void onRightClick();
	}

	private final AlertDialog dialog;

	private BLDialog(AlertDialog dialog) {
		this.dialog = dialog;
	}

	public void show() {
		dialog.show();
	}

	public void showDialog() {
		show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	public static class Builder {

		private final Context context;
		private String title;
		private String message;
		private String leftText;
		private String rightText;
		private ButtonType buttonType = ButtonType.BOTH;
		private DialogListener dialogListener;
		private OnButtonClickListener buttonListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setLeftText(String leftText) {
			this.leftText = leftText;
			return this;
		}

		public Builder setRightText(String rightText) {
			this.rightText = rightText;
			return this;
		}

		public Builder setButtonType(ButtonType buttonType) {
			this.buttonType = buttonType;
			return this;
		}

		public Builder setListener(DialogListener listener) {
			this.dialogListener = listener;
			return this;
		}

		public Builder setListener(OnButtonClickListener listener) {
			this.buttonListener = listener;
			return this;
		}

		public BLDialog create() {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			if (title != null) {
				builder.setTitle(title);
			}
			builder.setMessage(message);
			if (buttonType != ButtonType.RIGHT) {
				DialogInterface.OnClickListener left = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						if (dialogListener != null) {
							dialogListener.onCancel();
						}
						if (buttonListener != null) {
							buttonListener.onLeftClick();
						}
					}
				};
				if (leftText != null) {
					builder.setNegativeButton(leftText, left);
				} else {
					builder.setNegativeButton(android.R.string.cancel, left);
				}
			}
			if (buttonType != ButtonType.LEFT) {
				DialogInterface.OnClickListener right = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						if (dialogListener != null) {
							dialogListener.onConfirm();
						}
						if (buttonListener != null) {
							buttonListener.onRightClick();
						}
					}
				};
				if (rightText != null) {
					builder.setPositiveButton(rightText, right);
				} else {
					builder.setPositiveButton(android.R.string.ok, right);
				}
			}
			return new BLDialog(builder.create());
		}

		public BLDialog build() {
			return create();
		}
	}
}
