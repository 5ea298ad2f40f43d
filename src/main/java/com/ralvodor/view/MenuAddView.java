package com.ralvodor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The "+" button of the publish menu: orange in the add state, grey otherwise (the open menu turns
 * it into a close mark by rotating it with setRotation).
 */
public class MenuAddView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean addState = true;

	public MenuAddView(Context context) {
		super(context);
		init();
	}

	public MenuAddView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		paint.setColor(0xFFFF9900);
		paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setAddState(boolean addState) {
		this.addState = addState;
		paint.setColor(addState ? 0xFFFF9900 : 0xFF333333);
		invalidate();
	}

	public boolean isAddState() {
		return addState;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float half = Math.min(cx, cy) * 0.5f;
		canvas.drawLine(cx - half, cy, cx + half, cy, paint);
		canvas.drawLine(cx, cy - half, cx, cy + half, paint);
	}
}
