package com.ralvodor.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Records what the user does on a screen: each track/record call names the action and a
 * type code (which button, which entry...), handed to {@link UmengUtils} with the page
 * set by {@link #setCurrentPage(String)}.
 */
public class ActionTracker {

	private static ActionTracker instance;

	private String currentPage = "";

	/** State the screens set for the records that follow (where a pick or a visit came from). */
	public int sourceType;
	public int sourceIndex;
	public int selectType;
	public int fromType;
	public int lastAction;
	public int communityDetailOpen;
	public int communityDetailVisible;

	public static synchronized ActionTracker getInstance() {
		if (instance == null) {
			instance = new ActionTracker();
		}
		return instance;
	}

	/** The app was opened. */
	public static void track(Context context) {
		UmengUtils.onEvent(context, "app_start");
	}

	private void record(Context context, String action, Object type) {
		UmengUtils.onEvent(context, action, currentPage + ":" + type);
	}

	public void setCurrentPage(String page) {
		currentPage = page == null ? "" : page;
	}

	public void trackPage(Context context) {
		record(context, "trackPage", context.getClass().getSimpleName());
	}

	public void trackDoneClick(Context context) {
		record(context, "trackDoneClick", "");
	}

	/** duration: the event object that measured the time (its text is recorded). */
	public void trackDuration(Context context, int type, Object duration) {
		record(context, "trackDuration", type + ":" + duration);
	}

	/** Opens (or creates) the SQLite database file at the path. */
	public SQLiteDatabase openDatabase(String path) {
		return SQLiteDatabase.openOrCreateDatabase(path, null);
	}

	public void logAction(Context context, int type) {
		record(context, "logAction", type);
	}

	public void onClassMessageAction(Context context, int type) {
		record(context, "onClassMessageAction", type);
	}

	public void onMeituEvent(Context context, int type) {
		record(context, "onMeituEvent", type);
	}

	public void onPublishClick(Context context, int type) {
		record(context, "onPublishClick", type);
	}

	public void record(Context context, int type) {
		record(context, "record", type);
	}

	public void recordClick(Context context, int type) {
		record(context, "recordClick", type);
	}

	public void recordEvent(Context context, int type) {
		record(context, "recordEvent", type);
	}

	public void recordShareClick(Context context, int type) {
		record(context, "recordShareClick", type);
	}

	public void recordSharePhotoClick(Context context, int type) {
		record(context, "recordSharePhotoClick", type);
	}

	public void track(Context context, int type) {
		record(context, "track", type);
	}

	public void trackChatContact(Context context, int type) {
		record(context, "trackChatContact", type);
	}

	public void trackChattingMore(Context context, int type) {
		record(context, "trackChattingMore", type);
	}

	public void trackClick(Context context, int type) {
		record(context, "trackClick", type);
	}

	public void trackCommunityEntry(Context context, int type) {
		record(context, "trackCommunityEntry", type);
	}

	public void trackDetailClick(Context context, int type) {
		record(context, "trackDetailClick", type);
	}

	public void trackEvent(Context context, int type) {
		record(context, "trackEvent", type);
	}

	public void trackImageSelectEvent(Context context, int type) {
		record(context, "trackImageSelectEvent", type);
	}

	public void trackParentManage(Context context, int type) {
		record(context, "trackParentManage", type);
	}

	public void trackQuickReply(Context context, int type) {
		record(context, "trackQuickReply", type);
	}

	public void trackShare(Context context, int type) {
		record(context, "trackShare", type);
	}

	public void trackShareClick(Context context, int type) {
		record(context, "trackShareClick", type);
	}

	public void trackSourceEvent(Context context, int type) {
		record(context, "trackSourceEvent", type);
	}

	public void trackTimelineReply(Context context, int type) {
		record(context, "trackTimelineReply", type);
	}

	public void trackTopicAction(Context context, int type) {
		record(context, "trackTopicAction", type);
	}

	public void trackTopicListClick(Context context, int type) {
		record(context, "trackTopicListClick", type);
	}

	public void trackUserHome(Context context, int type) {
		record(context, "trackUserHome", type);
	}

	public void trackVideoEvent(Context context, int type) {
		record(context, "trackVideoEvent", type);
	}

	public void trackVideoPreviewEvent(Context context, int type) {
		record(context, "trackVideoPreviewEvent", type);
	}

	public void trackVideoSelectEvent(Context context, int type) {
		record(context, "trackVideoSelectEvent", type);
	}

	public void trackPointPage(Context context, int type) {
		record(context, "trackPointPage", type);
	}
}
