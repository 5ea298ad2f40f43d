package com.ralvodor.mode;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A template slot: the user drags the photo inside the slot to place it; a tap (no drag) tells
 * the preview's handler which slot and which photo were tapped (what = slot, arg1 = photo index).
 */
public class TouchImageView extends ImageView {

	private Handler handler;
	private int slot;
	private int imageIndex;
	private float downX, downY, lastX, lastY;
	private boolean dragged;

	public TouchImageView(Context context) {
		super(context);
	}

	public void bind(Handler handler, int slot, int imageIndex) {
		this.handler = handler;
		this.slot = slot;
		this.imageIndex = imageIndex;
	}

	public void setHandler(Handler handler, int slot, int imageIndex) {
		bind(handler, slot, imageIndex);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = event.getX();
				downY = lastY = event.getY();
				dragged = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				if (Math.abs(event.getX() - downX) > 10 || Math.abs(event.getY() - downY) > 10) {
					dragged = true;
				}
				if (dragged && getDrawable() != null) {
					Matrix matrix = new Matrix(getImageMatrix());
					matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
					setScaleType(ScaleType.MATRIX);
					setImageMatrix(matrix);
				}
				lastX = event.getX();
				lastY = event.getY();
				return true;
			case MotionEvent.ACTION_UP:
				if (!dragged) {
					performClick();
					if (handler != null) {
						Message.obtain(handler, slot, imageIndex, 0).sendToTarget();
					}
				}
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}
}
