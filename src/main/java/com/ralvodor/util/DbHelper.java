package com.ralvodor.util;

import com.lidroid.xutils.DbUtils;

/** The app's object database (push messages, chat selections, friend requests). */
public class DbHelper {

	public static DbUtils getDb() {
		return DbUtils.create(AppInitHelper.getContext());
	}
}
