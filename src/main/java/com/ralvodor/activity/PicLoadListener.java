package com.ralvodor.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.lantemex.listener.ImageLoadingListener;
import com.lantemex.assist.FailReason;

/**
 * Shows a picture's progress view while the picture of the share page loads and hides it once
 * the load ends, whatever its outcome.
 */
public class PicLoadListener implements ImageLoadingListener {

	private final View progress;

	public PicLoadListener(Context context, View progress, int picCount) {
		this.progress = progress;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		progress.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		progress.setVisibility(View.GONE);
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		progress.setVisibility(View.GONE);
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		progress.setVisibility(View.GONE);
	}
}
