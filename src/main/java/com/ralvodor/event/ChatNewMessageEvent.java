package com.ralvodor.event;

import com.easemob.EMNotifierEvent;

/**
 * A chat SDK event arrived (new message, delivery, read ack, ...).
 */
public class ChatNewMessageEvent {
	private EMNotifierEvent emNotifierEvent;

	public ChatNewMessageEvent() {
	}

	public ChatNewMessageEvent(EMNotifierEvent emNotifierEvent) {
		this.emNotifierEvent = emNotifierEvent;
	}

	public EMNotifierEvent getEMNotifierEvent() {
		return emNotifierEvent;
	}
}
