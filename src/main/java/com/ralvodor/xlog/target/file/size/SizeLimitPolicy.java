package com.ralvodor.xlog.target.file.size;

import java.io.File;

/** A log file is full once it reaches this many bytes; writing goes on in a new file. */
public class SizeLimitPolicy {

	private final long maxBytes;

	public SizeLimitPolicy(long maxBytes) {
		this.maxBytes = maxBytes;
	}

	public boolean isFull(File file) {
		return file.length() >= maxBytes;
	}
}
