package com.ralvodor.notification.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A speech bubble with a text; its arrow points down from the bubble at a place given as a part
 * of the width (x ratio) — the y ratio sets how far down the arrow tip reaches below the bubble.
 */
public class NotificationBubbleView extends FrameLayout {

	private final TextView textView;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private final RectF rect = new RectF();
	private float arrowXRatio = 0.5f;
	private float arrowYRatio = 0.5f;

	public NotificationBubbleView(Context context) {
		this(context, null);
	}

	public NotificationBubbleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		paint.setColor(0xE6333333);
		textView = new TextView(context);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		int padding = dp(10);
		textView.setPadding(padding, padding, padding, padding);
		addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	public void setContent(String content) {
		textView.setText(content);
	}

	/** Where along the bubble's width the arrow is (0 left … 1 right). */
	public void setArrowXRatio(float ratio) {
		this.arrowXRatio = ratio;
		invalidate();
	}

	/** How much of the space below the bubble the arrow fills (0 … 1). */
	public void setArrowYRatio(float ratio) {
		this.arrowYRatio = ratio;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = dp(6);
		rect.set(textView.getLeft(), textView.getTop(), textView.getRight(), textView.getBottom());
		canvas.drawRoundRect(rect, radius, radius, paint);
		float below = getHeight() - rect.bottom;
		float arrowHeight = Math.max(dp(6), below * arrowYRatio);
		float x = rect.left + rect.width() * arrowXRatio;
		float half = dp(6);
		path.reset();
		path.moveTo(x - half, rect.bottom);
		path.lineTo(x + half, rect.bottom);
		path.lineTo(x, rect.bottom + arrowHeight);
		path.close();
		canvas.drawPath(path, paint);
		super.onDraw(canvas);
	}
}
