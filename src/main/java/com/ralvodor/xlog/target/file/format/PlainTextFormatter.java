package com.ralvodor.xlog.target.file.format;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** One log line of a file: "yyyy-MM-dd HH:mm:ss.SSS L/tag: message". */
public class PlainTextFormatter {

	private static final String LEVELS = "??VDIWEA";

	public String format(long timeMillis, int level, String tag, String message) {
		char levelChar = level >= 0 && level < LEVELS.length() ? LEVELS.charAt(level) : '?';
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(timeMillis)) + " "
				+ levelChar + "/" + tag + ": " + message;
	}
}
