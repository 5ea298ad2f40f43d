package com.ralvodor.event;

import com.ralvodor.fragment.tab1.KindergartenListEvent;

public class ClassChatUpdateEvent {
	public String data;

	public ClassChatUpdateEvent() {
	}

	public ClassChatUpdateEvent(KindergartenListEvent arg0) {
	}
}
