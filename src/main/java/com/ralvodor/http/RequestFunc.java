package com.ralvodor.http;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import rx.functions.Func1;

/**
 * First step of a request: drops the common parameters or the token when the request wants
 * none and, for a cache-first request, puts the cached answer (if any) into result with
 * fromCache set.
 */
public class RequestFunc implements Func1<RequestParams, RequestParams> {

	@Override
	public RequestParams call(RequestParams params) {
		if (!params.isUseCommonParams()) {
			params.getParams().keySet().removeAll(HttpManager.getInstance().getCommonParams().keySet());
		} else if (!params.isNeedToken()) {
			params.getParams().remove(HttpManager.ACCESS_TOKEN_KEY);
		}
		if (params.isLoadCacheFirst()) {
			String cached = readCache(params);
			if (cached != null) {
				params.result = cached;
				params.fromCache = true;
			}
		}
		return params;
	}

	/** Answers are cached per url and the request's own parameters (not the token). */
	private static File cacheFile(RequestParams params) throws Exception {
		Context context = HttpManager.getInstance().getAppContext();
		File dir = new File(context.getCacheDir(), "http");
		dir.mkdirs();
		byte[] digest = MessageDigest.getInstance("MD5").digest((params.url + params.queryString).getBytes("UTF-8"));
		return new File(dir, new BigInteger(1, digest).toString(16));
	}

	static String readCache(RequestParams params) {
		try {
			File file = cacheFile(params);
			if (!file.exists()) {
				return null;
			}
			InputStream in = new FileInputStream(file);
			try {
				byte[] data = new byte[(int) file.length()];
				int n = 0;
				while (n < data.length) {
					int r = in.read(data, n, data.length - n);
					if (r < 0) {
						break;
					}
					n += r;
				}
				return new String(data, 0, n, "UTF-8");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.w("RequestFunc", "cache read failed", e);
			return null;
		}
	}

	static void writeCache(RequestParams params) {
		try {
			OutputStream out = new FileOutputStream(cacheFile(params));
			try {
				out.write(params.result.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (Exception e) {
			Log.w("RequestFunc", "cache write failed", e);
		}
	}
}
