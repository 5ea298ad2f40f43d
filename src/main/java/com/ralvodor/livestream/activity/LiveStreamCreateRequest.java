package com.ralvodor.livestream.activity;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.livestream.R;
import com.ralvodor.livestream.activity.business.extensionbiz.LiveProgrammeApi;

/**
 * 直播创建与状态查询请求
 */
public class LiveStreamCreateRequest extends LiveProgrammeApi {

	public void queryStatus(String programmeId, HttpCallback callback) {
		RequestParams params = new RequestParams();
		params.put("programmeId", programmeId);
		HttpManager.getInstance().requestLive(R.string.api_teacher_plus_live_status, params, callback);
	}
}
