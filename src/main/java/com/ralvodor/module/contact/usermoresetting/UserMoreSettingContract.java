package com.ralvodor.module.contact.usermoresetting;

import android.content.Context;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.sharelibrary.bean.UserInfoParseBean;

/** A contact's "more" settings: the app's side supplies how to set a remark, report, add, unblock and keep the contact. */
public interface UserMoreSettingContract {

	interface Model {
		void updateNote(String targetId, String name, HttpCallback callback);

		void reportUser(String targetId, int reasonCode, HttpCallback callback);

		void addUser(String targetId, HttpCallback callback);

		void removeFromBlackList(String targetId, HttpCallback callback);

		void saveChatUser(Context context, UserInfoParseBean.InfoBean bean);
	}
}
