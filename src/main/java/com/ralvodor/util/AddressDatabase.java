package com.ralvodor.util;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The address tables (province, city, country) in the app's "diqu.db" database, with the provinces and
 * cities the app ships.
 */
public class AddressDatabase {

	public static final String NAME = "diqu.db";

	public static SQLiteDatabase prepare(Context context) {
		SQLiteDatabase db = context.openOrCreateDatabase(NAME, Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS province (id INTEGER PRIMARY KEY, name TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS city (id INTEGER PRIMARY KEY, name TEXT, pid INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS country (id INTEGER PRIMARY KEY, name TEXT, cid INTEGER)");
		// The areas shipped with the app (assets/diqu.csv: id,name,province id; 0 marks a province), loaded once.
		if (DatabaseUtils.queryNumEntries(db, "province") == 0) {
			db.beginTransaction();
			try (BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open("diqu.csv"), "UTF-8"))) {
				for (String line; (line = in.readLine()) != null; ) {
					String[] area = line.split(",");
					if ("0".equals(area[2])) {
						db.execSQL("INSERT INTO province (id, name) VALUES (?, ?)", new Object[] { area[0], area[1] });
					} else {
						db.execSQL("INSERT INTO city (id, name, pid) VALUES (?, ?, ?)", area);
					}
				}
				db.setTransactionSuccessful();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			} finally {
				db.endTransaction();
			}
		}
		return db;
	}
}
