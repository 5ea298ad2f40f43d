package com.ralvodor.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmaps: scaling, drawing a view into one, saving to a file (and telling the gallery), and
 * letting go of the bitmaps views hold when a screen closes.
 */
public class BitmapUtil {

	private static final String TAG = "BitmapUtil";

	// ---- releasing ----

	/** Takes the picture and background off the view (and its children) and recycles their bitmaps. */
	public static void recycle(View view) {
		if (view == null) {
			return;
		}
		if (view instanceof ImageView) {
			ImageView image = (ImageView) view;
			Drawable d = image.getDrawable();
			image.setImageDrawable(null);
			recycleDrawable(d);
		}
		Drawable bg = view.getBackground();
		if (bg instanceof BitmapDrawable) {
			view.setBackground(null);
			recycleDrawable(bg);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				recycle(group.getChildAt(i));
			}
		}
	}

	private static void recycleDrawable(Drawable d) {
		if (d instanceof BitmapDrawable) {
			Bitmap b = ((BitmapDrawable) d).getBitmap();
			if (b != null && !b.isRecycled()) {
				b.recycle();
			}
		}
	}

	public static void recycleImageView(ImageView view) {
		recycle(view);
	}

	public static void release(View view) {
		recycle(view);
	}

	public static void releaseImageView(ImageView view) {
		recycle(view);
	}

	public static void recycleView(View view) {
		recycle(view);
	}

	public static void releaseViewBitmap(View view) {
		recycle(view);
	}

	// ---- making ----

	public static Bitmap scaleBitmap(Bitmap source, int width, int height) {
		return Bitmap.createScaledBitmap(source, Math.max(1, width), Math.max(1, height), true);
	}

	/** The view as it is drawn now. */
	public static Bitmap captureView(View view) {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	public static void setViewBackground(Bitmap bitmap, View view) {
		view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
	}

	// ---- saving ----

	/** An empty file at dir/name (its folder made), ready to be written. */
	public static File prepareFile(String dir, String name) {
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		File file = new File(folder, name);
		try {
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
		} catch (IOException e) {
			Log.e(TAG, "cannot create " + file, e);
		}
		return file;
	}

	/** Writes the bitmap (recycled after when asked); the file, or null when it failed. */
	public static File saveBitmap(String path, Bitmap bitmap, boolean recycle, Bitmap.CompressFormat format) {
		File file = new File(path);
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			if (!bitmap.compress(format, format == Bitmap.CompressFormat.PNG ? 100 : 90, out)) {
				Log.e(TAG, "cannot save " + path);
				return null;
			}
			out.flush();
			return file;
		} catch (IOException e) {
			Log.e(TAG, "cannot save " + path, e);
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
			if (recycle && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

	public static File saveBitmap(String path, Bitmap bitmap, boolean recycle) {
		return saveBitmap(path, bitmap, recycle, Bitmap.CompressFormat.JPEG);
	}

	/** Saves as dir/name.jpg. */
	public static File saveBitmap(Bitmap bitmap, String dir, String name) {
		return saveBitmap(new File(dir, name + ".jpg").getAbsolutePath(), bitmap, false);
	}

	public static File saveBitmapToFile(String path, Bitmap bitmap, boolean recycle) {
		return saveBitmap(path, bitmap, recycle);
	}

	public static File saveToFile(String path, Bitmap bitmap, boolean recycle) {
		return saveBitmap(path, bitmap, recycle);
	}

	public static File writeToFile(String path, Bitmap bitmap, boolean recycle) {
		return saveBitmap(path, bitmap, recycle);
	}

	/** Lets the gallery know the new file. */
	public static void notifyMediaScanner(Context context, File file) {
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
	}

	public static void refreshGallery(Context context, File file) {
		notifyMediaScanner(context, file);
	}
}
