package com.ralvodor.avatarclip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The crop frame drawn over the picture: a white square the width of the view less the horizontal
 * padding, the area around it dimmed.
 */
public class ClipImageBorderView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int horizontalPadding;

	public ClipImageBorderView(Context context) {
		super(context);
	}

	public void setHorizontalPadding(int horizontalPadding) {
		this.horizontalPadding = horizontalPadding;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		int frame = Math.min(width - 2 * horizontalPadding, height);
		int top = (height - frame) / 2;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xAA000000);
		canvas.drawRect(0, 0, width, top, paint);
		canvas.drawRect(0, top + frame, width, height, paint);
		canvas.drawRect(0, top, horizontalPadding, top + frame, paint);
		canvas.drawRect(width - horizontalPadding, top, width, top + frame, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(2);
		canvas.drawRect(horizontalPadding, top, width - horizontalPadding, top + frame, paint);
	}
}
