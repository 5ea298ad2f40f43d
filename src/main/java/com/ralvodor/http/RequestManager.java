package com.ralvodor.http;

import java.io.File;
import java.util.Map;

import com.zhy.http.okhttp.OkHttpUtils;

/**
 * Short forms of HttpManager's requests: post/request go to the main API server (SERVER_API3),
 * the *Api/*Community forms to the community server; answers take HttpManager's path, so its
 * result callback (error rules) sees them too.
 */
public class RequestManager {
	private static RequestManager instance;

	public static synchronized RequestManager getInstance() {
		if (instance == null) {
			instance = new RequestManager();
		}
		return instance;
	}

	private HttpManager http() {
		return HttpManager.getInstance();
	}

	public void addCommonParam(String key, String value) {
		http().addCommonParam(key, value);
	}

	public void post(int actionRes, RequestParams params, HttpCallback callback) {
		http().requestServer3(actionRes, params, callback);
	}

	public void postRequest(int actionRes, RequestParams params, HttpCallback callback) {
		http().requestServer3(actionRes, params, callback);
	}

	public void requestPost(int actionRes, RequestParams params, HttpCallback callback) {
		http().requestServer3(actionRes, params, callback);
	}

	public void request(int actionRes, RequestParams params, HttpCallback callback) {
		http().requestServer3Get(actionRes, params, callback);
	}

	public void get(int actionRes, RequestParams params, HttpCallback callback) {
		http().requestServer3Get(actionRes, params, callback);
	}

	public void send(int actionRes, RequestParams params, HttpCallback callback) {
		http().requestServer3Get(actionRes, params, callback);
	}

	public void sendRequest(int actionRes, RequestParams params, HttpCallback callback) {
		http().requestServer3Get(actionRes, params, callback);
	}

	public void requestApi(int actionRes, RequestParams params, HttpCallback callback) {
		http().requestCommunityGet(actionRes, params, callback);
	}

	public void postApi(int actionRes, RequestParams params, HttpCallback callback) {
		http().requestCommunity(actionRes, params, callback);
	}

	public void postCommunity(int actionRes, RequestParams params, HttpCallback callback) {
		http().requestCommunity(actionRes, params, callback);
	}

	public void requestUrl(String url, RequestParams params, HttpCallback callback) {
		http().requestByUrl(url, params, callback);
	}

	/** Posts to the given full address; the action is the request code the callback receives. */
	public void requestUrl(String serverUrl, int actionRes, RequestParams params, HttpCallback callback) {
		http().postByUrl(serverUrl, actionRes, params, callback);
	}

	public String buildUrl(int actionRes, Map<String, String> params) {
		return http().buildMashupUrl(actionRes, params);
	}

	public void download(String url, File file, DownloadCallback callback) {
		http().uploadFile(url, file, callback);
	}

	public void upload(String url, RequestParams params, HttpCallback callback) {
		http().postFiles(url, params, callback);
	}

	public void cancelAll() {
		OkHttpUtils.getInstance().getOkHttpClient().dispatcher().cancelAll();
	}
}
