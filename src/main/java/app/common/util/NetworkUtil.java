package app.common.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import app.data.prefs.SharedPrefs;

import com.ralvodor.util.AppUtils;

/**
 * Small helpers used all over the app: network state, screen and status bar sizes, phone
 * number checks, storage folders, size and duration text, settings rows and the title bar's
 * back text.
 */
public class NetworkUtil {

	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
	private static final String APP_DIR = "teacher";
	/** Image processing suffix of the image host: a scaled copy of the given width. */
	private static final String THUMB_SUFFIX = "?imageView2/2/w/200";
	private static final String LARGE_SUFFIX = "?imageView2/2/w/1080";

	private static final String LOGIN_ACTIVITY = "com.ralvodor.module.login.activity.LoginActivity";

	private static Context appContext;

	public static void init(Context context) {
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	// ---- network ----

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isConnected(Context context) {
		return isNetworkAvailable(context);
	}

	public static boolean isNetworkConnected(Context context) {
		return isNetworkAvailable(context);
	}

	public static boolean isAvailable(Context context) {
		return isNetworkAvailable(context);
	}

	/** Checks the network; false when there is none. */
	public static boolean check(Context context) {
		return isNetworkAvailable(context);
	}

	/** "wifi", "mobile" or another type name; "" when there is no network (or no context yet). */
	public static String getNetworkType() {
		if (appContext == null) {
			return "";
		}
		NetworkInfo info = activeNetwork(appContext);
		if (info == null || !info.isConnected()) {
			return "";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return "mobile";
		}
		return info.getTypeName() == null ? "" : info.getTypeName().toLowerCase(Locale.US);
	}

	// ---- screen ----

	public static int[] getScreenSize(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (wm != null) {
			wm.getDefaultDisplay().getMetrics(dm);
		} else {
			dm = context.getResources().getDisplayMetrics();
		}
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	public static int getScreenWidth(Context context) {
		return getScreenSize(context)[0];
	}

	public static int getScreenHeight(Context context) {
		return getScreenSize(context)[1];
	}

	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/** A translucent status bar (drawn over by the content) is there from KitKat on. */
	public static boolean isStatusBarTranslucent() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	public static boolean useTransparentStatusBar() {
		return isStatusBarTranslucent();
	}

	/** Dark status bar icons on a light bar are there from Marshmallow on. */
	public static boolean isStatusBarFontSupported() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	public static boolean supportsLightStatusBar() {
		return isStatusBarFontSupported();
	}

	public static void setStatusBarDarkFont(Activity activity) {
		if (isStatusBarFontSupported()) {
			View decor = activity.getWindow().getDecorView();
			decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
	}

	public static void showSoftInputMethod(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = activity.getCurrentFocus();
		if (imm != null) {
			if (focus != null) {
				imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
			} else {
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			}
		}
	}

	// ---- app state ----

	public static boolean isAppInBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null || am.getRunningAppProcesses() == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
			if (info.processName.equals(context.getPackageName())) {
				return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return true;
	}

	public static boolean isBackground(Context context) {
		return isAppInBackground(context);
	}

	public static boolean isRunningInBackground(Context context) {
		return isAppInBackground(context);
	}

	/**
	 * Forgets the signed-in account as the app's own sign-outs do (AppUtils.clearLoginInfo: its token,
	 * login state, picked class and the class list last sent for it).
	 */
	public static void handleLogout(Activity activity) {
		AppUtils.clearLoginInfo();
	}

	/** Signs out: forgets the account, opens the login screen and closes this one. */
	public static void logout(Activity activity) {
		handleLogout(activity);
		Intent login = new Intent();
		login.setClassName(activity, LOGIN_ACTIVITY);
		login.putExtra("logout", true);
		activity.startActivity(login);
		activity.finish();
	}

	public static void openInBrowser(Context context, Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	// ---- phone numbers ----

	public static boolean isPhoneNumber(String number) {
		return number != null && PHONE.matcher(number.trim()).matches();
	}

	public static boolean isMobileNumber(String number) {
		return isPhoneNumber(number);
	}

	public static boolean isValidPhone(String number) {
		return isPhoneNumber(number);
	}

	public static boolean isMobile(String number) {
		return isPhoneNumber(number);
	}

	// ---- storage ----

	/** The external storage root, or "" when it is not mounted. */
	public static String getSDCardDir() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return "";
		}
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	private static String dir(String name) {
		String root = getRootPath();
		File dir = name == null ? new File(root) : new File(root, name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/** The app's own folder on external storage (or in its files folder when none is mounted). */
	public static String getRootPath() {
		String sd = getSDCardDir();
		File root;
		if (!TextUtils.isEmpty(sd)) {
			root = new File(sd, APP_DIR);
		} else if (appContext != null) {
			root = new File(appContext.getFilesDir(), APP_DIR);
		} else {
			root = new File(System.getProperty("java.io.tmpdir"), APP_DIR);
		}
		if (!root.exists()) {
			root.mkdirs();
		}
		return root.getAbsolutePath();
	}

	public static String getDownloadDir() {
		return dir("download");
	}

	public static String getDownloadPath() {
		return TextUtils.isEmpty(getSDCardDir()) ? "" : getDownloadDir();
	}

	public static String getVideoDir() {
		return dir("video");
	}

	public static String getPhotoDir() {
		return dir("photo");
	}

	public static String getTemplateDir() {
		return dir("template");
	}

	public static String getFileName(Context context, Uri uri) {
		return "content".equals(uri.getScheme())
				? queryColumn(context, uri, OpenableColumns.DISPLAY_NAME, uri.getLastPathSegment())
				: uri.getLastPathSegment();
	}

	public static String getFilePath(Context context, Uri uri) {
		return "content".equals(uri.getScheme()) ? queryColumn(context, uri, MediaStore.MediaColumns.DATA, null) : uri.getPath();
	}

	/** The column of the content's first row; the fallback when there is none. */
	private static String queryColumn(Context context, Uri uri, String column, String fallback) {
		Cursor cursor = context.getContentResolver().query(uri, new String[] { column }, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					return cursor.getString(0);
				}
			} finally {
				cursor.close();
			}
		}
		return fallback;
	}

	/** The video's duration as "mm:ss" ("" when it cannot be read). */
	public static String getVideoDuration(Context context, Uri uri) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(context, uri);
			String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			return ms == null ? "" : formatDuration(String.valueOf(Long.parseLong(ms) / 1000));
		} catch (RuntimeException e) {
			return "";
		} finally {
			try {
				retriever.release();
			} catch (Exception ignored) {
			}
		}
	}

	// ---- text ----

	public static String formatFileSize(long bytes) {
		if (bytes < 1024) {
			return bytes + "B";
		}
		if (bytes < 1024 * 1024) {
			return String.format(Locale.US, "%.1fKB", bytes / 1024f);
		}
		if (bytes < 1024L * 1024 * 1024) {
			return String.format(Locale.US, "%.1fMB", bytes / (1024f * 1024f));
		}
		return String.format(Locale.US, "%.1fGB", bytes / (1024f * 1024f * 1024f));
	}

	public static String formatSize(long bytes) {
		return formatFileSize(bytes);
	}

	public static String format(long bytes) {
		return formatFileSize(bytes);
	}

	/** Seconds (as text) to "mm:ss", or "h:mm:ss" from an hour on; text that is no number is returned as it is. */
	public static String formatDuration(String seconds) {
		long total;
		try {
			total = (long) Double.parseDouble(seconds.trim());
		} catch (RuntimeException e) {
			return seconds;
		}
		long h = total / 3600;
		long m = (total % 3600) / 60;
		long s = total % 60;
		return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
	}

	public static String formatDuration(Context context, String seconds) {
		return formatDuration(seconds);
	}

	// ---- image urls ----

	private static String stripQuery(String url) {
		int q = url.indexOf('?');
		return q >= 0 ? url.substring(0, q) : url;
	}

	public static String getThumbnailUrl(String url) {
		return TextUtils.isEmpty(url) ? url : stripQuery(url) + THUMB_SUFFIX;
	}

	public static String getAppendedUrl(String url) {
		return TextUtils.isEmpty(url) ? url : stripQuery(url) + LARGE_SUFFIX;
	}

	/** The first picture of a comma separated list. */
	public static String formatPicUrl(String pics) {
		if (TextUtils.isEmpty(pics)) {
			return pics;
		}
		String first = pics.split(",")[0].trim();
		return first;
	}

	// ---- title bar and settings rows ----

	public static void setBackText(Activity activity, String text) {
		// the title bar's back button (id navi_bar_leftbtn of the app's layouts)
		int id = activity.getResources().getIdentifier("navi_bar_leftbtn", "id", activity.getPackageName());
		View back = id == 0 ? null : activity.findViewById(id);
		TextView label = firstTextView(back);
		if (label != null) {
			label.setText(text);
		}
	}

	public static void setBackText(Activity activity, int resId) {
		setBackText(activity, activity.getString(resId));
	}

	public static void setBackTitle(Activity activity, String text) {
		setBackText(activity, text);
	}

	private static TextView firstTextView(View view) {
		List<TextView> all = textViews(view);
		return all.isEmpty() ? null : all.get(0);
	}

	private static List<TextView> textViews(View view) {
		List<TextView> out = new ArrayList<TextView>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<TextView> out) {
		if (view instanceof TextView && !(view instanceof CheckBox)) {
			out.add((TextView) view);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** The view itself or its first descendant (depth first) of the given class. */
	private static <T extends View> T firstOf(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = firstOf(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Fills a settings row: its text views in order get the icon text (an icon font glyph),
	 * the title and the value; an empty text hides its view.
	 */
	public static void setItemText(View row, String icon, String title, String value) {
		List<TextView> texts = textViews(row);
		String[] values = texts.size() >= 3 ? new String[] { icon, title, value } : new String[] { title, value };
		for (int i = 0; i < texts.size() && i < values.length; i++) {
			TextView tv = texts.get(i);
			tv.setText(values[i]);
			if (i != (values.length == 3 ? 1 : 0)) {
				tv.setVisibility(TextUtils.isEmpty(values[i]) ? View.GONE : View.VISIBLE);
			}
		}
	}

	public static void setRow(View row, String icon, String title, String value) {
		setItemText(row, icon, title, value);
	}

	public static void setRowText(View row, String icon, String title, String value) {
		setItemText(row, icon, title, value);
	}

	public static void bindItem(View row, String icon, String title, String value) {
		setItemText(row, icon, title, value);
	}

	public static void initSettingItem(View row, String icon, String title, String value) {
		setItemText(row, icon, title, value);
	}

	public static void setupItem(View row, String icon, String title, String value) {
		setItemText(row, icon, title, value);
	}

	public static void setItem(View row, String icon, String title, String value) {
		setItemText(row, icon, title, value);
	}

	/** A settings row with an icon image and a title. */
	public static void setupItem(View row, int iconRes, String title) {
		ImageView icon = firstOf(row, ImageView.class);
		if (icon != null) {
			icon.setImageResource(iconRes);
		}
		TextView label = firstTextView(row);
		if (label != null) {
			label.setText(title);
		}
	}

	/** A settings row with a check box: the row's title and the box's text (an icon font glyph). */
	public static void setCheckboxItem(Activity activity, int rowId, String title, int checkTextRes) {
		View row = activity.findViewById(rowId);
		if (row == null) {
			return;
		}
		CheckBox box = firstOf(row, CheckBox.class);
		if (box != null) {
			box.setText(checkTextRes);
		}
		TextView label = firstTextView(row);
		if (label != null && title != null) {
			label.setText(title);
		}
	}
}
