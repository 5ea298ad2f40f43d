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

	/** A photo post was sent; kind is the caller's statistics code. */
	public void onPhotoPublish(Context context, int kind) {
		Log.i(TAG, "photo post sent, kind " + kind);
	}

	/** A video post was sent; kind is the caller's statistics code. */
	public void onVideoPublish(Context context, int kind) {
		Log.i(TAG, "video post sent, kind " + kind);
	}

	public void onPublish(Context context) {
		Log.i(TAG, "post sent from " + context.getClass().getSimpleName());
	}
}
