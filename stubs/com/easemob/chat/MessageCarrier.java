// Stand-in for the Easemob IM SDK 2.x (com.easemob), which no registry serves: a small in-memory replacement.
// The one class that carries messages between users. For now it hands them over inside this process; later it
// will carry them through the API server stand-in.
package com.easemob.chat;

public class MessageCarrier {

	/** Carries a sent single-chat message to its recipient; false when it has none. */
	public boolean send(EMMessage message) {
		if (message.getTo() == null || message.getChatType() != EMMessage.ChatType.Chat) {
			return false;
		}
		deliver(message.copyForRecipient());
		return true;
	}

	/**
	 * Brings a received message (from another user, made with EMMessage.createReceiveMessage) to its recipient's
	 * conversation with the sender; the event listeners hear of it when the recipient is signed in.
	 */
	public void deliver(EMMessage message) {
		EMChatManager.getInstance().receiveMessage(message.getTo(), message);
	}
}
