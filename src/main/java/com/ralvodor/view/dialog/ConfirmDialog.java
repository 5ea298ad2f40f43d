package com.ralvodor.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app's confirm dialog, filled from a {@link DialogConfirmBean}: title, content, an
 * optional picture and a cancel + OK pair (btnType 0) or an OK button alone (btnType 1).
 * A tap closes it and tells the bean's listener the button (0 = cancel, 1 = OK).
 */
public class ConfirmDialog extends Dialog {

	private static final int BUTTON_CANCEL = 0;
	private static final int BUTTON_OK = 1;

	private final TextView titleView;
	private final TextView contentView;
	private final ImageView imageView;
	public final TextView cancelButton;
	public final TextView okButton;
	/** The OK button under its other name. */
	public final TextView confirmButton;

	private DialogConfirmBean bean = new DialogConfirmBean();

	public ConfirmDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		float density = context.getResources().getDisplayMetrics().density;
		int pad = (int) (16 * density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(pad, pad, pad, pad / 2);
		titleView = text(context, 18, 0xff333333);
		contentView = text(context, 15, 0xff666666);
		imageView = new ImageView(context);
		root.addView(titleView);
		root.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(contentView);
		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		cancelButton = text(context, 16, 0xff666666);
		okButton = text(context, 16, 0xff3a9ff0);
		confirmButton = okButton;
		cancelButton.setPadding(pad, pad, pad, pad);
		okButton.setPadding(pad, pad, pad, pad);
		buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		buttons.addView(okButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		root.addView(buttons);
		setContentView(root);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tapped(v, BUTTON_CANCEL);
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tapped(v, BUTTON_OK);
			}
		});
	}

	public ConfirmDialog(Context context, DialogConfirmBean bean) {
		this(context);
		setConfirmBean(bean);
	}

	private static TextView text(Context context, int sp, int color) {
		TextView tv = new TextView(context);
		tv.setTextSize(sp);
		tv.setTextColor(color);
		tv.setGravity(Gravity.CENTER);
		return tv;
	}

	private void tapped(View button, int which) {
		dismiss();
		if (bean != null && bean.mOnClickBtn != null) {
			bean.mOnClickBtn.onClick(button, which);
		}
	}

	public void setConfirmBean(DialogConfirmBean bean) {
		this.bean = bean == null ? new DialogConfirmBean() : bean;
	}

	public void setData(DialogConfirmBean bean) {
		setConfirmBean(bean);
	}

	public void setConfig(DialogConfirmBean bean) {
		setConfirmBean(bean);
	}

	/** Shows the bean's texts as they are now. */
	@Override
	public void show() {
		Context context = getContext();
		titleView.setText(bean.mTitle);
		titleView.setVisibility(TextUtils.isEmpty(bean.mTitle) ? View.GONE : View.VISIBLE);
		contentView.setText(bean.mContent);
		contentView.setVisibility(TextUtils.isEmpty(bean.mContent) ? View.GONE : View.VISIBLE);
		imageView.setImageDrawable(bean.mDrawableImg);
		imageView.setVisibility(bean.mDrawableImg == null ? View.GONE : View.VISIBLE);
		okButton.setText(TextUtils.isEmpty(bean.mOkText) ? context.getString(android.R.string.ok) : bean.mOkText);
		cancelButton.setText(TextUtils.isEmpty(bean.mCancelText) ? context.getString(android.R.string.cancel) : bean.mCancelText);
		cancelButton.setVisibility(bean.btnType == 1 ? View.GONE : View.VISIBLE);
		super.show();
	}

	/** Hears which button was tapped: 0 cancel, 1 OK. */
	public abstract static class ConfirmListener extends DialogClickListener {

		@Override
		public void onOptionClick(View v, int which) {
			onChoice(v, which);
		}

		public void onChoice(View v, int whichButton) {
		}
	}

	/** The listener hears the next tap on the dialog's buttons. */
	public void setConfirmListener(ConfirmListener listener) {
		bean.mOnClickBtn = listener;
	}

	public TextView getTitleText() {
		return titleView;
	}

	public TextView getContentText() {
		return contentView;
	}

	/** A confirm dialog a screen keeps: its message and the listener of its buttons. */
	public static class Config {
		public String message;
		public ConfirmListener listener;
	}
}
