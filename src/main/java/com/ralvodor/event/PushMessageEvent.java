package com.ralvodor.event;

import com.ralvodor.bean.PushMessageBean;

/**
 * A push message arrived.
 */
public class PushMessageEvent {
	public PushMessageBean pushMessage;

	public PushMessageEvent(PushMessageBean pushMessage) {
		this.pushMessage = pushMessage;
	}
}
