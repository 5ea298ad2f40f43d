package app.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvodor.util.ColorUtils;

/**
 * The app's key-value store: one SharedPreferences file, opened with the application
 * context given to {@link #init(Context)}.
 */
public class SharedPrefs {

	private static final String PREFS_NAME = "teacher_prefs";

	private static Context appContext;

	public static void init(Context context) {
		if (context != null) {
			appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}
	}

	private static SharedPreferences prefs() {
		return appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(String key, String defValue) {
		return prefs().getString(key, defValue);
	}

	public static void putString(String key, String value) {
		prefs().edit().putString(key, value).apply();
	}

	public static void setString(String key, String value) {
		putString(key, value);
	}

	/** A number the app stored as text reads as that number (the default when it is none). */
	public static int getInt(String key, int defValue) {
		Object value = prefs().getAll().get(key);
		return value instanceof String ? ColorUtils.parseInt((String) value, defValue) : prefs().getInt(key, defValue);
	}

	public static void putInt(String key, int value) {
		prefs().edit().putInt(key, value).apply();
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return prefs().getBoolean(key, defValue);
	}

	public static void putBoolean(String key, boolean value) {
		prefs().edit().putBoolean(key, value).apply();
	}

	public static void setBoolean(String key, boolean value) {
		putBoolean(key, value);
	}

	/** Writes at once (commit), for a flag that must be on disk before the caller goes on. */
	public static boolean commitBoolean(String key, boolean value) {
		return prefs().edit().putBoolean(key, value).commit();
	}

	public static String get(String key, String defValue) {
		return getString(key, defValue);
	}

	public static int get(String key, int defValue) {
		return getInt(key, defValue);
	}

	public static long get(String key, long defValue) {
		return prefs().getLong(key, defValue);
	}

	public static boolean get(String key, boolean defValue) {
		return getBoolean(key, defValue);
	}

	public static void put(String key, String value) {
		putString(key, value);
	}

	public static void put(String key, int value) {
		putInt(key, value);
	}

	public static void put(String key, long value) {
		prefs().edit().putLong(key, value).apply();
	}

	public static void put(String key, boolean value) {
		putBoolean(key, value);
	}
}
