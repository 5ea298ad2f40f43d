package com.ralvodor.view.Custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A title bar: a back part on the left (arrow and text; a tap closes the screen), the title in the
 * middle, and an action button on the right (id btn_right_most) that is hidden until shown.
 */
public class CusTitleBar extends RelativeLayout {

	public ImageView leftImageView;
	public TextView leftTextView;
	public TextView titleTextView;
	public TextView rightButton;
	private LinearLayout leftLayout;

	public CusTitleBar(Context context) {
		super(context);
		init(context);
	}

	public CusTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CusTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(final Context context) {
		int padding = dp(12);
		leftLayout = new LinearLayout(context);
		leftLayout.setOrientation(LinearLayout.HORIZONTAL);
		leftLayout.setGravity(Gravity.CENTER_VERTICAL);
		leftLayout.setPadding(padding, 0, padding, 0);
		leftImageView = new ImageView(context);
		leftImageView.setImageResource(android.R.drawable.ic_media_previous);
		leftLayout.addView(leftImageView, new LinearLayout.LayoutParams(dp(20), dp(20)));
		leftTextView = new TextView(context);
		leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		leftTextView.setTextColor(Color.DKGRAY);
		leftLayout.addView(leftTextView);
		leftLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (context instanceof Activity) {
					((Activity) context).onBackPressed();
				}
			}
		});
		LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		leftParams.addRule(ALIGN_PARENT_LEFT);
		addView(leftLayout, leftParams);

		titleTextView = new TextView(context);
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		titleTextView.setTextColor(Color.BLACK);
		titleTextView.setSingleLine(true);
		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleParams.addRule(CENTER_IN_PARENT);
		addView(titleTextView, titleParams);

		rightButton = new TextView(context);
		int id = getResources().getIdentifier("btn_right_most", "id", context.getPackageName());
		if (id != 0) {
			rightButton.setId(id);
		}
		rightButton.setText(android.R.string.ok);
		rightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		rightButton.setGravity(Gravity.CENTER);
		rightButton.setPadding(padding, 0, padding, 0);
		rightButton.setVisibility(GONE);
		LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		rightParams.addRule(ALIGN_PARENT_RIGHT);
		addView(rightButton, rightParams);
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	public void setTitle(int resId) {
		titleTextView.setText(resId);
	}

	public void setTitle(CharSequence title) {
		titleTextView.setText(title);
	}

	public void showRightButton() {
		rightButton.setVisibility(VISIBLE);
	}

	/** The right button's clicks go to this listener (its view id is btn_right_most). */
	public void setButtonClickListener(OnClickListener listener) {
		rightButton.setOnClickListener(listener);
	}

	/** Shows the right action button and sends its clicks to this listener. */
	public void setActionClickListener(OnClickListener listener) {
		showRightButton();
		rightButton.setOnClickListener(listener);
	}
}
