package com.ralvodor.module.chatting.liaoliao.contract;

import com.easemob.chat.EMMessage;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.module.chatting.forward.entity.ForwardGroupItem;
import com.ralvodor.sharelibrary.base.ResultCallback;
import com.ralvodor.sharelibrary.tree.item.TreeItem;

import java.util.List;

/** What a chat screen asks of the app it runs in: the people chatted with, the service, the public-account items. */
public interface ChatModel {

	void loadUserInfo(String imid, ResultCallback<ChatUser> callback);

	ChatUser getChatUser(String userId, boolean sync);

	boolean isSpecialUser(String huanxin);

	/** How this app describes itself to the customer service. */
	String getClientInfo();

	String getCustomerId();

	ChatUser getMessageUser(EMMessage msg);

	TreeItem createMbItem(EMMessage msg);

	TreeItem createQrItem(EMMessage msg);

	void loadMemberKindergartens(String memberId, HttpCallback callback);

	List<ForwardGroupItem> getForwardGroups();
}
