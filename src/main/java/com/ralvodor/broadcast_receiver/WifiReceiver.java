/*
 * Reacts to Wi-Fi broadcasts. It logs Wi-Fi being switched on or off and network disconnects. When
 * a network reports CONNECTED, it logs the SSID and, if NetworkUtil reports the network usable,
 * calls onWifiConnected on the ConnectivityTaskManager singleton. Signal-strength broadcasts are
 * matched but do nothing. When $blinject supports the onReceive signature, it takes over the whole
 * method.
 */
package com.ralvodor.broadcast_receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import app.common.util.NetworkUtil;

import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.teacher.manager.ConnectivityTaskManager;
import com.ralvodor.util.LogUtil;

public class WifiReceiver extends BroadcastReceiver {
	public static volatile BLRalvoDorInject $blinject;
	private static final String TAG = "WifiReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
	    if($blinject != null && $blinject.isSupport("onReceive.(Landroid/content/Context;Landroid/content/Intent;)V")){
            $blinject.ralvodor$inject("onReceive.(Landroid/content/Context;Landroid/content/Intent;)V", this, context, intent);
            return;
        }if (TextUtils.equals(intent.getAction(), WifiManager.RSSI_CHANGED_ACTION)) {
			// 信号强度改变
		} else if (TextUtils.equals(intent.getAction(), WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
			LogUtil.info(TAG, "网络状态改变", new Object[] {});
			// The extra can be absent, so info is checked for null before its state is read.
			// States other than DISCONNECTED and CONNECTED are ignored.
			NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			if (info != null) {
				if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
					LogUtil.info(TAG, "wifi网络连接断开", new Object[] {});
				} else if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
					// 获取当前wifi名称
					WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					LogUtil.info(TAG, "连接到网络 " + wifiInfo.getSSID(), new Object[] {});
					
					// A CONNECTED state alone does not trigger the task manager. The extra
					// availability check must also pass.
					if(NetworkUtil.isNetworkAvailable(context.getApplicationContext())){
					    ConnectivityTaskManager.getInstance().onWifiConnected();
					}
				}
			}

		} else if (TextUtils.equals(intent.getAction(), WifiManager.WIFI_STATE_CHANGED_ACTION)) {
			// With no extra present, the state defaults to WIFI_STATE_DISABLED, so such a
			// broadcast is logged as Wi-Fi being switched off.
			int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
			// WIFI_STATE_ENABLING, WIFI_STATE_DISABLING and WIFI_STATE_UNKNOWN match no case and
			// are not logged.
			switch (wifiState) {
			case WifiManager.WIFI_STATE_DISABLED:
				LogUtil.info(TAG, "系统关闭wifi", new Object[] {});
				break;
			case WifiManager.WIFI_STATE_ENABLED:
				LogUtil.info(TAG, "系统开启wifi", new Object[] {});
				break;
			}
		}
	}

}
