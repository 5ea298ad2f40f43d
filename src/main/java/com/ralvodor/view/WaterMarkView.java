package com.ralvodor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Shows a picture with the kindergarten's watermark (logo and name) in its bottom right corner. */
public class WaterMarkView extends ImageView {

	public WaterMarkView(Context context) {
		super(context);
	}

	public WaterMarkView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Draws the picture over its bounds and the logo and text in the bottom right corner. */
	public static class WaterMarkDrawable extends Drawable {

		public String text;

		private final Bitmap picture;
		private final Bitmap logo;
		private final float density;
		private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
		private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		public WaterMarkDrawable(Context context, Bitmap picture, Bitmap logo) {
			this.picture = picture;
			this.logo = logo;
			this.density = context.getResources().getDisplayMetrics().density;
			textPaint.setColor(Color.WHITE);
			textPaint.setTextSize(12 * density);
			textPaint.setShadowLayer(2 * density, 0, 0, 0x80000000);
		}

		@Override
		public void draw(Canvas canvas) {
			Rect bounds = getBounds();
			if (picture != null) {
				canvas.drawBitmap(picture, null, bounds, bitmapPaint);
			}
			float margin = 8 * density;
			float right = bounds.right - margin;
			float bottom = bounds.bottom - margin;
			if (text != null && text.length() > 0) {
				float width = textPaint.measureText(text);
				canvas.drawText(text, right - width, bottom - textPaint.descent(), textPaint);
				bottom -= textPaint.getTextSize() + 4 * density;
			}
			if (logo != null) {
				float height = 24 * density;
				float width = logo.getHeight() == 0 ? 0 : height * logo.getWidth() / logo.getHeight();
				Rect dst = new Rect((int) (right - width), (int) (bottom - height), (int) right, (int) bottom);
				canvas.drawBitmap(logo, null, dst, bitmapPaint);
			}
		}

		@Override
		public void setAlpha(int alpha) {
			bitmapPaint.setAlpha(alpha);
			textPaint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
			bitmapPaint.setColorFilter(colorFilter);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}
}
