package com.ralvodor.notification;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.teacher.R;

/**
 * 园内通知接口
 */
public class NotificationApi {

	/**
	 * One page of a kindergarten's (or class's) notices. lastId is the last notice already shown when
	 * loading more; type 1 asks for all notices, 0 for the class's.
	 */
	public void getNotificationList(String lastId, int type, String kindergartenId, String classId, boolean edu,
			boolean mine, boolean loadMore, int version, int page, int pageSize, HttpCallback callback) {
		RequestParams params = new RequestParams();
		if (lastId != null) {
			params.put("lastId", lastId);
		}
		params.put("type", String.valueOf(type));
		params.put("kid", kindergartenId == null ? "" : kindergartenId);
		if (classId != null) {
			params.put("classId", classId);
		}
		params.put("edu", edu ? "1" : "0");
		params.put("mine", mine ? "1" : "0");
		params.put("loadMore", loadMore ? "1" : "0");
		params.put("version", String.valueOf(version));
		params.put("pageNo", String.valueOf(page));
		params.put("pageSize", String.valueOf(pageSize));
		HttpManager.getInstance().requestServer3Get(R.string.notify_teacher_list, params, callback);
	}
}
