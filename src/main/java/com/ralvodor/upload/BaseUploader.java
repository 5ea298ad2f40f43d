package com.ralvodor.upload;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Uploads pictures and files to the app's upload server (the URL of the manifest meta-data
 * SERVER_UPLOAD) as a multipart POST: "file", "dir" (the first argument, e.g. the openid or "gen")
 * and "key" (the time id). The server answers with the JSON of an UploadImageParseBean, which is
 * handed to the listener as it is. Reports arrive on the UI thread.
 */
public class BaseUploader {

	private static final String TAG = "BaseUploader";
	private static final String META_UPLOAD_URL = "SERVER_UPLOAD";
	private static final MediaType OCTET = MediaType.parse("application/octet-stream");

	public enum UploadType {
		Upyun, Qiniu, Aliyun
	}

	private static BaseUploader sInstance;

	private final OkHttpClient client = new OkHttpClient.Builder()
			.connectTimeout(15, TimeUnit.SECONDS)
			.readTimeout(60, TimeUnit.SECONDS)
			.writeTimeout(60, TimeUnit.SECONDS)
			.build();
	private final List<Job> running = new ArrayList<Job>();
	private UploadType defaultUploadType = UploadType.Upyun;

	public static synchronized BaseUploader getInstance() {
		if (sInstance == null) {
			sInstance = new BaseUploader();
		}
		return sInstance;
	}

	public void setDefaultUploadType(UploadType type) {
		if (type != null) {
			defaultUploadType = type;
		}
	}

	public UploadType getUploadType() {
		return defaultUploadType;
	}

	public UploadType getType() {
		return defaultUploadType;
	}

	public void upload(String dir, String path, long timeId, UploadHelper.UploadListener listener) {
		upload(dir, path, String.valueOf(timeId), listener, false);
	}

	public void upload(String dir, String path, String key, UploadHelper.UploadListener listener) {
		upload(dir, path, key, listener, false);
	}

	public void upload(String dir, String path, long timeId, UploadHelper.UploadListener listener, boolean retry) {
		upload(dir, path, String.valueOf(timeId), listener, retry);
	}

	/** Uploads the file; with retry, a failed upload is tried once more before the listener hears of it. */
	public void upload(String dir, String path, String key, UploadHelper.UploadListener listener, boolean retry) {
		start(new Job(dir, path, key, listener, retry ? 1 : 0));
	}

	/** The same upload, for the other upload mode of the callers. */
	public void uploadAlternative(String dir, String path, long timeId, UploadHelper.UploadListener listener,
			boolean retry) {
		upload(dir, path, String.valueOf(timeId), listener, retry);
	}

	public void uploadImage(String dir, String path, String key, UploadHelper.UploadListener listener) {
		upload(dir, path, key, listener, false);
	}

	public void uploadImage(String dir, String path, String key, UploadHelper.UploadListener listener, boolean retry) {
		upload(dir, path, key, listener, retry);
	}

	/** Stops the running uploads and keeps none of them; their listeners hear nothing more. Later uploads run. */
	public synchronized void pause() {
		for (Job job : new ArrayList<Job>(running)) {
			job.paused = true;
			if (job.call != null) {
				job.call.cancel();
			}
		}
		running.clear();
	}

	public void resume() {
		// Nothing to start again: pause() keeps no upload, and the callers start anew what they mean to.
	}

	/** Cancels every running upload; their listeners hear onCancel. */
	public void cancelAll() {
		List<Job> jobs;
		synchronized (this) {
			jobs = new ArrayList<Job>(running);
			running.clear();
		}
		for (final Job job : jobs) {
			job.cancelled = true;
			if (job.call != null) {
				job.call.cancel();
			}
			UploadHelper.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (job.listener != null) {
						job.listener.onCancel();
					}
				}
			});
		}
	}

	private void start(final Job job) {
		synchronized (this) {
			running.add(job);
		}
		String url = uploadUrl();
		File file = job.path == null ? null : new File(job.path);
		if (url == null || file == null || !file.isFile()) {
			finish(job, null, new UpyunException(UpyunException.CODE_LOCAL,
					url == null ? "no upload server configured" : "no such file: " + job.path));
			return;
		}
		UploadHelper.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (job.listener != null) {
					job.listener.onStart();
				}
			}
		});
		MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
				.addFormDataPart("file", file.getName(), new ProgressBody(file, job));
		if (job.dir != null) {
			body.addFormDataPart("dir", job.dir);
		}
		if (job.key != null) {
			body.addFormDataPart("key", job.key);
		}
		job.call = client.newCall(new Request.Builder().url(url).post(body.build()).build());
		job.call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				if (job.paused || job.cancelled) {
					return;
				}
				retryOrFinish(job, new UpyunException(UpyunException.CODE_LOCAL, e));
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String text = response.body() == null ? "" : response.body().string();
				if (job.paused || job.cancelled) {
					return;
				}
				if (response.isSuccessful()) {
					finish(job, text, null);
				} else {
					retryOrFinish(job, new UpyunException(UpyunException.CODE_SERVER,
							"HTTP " + response.code() + " " + text));
				}
			}
		});
	}

	private void retryOrFinish(Job job, UpyunException e) {
		if (job.retriesLeft > 0) {
			job.retriesLeft--;
			synchronized (this) {
				running.remove(job);
			}
			Log.w(TAG, "upload failed, trying again: " + job.path, e);
			start(job);
		} else {
			finish(job, null, e);
		}
	}

	private void finish(final Job job, final String response, final UpyunException error) {
		synchronized (this) {
			running.remove(job);
		}
		UploadHelper.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (job.listener == null || job.paused) {
					return;
				}
				if (error == null) {
					job.listener.onSuccess(response);
				} else {
					job.listener.onFailure(error);
				}
			}
		});
	}

	/** The upload address: the app's configuration SERVER_UPLOAD (a system property, assets or the manifest). */
	private static String uploadUrl() {
		Context context = UploadHelper.appContext;
		if (context == null) {
			return null;
		}
		String url = com.ralvodor.util.AppUtils2.getConfigValue(context, META_UPLOAD_URL);
		return url.length() == 0 ? null : url;
	}

	private static class Job {
		final String dir;
		final String path;
		final String key;
		final UploadHelper.UploadListener listener;
		int retriesLeft;
		volatile Call call;
		volatile boolean paused;
		volatile boolean cancelled;

		Job(String dir, String path, String key, UploadHelper.UploadListener listener, int retries) {
			this.dir = dir;
			this.path = path;
			this.key = key;
			this.listener = listener;
			this.retriesLeft = retries;
		}
	}

	/** The file as a request body that reports how much of it was sent (0..1). */
	private static class ProgressBody extends RequestBody {
		private final File file;
		private final Job job;

		ProgressBody(File file, Job job) {
			this.file = file;
			this.job = job;
		}

		@Override
		public MediaType contentType() {
			return OCTET;
		}

		@Override
		public long contentLength() {
			return file.length();
		}

		@Override
		public void writeTo(BufferedSink sink) throws IOException {
			final long total = Math.max(1, file.length());
			long sent = 0;
			Source source = Okio.source(file);
			try {
				long read;
				while ((read = source.read(sink.buffer(), 8192)) != -1) {
					sent += read;
					sink.flush();
					final float progress = (float) sent / total;
					UploadHelper.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (job.listener != null && !job.cancelled && !job.paused) {
								job.listener.onProgress(progress);
							}
						}
					});
				}
			} finally {
				source.close();
			}
		}
	}
}
