package com.ralvodor.module.contact.userinfoshow;

import android.content.Context;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.sharelibrary.bean.UserInfoParseBean;

/** A contact's info page: the app's side supplies how to fetch the member, add them and keep them as a chat contact. */
public interface UserInfoShowContract {

	interface Model {
		void fetchUserInfo(long userId, HttpCallback callback);

		void addUser(String userId, HttpCallback callback);

		void saveChatUser(Context context, UserInfoParseBean.InfoBean bean);
	}
}
