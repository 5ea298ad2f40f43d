package com.ralvodor.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a new version's APK to a file (through a ".part" file, renamed when complete) and
 * opens the system installer for it. Version, title and text describe the update.
 */
public class ApkDownloader {

	private static final String TAG = "ApkDownloader";
	private static ApkDownloader sInstance;

	private final OkHttpClient client = new OkHttpClient();
	private volatile boolean downloading;
	private String version;
	private String title;
	private String content;

	public static synchronized ApkDownloader getInstance() {
		if (sInstance == null) {
			sInstance = new ApkDownloader();
		}
		return sInstance;
	}

	public ApkDownloader setVersion(String version) {
		this.version = version;
		return this;
	}

	public ApkDownloader setTitle(String title) {
		this.title = title;
		return this;
	}

	public ApkDownloader setContent(String content) {
		this.content = content;
		return this;
	}

	public String getVersion() {
		return version;
	}

	public boolean isDownloading() {
		return downloading;
	}

	public boolean isApkDownloaded(String apkPath) {
		File file = new File(apkPath);
		return file.isFile() && file.length() > 0;
	}

	/** Downloads url to apkPath in the background; installWhenDone opens the installer afterwards. */
	public synchronized void download(final Context context, final String apkPath, final String url,
			final boolean installWhenDone) {
		if (downloading) {
			return;
		}
		downloading = true;
		final Context app = context.getApplicationContext();
		new Thread("apk-download") {
			@Override
			public void run() {
				File target = new File(apkPath);
				File part = new File(apkPath + ".part");
				boolean ok = false;
				try {
					File dir = target.getParentFile();
					if (dir != null && !dir.exists()) {
						dir.mkdirs();
					}
					Response response = client.newCall(new Request.Builder().url(url).build()).execute();
					try {
						if (!response.isSuccessful() || response.body() == null) {
							throw new IOException("HTTP " + response.code());
						}
						InputStream in = response.body().byteStream();
						OutputStream out = new FileOutputStream(part);
						try {
							FileUtil.copyStream(in, out);
						} finally {
							out.close();
						}
					} finally {
						response.close();
					}
					ok = part.renameTo(target);
				} catch (IOException | RuntimeException e) {
					Log.w(TAG, "download of " + title + " " + version + " failed: " + url, e);
					part.delete();
				} finally {
					downloading = false;
				}
				if (ok && installWhenDone) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							install(apkPath, app);
						}
					});
				}
			}
		}.start();
	}

	/** Opens the system installer for the APK file. */
	public void install(String apkPath, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW)
				.setDataAndType(AppUtils2.getFileUri(context, new File(apkPath)), "application/vnd.android.package-archive")
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		try {
			context.startActivity(intent);
		} catch (RuntimeException e) {
			Log.w(TAG, "can't open the installer for " + apkPath + " (" + content + ")", e);
		}
	}
}
