package com.ralvodor.crop;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Reading picture files: size, orientation, a sampled-down bitmap, and a smaller copy for upload. */
public class CropImageUtil {

	private static final String TAG = "CropImageUtil";
	private static final int MAX_SIDE = 1280;

	/** {width, height} of the picture file without loading it. */
	public static int[] getImageSize(String path) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		return new int[] { Math.max(0, o.outWidth), Math.max(0, o.outHeight) };
	}

	/** The picture sampled down so that it fits width x height. */
	public static Bitmap decodeSampledBitmap(String path, int width, int height) {
		int[] size = getImageSize(path);
		int sample = 1;
		while (size[0] / (sample * 2) >= width || size[1] / (sample * 2) >= height) {
			sample *= 2;
		}
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, o);
	}

	/** The picture, no side much above 1280 pixels. */
	public static Bitmap decodeBitmap(String path) {
		return decodeSampledBitmap(path, MAX_SIDE, MAX_SIDE);
	}

	/** The rotation (0, 90, 180, 270) the camera recorded in the file. */
	public static int readPictureDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
		if (degree == 0 || bitmap == null) {
			return bitmap;
		}
		Matrix m = new Matrix();
		m.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
	}

	/** An upright, sampled-down JPEG copy of the picture next to it (…_crop.jpg); null when it fails. */
	public static File getCropFile(String path) {
		Bitmap bitmap = decodeBitmap(path);
		if (bitmap == null) {
			return null;
		}
		bitmap = rotateBitmap(bitmap, readPictureDegree(path));
		File out = new File(path + "_crop.jpg");
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(out);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 85, os);
			return out;
		} catch (IOException e) {
			Log.w(TAG, "cannot write " + out, e);
			return null;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException ignored) {
				}
			}
			bitmap.recycle();
		}
	}
}
