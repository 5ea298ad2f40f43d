package com.ralvodor.teacher.manager;

import com.ralvodor.event.EventBus;
import com.ralvodor.util.LogUtil;

/**
 * 网络任务调度：连上 wifi 时通知订阅者（等 wifi 再做的任务，如大文件上传）
 */
public class ConnectivityTaskManager {

	private static final ConnectivityTaskManager instance = new ConnectivityTaskManager();

	public static ConnectivityTaskManager getInstance() {
		return instance;
	}

	public void onWifiConnected() {
		LogUtil.info("ConnectivityTaskManager", "wifi connected");
		EventBus.post(new WifiConnectedEvent());
	}

	/** 已连上可用的 wifi */
	public static class WifiConnectedEvent {
	}
}
