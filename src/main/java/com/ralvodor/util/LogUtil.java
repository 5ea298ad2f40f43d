package com.ralvodor.util;

import android.text.TextUtils;
import android.util.Log;

/**
 * The app's log: every call goes to android.util.Log at its level (debug, info, warn, error,
 * verbose), with a tag or the default one, while {@link #debugEnabled} is on. Format strings
 * with arguments are formatted first; a throwable is logged with its stack trace.
 */
public class LogUtil {

	private static final String TAG = "teacher";

	/** Debug build switches read by callers. */
	public static boolean DEBUG = true;
	public static boolean debug = true;

	/** Logging on or off. */
	public static boolean debugEnabled = true;

	/** The file log target the application sets up (an Xlog target), kept here for it. */
	public static Object xlogger;

	private static String format(String format, Object... args) {
		if (format == null || args == null || args.length == 0) {
			return format;
		}
		try {
			return String.format(format, args);
		} catch (RuntimeException e) {
			return format;
		}
	}

	private static void write(int priority, String tag, Object msg, Throwable t) {
		if (!debugEnabled) {
			return;
		}
		String text = String.valueOf(msg);
		if (t != null) {
			text = text + '\n' + Log.getStackTraceString(t);
		}
		Log.println(priority, TextUtils.isEmpty(tag) ? TAG : tag, text);
	}

	public static void d(Object msg) {
		write(Log.DEBUG, TAG, msg, null);
	}

	public static void d(String tag, Object msg) {
		write(Log.DEBUG, tag, msg, null);
	}

	public static void d(String msg, Throwable t) {
		write(Log.DEBUG, TAG, msg, t);
	}

	public static void debug(Object msg) {
		write(Log.DEBUG, TAG, msg, null);
	}

	public static void debug(String tag, Object msg) {
		write(Log.DEBUG, tag, msg, null);
	}

	public static void debug(String msg, Throwable t) {
		write(Log.DEBUG, TAG, msg, t);
	}

	public static void debug(String tag, String format, Object... args) {
		write(Log.DEBUG, tag, format(format, args), null);
	}

	public static void debugMsg(Object msg) {
		write(Log.DEBUG, TAG, msg, null);
	}

	public static void debugTag(String tag, Object msg) {
		write(Log.DEBUG, tag, msg, null);
	}

	public static void debugTag(String tag, String format, Object... args) {
		write(Log.DEBUG, tag, format(format, args), null);
	}

	public static void e(Object msg) {
		write(Log.ERROR, TAG, msg, null);
	}

	public static void e(String tag, Object msg) {
		write(Log.ERROR, tag, msg, null);
	}

	public static void e(String msg, Throwable t, Object... args) {
		write(Log.ERROR, TAG, format(msg, args), t);
	}

	public static void error(Object msg) {
		write(Log.ERROR, TAG, msg, null);
	}

	public static void error(String tag, Object msg) {
		write(Log.ERROR, tag, msg, null);
	}

	public static void error(String msg, Throwable t) {
		write(Log.ERROR, TAG, msg, t);
	}

	public static void error(String msg, Throwable t, Object... args) {
		write(Log.ERROR, TAG, format(msg, args), t);
	}

	public static void error(String tag, String format, Object... args) {
		write(Log.ERROR, tag, format(format, args), null);
	}

	public static void errorWithTag(String tag, Object msg) {
		write(Log.ERROR, tag, msg, null);
	}

	public static void exception(String msg, Throwable t) {
		write(Log.ERROR, TAG, msg, t);
	}

	public static void exception(String msg, Throwable t, Object... args) {
		write(Log.ERROR, TAG, format(msg, args), t);
	}

	public static void i(Object msg) {
		write(Log.INFO, TAG, msg, null);
	}

	public static void i(String tag, Object msg) {
		write(Log.INFO, tag, msg, null);
	}

	public static void info(Object msg) {
		write(Log.INFO, TAG, msg, null);
	}

