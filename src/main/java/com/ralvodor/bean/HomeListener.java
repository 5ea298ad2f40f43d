package com.ralvodor.bean;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener when the user presses the Home key, from the system's
 * "close system dialogs" broadcast with reason "homekey".
 */
public class HomeListener {
	private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

	private final Context context;
	private final IntentFilter filter;
	private OnHomePressedListener onHomePressedListener;
	private HomeReceiver receiver;

	public HomeListener(Context context) {
		this.context = context;
		this.filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	}

	public void setOnHomePressedListener(OnHomePressedListener onHomePressedListener) {
		this.onHomePressedListener = onHomePressedListener;
	}

	public void startWatch() {
		if (receiver == null) {
			receiver = new HomeReceiver();
			context.registerReceiver(receiver, filter);
		}
	}

	public void stopWatch() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	public interface OnHomePressedListener {
		void onHomePressed();
	}

	private class HomeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
					&& SYSTEM_DIALOG_REASON_HOME_KEY.equals(intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY))
					&& onHomePressedListener != null) {
				onHomePressedListener.onHomePressed();
			}
		}
	}
}
