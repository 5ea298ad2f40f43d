package com.ralvodor.scroll;

import android.content.Context;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.chat.store.ChatUserStore;
import com.ralvodor.helper.ChatHelper;

import java.util.List;

/** The chat side of the app: its SDK state, signing in to chat, and the stored chat users. */
public class AppConfig {

	/** Whether the application has set up its SDKs. */
	public static boolean sdkInitialized;

	public static ChatUserStore getChatUserCache(Context context) {
		return ChatUserStore.getStore(context);
	}

	public static void loginChat(Context context, String imid, String password) {
		ChatHelper.loginHuanxin(context, imid, password);
	}

	public static List<ChatUser> getClassUsers(int classId) {
		return ChatHelper.getUsersByClass(classId);
	}

	public static List<ChatUser> searchUsers(String keyword) {
		return ChatHelper.searchUsers(keyword);
	}
}
