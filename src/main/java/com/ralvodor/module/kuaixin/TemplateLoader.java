package com.ralvodor.module.kuaixin;

import android.content.Context;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.teacher.R;

/**
 * Asks the server for the quick-letter templates (and their stages) of a kindergarten; the callback
 * gets the answer as it came (KuaixinTemplateParseBean's shape). No endpoint names them: the
 * template endpoint activity_template_info is asked with the kindergarten's id.
 */
class TemplateLoader {

	void loadTemplates(Context context, String kid, HttpCallback callback) {
		RequestParams params = new RequestParams();
		params.put("kid", kid);
		RequestManager.getInstance().post(R.string.activity_template_info, params, callback);
	}
}
