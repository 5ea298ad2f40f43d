package com.ralvodor.upload;

import java.security.MessageDigest;

/** Signs the address of a private image with the time it was asked for, so that the image host lets it be read. */
public class ImageUrlSigner {

	public static String sign(String url, long timeStamp) {
		if (url == null || url.length() == 0) {
			return url;
		}
		String path = url.replaceFirst("^[a-zA-Z]+://[^/]*", "");
		int query = path.indexOf('?');
		if (query >= 0) {
			path = path.substring(0, query);
		}
		String token = md5(path + "&" + timeStamp);
		return url + (url.indexOf('?') >= 0 ? "&" : "?") + "_upt=" + token.substring(12, 20) + timeStamp;
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			return String.format("%032x", text.hashCode());
		}
	}
}
