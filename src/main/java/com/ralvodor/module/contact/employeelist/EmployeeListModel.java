package com.ralvodor.module.contact.employeelist;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.teacher.R;

/**
 * The staff of a kindergarten, as the server lists them.
 */
public class EmployeeListModel {

	public void fetchEmployeeList(boolean isFirstTeacher, int kindergartenId, HttpCallback callback) {
		RequestParams requestParams = new RequestParams();
		requestParams.setEnabled(isFirstTeacher);
		requestParams.put("kindergartenid", kindergartenId);
		HttpManager.getInstance().requestServer3Get(R.string.bm_contact_employee_list, requestParams, callback);
	}
}
