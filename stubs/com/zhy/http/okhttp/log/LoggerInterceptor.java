/* Stand-in for com.zhy:okhttputils (not served by a registry): the members the app calls, on top of OkHttp 3. */
package com.zhy.http.okhttp.log;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** Logs each request's method and url and the answer's code. */
public class LoggerInterceptor implements Interceptor {
	private final String tag;

	public LoggerInterceptor(String tag) {
		this.tag = tag;
	}

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		Log.d(tag, request.method() + " " + request.url());
		Response response = chain.proceed(request);
		Log.d(tag, response.code() + " " + request.url());
		return response;
	}
}
