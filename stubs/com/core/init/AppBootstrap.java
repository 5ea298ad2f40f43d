// Stand-in for the app bootstrap library (com.core.init), which no registry serves: a plain no-op that lets startup run.
package com.core.init;

import android.content.Context;
import android.util.Log;

public class AppBootstrap {

	private static final String TAG = "AppBootstrap";

	public static void init(Context context) {
		Log.d(TAG, "init");
	}
}
