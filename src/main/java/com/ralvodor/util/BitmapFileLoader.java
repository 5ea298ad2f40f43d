package com.ralvodor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Reads local pictures for upload and display: sizes, EXIF rotation, and JPEG copies scaled down
 * to an upload size, written to the cache folder (java.io.tmpdir is the app's cache dir on Android).
 * While "original" is chosen in the picker, the picture files are used as they are.
 */
public class BitmapFileLoader {

	private static final String TAG = "BitmapFileLoader";
	/** Longest side of a compressed picture. */
	private static final int DEFAULT_MAX_SIZE = 1280;
	private static final int DEFAULT_QUALITY = 80;

	private static boolean sOriginal;

	public static void setOriginal(boolean original) {
		sOriginal = original;
	}

	/** Width and height of a picture file, {0, 0} when it can't be read. */
	public static int[] getImageSize(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int width = Math.max(options.outWidth, 0);
		int height = Math.max(options.outHeight, 0);
		int degree = getRotateDegree(path);
		if (degree == 90 || degree == 270) {
			return new int[]{height, width};
		}
		return new int[]{width, height};
	}

	/** Width and height of a video file, {0, 0} when it can't be read. */
	public static int[] getVideoSize(String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			int width = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
			int height = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
			int rotation = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
			if (rotation == 90 || rotation == 270) {
				return new int[]{height, width};
			}
			return new int[]{width, height};
		} catch (RuntimeException e) {
			Log.w(TAG, "video size: " + path, e);
			return new int[]{0, 0};
		} finally {
			release(retriever);
		}
	}

	/** Length of a video in milliseconds, 0 when it can't be read. */
	public static long getVideoDuration(String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			return TextUtils.isEmpty(duration) ? 0 : Long.parseLong(duration);
		} catch (RuntimeException e) {
			Log.w(TAG, "video duration: " + path, e);
			return 0;
		} finally {
			release(retriever);
		}
	}

	/** The EXIF rotation of a picture in degrees (0, 90, 180 or 270). */
	public static int getRotateDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				default:
					return 0;
			}
		} catch (IOException | RuntimeException e) {
			return 0;
		}
	}

	/** The picture scaled down to the upload size and turned upright, or null. */
	public static Bitmap decodeFile(String path) {
		return decode(path, DEFAULT_MAX_SIZE);
	}

	public static Bitmap loadBitmap(String path) {
		return decode(path, DEFAULT_MAX_SIZE);
	}

	/**
	 * A JPEG copy of the picture whose longest side is at most maxSize (-1: the upload size), in the
	 * cache folder; with keepOriginal the picture file itself. Null when it can't be read.
	 */
	public static File compressToFile(String path, int maxSize, boolean keepOriginal, int quality) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		File source = new File(path);
		if (keepOriginal) {
			return source.exists() ? source : null;
		}
		Bitmap bitmap = decode(path, maxSize > 0 ? maxSize : DEFAULT_MAX_SIZE);
		if (bitmap == null) {
			return null;
		}
		File out = new File(System.getProperty("java.io.tmpdir"),
				"upload_" + Integer.toHexString(path.hashCode()) + "_" + source.lastModified() + ".jpg");
		OutputStream os = null;
		try {
			os = new FileOutputStream(out);
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os)) {
				Log.w(TAG, "compress: " + path);
				out.delete();
				return null;
			}
			os.close();
			return out;
		} catch (IOException e) {
			Log.w(TAG, "compress: " + path, e);
			out.delete();
			return null;
		} finally {
			bitmap.recycle();
			if (os != null) {
				try {
					os.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/** The file to upload for this picture: the original when "original" is chosen, else a compressed copy. */
	public static File loadFile(String path) {
		return compressToFile(path, -1, sOriginal, DEFAULT_QUALITY);
	}

	public static File loadCompressedFile(String path) {
		return loadFile(path);
	}

	public static File loadBitmapFile(String path) {
		return loadFile(path);
	}

	public static File toFile(String path) {
		return loadFile(path);
	}

	public static File getFile(String path) {
		return loadFile(path);
	}

	/** Path of the compressed copy (longest side maxSize, -1: the upload size), or null. */
	public static String getProcessedPath(String path, int maxSize) {
		File file = compressToFile(path, maxSize, false, DEFAULT_QUALITY);
		return file == null ? null : file.getAbsolutePath();
	}

	private static Bitmap decode(String path, int maxSize) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSize) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			Log.w(TAG, "out of memory: " + path);
			return null;
		}
		if (bitmap == null) {
			return null;
		}
		int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
		float scale = longest > maxSize ? (float) maxSize / longest : 1f;
		int degree = getRotateDegree(path);
		if (scale == 1f && degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		matrix.postRotate(degree);
		Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		if (result != bitmap) {
			bitmap.recycle();
		}
		return result;
	}

	private static int parseInt(String value) {
		try {
			return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static void release(MediaMetadataRetriever retriever) {
		try {
			retriever.release();
		} catch (Exception ignored) {
		}
	}
}
