package com.ralvodor.helper;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.easemob.chat.EMMessage;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.chat.message.MessageSender;
import com.ralvodor.chat.store.ChatUserStore;
import com.ralvodor.teacher.R;

/**
 * The chat side that needs no screen: the signed-in account's user store, the customer-service
 * account (chat id "kefu") and opening a chat with it, and who sent a message.
 */
public class ChatHelper2 {

	/** The chat id of the customer-service account. */
	private static final String SERVICE_HX_ID = "kefu";

	private static final ChatHelper2 instance = new ChatHelper2();

	public static ChatHelper2 getInstance() {
		return instance;
	}

	public ChatUserStore getUserStore(Context context) {
		return ChatUserStore.getStore(context);
	}

	public String getServiceHxId() {
		return SERVICE_HX_ID;
	}

	public String getServiceTarget() {
		return SERVICE_HX_ID;
	}

	public boolean isCustomerService(String hxId) {
		return SERVICE_HX_ID.equals(hxId);
	}

	/** Chats that are no contact of the user: the customer-service account. */
	public boolean isSpecialUser(String hxId) {
		return isCustomerService(hxId);
	}

	/** Opens the chat with the user of chat id hxId. */
	public void startChat(Context context, String hxId) {
		Intent intent = new Intent();
		IntentHelper.prepareChatIntent(context, intent);
		intent.putExtra("userId", hxId);
		if (isCustomerService(hxId)) {
			intent.putExtra("showName", context.getString(R.string.online_kefu));
		}
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** Opens the customer-service chat; newTask starts it in a task of its own. */
	public void open(Context context, boolean newTask) {
		Intent intent = new Intent();
		IntentHelper.prepareChatIntent(context, intent);
		intent.putExtra("userId", SERVICE_HX_ID);
		intent.putExtra("showName", context.getString(R.string.online_kefu));
		if (newTask || !(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** Sends text to the customer-service account. */
	public void sendMessage(Context context, String text) {
		MessageSender.sendText(SERVICE_HX_ID, text);
	}

	/** The sender of msg: the stored user, else one made from the sender's attributes on the message. */
	public ChatUser getMessageUser(Context context, EMMessage msg) {
		ChatUserStore store = getUserStore(context);
		ChatUser user = store == null ? null : store.getByHuanxinId(msg.getFrom());
		if (user == null) {
			user = new ChatUser();
			user.setHuanxinId(msg.getFrom());
			user.setImid(msg.getFrom());
			user.setUserId(msg.getStringAttribute("hx_openid", ""));
			user.setNick(msg.getStringAttribute("hx_nick", ""));
			user.setHeadIcon(msg.getStringAttribute("hx_avtar", ""));
		}
		if (TextUtils.isEmpty(user.getNick()) && isCustomerService(msg.getFrom())) {
			user.setNick(context.getString(R.string.online_kefu));
		}
		return user;
	}

	public ChatUser getUser(Context context, EMMessage msg) {
		return getMessageUser(context, msg);
	}
}
