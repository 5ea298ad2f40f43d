package com.ralvodor.xlog.formatter;

/** Turns a message into the text that is logged: null becomes "null", line ends are kept. */
public class DefaultLogFormatter {

	public String format(String message) {
		return message == null ? "null" : message;
	}
}
