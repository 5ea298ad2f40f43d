package com.ralvodor.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The distribution channel of this install: the name of a "META-INF/channel_NAME" entry of the
 * APK, else the given default (the channel of the manifest).
 */
public class ChannelUtil {

	private static final String PREFIX = "META-INF/channel_";
	private static String sChannel;

	public static synchronized String getChannel(Context context, String defaultChannel) {
		if (sChannel == null) {
			sChannel = readFromApk(context);
		}
		return TextUtils.isEmpty(sChannel) ? defaultChannel : sChannel;
	}

	private static String readFromApk(Context context) {
		ZipFile apk = null;
		try {
			apk = new ZipFile(context.getApplicationInfo().sourceDir);
			Enumeration<? extends ZipEntry> entries = apk.entries();
			while (entries.hasMoreElements()) {
				String name = entries.nextElement().getName();
				if (name.startsWith(PREFIX)) {
					return name.substring(PREFIX.length());
				}
			}
		} catch (IOException | RuntimeException e) {
			// no APK to read (e.g. under a test runner): the default channel is used
		} finally {
			if (apk != null) {
				try {
					apk.close();
				} catch (IOException ignored) {
				}
			}
		}
		return "";
	}
}
