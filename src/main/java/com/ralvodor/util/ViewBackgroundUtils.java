package com.ralvodor.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/** Puts pictures behind views. */
public class ViewBackgroundUtils {

	/** Makes bitmap the background of view. */
	public static void applyBitmap(Bitmap bitmap, View view) {
		if (view != null && bitmap != null) {
			view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
		}
	}
}
