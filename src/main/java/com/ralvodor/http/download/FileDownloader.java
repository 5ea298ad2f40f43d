package com.ralvodor.http.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralvodor.http.DownloadCallback;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a url into a file; progress and the result reach the callback on the main thread
 * (action 0). The file is written to a temporary name first and renamed when complete.
 */
public class FileDownloader {
	private static FileDownloader instance;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static synchronized FileDownloader getInstance() {
		if (instance == null) {
			instance = new FileDownloader();
		}
		return instance;
	}

	public void download(Context context, String url, final File file, final DownloadCallback callback) {
		Request request = new Request.Builder().url(url).build();
		OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				fail(e);
			}

			@Override
			public void onResponse(Call call, Response response) {
				try {
					if (!response.isSuccessful()) {
						throw new IOException("HTTP " + response.code());
					}
					final long total = response.body().contentLength();
					File parent = file.getParentFile();
					if (parent != null) {
						parent.mkdirs();
					}
					File temp = new File(file.getPath() + ".tmp");
					InputStream in = response.body().byteStream();
					OutputStream out = new FileOutputStream(temp);
					try {
						byte[] buf = new byte[8192];
						long sum = 0;
						int len;
						while ((len = in.read(buf)) != -1) {
							out.write(buf, 0, len);
							sum += len;
							final float progress = total > 0 ? sum * 1f / total : 0f;
							post(new Runnable() {
								@Override
								public void run() {
									callback.onProgress(0, progress, total);
								}
							});
						}
					} finally {
						out.close();
						in.close();
					}
					if (file.exists()) {
						file.delete();
					}
					if (!temp.renameTo(file)) {
						throw new IOException("cannot rename " + temp + " to " + file);
					}
					post(new Runnable() {
						@Override
						public void run() {
							callback.onSuccess(0, file.getAbsolutePath());
						}
					});
				} catch (final Exception e) {
					fail(e);
				} finally {
					response.close();
				}
			}

			private void fail(final Throwable e) {
				post(new Runnable() {
					@Override
					public void run() {
						callback.onFailure(0, e);
					}
				});
			}

			private void post(Runnable runnable) {
				if (callback != null) {
					mainHandler.post(runnable);
				}
			}
		});
	}
}
