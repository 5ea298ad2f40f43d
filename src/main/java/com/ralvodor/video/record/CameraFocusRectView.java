package com.ralvodor.video.record;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Draws the camera's focus square around the point the user tapped.
 */
public class CameraFocusRectView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int halfSize;
	private int centerX;
	private int centerY;
	private boolean showing;

	public CameraFocusRectView(Context context) {
		super(context);
		init();
	}

	public CameraFocusRectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CameraFocusRectView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.GREEN);
		paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f,
				getResources().getDisplayMetrics()));
		halfSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35,
				getResources().getDisplayMetrics());
	}

	/** Shows the focus square centred on (x, y). */
	public void showAt(int x, int y) {
		centerX = x;
		centerY = y;
		showing = true;
		invalidate();
	}

	/** Hides the focus square. */
	public void clear() {
		showing = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (showing) {
			canvas.drawRect(centerX - halfSize, centerY - halfSize, centerX + halfSize, centerY + halfSize, paint);
		}
	}
}
