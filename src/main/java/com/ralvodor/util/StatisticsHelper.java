package com.ralvodor.util;

import android.content.Context;
import android.util.Log;

/** Statistics of the publish screen: its steps (1 open, 2 add photos, 3 add video, …) with the video count. */
public class StatisticsHelper {

	private static final String TAG = "StatisticsHelper";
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
		Log.i(TAG, "publish step " + step + " in " + context.getClass().getSimpleName() + ", videos " + videoCount);
	}

	/** A post with this many photos was sent. */
	public void onPhotoPublish(Context context, int photos) {
		Log.i(TAG, "photo post sent, photos " + photos);
	}

	/** A post with this many videos was sent. */
	public void onVideoPublish(Context context, int videos) {
		Log.i(TAG, "video post sent, videos " + videos);
	}

	public void onPublish(Context context) {
		Log.i(TAG, "post sent from " + context.getClass().getSimpleName());
	}
}
