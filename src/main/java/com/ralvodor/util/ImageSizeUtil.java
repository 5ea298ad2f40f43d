package com.ralvodor.util;

import android.content.Context;
import android.widget.ImageView;

import java.util.HashMap;

/** Picture sizes: the size of a picture file, and fitting an ImageView in a list row to a picture. */
public class ImageSizeUtil {

	private static int sScreenWidth;

	/** Remembers the screen width for the later size calculations. */
	public static void init(Context context) {
		sScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenWidth() {
		return sScreenWidth;
	}

	/** {width, height} of the picture file, upright. */
	public static int[] getImageSize(String path) {
		return BitmapFileLoader.getImageSize(path);
	}

	/** Sizes the ImageView for a picture of size "WxH" in the width left after noApplySize. */
	public static void fitImageSize(Context context, ImageView imageView, String size, float noApplySize,
			float smallWidthDp) {
		AppUtils.resizeImageView(context, imageView, size, noApplySize, smallWidthDp);
	}

	public static void openUrl(Context context, String url, boolean encoded, boolean hideBar,
			HashMap<String, String> params) {
		AppUtils.openWebView(context, url, encoded, hideBar, params);
	}
}
