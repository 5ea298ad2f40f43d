package com.ralvodor.http;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters of one request plus its options (loading dialog, error dialog, cache) and, while it
 * runs, its state (url, action, result, error).
 */
public class RequestParams {
	public int method;
	public String url;
	public int action;
	public HttpCallback callback;
	public String queryString;
	public long requestTime;
	public int code;
	public String result;
	public Throwable error;
	public boolean fromCache;

	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private final Map<String, File> files = new HashMap<String, File>();
	private Activity activity;
	private boolean showLoading;
	private boolean showErrorDialog;
	private boolean handleError = true;
	private boolean loadCacheFirst;
	private boolean useCacheOnError;
	private boolean needToken = true;
	private boolean useCommonParams = true;
	private boolean needCookie = true;
	private long timeout;

	public RequestParams() {
	}

	/** cache: answer first from the cache and fall back to it when the request fails. */
	public RequestParams(boolean cache) {
		setCacheable(cache);
	}

	public RequestParams(RequestParams other) {
		if (other == null) {
			return;
		}
		params.putAll(other.params);
		files.putAll(other.files);
		activity = other.activity;
		showLoading = other.showLoading;
		showErrorDialog = other.showErrorDialog;
		handleError = other.handleError;
		loadCacheFirst = other.loadCacheFirst;
		useCacheOnError = other.useCacheOnError;
		needToken = other.needToken;
		useCommonParams = other.useCommonParams;
		needCookie = other.needCookie;
		timeout = other.timeout;
	}

	/** Files go out as multipart parts; other values as text (null values are left out). */
	public RequestParams put(String key, Object value) {
		if (value instanceof File) {
			files.put(key, (File) value);
		} else if (value != null) {
			params.put(key, String.valueOf(value));
		}
		return this;
	}

	public void addParam(String key, Object value) {
		put(key, value);
	}

	public void putAll(Map<String, String> map) {
		params.putAll(map);
	}

	public String get(String key) {
		return params.get(key);
	}

	public Map<String, String> getParams() {
		return params;
	}

	public Map<String, File> getFiles() {
		return files;
	}

	public Activity getActivity() {
		return activity;
	}

	private void setContext(Context context) {
		if (context instanceof Activity) {
			activity = (Activity) context;
		}
	}

	public void setShowLoading(Context context, boolean show) {
		setContext(context);
		showLoading = show;
	}

	public void setShowLoading(boolean show) {
		showLoading = show;
	}

	public boolean isShowLoading() {
		return showLoading && activity != null;
	}

	public void setShowProgress(boolean show) {
		setShowLoading(show);
	}

	public void setShowProgress(Context context, boolean show) {
		setShowLoading(context, show);
	}

	public void setProgressDialog(Context context, boolean show) {
		setShowLoading(context, show);
	}

	public void setLoadingDialog(Context context, boolean show) {
		setShowLoading(context, show);
	}

	public void setLoadingContext(Context context, boolean show) {
		setShowLoading(context, show);
	}

	public void init(Context context, boolean show) {
		setShowLoading(context, show);
	}

	public void setLoading(Context context, boolean show) {
		setShowLoading(context, show);
	}

	public void setContext(Context context, boolean show) {
		setShowLoading(context, show);
	}

	public void bindContext(Context context, boolean show) {
		setShowLoading(context, show);
	}

	public void bindActivity(Context context, boolean show) {
		setShowLoading(context, show);
	}

	public void setLoadingEnabled(Context context, boolean show) {
		setShowLoading(context, show);
	}

	public void setShowDialog(Context context, boolean show) {
		setShowLoading(context, show);
	}

	/** Whether the loading dialog shows while the request is busy. */
	public void setViewBusy(boolean busy) {
		setShowLoading(busy);
	}

	public void setShowDialog(boolean show) {
		setShowLoading(show);
	}

	public void showProgress(Context context, boolean show) {
		setShowLoading(context, show);
	}

	public void showLoading(Context context, boolean show) {
		setShowLoading(context, show);
	}

	public void withProgress(Context context, boolean show) {
		setShowLoading(context, show);
	}

	public void enableProgress(Context context, boolean show) {
		setShowLoading(context, show);
	}

	public void setup(Context context, boolean show) {
		setShowLoading(context, show);
	}

	/** Whether a failed request offers the retry dialog. */
	public void setShowError(Context context, boolean show) {
		setContext(context);
		showErrorDialog = show;
	}

	public void setShowError(boolean show) {
		showErrorDialog = show;
	}

	public void setErrorDialog(Context context, boolean show) {
		setShowError(context, show);
	}

	public void setErrorContext(Context context, boolean show) {
		setShowError(context, show);
	}

	public void setErrorToast(Context context, boolean show) {
		setShowError(context, show);
	}

	public void setErrorTip(Context context, boolean show) {
		setShowError(context, show);
	}

	public void enableErrorTip(Context context, boolean show) {
		setShowError(context, show);
	}

	public boolean isShowErrorDialog() {
		return showErrorDialog && activity != null;
	}

	/** Whether the application's error handler shows the server's error message. */
	public void setShowErrorToast(boolean show) {
		handleError = show;
	}

	public void setShowToast(boolean show) {
		handleError = show;
	}

	public boolean shouldHandleError() {
		return handleError;
	}

	/** Whether the application's error handler shows the server's error message. */
	public void setEnabled(boolean enabled) {
		handleError = enabled;
	}

	/** Every answer reaches HttpManager's result callback, so its rules (errcode 1004: logout) always apply. */
	public boolean isNotifyResult() {
		return true;
	}

	public void setCacheable(boolean cache) {
		loadCacheFirst = cache;
		useCacheOnError = cache;
	}

	public void setCache(boolean cache) {
		setCacheable(cache);
	}

	public void setCacheEnabled(boolean cache) {
		setCacheable(cache);
	}

	public void setUseCache(boolean cache) {
		setCacheable(cache);
	}

	/** A refresh asks the server only; otherwise the cached answer is shown first. */
	public void setRefresh(boolean refresh) {
		loadCacheFirst = !refresh;
	}

	public boolean isLoadCacheFirst() {
		return loadCacheFirst;
	}

	public boolean isUseCacheOnError() {
		return useCacheOnError;
	}

	/** Whether the access token and openid go with the request. */
	public void setNeedToken(boolean need) {
		needToken = need;
	}

	public void setNeedSession(boolean need) {
		needToken = need;
	}

	public void setNeedLogin(boolean need) {
		needToken = need;
	}

	public void setTokenRequired(boolean need) {
		needToken = need;
	}

	public boolean isNeedToken() {
		return needToken;
	}

	/** Whether HttpManager's common parameters (client, version, token, ...) go with the request. */
	public void setUseCommonParams(boolean use) {
		useCommonParams = use;
	}

	public boolean isUseCommonParams() {
		return useCommonParams;
	}

	/** Whether the client's cookies go with the request. */
	public void setNeedCookie(boolean need) {
		needCookie = need;
	}

	public boolean isNeedCookie() {
		return needCookie;
	}

	/** Connect/read timeout in ms for this request; 0 keeps the client's. */
	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	public long getTimeout() {
		return timeout;
	}

	@Override
	public String toString() {
		return "RequestParams{url=" + url + ", params=" + params + ", files=" + files.keySet() + "}";
	}

	/** Tells the server the list is asked for while the user switches class (switchClass=1). */
	public void setSwitchClass(boolean switchClass) {
		put("switchClass", switchClass ? 1 : 0);
	}
}
