package com.ralvodor.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvodor.parseBean.ImUserListParseBean;

import java.util.ArrayList;

/** The users recommended to chat with, kept as JSON in the preferences until the next list arrives. */
public class RecommendUtil {

	private static final String PREFS = "chat_recommend";
	private static final String KEY = "recommend_list";

	public static void saveRecommendList(ArrayList<ImUserListParseBean.Member> list) {
		Context context = AppInitHelper.getContext();
		if (context != null) {
			context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
					.putString(KEY, new Gson().toJson(list == null ? new ArrayList<ImUserListParseBean.Member>() : list))
					.apply();
		}
	}

	public static ArrayList<ImUserListParseBean.Member> getRecommendList() {
		Context context = AppInitHelper.getContext();
		String json = context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null);
		if (json == null) {
			return new ArrayList<ImUserListParseBean.Member>();
		}
		ArrayList<ImUserListParseBean.Member> list = new Gson().fromJson(json,
				new TypeToken<ArrayList<ImUserListParseBean.Member>>() {
				}.getType());
		return list == null ? new ArrayList<ImUserListParseBean.Member>() : list;
	}
}
