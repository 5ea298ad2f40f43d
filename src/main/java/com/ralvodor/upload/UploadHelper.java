package com.ralvodor.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/** Shared pieces of the uploaders: the app context, the UI thread, object keys and the listeners. */
public class UploadHelper {

	public static Context appContext;
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public static void init(Context context) {
		appContext = context.getApplicationContext();
	}

	public static void runOnUiThread(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			MAIN.post(runnable);
		}
	}

	/** The object key of a file in a folder of the upload bucket: "dir/name". */
	public static String getObjectKey(String fileDir, String fileName) {
		String name = new File(fileName).getName();
		if (fileDir == null || fileDir.length() == 0) {
			return name;
		}
		return fileDir.endsWith("/") ? fileDir + name : fileDir + "/" + name;
	}

	/** Folder where resumable uploads keep their progress records. */
	public static String getAliyunRecordPath(Context context) {
		Context c = context != null ? context : appContext;
		File dir = new File(c.getCacheDir(), "oss_record");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/** What an uploader reports. */
	public interface UploadListener {
		void onStart();

		void onProgress(float progress);

		void onSuccess(String response);

		void onFailure(UpyunException e);

		void onCancel();
	}

	/**
	 * A listener whose methods all do nothing, or pass the report on to the wrapped listener.
	 * A failure reaches onFailure, then onFail, then onError: override the one you use.
	 */
	public static class UploadListenerAdapter implements UploadListener {

		private final UploadListener delegate;

		public UploadListenerAdapter() {
			this(null);
		}

		public UploadListenerAdapter(UploadListener delegate) {
			this.delegate = delegate;
		}

		@Override
		public void onStart() {
			if (delegate != null) {
				delegate.onStart();
			}
		}

		@Override
		public void onProgress(float progress) {
			if (delegate != null) {
				delegate.onProgress(progress);
			}
		}

		@Override
		public void onSuccess(String response) {
			if (delegate != null) {
				delegate.onSuccess(response);
			}
		}

		@Override
		public void onFailure(UpyunException e) {
			onFail(e);
		}

		public void onFail(UpyunException e) {
			onError(e);
		}

		public void onError(UpyunException e) {
			if (delegate != null) {
				delegate.onFailure(e);
			}
		}

		@Override
		public void onCancel() {
			if (delegate != null) {
				delegate.onCancel();
			}
		}
	}

	public static class UploadCallbackBase extends UploadListenerAdapter {
	}

	public static class UploadCallback extends UploadListenerAdapter {
	}
}
