package com.ralvodor.http;

import android.text.TextUtils;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rx.functions.Func1;

/**
 * Second step of a request: sends it to the server (GET with a query, POST as a form). When it
 * fails, error is set and, if the request may use the cache, the cached answer is put in result.
 */
public class FallbackFunc implements Func1<RequestParams, RequestParams> {

	@Override
	public RequestParams call(RequestParams params) {
		try {
			String body = execute(params);
			if (!(params.fromCache && body.equals(params.result))) {
				params.result = body;
				params.fromCache = false;
				if (params.isLoadCacheFirst() || params.isUseCacheOnError()) {
					RequestFunc.writeCache(params);
				}
			}
			params.error = null;
			return params;
		} catch (IOException e) {
			if (params.isUseCacheOnError()) {
				String cached = RequestFunc.readCache(params);
				if (cached != null) {
					params.result = cached;
					params.fromCache = true;
				}
			}
			params.error = e;
			return params;
		}
	}

	private String execute(RequestParams params) throws IOException {
		OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
		if (params.getTimeout() > 0) {
			client = client.newBuilder()
					.connectTimeout(params.getTimeout(), TimeUnit.MILLISECONDS)
					.readTimeout(params.getTimeout(), TimeUnit.MILLISECONDS)
					.build();
		}
		if (!params.isNeedCookie()) {
			client = client.newBuilder().cookieJar(CookieJar.NO_COOKIES).build();
		}
		Request.Builder builder = new Request.Builder().tag(params.callback);
		if (params.method == HttpManager.POST) {
			FormBody.Builder form = new FormBody.Builder();
			for (Map.Entry<String, String> entry : params.getParams().entrySet()) {
				form.add(entry.getKey(), entry.getValue());
			}
			builder.url(params.url).post(form.build());
		} else {
			HttpUrl.Builder url = HttpUrl.get(params.url).newBuilder();
			for (Map.Entry<String, String> entry : params.getParams().entrySet()) {
				url.addQueryParameter(entry.getKey(), entry.getValue());
			}
			builder.url(url.build());
		}
		// The session id is the app's user agent.
		String sessionId = HttpManager.getInstance().getSessionId();
		if (!TextUtils.isEmpty(sessionId)) {
			builder.header("User-Agent", sessionId);
		}
		Response response = client.newCall(builder.build()).execute();
		try {
			params.code = response.code();
			if (!response.isSuccessful()) {
				throw new IOException("HTTP " + response.code() + " for " + params.url);
			}
			return response.body().string();
		} finally {
			response.close();
		}
	}
}
