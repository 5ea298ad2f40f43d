package com.ralvodor.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's configuration and facts about the installed app. A configuration value (server
 * bases such as SERVER_API..., web page addresses, channel...) is looked up by key: a JVM
 * system property of that name first (so a test or a start run can hand over the port of the
 * local server), then assets/server.properties, then the application's meta-data of the
 * manifest, then a string resource of that name; "" when none has it.
 */
public class AppUtils2 {

	private static final String TAG = "AppUtils2";
	private static final String CONFIG_FILE = "server.properties";

	private static Properties config;

	private static synchronized Properties config(Context context) {
		if (config == null) {
			Properties p = new Properties();
			InputStream in = null;
			try {
				in = context.getAssets().open(CONFIG_FILE);
				p.load(in);
			} catch (IOException e) {
				Log.w(TAG, "no " + CONFIG_FILE + " in assets");
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException ignored) {
					}
				}
			}
			config = p;
		}
		return config;
	}

	public static String getConfigValue(Context context, String key) {
		String value = System.getProperty(key);
		if (value == null) {
			value = config(context).getProperty(key);
		}
		if (value != null) {
			return value.trim();
		}
		value = getMetaString(context, key);
		if (value.length() > 0) {
			return value;
		}
		int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
		return id == 0 ? "" : context.getString(id);
	}

	public static String getConfig(Context context, String key) {
		return getConfigValue(context, key);
	}

	public static String getConfigString(Context context, String key) {
		return getConfigValue(context, key);
	}

	public static String getConfigUrl(Context context, String key) {
		return getConfigValue(context, key);
	}

	public static String getString(Context context, String key) {
		return getConfigValue(context, key);
	}

	public static String getStringValue(Context context, String key) {
		return getConfigValue(context, key);
	}

	public static String getValue(Context context, String key) {
		return getConfigValue(context, key);
	}

	public static String getUrl(Context context, String key) {
		return getConfigValue(context, key);
	}

	public static String getWebUrl(Context context, String key) {
		return getConfigValue(context, key);
	}

	public static String getServerUrl(Context context, String key) {
		return getConfigValue(context, key);
	}

	public static String getPrefValue(Context context, String key) {
		return getConfigValue(context, key);
	}

	/** A meta-data value of the application in the manifest ("" when absent). */
	public static String getMetaString(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			Object value = meta == null ? null : meta.get(key);
			return value == null ? "" : String.valueOf(value);
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getMetaData(Context context, String key) {
		return getMetaString(context, key);
	}

	public static String getMetaValue(Context context, String key) {
		return getMetaString(context, key);
	}

	private static PackageInfo packageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static String getVersionName(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	public static String getVersion(Context context) {
		return getVersionName(context);
	}

	public static String getAppVersion(Context context) {
		return getVersionName(context);
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static String getProcessName(Context context) {
		int pid = Process.myPid();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am != null && am.getRunningAppProcesses() != null) {
			for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
				if (info.pid == pid) {
					return info.processName;
				}
			}
		}
		return context.getApplicationInfo().processName;
	}

	public static boolean hasPermission(Context context, String permission) {
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean checkPermission(Context context, String permission) {
		return hasPermission(context, permission);
	}

	/** The file's content: address from the manifest's FileProvider, for intents that leave the app. */
	public static Uri getFileUri(Context context, File file) {
		return FileProvider.getUriForFile(context, "com.ralvodor.teacher.fileprovider", file);
	}

	public static Uri getUriForFile(Context context, File file) {
		return getFileUri(context, file);
	}

	public static void installApk(String path, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(getFileUri(context, new File(path)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		context.startActivity(intent);
	}

	/** The video's length in whole seconds, as text ("0" when it cannot be read). */
	public static String getVideoDuration(Context context, File file) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(file.getAbsolutePath());
			String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			return ms == null ? "0" : String.valueOf(Long.parseLong(ms) / 1000);
		} catch (RuntimeException e) {
			return "0";
		} finally {
			try {
				retriever.release();
			} catch (Exception ignored) {
			}
		}
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isWifi(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isWifiConnected(Context context) {
		return isWifi(context);
	}

	/** On a metered (mobile data) connection, where large uploads ask first. */
	public static boolean isRestricted(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm != null && cm.isActiveNetworkMetered();
	}
}
