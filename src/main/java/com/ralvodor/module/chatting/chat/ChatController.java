package com.ralvodor.module.chatting.chat;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.chat.message.MessageSender;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.event.ChatNewMessageEvent;
import com.ralvodor.sharelibrary.base.ResultCallback;
import com.ralvodor.util.LogUtil;

import java.io.File;

/**
 * Runs one chat (the intent's AppConstants.USER_ID_KEY chat id, "showName" its title): shows its messages,
 * sends texts and media, marks what was read while the screen is resumed.
 */
public class ChatController {

	private final ChatView view;
	private final ChatContract.ChatPresenterContract presenter;
	private final String chatId;
	private boolean resumed;

	public ChatController(ChatView view, Intent intent, ChatContract.ChatPresenterContract presenter) {
		this.view = view;
		this.presenter = presenter;
		this.chatId = intent.getStringExtra(AppConstants.USER_ID_KEY);
		view.setTitle(intent.getStringExtra("showName"));
		if (!TextUtils.isEmpty(chatId)) {
			presenter.loadChatUser(chatId, new ResultCallback<ChatUser>() {
				@Override
				public void onSuccess(ChatUser user) {
					if (user != null) {
						ChatController.this.view.setTitle(user.getRemarkIfExits());
					}
				}
			});
		}
		refreshMessages(true);
	}

	public String getChatId() {
		return chatId;
	}

	public boolean isCurrentChat(String id) {
		return chatId != null && chatId.equals(id);
	}

	private EMConversation conversation() {
		return EMChatManager.getInstance().getConversation(chatId);
	}

	public void onPause() {
		resumed = false;
	}

	public void onResume() {
		resumed = true;
		refreshReadState();
	}

	public void onDestroy() {
		resumed = false;
	}

	public void onBackPressed() {
		((Activity) view.itemView.getContext()).finish();
	}

	/** Marks the chat's messages read while the screen is in front. */
	public void refreshReadState() {
		if (resumed && chatId != null) {
			conversation().resetUnsetMsgCount();
		}
	}

	/** Shows the chat again when a message of it arrived. */
	public void onNewMessage(ChatNewMessageEvent event) {
		Object data = event.getEMNotifierEvent() == null ? null : event.getEMNotifierEvent().getData();
		if (data instanceof EMMessage) {
			EMMessage message = (EMMessage) data;
			if (isCurrentChat(message.getFrom()) || isCurrentChat(message.getTo())) {
				refreshMessages(true);
			}
		}
	}

	public void refreshMessages(boolean toBottom) {
		if (chatId == null) {
			return;
		}
		view.showMessages(conversation().getAllMessages(), toBottom);
		refreshReadState();
	}

	public void refresh() {
		refreshMessages(false);
	}

	void sendText(String text) {
		if (chatId == null || text.trim().isEmpty()) {
			return;
		}
		MessageSender.sendText(chatId, text);
		view.clearInput();
		refreshMessages(true);
	}

	/** Sends the picture at this path. */
	public void sendMedia(String path) {
		if (chatId == null) {
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
		message.addBody(new ImageMessageBody(new File(path)));
		message.setReceipt(chatId);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(int code, String error) {
				LogUtil.error("send to " + chatId + " failed: " + error);
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		refreshMessages(true);
	}
}
