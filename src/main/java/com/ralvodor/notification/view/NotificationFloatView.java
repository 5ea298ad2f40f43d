package com.ralvodor.notification.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/** A floating notice card: an icon, a title, a text, an action word and a close button. */
public class NotificationFloatView extends LinearLayout {

	private final ImageView iconView;
	private final TextView titleView;
	private final TextView contentView;
	private final TextView actionView;
	private final TextView closeView;

	public NotificationFloatView(Context context) {
		this(context, null);
	}

	public NotificationFloatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int padding = dp(12);
		setPadding(padding, padding, padding, padding);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.WHITE);
		background.setCornerRadius(dp(8));
		setBackground(background);
		iconView = new ImageView(context);
		addView(iconView, new LayoutParams(dp(40), dp(40)));
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setPadding(padding, 0, padding, 0);
		titleView = new TextView(context);
		titleView.setTextColor(0xFF333333);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		contentView = new TextView(context);
		contentView.setTextColor(0xFF999999);
		contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		texts.addView(titleView);
		texts.addView(contentView);
		addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		actionView = new TextView(context);
		actionView.setTextColor(0xFFFF9900);
		actionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		addView(actionView);
		closeView = new TextView(context);
		closeView.setText("×");
		closeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		closeView.setPadding(padding, 0, 0, 0);
		addView(closeView);
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/** Fills the card; iconUrl is loaded from the network; a tap on the close button calls closeListener, one elsewhere the card's own listener. */
	public void showContent(String iconUrl, String title, String content, String actionText,
			OnClickListener closeListener) {
		if (!TextUtils.isEmpty(iconUrl)) {
			Glide.with(getContext()).load(iconUrl).into(iconView);
		}
		titleView.setText(title);
		contentView.setText(content);
		actionView.setText(actionText);
		actionView.setVisibility(TextUtils.isEmpty(actionText) ? GONE : VISIBLE);
		closeView.setOnClickListener(closeListener);
	}
}
