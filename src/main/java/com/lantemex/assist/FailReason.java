package com.lantemex.assist;

/** Why an image did not load. */
public class FailReason {

	public enum FailType {
		UNKNOWN
	}

	private final Throwable cause;

	public FailReason(FailType type, Throwable cause) {
		this.cause = cause;
	}


	public Throwable getCause() {
		return cause;
	}
}
