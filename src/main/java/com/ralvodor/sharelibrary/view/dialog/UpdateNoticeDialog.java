package com.ralvodor.sharelibrary.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Tells the user about a new version: the notice text and its signature, one button. A forced
 * update can't be closed without the button.
 */
public class UpdateNoticeDialog {

	public interface OnConfirmListener {
		void onConfirm();
	}

	private final AlertDialog dialog;

	private UpdateNoticeDialog(AlertDialog dialog) {
		this.dialog = dialog;
	}

	public void display() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public static class Builder {
		private final Context context;
		private String content;
		private String sign;
		private String buttonText;
		private boolean forceUpdate;
		private OnConfirmListener listener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setContent(String content) {
			this.content = content;
			return this;
		}

		public Builder setSign(String sign) {
			this.sign = sign;
			return this;
		}

		public Builder setButtonText(String buttonText) {
			this.buttonText = buttonText;
			return this;
		}

		public Builder setForceUpdate(boolean forceUpdate) {
			this.forceUpdate = forceUpdate;
			return this;
		}

		public Builder setOnConfirmListener(OnConfirmListener listener) {
			this.listener = listener;
			return this;
		}

		public UpdateNoticeDialog build() {
			String message = content == null ? "" : content;
			if (sign != null && sign.length() > 0) {
				message += "\n\n" + sign;
			}
			DialogInterface.OnClickListener confirm = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					if (listener != null) {
						listener.onConfirm();
					}
				}
			};
			AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message)
					.setCancelable(!forceUpdate);
			if (buttonText != null) {
				builder.setPositiveButton(buttonText, confirm);
			} else {
				builder.setPositiveButton(android.R.string.ok, confirm);
			}
			if (!forceUpdate) {
				builder.setNegativeButton(android.R.string.cancel, null);
			}
			AlertDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(!forceUpdate);
			return new UpdateNoticeDialog(dialog);
		}
	}
}
