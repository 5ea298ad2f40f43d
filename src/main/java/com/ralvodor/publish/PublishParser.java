package com.ralvodor.publish;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.data.prefs.SharedPrefs;

import com.google.gson.Gson;
import com.ralvodor.bean.ChatdetailPublish;
import com.ralvodor.constants.AppConstants;

import java.util.ArrayList;
import java.util.List;

/** Reads the publish outbox: the posts that PublishService keeps as JSON in the preferences. */
public class PublishParser {

	private static final String TAG = "PublishParser";
	private static final Gson GSON = new Gson();

	/** Told what the outbox holds. */
	public interface OnPublishListener {
		void onPublishChanged(List<ChatdetailPublish> list);
	}

	/** One saved post from its JSON, or null when there is none or it can't be read. */
	public static ChatdetailPublish parse(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			return GSON.fromJson(json, ChatdetailPublish.class);
		} catch (RuntimeException e) {
			Log.w(TAG, "bad outbox entry", e);
			return null;
		}
	}

	/** The posts of the outbox, in order. */
	public static List<ChatdetailPublish> loadPending() {
		List<ChatdetailPublish> list = new ArrayList<ChatdetailPublish>();
		int count = SharedPrefs.getInt(AppConstants.OUTBOX_COUNT_KEY, 0);
		for (int i = 1; i <= count; i++) {
			ChatdetailPublish publish = parse(SharedPrefs.getString(AppConstants.OUTBOX_DETAIL_KEY + i, ""));
			if (publish != null) {
				list.add(publish);
			}
		}
		return list;
	}

	/** Tells the listener what the outbox holds now. */
	public static void checkPending(Context context, OnPublishListener listener) {
		if (listener != null) {
			listener.onPublishChanged(loadPending());
		}
	}
}
