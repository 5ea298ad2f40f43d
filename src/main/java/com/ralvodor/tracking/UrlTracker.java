package com.ralvodor.tracking;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reports ad events by calling their tracking addresses, with the phone's browser user agent.
 */
public class UrlTracker {

	private static final String TAG = "UrlTracker";
	private static OkHttpClient client;
	private static String userAgent;

	/** The user agent of the phone's web view (the system's http agent if it can't be read). */
	public static synchronized String getUserAgent(Context context) {
		if (userAgent == null) {
			try {
				userAgent = WebSettings.getDefaultUserAgent(context);
			} catch (RuntimeException e) {
				Log.w(TAG, "no web view user agent", e);
			}
			if (TextUtils.isEmpty(userAgent)) {
				userAgent = System.getProperty("http.agent", "");
			}
		}
		return userAgent;
	}

	/** Calls the tracking address in the background; the answer is not used. */
	public static void track(Context context, final String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		synchronized (UrlTracker.class) {
			if (client == null) {
				client = new OkHttpClient();
			}
		}
		Request request = new Request.Builder().url(url).header("User-Agent", getUserAgent(context)).build();
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.w(TAG, "track failed: " + url, e);
			}

			@Override
			public void onResponse(Call call, Response response) {
				Log.d(TAG, "tracked " + url + ": " + response.code());
				response.close();
			}
		});
	}
}
