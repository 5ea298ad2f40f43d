package com.ralvodor.xlog.target;

/** Where log messages go. */
public interface LogTarget {
	void log(int level, String tag, String message);
}
