// Stand-in for the Easemob IM SDK 2.x (com.easemob), which no registry serves: a small in-memory replacement.
package com.easemob.chat;

import android.content.Context;
import android.util.Log;

public class EMChat {

	private static final EMChat INSTANCE = new EMChat();

	private Context appContext;
	private boolean debugMode;
	private boolean appInited;

	public static EMChat getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		appContext = context.getApplicationContext();
	}

	public Context getAppContext() {
		return appContext;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	/** Called once the app's listeners are registered. */
	public void setAppInited() {
		appInited = true;
		Log.d("EMChat", "app inited");
	}
}
