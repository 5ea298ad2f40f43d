package com.ralvodor.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/** A thin bar with a light band that runs across it over and over while something is in progress. */
public class ShadeProcessBar extends View {

	private static final long DURATION_MS = 1200;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ValueAnimator animator;
	private float fraction;

	public ShadeProcessBar(Context context) {
		super(context);
	}

	public ShadeProcessBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShadeProcessBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void start() {
		stop();
		animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(DURATION_MS);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setInterpolator(new LinearInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				fraction = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	public void stop() {
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
		fraction = 0f;
		invalidate();
	}

	public void startAnim() {
		start();
	}

	public void stopAnim() {
		stop();
	}

	public void startShade() {
		start();
	}

	public void stopShade() {
		stop();
	}

	public boolean isRunning() {
		return animator != null && animator.isRunning();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		if (width == 0 || animator == null) {
			return;
		}
		float band = width / 3f;
		float x = -band + (width + band) * fraction;
		paint.setShader(new LinearGradient(x, 0, x + band, 0, new int[]{0x00FFFFFF, 0x99FFFFFF, 0x00FFFFFF},
				null, Shader.TileMode.CLAMP));
		canvas.drawRect(0, 0, width, getHeight(), paint);
	}

	@Override
	protected void onDetachedFromWindow() {
		stop();
		super.onDetachedFromWindow();
	}
}
