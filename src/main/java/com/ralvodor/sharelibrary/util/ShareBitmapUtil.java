package com.ralvodor.sharelibrary.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/** Pictures of views for sharing and saving. */
public class ShareBitmapUtil {

	/** The web view as drawn now, or null when it has no size yet. */
	public static Bitmap captureWebView(View webView) {
		if (webView == null || webView.getWidth() <= 0 || webView.getHeight() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
		webView.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** The whole page of the web view, measured at the screen's width. */
	public static Bitmap captureWebView(Context context, View webView) {
		if (webView == null) {
			return null;
		}
		int width = context.getResources().getDisplayMetrics().widthPixels;
		webView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int height = webView.getMeasuredHeight();
		if (height <= 0) {
			return null;
		}
		webView.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		webView.draw(new Canvas(bitmap));
		return bitmap;
	}
}
