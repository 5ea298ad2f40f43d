package com.ralvodor.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/** Ids of this device and time-based ids for uploads. */
public class DeviceUtils {

	private static long sLastId;

	/** An id from the current time in milliseconds, never the same twice in this process. */
	public static synchronized long getTimeId() {
		long id = System.currentTimeMillis();
		if (id <= sLastId) {
			id = sLastId + 1;
		}
		sLastId = id;
		return id;
	}

	public static long getUploadId() {
		return getTimeId();
	}

	/** The current time in milliseconds. */
	public static long getTimestamp() {
		return System.currentTimeMillis();
	}

	/** An id of this device made from its build properties (the same on every start). */
	public static String getDeviceId() {
		String build = Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT
				+ Build.HARDWARE + Build.FINGERPRINT;
		return "35" + Long.toHexString(build.hashCode() & 0xffffffffL) + Long.toHexString(
				(long) Build.FINGERPRINT.length() * 31 + Build.MODEL.length());
	}

	/** The Android id of this device, or the build-made id when it has none. */
	public static String getDeviceId(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return TextUtils.isEmpty(androidId) ? getDeviceId() : androidId;
	}

	/** The phone's IMEI, or "" when the app may not read it. */
	@SuppressLint({"MissingPermission", "HardwareIds"})
	public static String getImei(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm == null ? null : tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (RuntimeException e) {
			return "";
		}
	}
}