	public static void info(String tag, Object msg) {
		write(Log.INFO, tag, msg, null);
	}

	public static void info(String tag, String format, Object... args) {
		write(Log.INFO, tag, format(format, args), null);
	}

	public static void infoMsg(Object msg) {
		write(Log.INFO, TAG, msg, null);
	}

	public static void infoWithTag(String tag, Object msg) {
		write(Log.INFO, tag, msg, null);
	}

	public static void infoWithTag(String tag, String format, Object... args) {
		write(Log.INFO, tag, format(format, args), null);
	}

	public static void log(Object msg) {
		write(Log.INFO, TAG, msg, null);
	}

	public static void log(String tag, Object msg) {
		write(Log.INFO, tag, msg, null);
	}

	public static void log(String tag, String format, Object... args) {
		write(Log.INFO, tag, format(format, args), null);
	}

	public static void logDebug(Object msg) {
		write(Log.DEBUG, TAG, msg, null);
	}

	public static void logError(Object msg) {
		write(Log.ERROR, TAG, msg, null);
	}

	public static void logError(String tag, Object msg) {
		write(Log.ERROR, tag, msg, null);
	}

	public static void logException(String msg, Throwable t) {
		write(Log.ERROR, TAG, msg, t);
	}

	public static void logException(String tag, String msg, Throwable t) {
		write(Log.ERROR, tag, msg, t);
	}

	public static void logFormat(String tag, Object msg) {
		write(Log.DEBUG, tag, msg, null);
	}

	public static void logInfo(Object msg) {
		write(Log.INFO, TAG, msg, null);
	}

	public static void logInfo(String tag, Object msg) {
		write(Log.INFO, tag, msg, null);
	}

	public static void logJson(Object msg) {
		write(Log.DEBUG, TAG, msg, null);
	}

	public static void logMessage(Object msg) {
		write(Log.INFO, TAG, msg, null);
	}

	public static void logObject(Object msg) {
		write(Log.DEBUG, TAG, msg, null);
	}

	public static void logTag(String tag, Object msg) {
		write(Log.INFO, tag, msg, null);
	}

	public static void logTag(String tag, String format, Object... args) {
		write(Log.INFO, tag, format(format, args), null);
	}

	public static void logValue(Object msg) {
		write(Log.DEBUG, TAG, msg, null);
	}

	public static void logWithTag(String tag, Object msg) {
		write(Log.INFO, tag, msg, null);
	}

	public static void logWithTag(String tag, String format, Object... args) {
		write(Log.INFO, tag, format(format, args), null);
	}

	public static void print(Object msg) {
		write(Log.DEBUG, TAG, msg, null);
	}

	public static void print(String tag, Object msg) {
		write(Log.DEBUG, tag, msg, null);
	}

	public static void printException(String msg, Throwable t) {
		write(Log.ERROR, TAG, msg, t);
	}

	public static void printWithTag(String tag, Object msg) {
		write(Log.DEBUG, tag, msg, null);
	}

	public static void v(Object msg) {
		write(Log.VERBOSE, TAG, msg, null);
	}

	public static void v(String tag, Object msg) {
		write(Log.VERBOSE, tag, msg, null);
	}

	public static void verbose(Object msg) {
		write(Log.VERBOSE, TAG, msg, null);
	}

	public static void verbose(String tag, Object msg) {
		write(Log.VERBOSE, tag, msg, null);
	}

	public static void w(Object msg) {
		write(Log.WARN, TAG, msg, null);
	}

	public static void w(String tag, Object msg) {
		write(Log.WARN, tag, msg, null);
	}

	public static void warn(Object msg) {
		write(Log.WARN, TAG, msg, null);
	}

	public static void warn(String tag, Object msg) {
		write(Log.WARN, tag, msg, null);
	}

	public static void warn(String msg, Throwable t) {
		write(Log.WARN, TAG, msg, t);
	}
}
