// Stand-in for the Umeng analytics SDK (com.umeng.analytics), which no registry serves: a plain no-op that logs
// events through android.util.Log and sends nothing.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public enum PageMode {
		AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL
	}

	public static void setPageCollectionMode(PageMode mode) {
		Log.d(TAG, "setPageCollectionMode " + mode);
	}

	public static void onEvent(Context context, String eventId) {
		Log.d(TAG, "onEvent " + eventId);
	}
}
