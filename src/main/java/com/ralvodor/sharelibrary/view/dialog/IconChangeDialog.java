package com.ralvodor.sharelibrary.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Offers to switch the app icon: the icon on its background, a text and one button. */
public class IconChangeDialog {

	public interface OnConfirmListener {
		void onConfirm();
	}

	private final Dialog dialog;

	private IconChangeDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	public void display() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	public static class Builder {
		private final Context context;
		private int icon;
		private int background;
		private String content;
		private String buttonText;
		private OnConfirmListener listener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setIcon(int icon) {
			this.icon = icon;
			return this;
		}

		public Builder setBackground(int background) {
			this.background = background;
			return this;
		}

		public Builder setContent(String content) {
			this.content = content;
			return this;
		}

		public Builder setButtonText(String buttonText) {
			this.buttonText = buttonText;
			return this;
		}

		public Builder setOnConfirmListener(OnConfirmListener listener) {
			this.listener = listener;
			return this;
		}

		public IconChangeDialog build() {
			final Dialog dialog = new Dialog(context);
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
					context.getResources().getDisplayMetrics());
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setGravity(Gravity.CENTER_HORIZONTAL);
			layout.setPadding(padding, padding, padding, padding);
			layout.setBackgroundColor(Color.WHITE);
			ImageView iconView = new ImageView(context);
			if (background != 0) {
				iconView.setBackgroundResource(background);
			}
			if (icon != 0) {
				iconView.setImageResource(icon);
			}
			layout.addView(iconView);
			TextView text = new TextView(context);
			text.setText(content);
			text.setPadding(0, padding, 0, padding);
			layout.addView(text);
			Button button = new Button(context);
			if (buttonText != null) {
				button.setText(buttonText);
			} else {
				button.setText(android.R.string.ok);
			}
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (listener != null) {
						listener.onConfirm();
					}
				}
			});
			layout.addView(button);
			dialog.setContentView(layout);
			return new IconChangeDialog(dialog);
		}
	}
}
