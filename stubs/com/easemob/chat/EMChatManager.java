// Stand-in for the Easemob IM SDK 2.x (com.easemob), which no registry serves: a small in-memory replacement.
// Conversations are kept in memory per user. A message the signed-in user sends goes through MessageCarrier to
// the recipient's conversations, and the event listeners hear of it while the recipient is the signed-in user.
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

	private static final String TAG = "EMChatManager";
	private static final EMChatManager INSTANCE = new EMChatManager();

	private final Hashtable<String, Hashtable<String, EMConversation>> conversationsByUser = new Hashtable<String, Hashtable<String, EMConversation>>();
	private final List<EMEventListener> eventListeners = new CopyOnWriteArrayList<EMEventListener>();
	private final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<ConnectionListener>();
	private final MessageCarrier carrier = new MessageCarrier();
	private EMChatOptions chatOptions = new EMChatOptions();
	private String currentUser;

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	public synchronized String getCurrentUser() {
		return currentUser;
	}

	public void login(String username, String password, EMCallBack callback) {
		synchronized (this) {
			currentUser = username;
		}
		Log.d(TAG, "login " + username);
		for (ConnectionListener listener : connectionListeners) {
			listener.onConnected();
		}
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public void logout(boolean unbindToken) {
		logout(unbindToken, null);
	}

	public void logout(boolean unbindToken, EMCallBack callback) {
		synchronized (this) {
			currentUser = null;
		}
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public synchronized boolean isConnected() {
		return currentUser != null;
	}

	public void addConnectionListener(ConnectionListener listener) {
		connectionListeners.add(listener);
	}

	public void registerEventListener(EMEventListener listener) {
		if (!eventListeners.contains(listener)) {
			eventListeners.add(listener);
		}
	}

	public void unregisterEventListener(EMEventListener listener) {
		eventListeners.remove(listener);
	}

	public EMChatOptions getChatOptions() {
		return chatOptions;
	}

	public void setChatOptions(EMChatOptions options) {
		chatOptions = options;
	}

	public String getAckMessageBroadcastAction() {
		return "com.easemob.chat.ACK_MESSAGE";
	}

	public String getDeliveryAckMessageBroadcastAction() {
		return "com.easemob.chat.DELIVERY_ACK_MESSAGE";
	}

	/** Conversations live in memory, so there is nothing to load. */
	public void loadAllConversations() {
	}

	/** The signed-in user's conversation with a user or group, created on first use. */
	public synchronized EMConversation getConversation(String username) {
		return conversationOf(currentUser, username, EMConversation.EMConversationType.Chat);
	}

	public synchronized Hashtable<String, EMConversation> getAllConversations() {
		return storeOf(currentUser);
	}

	public synchronized List<EMConversation> getConversationsByType(EMConversation.EMConversationType type) {
		List<EMConversation> result = new ArrayList<EMConversation>();
		for (EMConversation conversation : storeOf(currentUser).values()) {
			if (conversation.getType() == type) {
				result.add(conversation);
			}
		}
		return result;
	}

	public synchronized boolean clearConversation(String username) {
		EMConversation conversation = storeOf(currentUser).get(username);
		if (conversation == null) {
			return false;
		}
		conversation.clear();
		return true;
	}

	public synchronized int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation conversation : storeOf(currentUser).values()) {
			count += conversation.getUnreadMsgCount();
		}
		return count;
	}

	public synchronized EMMessage getMessage(String msgId) {
		for (EMConversation conversation : storeOf(currentUser).values()) {
			EMMessage message = conversation.getMessage(msgId);
			if (message != null) {
				return message;
			}
		}
		return null;
	}

	/** Sends a message of the signed-in user: keeps it in the sender's conversation and carries it to the recipient. */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		EMConversation.EMConversationType type = message.getChatType() == EMMessage.ChatType.Chat
				? EMConversation.EMConversationType.Chat : EMConversation.EMConversationType.GroupChat;
		synchronized (this) {
			conversationOf(message.getFrom(), message.getTo(), type).addMessage(message);
		}
		message.status = EMMessage.Status.INPROGRESS;
		boolean carried = carrier.send(message);
		message.status = EMMessage.Status.SUCCESS;
		if (carried) {
			message.isDelivered = true;
			sendDeliveryAck(message);
		}
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/** The carrier that takes sent messages to their recipients and brings received ones in. */
	public MessageCarrier getMessageCarrier() {
		return carrier;
	}

	/** Entry for a message that MessageCarrier brings to a user. */
	void receiveMessage(String recipient, EMMessage message) {
		String partner = message.getChatType() == EMMessage.ChatType.Chat ? message.getFrom() : message.getTo();
		boolean toCurrentUser;
		synchronized (this) {
			EMConversation conversation = conversationOf(recipient, partner, EMConversation.EMConversationType.Chat);
			if (conversation.getMessage(message.getMsgId()) != null) {
				return;
			}
			conversation.addMessage(message);
			toCurrentUser = recipient.equals(currentUser);
		}
		if (toCurrentUser) {
			EMNotifierEvent.Event event = message.getType() == EMMessage.Type.CMD
					? EMNotifierEvent.Event.EventNewCMDMessage : EMNotifierEvent.Event.EventNewMessage;
			for (EMEventListener listener : eventListeners) {
				listener.onEvent(new EMNotifierEvent(event, message));
			}
		}
	}

	private void sendDeliveryAck(EMMessage message) {
		Context context = EMChat.getInstance().getAppContext();
		if (context == null || !chatOptions.getRequireDeliveryAck()) {
			return;
		}
		Intent intent = new Intent(getDeliveryAckMessageBroadcastAction());
		intent.putExtra("msgid", message.getMsgId());
		intent.putExtra("from", message.getTo());
		context.sendOrderedBroadcast(intent, null);
	}

	private Hashtable<String, EMConversation> storeOf(String user) {
		String key = user == null ? "" : user;
		Hashtable<String, EMConversation> store = conversationsByUser.get(key);
		if (store == null) {
			store = new Hashtable<String, EMConversation>();
			conversationsByUser.put(key, store);
		}
		return store;
	}

	private EMConversation conversationOf(String user, String partner, EMConversation.EMConversationType type) {
		Hashtable<String, EMConversation> store = storeOf(user);
		EMConversation conversation = store.get(partner);
		if (conversation == null) {
			conversation = new EMConversation(partner, type);
			store.put(partner, conversation);
		}
		return conversation;
	}
}
