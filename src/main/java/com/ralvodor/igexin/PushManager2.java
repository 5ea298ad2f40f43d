package com.ralvodor.igexin;

import android.app.NotificationManager;
import android.content.Context;

import com.ralvodor.util.AppInitHelper;

/**
 * 推送通知栏管理：打开某个公众号/会话的消息后，撤下它在通知栏的提醒
 */
public class PushManager2 {

	private static final PushManager2 instance = new PushManager2();

	public static PushManager2 getInstance() {
		return instance;
	}

	/** Removes the notice shown for this source (public account or message id), under its tag or its id. */
	public void cancelNotification(int id) {
		NotificationManager manager = (NotificationManager) AppInitHelper.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(String.valueOf(id), 0);
		manager.cancel(id);
	}
}
