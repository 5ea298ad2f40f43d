package com.ralvodor.util;

import android.net.Uri;
import android.text.TextUtils;

/** Local paths as file:// URIs, and the host of a web address. */
public class UriPathUtils {

	private static final String FILE_SCHEME = "file://";

	/** "file:///sdcard/a.jpg" for "/sdcard/a.jpg"; an address with a scheme stays as it is. */
	public static String toUri(String path) {
		if (TextUtils.isEmpty(path)) {
			return "";
		}
		return path.contains("://") ? path : FILE_SCHEME + path;
	}

	public static String toFileUri(String path) {
		return toUri(path);
	}

	public static String withFileScheme(String path) {
		return toUri(path);
	}

	public static String getUriString(String path) {
		return toUri(path);
	}

	public static String getHost(String url) {
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		String host = Uri.parse(url).getHost();
		return host == null ? "" : host;
	}

	public static String getHostFromUrl(String url) {
		return getHost(url);
	}
}
