package com.ralvodor.notification;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.sharelibrary.base.ResultCallback;
import com.ralvodor.sharelibrary.bean.notification.NotificationFloatBean;
import com.ralvodor.util.GsonUtil;

/** Asks the server for a floating notice (the endpoint given) and hands it over when one arrives. */
public class NotificationFloater {

	public void show(int apiResId, final ResultCallback<NotificationFloatBean> callback) {
		HttpManager.getInstance().requestServer3Get(apiResId, new RequestParams(), new HttpCallback() {
			@Override
			public void onSuccess(int statusCode, String content) {
				NotificationFloatBean bean = GsonUtil.fromJson(content, NotificationFloatBean.class);
				if (bean != null && callback != null) {
					callback.onSuccess(bean);
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error) {
				// no notice this time
			}
		});
	}
}
