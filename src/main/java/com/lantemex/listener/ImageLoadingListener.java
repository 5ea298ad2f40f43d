package com.lantemex.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.lantemex.assist.FailReason;

/**
 * Told how loading an image goes. The loader calls onLoadingStarted, onLoadingFailed,
 * onLoadingCancelled and onLoadingComplete; each passes on to its shorter-named form, so a
 * listener overrides whichever names it uses.
 */
public interface ImageLoadingListener {

	default void onLoadingStarted(String imageUri, View view) {
		onStarted(imageUri, view);
	}

	default void onStarted(String imageUri, View view) {
		onLoadStarted(imageUri, view);
	}

	default void onLoadStarted(String imageUri, View view) {
	}

	default void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		onFailed(imageUri, view, failReason);
	}

	default void onFailed(String imageUri, View view, FailReason failReason) {
		onLoadingFailed(imageUri, view);
	}

	default void onLoadingFailed(String imageUri, View view) {
		onLoadFailed(imageUri, view, null);
	}

	default void onLoadingCancelled(String imageUri, View view) {
		onCanceled(imageUri, view);
	}

	default void onCanceled(String imageUri, View view) {
		onLoadCancelled(imageUri, view);
	}

	default void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		onComplete(imageUri, view, loadedImage);
	}

	default void onComplete(String imageUri, View view, Bitmap loadedImage) {
		onLoadComplete(imageUri, view, loadedImage);
	}

	default void onLoadFailed(String imageUri, View view, FailReason failReason) {
	}

	default void onLoadCancelled(String imageUri, View view) {
	}

	default void onLoadComplete(String imageUri, View view, Bitmap loadedImage) {
	}
}
