package com.ralvodor.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

/**
 * Reads provinces and cities from the address tables of AddressDatabase.
 */
public class AddressData {

	public static SparseArray<String> getProvinces(Context context) {
		return query(context, "SELECT id, name FROM province", new String[0]);
	}

	public static SparseArray<String> getCities(Context context, int provinceId) {
		return query(context, "SELECT id, name FROM city WHERE pid = ?",
				new String[] { String.valueOf(provinceId) });
	}

	private static SparseArray<String> query(Context context, String sql, String[] args) {
		SparseArray<String> result = new SparseArray<String>();
		SQLiteDatabase db = AddressDatabase.prepare(context);
		Cursor cursor = db.rawQuery(sql, args);
		while (cursor.moveToNext()) {
			result.put(cursor.getInt(0), cursor.getString(1));
		}
		cursor.close();
		db.close();
		return result;
	}
}
