package com.ralvodor.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The address tables (province, city, country) in the app's "diqu.db" database.
 */
public class AddressDatabase {

	public static final String NAME = "diqu.db";

	public static SQLiteDatabase prepare(Context context) {
		SQLiteDatabase db = context.openOrCreateDatabase(NAME, Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS province (id INTEGER PRIMARY KEY, name TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS city (id INTEGER PRIMARY KEY, name TEXT, pid INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS country (id INTEGER PRIMARY KEY, name TEXT, cid INTEGER)");
		return db;
	}
}
