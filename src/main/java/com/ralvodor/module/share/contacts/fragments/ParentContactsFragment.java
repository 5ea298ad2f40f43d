package com.ralvodor.module.share.contacts.fragments;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.sharelibrary.bean.kidclass.ClassParentsBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/** The class's parents. */
public class ParentContactsFragment extends BaseContactsFragment {

	public static ParentContactsFragment newInstance(String kindergartenId, String classId) {
		ParentContactsFragment fragment = new ParentContactsFragment();
		fragment.setArguments(arguments(kindergartenId, classId));
		return fragment;
	}

	@Override
	public CharSequence getTitle() {
		return "家长";
	}

	@Override
	protected void loadContacts(String kindergartenId, String classId) {
		RequestParams params = new RequestParams();
		params.put("clientid", 1);
		params.put("checkinid", classId);
		HttpManager.getInstance().requestServer3Get(R.string.teacher_checkin_class_parents, params, new HttpCallback() {
			@Override
			public void onSuccess(int action, String response) {
				ClassParentsBean bean = GsonUtil.fromJson(response, ClassParentsBean.class);
				if (bean != null && bean.parents != null) {
					List<ChatUser> list = new ArrayList<>();
					for (ClassParentsBean.ParentsBean parent : bean.parents) {
						list.add(contact(parent.memberid, parent.imid, parent.nick, parent.photo));
					}
					showContacts(list);
				}
			}
		});
	}
}
