package com.ralvodor.util;

import android.content.Context;
import android.util.Log;

/** Statistics of the publish screen: its steps (1 open, 2 add photos, 3 add video, …) with the video count. */
public class StatisticsHelper {

	private static StatisticsHelper sInstance;

	/** Videos in the post being written. */
	public int videoCount;

	public static synchronized StatisticsHelper getInstance() {
		if (sInstance == null) {
			sInstance = new StatisticsHelper();
		}
		return sInstance;
	}

	public void onPublishEvent(Context context, int step) {
		Log.i("StatisticsHelper", "publish step " + step + " in " + context.getClass().getSimpleName() + ", videos "
				+ videoCount);
	}
}
