// Stand-in for VideoCompressor (com.vincent.videocompressor), which no registry serves: "compresses" by copying
// the file on a background thread and reports start, progress and success or failure on the main thread.
package com.vincent.videocompressor;

import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoCompress {

	public interface CompressListener {

		void onStart();

		void onSuccess();

		void onFail();

		void onProgress(float percent);
	}

	public static void compressVideoLow(final String srcPath, final String destPath, final CompressListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		listener.onStart();
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok;
				try {
					copy(srcPath, destPath);
					ok = true;
				} catch (IOException e) {
					ok = false;
				}
				final boolean success = ok;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (success) {
							listener.onProgress(100f);
							listener.onSuccess();
						} else {
							listener.onFail();
						}
					}
				});
			}
		}).start();
	}

	private static void copy(String srcPath, String destPath) throws IOException {
		InputStream in = new FileInputStream(srcPath);
		try {
			OutputStream out = new FileOutputStream(destPath);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
