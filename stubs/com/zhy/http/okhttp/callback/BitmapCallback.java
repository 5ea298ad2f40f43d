/* Stand-in for com.zhy:okhttputils (not served by a registry): the members the app calls, on top of OkHttp 3. */
package com.zhy.http.okhttp.callback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import okhttp3.Response;

public abstract class BitmapCallback extends Callback<Bitmap> {

	@Override
	public Bitmap parseNetworkResponse(Response response, int id) throws Exception {
		return BitmapFactory.decodeStream(response.body().byteStream());
	}
}
