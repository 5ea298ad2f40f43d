package com.ralvodor.chat.message;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.ralvodor.util.LogUtil;

/** Sends chat messages to one user without opening the chat screen. */
public class MessageSender {

	/** A text message to the user with chat id imid. */
	public static void sendText(String imid, String text) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(text));
		send(imid, message);
	}

	/** A shared link: the title as text, with content, image and target address as attributes. */
	public static void sendLink(String imid, String title, String content, String imgUrl, String jump) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(title));
		message.setAttribute("link_title", title);
		message.setAttribute("link_content", content);
		message.setAttribute("link_img", imgUrl);
		message.setAttribute("link_jump", jump);
		send(imid, message);
	}

	private static void send(final String imid, EMMessage message) {
		message.setReceipt(imid);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(int code, String error) {
				LogUtil.error("send to " + imid + " failed: " + error);
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}
}
