/* Stand-in for com.zhy:okhttputils (not served by a registry): the members the app calls, on top of OkHttp 3. */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder> {
	protected String url;
	protected Object tag;
	protected Map<String, String> headers = new LinkedHashMap<String, String>();
	protected Map<String, String> params = new LinkedHashMap<String, String>();

	public T url(String url) {
		this.url = url;
		return (T) this;
	}

	public T tag(Object tag) {
		this.tag = tag;
		return (T) this;
	}

	public T addHeader(String key, String value) {
		headers.put(key, value);
		return (T) this;
	}

	public T params(Map<String, String> params) {
		this.params.putAll(params);
		return (T) this;
	}

	public T addParams(String key, String value) {
		params.put(key, value);
		return (T) this;
	}

	public abstract RequestCall build();
}
