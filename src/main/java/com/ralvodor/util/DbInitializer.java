package com.ralvodor.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Opens (and creates) the app database on a background thread. When the app version changed, the
 * tables of the given bean classes are dropped, so they are made anew in their current shape the
 * next time a bean is saved. Then the callback runs on the UI thread.
 */
public class DbInitializer {

	private static final String TAG = "DbInitializer";

	public interface DbInitCallback {
		void onInitFinish();
	}

	public static void init(final Context context, final String dbName, final int version, final Class<?>[] beanClasses,
			final DbInitCallback callback) {
		final Context app = context.getApplicationContext();
		new Thread("db-init") {
			@Override
			public void run() {
				try {
					SQLiteOpenHelper helper = new SQLiteOpenHelper(app, dbName, null, Math.max(1, version)) {
						@Override
						public void onCreate(SQLiteDatabase db) {
						}

						@Override
						public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
							dropTables(db, beanClasses);
						}

						@Override
						public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
							dropTables(db, beanClasses);
						}
					};
					helper.getWritableDatabase();
					helper.close();
				} catch (RuntimeException e) {
					Log.w(TAG, "can't open " + dbName, e);
				}
				if (callback != null) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							callback.onInitFinish();
						}
					});
				}
			}
		}.start();
	}

	private static void dropTables(SQLiteDatabase db, Class<?>[] beanClasses) {
		if (beanClasses == null) {
			return;
		}
		for (Class<?> type : beanClasses) {
			db.execSQL("DROP TABLE IF EXISTS \"" + type.getName().replace('.', '_') + "\"");
		}
	}
}
