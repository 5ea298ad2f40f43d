package com.ralvodor.activity;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.parseBean.TeacherBabysParseBean;
import com.ralvodor.util.JsonUtils;

/** Reads the class's baby list and hands it to the baby picker. */
class BabyListCallback extends HttpCallback {

	private final AddParentBabySelectAct activity;

	BabyListCallback(AddParentBabySelectAct activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(int action, String response) {
		AddParentBabySelectAct.onBabysLoaded(activity, JsonUtils.fromJson(response, TeacherBabysParseBean.class));
	}
}
