package com.ralvodor.notification;

import java.util.HashSet;
import java.util.Set;

/**
 * 园内通知未读标记：哪些幼儿园有未看的管理人员通知
 */
public class NotificationUnreadManager {

	private static final NotificationUnreadManager instance = new NotificationUnreadManager();

	private final Set<String> unreadKindergartens = new HashSet<>();

	public static NotificationUnreadManager getInstance() {
		return instance;
	}

	public synchronized boolean hasUnread(String kindergartenId) {
		return unreadKindergartens.contains(kindergartenId);
	}

	/** Clears the mark; true when there was one. */
	public synchronized boolean clearUnread(String kindergartenId) {
		return unreadKindergartens.remove(kindergartenId);
	}
}
