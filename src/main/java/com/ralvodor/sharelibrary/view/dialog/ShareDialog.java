package com.ralvodor.sharelibrary.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * Asks before sharing to a contact: the title of what is shared, the contact's picture and name,
 * and a box for a message that goes with it. "Send" passes the message to the listener.
 */
public class ShareDialog {

	public interface OnShareListener {
		void onCancel();

		/** message: the text typed in the box ("" when none). */
		void onShare(String message);
	}

	private final AlertDialog dialog;

	private ShareDialog(AlertDialog dialog) {
		this.dialog = dialog;
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public static class Builder {
		private final Context context;
		private String title;
		private String avatar;
		private String name;
		private OnShareListener listener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setAvatar(String avatarUrl) {
			this.avatar = avatarUrl;
			return this;
		}

		public Builder setName(String name) {
			this.name = name;
			return this;
		}

		public Builder setListener(OnShareListener listener) {
			this.listener = listener;
			return this;
		}

		public ShareDialog create() {
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
					context.getResources().getDisplayMetrics());
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(padding, padding, padding, 0);
			LinearLayout who = new LinearLayout(context);
			who.setGravity(Gravity.CENTER_VERTICAL);
			ImageView avatarView = new ImageView(context);
			who.addView(avatarView, new LinearLayout.LayoutParams(padding * 2, padding * 2));
			if (!TextUtils.isEmpty(avatar)) {
				Glide.with(context).load(avatar).into(avatarView);
			}
			TextView nameView = new TextView(context);
			nameView.setText(name);
			nameView.setPadding(padding / 2, 0, 0, 0);
			who.addView(nameView);
			layout.addView(who);
			TextView titleView = new TextView(context);
			titleView.setText(title);
			titleView.setPadding(0, padding / 2, 0, padding / 2);
			layout.addView(titleView);
			final EditText input = new EditText(context);
			layout.addView(input);
			AlertDialog dialog = new AlertDialog.Builder(context)
					.setView(layout)
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface d, int which) {
							if (listener != null) {
								listener.onCancel();
							}
						}
					})
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface d, int which) {
							if (listener != null) {
								listener.onShare(input.getText().toString().trim());
							}
						}
					})
					.create();
			return new ShareDialog(dialog);
		}
	}
}
