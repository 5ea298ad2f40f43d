// Stand-in for the Easemob IM SDK 2.x (com.easemob), which no registry serves: a small in-memory replacement.
// The one class that carries a sent message to its recipient. For now it hands the message over inside this
// process; later it will carry it through the API server stand-in.
package com.easemob.chat;

public class MessageCarrier {

	/** Carries a sent single-chat message to the recipient's store; false when it has no recipient. */
	public boolean send(EMMessage message) {
		if (message.getTo() == null || message.getChatType() != EMMessage.ChatType.Chat) {
			return false;
		}
		EMChatManager.getInstance().receiveMessage(message.getTo(), message.copyForRecipient());
		return true;
	}
}
