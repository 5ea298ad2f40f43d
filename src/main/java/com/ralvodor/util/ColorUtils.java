package com.ralvodor.util;

import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Collection;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lenient parsing of numbers and colours from server text (a bad value gives the default),
 * and small string / URL helpers.
 */
public class ColorUtils {

	private static final Pattern URL = Pattern.compile("(https?://[\\w\\-.~:/?#\\[\\]@!$&'()*+,;=%]+)");

	public static int parseInt(String s, int def) {
		if (TextUtils.isEmpty(s)) {
			return def;
		}
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			try {
				return (int) Double.parseDouble(s.trim());
			} catch (NumberFormatException e2) {
				return def;
			}
		}
	}

	public static int parseInt(String s) {
		return parseInt(s, 0);
	}

	public static int toInt(String s) {
		return parseInt(s, 0);
	}

	public static int toInt(String s, int def) {
		return parseInt(s, def);
	}

	public static int parse(String s) {
		return parseInt(s, 0);
	}

	public static long parseLong(String s, long def) {
		if (TextUtils.isEmpty(s)) {
			return def;
		}
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			try {
				return (long) Double.parseDouble(s.trim());
			} catch (NumberFormatException e2) {
				return def;
			}
		}
	}

	public static long parseLong(String s) {
		return parseLong(s, 0L);
	}

	public static long toLong(String s) {
		return parseLong(s, 0L);
	}

	public static long parseNumber(String s) {
		return parseLong(s, 0L);
	}

	/** A colour such as "#ff8800" or "ff8800"; def when it is empty or bad. */
	public static int parseColor(String color, int def) {
		if (TextUtils.isEmpty(color)) {
			return def;
		}
		String c = color.trim();
		if (!c.startsWith("#")) {
			c = "#" + c;
		}
		try {
			return Color.parseColor(c);
		} catch (IllegalArgumentException e) {
			return def;
		}
	}

	public static boolean isNotEmpty(String s) {
		return !TextUtils.isEmpty(s);
	}

	/** A count for a badge: "" for nothing or zero, else its text. */
	public static String format(Object value) {
		if (value == null) {
			return "";
		}
		String s = String.valueOf(value).trim();
		return s.length() == 0 || parseLong(s, -1) == 0 ? "" : s;
	}

	public static String join(Collection<?> items, String separator) {
		if (items == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (Object item : items) {
			if (sb.length() > 0) {
				sb.append(separator);
			}
			sb.append(item);
		}
		return sb.toString();
	}

	public static String appendSuffix(String name, String suffix) {
		if (name == null) {
			return null;
		}
		return name.endsWith(suffix) ? name : name + suffix;
	}

	public static boolean isUrl(String path) {
		return path != null && (path.startsWith("http://") || path.startsWith("https://"));
	}

	public static boolean isRemotePath(String path) {
		return isUrl(path);
	}

	/** The first web link in the text, or "" when there is none. */
	public static String extractUrl(String text) {
		if (TextUtils.isEmpty(text)) {
			return "";
		}
		Matcher m = URL.matcher(text);
		return m.find() ? m.group(1) : "";
	}

	/** The link a reply's text carries ("" for plain text). */
	public static String parseContent(String content) {
		return extractUrl(content);
	}

	/** The URL with the parameters added as its query. */
	public static String buildUrl(String url, Map<String, String> params) {
		if (params == null || params.isEmpty()) {
			return url;
		}
		Uri.Builder builder = Uri.parse(url).buildUpon();
		for (Map.Entry<String, String> e : params.entrySet()) {
			builder.appendQueryParameter(e.getKey(), e.getValue());
		}
		return builder.build().toString();
	}
}
