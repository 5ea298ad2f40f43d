package com.ralvodor.module.freecall.activity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.ralvodor.teacher.TestProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's phone book for the tests: the contacts provider's phone rows (name, number, sort key), kept as they
 * are inserted and answered in sort-key order.
 */
public class PhoneBookProvider extends TestProvider {

	private final List<ContentValues> rows = new ArrayList<>();

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<ContentValues> sorted = new ArrayList<>(rows);
		sorted.sort((a, b) -> a.getAsString(Phone.SORT_KEY_PRIMARY).compareTo(b.getAsString(Phone.SORT_KEY_PRIMARY)));
		MatrixCursor cursor = new MatrixCursor(projection);
		for (ContentValues row : sorted) {
			Object[] values = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				values[i] = row.get(projection[i]);
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		rows.add(new ContentValues(values));
		return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
	}

	/** Adds a contact with one phone number, as the phone's contacts app stores it. */
	public static void add(android.content.Context context, String name, String number) {
		ContentValues values = new ContentValues();
		values.put(Phone.DISPLAY_NAME, name);
		values.put(Phone.NUMBER, number);
		values.put(Phone.SORT_KEY_PRIMARY, name);
		context.getContentResolver().insert(Phone.CONTENT_URI, values);
	}
}
