package com.ralvodor.http.interceptor;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Debug builds: logs every request with its answer's code and time.
 */
public class DebugInterceptor implements Interceptor {
	private static final String TAG = "HttpDebug";

	public DebugInterceptor(Context context) {
	}

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		long start = System.currentTimeMillis();
		Response response = chain.proceed(request);
		Log.d(TAG, request.method() + " " + request.url() + " -> " + response.code()
				+ " (" + (System.currentTimeMillis() - start) + " ms)");
		return response;
	}
}
