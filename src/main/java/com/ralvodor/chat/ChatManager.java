package com.ralvodor.chat;

import android.content.Context;
import android.text.TextUtils;

import com.easemob.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's chat state: which chat is open (its chat id and the other side's im id), the login
 * state of the chat service, and the listeners told of new messages that arrive outside the open
 * chat.
 */
public class ChatManager {

	public static final int STATE_LOGGED_OUT = 9;

	/** Told of a new chat message. */
	public interface OnMessageListener {
		void onNewMessage(EMMessage message);
	}

	private static ChatManager sInstance;

	private Context context;
	private final List<OnMessageListener> listeners = new ArrayList<OnMessageListener>();
	private String currentChatId = "";
	private String chattingImid = "";
	private int state;

	public static synchronized ChatManager getInstance() {
		if (sInstance == null) {
			sInstance = new ChatManager();
		}
		return sInstance;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
	}

	public Context getContext() {
		return context;
	}

	public synchronized void addListener(OnMessageListener listener) {
		if (listener != null) {
			listeners.add(listener);
		}
	}

	public synchronized void removeListener(OnMessageListener listener) {
		listeners.remove(listener);
	}

	/** The chat shown now ("" = none). */
	public void setCurrentChatId(String chatId) {
		currentChatId = chatId == null ? "" : chatId;
	}

	public String getCurrentChatId() {
		return currentChatId;
	}

	/** The im id of the person chatted with now ("" = none). */
	public void setChattingImid(String imid) {
		chattingImid = imid == null ? "" : imid;
	}

	public String getChattingImid() {
		return chattingImid;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getState() {
		return state;
	}

	/** Forgets the open chat (after logout). */
	public void reset() {
		currentChatId = "";
		chattingImid = "";
	}

	/** True when the message belongs to the chat on screen. */
	public boolean isInCurrentChat(EMMessage message) {
		String from = message == null ? null : message.getFrom();
		return !TextUtils.isEmpty(from) && (from.equals(currentChatId) || from.equals(chattingImid));
	}

	/** Passes a new message to the listeners unless its chat is on screen. */
	public void onNewMessage(EMMessage message) {
		if (message == null || isInCurrentChat(message)) {
			return;
		}
		List<OnMessageListener> copy;
		synchronized (this) {
			copy = new ArrayList<OnMessageListener>(listeners);
		}
		for (OnMessageListener listener : copy) {
			listener.onNewMessage(message);
		}
	}
}
