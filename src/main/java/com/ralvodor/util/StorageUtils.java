package com.ralvodor.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.common.util.NetworkUtil;
import app.data.prefs.SharedPrefs;

/**
 * The app's folders (photos, videos, downloads, cache, temp...) under its root folder on
 * external storage, free space checks, clearing the cache, and unpacking a zip.
 */
public class StorageUtils {

	private static final String TAG = "StorageUtils";
	private static final String KEY_CLEARED = "cache_cleared";

	/** Told when the folders exist. */
	public interface Callback {
		void onReady();
	}

	/** Told when the cache has been cleared. */
	public interface ClearCallback {
		void onCleared();
	}

	private static String dir(String name) {
		File dir = new File(getRootDir(), name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	public static String getRootDir() {
		return NetworkUtil.getRootPath();
	}

	public static String getBasePath() {
		return getRootDir();
	}

	public static String getStoragePath() {
		return getRootDir();
	}

	public static String getAppDir() {
		return getRootDir();
	}

	public static String getCommonDir() {
		return dir("common");
	}

	public static String getPhotoDir() {
		return dir("photo");
	}

	public static String getImageDir() {
		return dir("image");
	}

	public static String getPicDir() {
		return dir("picture");
	}

	public static String getPictureDir() {
		return getPicDir();
	}

	public static String getCameraDir() {
		File dcim = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		if (!dcim.exists()) {
			dcim.mkdirs();
		}
		return dcim.getAbsolutePath();
	}

	public static String getSaveDir() {
		return getCameraDir();
	}

	public static String getVideoDir() {
		return dir("video");
	}

	public static String getDownloadDir() {
		return dir("download");
	}

	public static String getTempDir() {
		return dir("temp");
	}

	public static String getTempDirPath() {
		return getTempDir();
	}

	public static String getTempDirectory() {
		return getTempDir();
	}

	public static String getCacheDir() {
		return dir("cache");
	}

	/** The app's cache folder on external storage, or its internal one when none is mounted. */
	public static String getCacheDir(Context context) {
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	public static String getStorageDir(Context context) {
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/** Where a video downloaded for playing is kept. */
	public static String getVideoCachePath(Context context, String fileName) {
		File dir = new File(getCacheDir(context), "VideoCache");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, fileName).getAbsolutePath();
	}

	public static void initDirs(final Context context, final Callback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				getPhotoDir();
				getVideoDir();
				getDownloadDir();
				getTempDir();
				getCacheDir(context);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.onReady();
						}
					}
				});
			}
		}).start();
	}

	// ---- space ----

	/** Free space on external storage (or the data partition when none is mounted), in MB. */
	public static long getSdFreeMb() {
		File root = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
		try {
			StatFs stat = new StatFs(root.getPath());
			return stat.getAvailableBytes() / (1024 * 1024);
		} catch (IllegalArgumentException e) {
			return root.getUsableSpace() / (1024 * 1024);
		}
	}

	public static boolean hasFreeSpaceMb(long mb) {
		return getSdFreeMb() >= mb;
	}

	public static boolean hasFreeSpace(long mb) {
		return hasFreeSpaceMb(mb);
	}

	public static boolean hasEnoughSdSpace(long mb) {
		return hasFreeSpaceMb(mb);
	}

	/** The web view engine unpacks itself on first use; it needs about 100 MB. */
	public static boolean initX5WhenSpaceAvailable(Context context) {
		boolean enough = hasFreeSpaceMb(100);
		if (!enough) {
			Log.w(TAG, "not enough space for the web view engine");
		}
		return enough;
	}

	// ---- cache ----

	private static long sizeOf(File f) {
		if (f == null || !f.exists()) {
			return 0;
		}
		if (f.isFile()) {
			return f.length();
		}
		long total = 0;
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				total += sizeOf(c);
			}
		}
		return total;
	}

	private static void deleteContents(File dir) {
		File[] children = dir == null ? null : dir.listFiles();
		if (children == null) {
			return;
		}
		for (File c : children) {
			if (c.isDirectory()) {
				deleteContents(c);
			}
			c.delete();
		}
	}

	/** The size of the caches as text, such as "12.5M". */
	public static String getCacheSize(Context context) {
		long bytes = sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir()) + sizeOf(new File(getCacheDir()));
		return String.format(Locale.US, "%.1fM", bytes / (1024f * 1024f));
	}

	public static void clearCache(final Context context, final ClearCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				deleteContents(context.getCacheDir());
				deleteContents(context.getExternalCacheDir());
				deleteContents(new File(getCacheDir()));
				setCleared(true);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.onCleared();
						}
					}
				});
			}
		}).start();
	}

	public static void setCleared(boolean cleared) {
		SharedPrefs.putBoolean(KEY_CLEARED, cleared);
	}

	// ---- files ----

	/** Lets the gallery know the file. */
	public static void scanFile(String path, Context context) {
		MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
	}

	/** A photo just taken into the photo folder: made known to the gallery. */
	public static void processPhoto(String fileName, Context context) {
		scanFile(new File(getPhotoDir(), fileName).getAbsolutePath(), context);
	}

	/** Unpacks the zip's entries into the folder dst (made when missing); false on a failure. */
	public static boolean unzip(Context context, String zipPath, String dst) {
		File out = new File(dst);
		if (!out.exists() && !out.mkdirs()) {
			return false;
		}
		ZipInputStream zin = null;
		try {
			zin = new ZipInputStream(new FileInputStream(zipPath));
			String outPath = out.getCanonicalPath();
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null) {
				File target = new File(out, entry.getName());
				String targetPath = target.getCanonicalPath();
				if (!targetPath.equals(outPath) && !targetPath.startsWith(outPath + File.separator)) {
					Log.e(TAG, "unzip " + zipPath + ": entry outside " + dst + ": " + entry.getName());
					return false;
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				OutputStream os = new FileOutputStream(target);
				try {
					FileUtil.copyStream(zin, os);
				} finally {
					os.close();
				}
			}
			return true;
		} catch (IOException e) {
			Log.e(TAG, "unzip " + zipPath, e);
			return false;
		} finally {
			if (zin != null) {
				try {
					zin.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
