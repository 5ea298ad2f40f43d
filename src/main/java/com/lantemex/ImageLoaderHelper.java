package com.lantemex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lantemex.listener.ImageLoadingListener;
import com.lantemex.assist.FailReason;

/** Shows images (a web address, a file URI or a resource) in image views, through Glide. */
public class ImageLoaderHelper {

	private static final ImageLoaderHelper INSTANCE = new ImageLoaderHelper();

	public static ImageLoaderHelper getInstance() {
		return INSTANCE;
	}

	public static void displayImage(Context context, String url, ImageView imageView) {
		Glide.with(context).load(url).into(imageView);
	}

	public static void display(Context context, String url, ImageView imageView) {
		displayImage(context, url, imageView);
	}

	public static void loadImage(Context context, String url, ImageView imageView) {
		displayImage(context, url, imageView);
	}

	/** A local file's URI or path. */
	public static void displayLocal(Context context, String uri, ImageView imageView) {
		displayImage(context, uri, imageView);
	}

	public static void displayResource(Context context, int resId, ImageView imageView) {
		Glide.with(context).load(resId).into(imageView);
	}

	public static void loadDrawable(Context context, int resId, ImageView imageView) {
		displayResource(context, resId, imageView);
	}

	/** With a picture while loading and one when it fails. */
	public static void display(Context context, int loadingRes, int failRes, String url, ImageView imageView) {
		Glide.with(context).load(url).placeholder(loadingRes).error(failRes).into(imageView);
	}

	public static void loadImage(Context context, int loadingRes, int failRes, String url, ImageView imageView) {
		display(context, loadingRes, failRes, url, imageView);
	}

	/** A resource (such as an animated one), with pictures while loading and on failure. */
	public static void displayWithPlaceholder(Context context, int resId, int loadingRes, int failRes, ImageView imageView) {
		Glide.with(context).load(resId).placeholder(loadingRes).error(failRes).into(imageView);
	}

	/** Shows the image and tells the listener how loading went. */
	public void displayImage(final String url, final ImageView imageView, final ImageLoadingListener listener) {
		if (listener != null) {
			listener.onLoadingStarted(url, imageView);
		}
		Glide.with(imageView.getContext()).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
				imageView.setImageBitmap(resource);
				if (listener != null) {
					listener.onLoadingComplete(url, imageView, resource);
				}
			}

			@Override
			public void onLoadFailed(Exception e, Drawable errorDrawable) {
				if (listener != null) {
					listener.onLoadingFailed(url, imageView, new FailReason(FailReason.FailType.UNKNOWN, e));
				}
			}
		});
	}
}
