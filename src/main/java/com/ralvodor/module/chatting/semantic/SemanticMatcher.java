package com.ralvodor.module.chatting.semantic;

import android.text.TextUtils;

import com.ralvodor.util.GsonUtil;

import app.data.prefs.SharedPrefs;

import java.util.HashMap;
import java.util.Map;

/**
 * Matches what is typed in a chat against the known questions. The question table (keyword to
 * answer, as JSON) is kept under KEY_TABLE; preload reads it into memory once per process, off
 * the main thread.
 */
public class SemanticMatcher {

	public static final String KEY_TABLE = "semantic_table";

	private static final Map<String, String> table = new HashMap<String, String>();
	private static boolean loaded;

	public void preload() {
		synchronized (table) {
			if (loaded) {
				return;
			}
			loaded = true;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				String json = SharedPrefs.getString(KEY_TABLE, "");
				if (TextUtils.isEmpty(json)) {
					return;
				}
				@SuppressWarnings("unchecked")
				Map<String, String> saved = GsonUtil.fromJson(json, HashMap.class);
				if (saved != null) {
					synchronized (table) {
						table.putAll(saved);
					}
				}
			}
		}).start();
	}
}
