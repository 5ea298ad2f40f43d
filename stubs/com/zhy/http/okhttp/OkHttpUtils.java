/* Stand-in for com.zhy:okhttputils (not served by a registry): the members the app calls, on top of OkHttp 3. */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkHttpUtils {
	private static volatile OkHttpUtils instance;
	private final OkHttpClient okHttpClient;

	private OkHttpUtils(OkHttpClient client) {
		okHttpClient = client != null ? client : new OkHttpClient();
	}

	public static OkHttpUtils initClient(OkHttpClient client) {
		synchronized (OkHttpUtils.class) {
			instance = new OkHttpUtils(client);
		}
		return instance;
	}

	public static OkHttpUtils getInstance() {
		if (instance == null) {
			synchronized (OkHttpUtils.class) {
				if (instance == null) {
					instance = new OkHttpUtils(null);
				}
			}
		}
		return instance;
	}

	public OkHttpClient getOkHttpClient() {
		return okHttpClient;
	}

	public static GetBuilder get() {
		return new GetBuilder();
	}

	public static PostFormBuilder post() {
		return new PostFormBuilder();
	}

	public void runOnMain(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	/** Cancels the queued and running calls built with this tag. */
	public void cancelTag(Object tag) {
		for (Call call : okHttpClient.dispatcher().queuedCalls()) {
			if (tag != null && tag.equals(call.request().tag())) {
				call.cancel();
			}
		}
		for (Call call : okHttpClient.dispatcher().runningCalls()) {
			if (tag != null && tag.equals(call.request().tag())) {
				call.cancel();
			}
		}
	}
}
