package com.ralvodor.tracker.traffic;

import android.content.Context;

/** Bytes the app has sent and received since the device started. */
public class TrafficStats {

	public static long getTraffic(Context context) {
		int uid = context.getApplicationInfo().uid;
		long rx = android.net.TrafficStats.getUidRxBytes(uid);
		long tx = android.net.TrafficStats.getUidTxBytes(uid);
		return Math.max(0, rx) + Math.max(0, tx);
	}
}
