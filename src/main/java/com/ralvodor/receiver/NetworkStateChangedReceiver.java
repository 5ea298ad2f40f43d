package com.ralvodor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Told when the network changes (register it with createIntentFilter): every change reaches
 * onNetworkChanged, then onNetworkAvailable or onNetworkUnavailable as the device is online or not.
 */
public abstract class NetworkStateChangedReceiver extends BroadcastReceiver {

	public static IntentFilter createIntentFilter() {
		return new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			return;
		}
		onNetworkChanged(context, intent);
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			onNetworkAvailable(context, intent);
		} else {
			onNetworkUnavailable(context, intent);
		}
	}

	protected abstract void onNetworkAvailable(Context context, Intent intent);

	protected abstract void onNetworkUnavailable(Context context, Intent intent);

	protected abstract void onNetworkChanged(Context context, Intent intent);
}
