package com.ralvodor.event;

import com.ralvodor.bean.PushMessageBean;

public class PushMessageEvent {

	public PushMessageEvent() {
	}

	public PushMessageEvent(PushMessageBean arg0) {
	}
}
