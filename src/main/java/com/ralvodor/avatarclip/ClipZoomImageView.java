package com.ralvodor.avatarclip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The picture under the crop frame: pinch to zoom, drag to move; clip() cuts out the square
 * inside the frame (the view's width less the horizontal padding on each side).
 */
public class ClipZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {

	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private int horizontalPadding;
	private boolean placed;
	private float lastX, lastY;

	public ClipZoomImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, this);
	}

	public void setHorizontalPadding(int horizontalPadding) {
		this.horizontalPadding = horizontalPadding;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Drawable d = getDrawable();
		if (placed || d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		// At first the picture covers the frame and sits in the middle of the view.
		int frame = getWidth() - 2 * horizontalPadding;
		float scale = Math.max((float) frame / d.getIntrinsicWidth(), (float) frame / d.getIntrinsicHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) / 2, (getHeight() - d.getIntrinsicHeight() * scale) / 2);
		setImageMatrix(matrix);
		placed = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
					matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
					setImageMatrix(matrix);
				}
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				int remaining = event.getActionIndex() == 0 ? 1 : 0;
				lastX = event.getX(remaining);
				lastY = event.getY(remaining);
				break;
		}
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
		setImageMatrix(matrix);
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}

	/**
	 * The square inside the frame, as shown on screen.
	 */
	public Bitmap clip() {
		int width = Math.max(1, getWidth());
		int height = Math.max(1, getHeight());
		Bitmap whole = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		draw(new Canvas(whole));
		int frame = Math.max(1, Math.min(width - 2 * horizontalPadding, height));
		int top = Math.max(0, (height - frame) / 2);
		int left = Math.min(horizontalPadding, width - frame);
		return Bitmap.createBitmap(whole, Math.max(0, left), top, frame, frame);
	}
}
