package com.ralvodor.xlog.target.file.time;

import java.io.File;

/** Log files older than this many milliseconds are deleted. */
public class TimeExpirationPolicy {

	private final long maxAgeMillis;

	public TimeExpirationPolicy(long maxAgeMillis) {
		this.maxAgeMillis = maxAgeMillis;
	}

	public boolean isExpired(File file, long now) {
		return now - file.lastModified() > maxAgeMillis;
	}
}
