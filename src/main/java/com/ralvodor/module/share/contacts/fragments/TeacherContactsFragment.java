package com.ralvodor.module.share.contacts.fragments;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.module.contact.employeelist.EmployeeListModel;
import com.ralvodor.sharelibrary.bean.EmployeeListBean;
import com.ralvodor.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/** The kindergarten's staff. */
public class TeacherContactsFragment extends BaseContactsFragment {

	public static TeacherContactsFragment newInstance(String kindergartenId, String classId) {
		TeacherContactsFragment fragment = new TeacherContactsFragment();
		fragment.setArguments(arguments(kindergartenId, classId));
		return fragment;
	}

	@Override
	public CharSequence getTitle() {
		return "老师";
	}

	@Override
	protected void loadContacts(String kindergartenId, String classId) {
		new EmployeeListModel().fetchEmployeeList(true, Integer.parseInt(kindergartenId), new HttpCallback() {
			@Override
			public void onSuccess(int action, String response) {
				EmployeeListBean bean = GsonUtil.fromJson(response, EmployeeListBean.class);
				if (bean != null && bean.isSuccess() && bean.staff != null) {
					List<ChatUser> list = new ArrayList<>();
					for (EmployeeListBean.EmployeeItemBean staff : bean.staff) {
						list.add(contact(staff.memberid, staff.imid, staff.name, staff.photo));
					}
					showContacts(list);
				}
			}
		});
	}
}
