package com.ralvodor.sharelibrary.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralvodor.sharelibrary.database.bean.GroupInfo;

/**
 * The class behind each chat group, kept in a local table keyed by group id.
 */
public class GroupInfoDao extends SQLiteOpenHelper {

	private static GroupInfoDao sInstance;

	public static synchronized GroupInfoDao getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GroupInfoDao(context.getApplicationContext());
		}
		return sInstance;
	}

	private GroupInfoDao(Context context) {
		super(context, "group_info.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE group_info (groupid TEXT PRIMARY KEY, kindergartenid TEXT, kindergartenname TEXT, checkinid TEXT, classid TEXT, classname TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public GroupInfo getGroupInfo(String groupId) {
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT kindergartenid, kindergartenname, checkinid, classid, classname FROM group_info WHERE groupid = ?",
				new String[] { groupId });
		GroupInfo info = null;
		if (cursor.moveToFirst()) {
			info = new GroupInfo();
			info.kindergartenid = cursor.getString(0);
			info.kindergartenname = cursor.getString(1);
			info.checkinid = cursor.getString(2);
			info.classid = cursor.getString(3);
			info.classname = cursor.getString(4);
		}
		cursor.close();
		return info;
	}
}
