package com.ralvodor.teacher.activity.common.babymemory;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.teacher.R;

/**
 * Loads one page of the baby memories album from the server.
 */
public class BabyMemoryModel implements BabyMemoryInter.BabyMemoryRequestCallback {

	@Override
	public void request(RequestParams params, HttpCallback handler) {
		HttpManager.getInstance().requestServer3Get(R.string.teacher_lifetime_info, params, handler);
	}
}
