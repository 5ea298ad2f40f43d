package com.ralvodor.module.chatting;

import android.content.Context;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.chat.store.ChatUserStore;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.chatting.chat.ChatContract;
import com.ralvodor.parseBean.MemberImidParseBean;
import com.ralvodor.sharelibrary.base.ResultCallback;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;

/**
 * The teacher app's side of the chat screen: who chats under a chat id, asked of the server
 * (teacher_member_imid) and kept with the local contacts.
 */
public class ChatTeacherPresenter implements ChatContract.ChatPresenterContract {

	private final Context context;

	public ChatTeacherPresenter(Context context) {
		this.context = context;
	}

	@Override
	public void loadChatUser(final String chatId, final ResultCallback<ChatUser> callback) {
		RequestParams params = new RequestParams();
		params.setShowLoading(false);
		params.put("imid", chatId);
		HttpManager.getInstance().requestServer3Get(R.string.teacher_member_imid, params, new HttpCallback() {
			@Override
			public void onSuccess(int action, String response) {
				MemberImidParseBean bean = GsonUtil.fromJson(response, MemberImidParseBean.class);
				if (bean == null || !bean.isSuccess()) {
					callback.onFailure(bean == null ? -1 : bean.errcode, bean == null ? null : bean.errmsg);
					return;
				}
				ChatUserStore store = ChatUserStore.getStore(context.getApplicationContext());
				ChatUser user = store.getUserByImid(chatId);
				if (user != null) {
					user.setNick(bean.name);
					user.setPhoto(bean.photo);
					store.updateUser(user);
				} else {
					user = bean.getUserBean();
					user.setImid(chatId);
					store.saveUser(user);
				}
				callback.onSuccess(user);
			}

			@Override
			public void onFailure(int action, Throwable error) {
				callback.onFailure(action, String.valueOf(error));
			}
		});
	}
}
