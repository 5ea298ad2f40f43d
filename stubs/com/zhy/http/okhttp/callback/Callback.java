/* Stand-in for com.zhy:okhttputils (not served by a registry): the members the app calls, on top of OkHttp 3. */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

	/** Runs on the network thread and turns the response into the result. */
	public abstract T parseNetworkResponse(Response response, int id) throws Exception;

	public abstract void onError(Call call, Exception e, int id);

	public abstract void onResponse(T response, int id);

	public void inProgress(float progress, long total, int id) {
	}

	public void onAfter(int id) {
	}
}
