// Stand-in for the Tencent Bugly crash report SDK (com.tencent.bugly.crashreport): a plain no-op that logs
// through android.util.Log and sends no report anywhere.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

	private static final String TAG = "CrashReport";

	public static void initCrashReport(Context context, String appId, boolean isDebug, UserStrategy strategy) {
		Log.d(TAG, "initCrashReport appId=" + appId + " debug=" + isDebug
				+ " channel=" + (strategy != null ? strategy.getAppChannel() : null));
	}

	public static void postCatchedException(Throwable throwable) {
		Log.e(TAG, "postCatchedException", throwable);
	}

	public static class UserStrategy {

		private String appChannel;

		public UserStrategy(Context context) {
		}

		public UserStrategy setAppChannel(String appChannel) {
			this.appChannel = appChannel;
			return this;
		}

		public String getAppChannel() {
			return appChannel;
		}
	}
}
