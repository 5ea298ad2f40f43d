package com.ralvodor.xlog.target.file;

import android.util.Log;

import com.ralvodor.xlog.formatter.DefaultLogFormatter;
import com.ralvodor.xlog.target.LogTarget;
import com.ralvodor.xlog.target.file.format.PlainTextFormatter;
import com.ralvodor.xlog.target.file.header.FileHeaderWriter;
import com.ralvodor.xlog.target.file.size.SizeLimitPolicy;
import com.ralvodor.xlog.target.file.time.TimeExpirationPolicy;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes log lines to files in a folder (log_yyyyMMdd_HHmmss.txt). A new file is started when the
 * size policy says the current one is full; files the time policy finds too old are deleted then.
 */
public class FileTarget implements LogTarget {

	private final File dir;
	private final PlainTextFormatter formatter;
	private final DefaultLogFormatter logFormatter;
	private final SizeLimitPolicy sizePolicy;
	private final TimeExpirationPolicy timePolicy;
	private final FileHeaderWriter headerWriter;
	private File current;

	private FileTarget(Builder builder) {
		this.dir = new File(builder.folder);
		this.formatter = builder.formatter != null ? builder.formatter : new PlainTextFormatter();
		this.logFormatter = builder.logFormatter != null ? builder.logFormatter : new DefaultLogFormatter();
		this.sizePolicy = builder.sizePolicy;
		this.timePolicy = builder.timePolicy;
		this.headerWriter = builder.headerWriter;
	}

	@Override
	public synchronized void log(int level, String tag, String message) {
		File file = currentFile();
		if (file == null) {
			return;
		}
		FileWriter writer = null;
		try {
			writer = new FileWriter(file, true);
			writer.write(formatter.format(System.currentTimeMillis(), level, tag, logFormatter.format(message)) + "\n");
		} catch (IOException e) {
			Log.w("FileTarget", "can't write " + file, e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	private File currentFile() {
		if (current != null && current.exists() && (sizePolicy == null || !sizePolicy.isFull(current))) {
			return current;
		}
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		deleteExpired();
		String name = "log_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".txt";
		current = new File(dir, name);
		try {
			if (!current.createNewFile() && !current.exists()) {
				return null;
			}
		} catch (IOException e) {
			return null;
		}
		if (headerWriter != null) {
			headerWriter.onFileCreated(current);
		}
		return current;
	}

	private void deleteExpired() {
		File[] files = dir.listFiles();
		if (files == null || timePolicy == null) {
			return;
		}
		long now = System.currentTimeMillis();
		for (File file : files) {
			if (file.isFile() && timePolicy.isExpired(file, now)) {
				file.delete();
			}
		}
	}

	public static class Builder {
		private final String folder;
		private PlainTextFormatter formatter;
		private DefaultLogFormatter logFormatter;
		private SizeLimitPolicy sizePolicy;
		private TimeExpirationPolicy timePolicy;
		private FileHeaderWriter headerWriter;

		/** folder: where the log files go. */
		public Builder(String folder) {
			this.folder = folder;
		}

		public Builder setFormatter(PlainTextFormatter formatter) {
			this.formatter = formatter;
			return this;
		}

		public Builder setLogFormatter(DefaultLogFormatter logFormatter) {
			this.logFormatter = logFormatter;
			return this;
		}

		public Builder setSizePolicy(SizeLimitPolicy sizePolicy) {
			this.sizePolicy = sizePolicy;
			return this;
		}

		public Builder setTimePolicy(TimeExpirationPolicy timePolicy) {
			this.timePolicy = timePolicy;
			return this;
		}

		public Builder setHeaderWriter(FileHeaderWriter headerWriter) {
			this.headerWriter = headerWriter;
			return this;
		}

		public FileTarget build() {
			return new FileTarget(this);
		}
	}
}
