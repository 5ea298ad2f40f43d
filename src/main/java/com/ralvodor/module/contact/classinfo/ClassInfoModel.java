package com.ralvodor.module.contact.classinfo;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.teacher.R;

/** Fetches a class's members (teachers, then parents) for the member of this check-in. */
public class ClassInfoModel implements ClassInfoContract.Model {

	@Override
	public void fetchClassMembers(String checkinId, HttpCallback callback) {
		RequestParams requestParams = new RequestParams();
		requestParams.put("checkinid", checkinId);
		HttpManager.getInstance().requestServer3Get(R.string.teacher_checkin_class_parents, requestParams, callback);
	}
}
