package com.ralvodor.helper;

import android.content.Context;
import android.text.TextUtils;

import com.ralvodor.bean.ChatUser;

/** The name a chat partner is shown with: the teacher's remark for them, else their nick, else their phone. */
public class ChatNameHelper {

	private static ChatNameHelper sInstance;

	public static synchronized ChatNameHelper getInstance() {
		if (sInstance == null) {
			sInstance = new ChatNameHelper();
		}
		return sInstance;
	}

	public String getShowName(Context context, ChatUser user) {
		if (user == null) {
			return "";
		}
		if (!TextUtils.isEmpty(user.getRemark())) {
			return user.getRemark();
		}
		if (!TextUtils.isEmpty(user.getNick())) {
			return user.getNick();
		}
		return user.getPhone() == null ? "" : user.getPhone();
	}
}
