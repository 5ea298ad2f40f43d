package com.ralvodor.module.share.contacts.fragments;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.TeacherGltListParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/** The management contacts. */
public class GltContactsFragment extends BaseContactsFragment {

	public static GltContactsFragment newInstance(String kindergartenId, String classId) {
		GltContactsFragment fragment = new GltContactsFragment();
		fragment.setArguments(arguments(kindergartenId, classId));
		return fragment;
	}

	@Override
	public CharSequence getTitle() {
		return "管理";
	}

	@Override
	protected void loadContacts(String kindergartenId, String classId) {
		HttpManager.getInstance().requestServer3Get(R.string.teacher_user_glt_list, new RequestParams(true), new HttpCallback() {
			@Override
			public void onSuccess(int action, String response) {
				TeacherGltListParseBean bean = GsonUtil.fromJson(response, TeacherGltListParseBean.class);
				if (bean != null && bean.isSuccess() && bean.glt_list != null) {
					List<ChatUser> list = new ArrayList<>();
					for (TeacherGltListParseBean.GltListBean glt : bean.glt_list) {
						list.add(contact(glt.id, glt.imid, glt.name, glt.photo));
					}
					showContacts(list);
				}
			}
		});
	}
}
