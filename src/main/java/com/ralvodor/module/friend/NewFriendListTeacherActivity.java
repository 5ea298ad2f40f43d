/*
 * Stores a new-friend applicant in the local chat user database so the applicant shows up as a
 * contact. An existing record keyed by applicant id is updated in place; otherwise a new record is
 * created. The nickname fills both the nick and the remark name.
 */
package com.ralvodor.module.friend;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.bean.NewFriendListBean;
import com.ralvodor.chat.store.ChatUserStore;
import com.ralvodor.helper.ChatHelper;
import com.ralvodor.module.newfriend.NewFriendListBaseActivity;
import com.ralvodor.util.ColorUtils;

public class NewFriendListTeacherActivity extends NewFriendListBaseActivity {

	@Override
	public void saveUserLocal(NewFriendListBean.NewFriendBean bean){
		if(bean == null){
			return ;
		}

		ChatUserStore mChatUserStore = ChatHelper.getUserDb(this);
		if(mChatUserStore != null){
			if(bean != null){
				String chatNickname = bean.applicantNick;
				// The numeric applicant id is turned into a string, which serves as the lookup key
				// and as the user id of a new record.
				ChatUser user = mChatUserStore.getUser("" + bean.applicantId);
				if (user == null) {
					user = new ChatUser();
					user.setUserId("" + bean.applicantId);
				}
				user.setHuanxinId(bean.imid);
				user.setNick(chatNickname);
				user.setRemarkname(chatNickname);
				user.setHeadIcon(bean.applicantPhoto);
				user.setPhoneNum("");
				user.setIsConttacts(ColorUtils.parseInt("1"));
				mChatUserStore.saveUser(user);
			}
		}
	}
}
