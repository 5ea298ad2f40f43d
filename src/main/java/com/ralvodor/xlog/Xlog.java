package com.ralvodor.xlog;

import com.ralvodor.xlog.target.LogTarget;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The app's logger: sends each message (with thread and caller info as configured) to its targets. */
public class Xlog {

	private static XlogConfig sConfig = new XlogConfig.Builder().build();
	private static LogTarget[] sTargets = new LogTarget[0];
	private static ExecutorService sExecutor;

	public static synchronized void init(XlogConfig config, LogTarget[] targets) {
		sConfig = config;
		sTargets = targets == null ? new LogTarget[0] : targets;
		if (config.async && sExecutor == null) {
			sExecutor = Executors.newSingleThreadExecutor();
		}
	}

	public static void log(final int level, String tag, String message) {
		final XlogConfig config = sConfig;
		if (level < config.level) {
			return;
		}
		final String finalTag = tag == null ? config.tag : tag;
		StringBuilder text = new StringBuilder();
		if (config.threadInfo) {
			text.append('[').append(Thread.currentThread().getName()).append("] ");
		}
		text.append(message);
		if (config.stackDepth > 0) {
			StackTraceElement[] stack = new Throwable().getStackTrace();
			int start = 1;
			while (start < stack.length && Xlog.class.getName().equals(stack[start].getClassName())) {
				start++;
			}
			for (int i = start; i < stack.length && i < start + config.stackDepth; i++) {
				text.append("\n\tat ").append(stack[i]);
			}
		}
		final String finalMessage = text.toString();
		final LogTarget[] targets = sTargets;
		Runnable write = new Runnable() {
			@Override
			public void run() {
				for (LogTarget target : targets) {
					target.log(level, finalTag, finalMessage);
				}
			}
		};
		if (sExecutor != null) {
			sExecutor.execute(write);
		} else {
			write.run();
		}
	}

	public static void d(String tag, String message) {
		log(android.util.Log.DEBUG, tag, message);
	}

	public static void i(String tag, String message) {
		log(android.util.Log.INFO, tag, message);
	}

	public static void w(String tag, String message) {
		log(android.util.Log.WARN, tag, message);
	}

	public static void e(String tag, String message) {
		log(android.util.Log.ERROR, tag, message);
	}
}
