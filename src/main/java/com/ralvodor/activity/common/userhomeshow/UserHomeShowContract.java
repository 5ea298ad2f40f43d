package com.ralvodor.activity.common.userhomeshow;

import com.ralvodor.parseBean.MemberInfoParseBean;

/** A user's profile page: the page shows the member; the presenter loads it and runs the page's actions. */
public interface UserHomeShowContract {

	interface HomeView {
		void showMemberInfo(MemberInfoParseBean bean);
	}

	interface Presenter {
		void init(String targetId, String classId, String checkinId, boolean isMyself);

		void loadMemberInfo(String targetId);

		void reloadData();

		String updateMemberInfo(MemberInfoParseBean bean);

		void showMoreMenu(Boolean isBlocked, String showIconUrl);

		void onImageAvatarClick();

		void onUserAvatarClick();

		void onAddClick(int type);

		void openHomeShow();

		void handleShow();

		void freeCall(String name, String phone, String photo);

		void sendMessage(String mtype, String imId, String className, String showName, String showIconUrl, String message);
	}
}
