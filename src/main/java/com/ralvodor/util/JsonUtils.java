package com.ralvodor.util;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

/** JSON to objects and back with Gson; text that is no valid JSON gives null. */
public class JsonUtils {

	private static final String TAG = "JsonUtils";
	private static final Gson GSON = new Gson();

	public static <T> T fromJson(String json, Class<T> type) {
		try {
			return GSON.fromJson(json, type);
		} catch (JsonSyntaxException e) {
			Log.w(TAG, "bad json for " + type.getSimpleName() + ": " + json, e);
			return null;
		}
	}

	public static <T> T fromJson(String json, Type type) {
		try {
			return GSON.fromJson(json, type);
		} catch (JsonSyntaxException e) {
			Log.w(TAG, "bad json for " + type + ": " + json, e);
			return null;
		}
	}

	public static <T> T parse(String json, Class<T> type) {
		return fromJson(json, type);
	}

	public static <T> T parseObject(String json, Class<T> type) {
		return fromJson(json, type);
	}

	public static String toJson(Object object) {
		return GSON.toJson(object);
	}
}
