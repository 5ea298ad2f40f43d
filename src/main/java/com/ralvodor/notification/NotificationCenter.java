package com.ralvodor.notification;

import android.app.NotificationManager;
import android.content.Context;

import com.ralvodor.util.AppInitHelper;

/** Takes the app's notices off the status bar. */
public class NotificationCenter {

	private static final NotificationCenter instance = new NotificationCenter();

	public static NotificationCenter getInstance() {
		return instance;
	}

	/** Removes the notice shown under the id of the public account publicId (tag and id). */
	public void cancel(String publicId) {
		NotificationManager manager = (NotificationManager) AppInitHelper.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(publicId, 0);
		try {
			manager.cancel(Integer.parseInt(publicId));
		} catch (NumberFormatException e) {
			// ids that are no number were only ever shown under their tag
		}
	}
}
