package com.ralvodor.util;

/** Small string helpers. */
public class StringUtils {

	/** The text with the suffix at its end (added only when it is not there already). */
	public static String appendSuffix(String text, String suffix) {
		if (text == null) {
			return suffix;
		}
		return suffix == null || text.endsWith(suffix) ? text : text + suffix;
	}
}
