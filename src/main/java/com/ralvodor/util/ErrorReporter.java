package com.ralvodor.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The app's error log: one text file a day in the app's files folder (error_logs/log_yyyyMMdd.txt)
 * with log lines, steps the user took and exceptions. upload() hands today's file to the callback,
 * which sends it.
 */
public class ErrorReporter {

	private static final String TAG = "ErrorReporter";
	private static ErrorReporter sInstance;

	private File dir;
	private Callback callback;
	private volatile boolean enabled = true;

	/** Told when the log file is ready to be sent. */
	public interface Callback {
		void onReady(String errorLogPath);
	}

	public static synchronized ErrorReporter getInstance() {
		if (sInstance == null) {
			sInstance = new ErrorReporter();
		}
		return sInstance;
	}

	public void init(Context context) {
		dir = new File(context.getApplicationContext().getFilesDir(), "error_logs");
		if (!dir.exists() && !dir.mkdirs()) {
			Log.w(TAG, "can't make " + dir);
		}
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	/** Adds a line with its level to today's log. */
	public void addLog(String message, String level) {
		write("[" + level + "] " + message);
	}

	public void report(String message, String level) {
		addLog(message, level);
	}

	/** While disabled, nothing is written. */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/** Adds a step the user took (e.g. the tab they opened). */
	public void record(String step) {
		write("[step] " + step);
	}

	/** Adds an exception with its stack trace; fatal marks a crash. */
	public void recordException(Throwable throwable, boolean fatal) {
		StringWriter trace = new StringWriter();
		if (throwable != null) {
			throwable.printStackTrace(new PrintWriter(trace));
		}
		write((fatal ? "[crash] " : "[error] ") + trace);
	}

	/** Path of the log file of the day daysAgo days before today (0 = today). */
	public String getReport(int daysAgo) {
		return getLogs(daysAgo).getAbsolutePath();
	}

	/** The log file of the day daysAgo days before today (0 = today). */
	public File getLogs(int daysAgo) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_YEAR, -daysAgo);
		String name = "log_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(day.getTime()) + ".txt";
		return new File(dir, name);
	}

	public boolean deleteReport(int daysAgo) {
		return getLogs(daysAgo).delete();
	}

	/** Hands today's log file to the callback; withToday false hands yesterday's. */
	public void upload(boolean withToday) {
		File file = getLogs(withToday ? 0 : 1);
		if (!file.exists()) {
			write(file, "[step] log upload");
		}
		if (callback != null) {
			callback.onReady(file.getAbsolutePath());
		}
	}

	private synchronized void write(String line) {
		write(getLogs(0), line);
	}

	private synchronized void write(File target, String line) {
		if (!enabled) {
			return;
		}
		if (dir == null) {
			Log.w(TAG, line);
			return;
		}
		FileWriter writer = null;
		try {
			writer = new FileWriter(target, true);
			writer.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + line + "\n");
		} catch (IOException e) {
			Log.w(TAG, "can't write the log", e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
