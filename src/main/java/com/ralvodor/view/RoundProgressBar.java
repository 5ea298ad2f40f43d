package com.ralvodor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A ring that fills clockwise from the top as progress goes from 0 to max. */
public class RoundProgressBar extends View {

	protected final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final RectF oval = new RectF();
	private int max = 100;
	private int progress;

	public RoundProgressBar(Context context) {
		super(context);
		init();
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		float stroke = 4 * getResources().getDisplayMetrics().density;
		backgroundPaint.setStyle(Paint.Style.STROKE);
		backgroundPaint.setStrokeWidth(stroke);
		backgroundPaint.setColor(0xFFE5E5E5);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(stroke);
		progressPaint.setStrokeCap(Paint.Cap.ROUND);
		progressPaint.setColor(0xFFFF9900);
	}

	public synchronized void setMax(int max) {
		this.max = Math.max(0, max);
		if (progress > this.max) {
			progress = this.max;
		}
		postInvalidate();
	}

	public synchronized int getMax() {
		return max;
	}

	public synchronized void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(progress, max));
		postInvalidate();
	}

	public synchronized int getProgress() {
		return progress;
	}

	/** Where the ring starts (degrees, 0 = 3 o'clock) and how far round it goes. */
	protected float startAngle() {
		return -90f;
	}

	protected float sweepAngle() {
		return 360f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float half = progressPaint.getStrokeWidth() / 2;
		float size = Math.min(getWidth(), getHeight());
		float left = (getWidth() - size) / 2 + half;
		float top = (getHeight() - size) / 2 + half;
		oval.set(left, top, left + size - 2 * half, top + size - 2 * half);
		canvas.drawArc(oval, startAngle(), sweepAngle(), false, backgroundPaint);
		float fraction = max == 0 ? 0 : (float) getProgress() / max;
		canvas.drawArc(oval, startAngle(), sweepAngle() * fraction, false, progressPaint);
	}
}
