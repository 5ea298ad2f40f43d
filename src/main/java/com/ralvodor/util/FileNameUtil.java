package com.ralvodor.util;

import android.net.Uri;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** File names for downloaded or copied files: the same path or URL always gives the same name. */
public class FileNameUtil {

	/** The MD5 of the path or URL, with the extension of its last segment (e.g. "…ab12.mp4"). */
	public static String toFileName(String pathOrUrl) {
		if (TextUtils.isEmpty(pathOrUrl)) {
			return "";
		}
		String last = Uri.parse(pathOrUrl).getLastPathSegment();
		String extension = "";
		if (last != null) {
			int dot = last.lastIndexOf('.');
			if (dot >= 0 && dot < last.length() - 1) {
				extension = last.substring(dot).replaceAll("[^A-Za-z0-9.]", "");
			}
		}
		return md5(pathOrUrl) + extension;
	}

	public static String getFileName(String pathOrUrl) {
		return toFileName(pathOrUrl);
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			return Integer.toHexString(text.hashCode());
		}
	}
}
