package com.ralvodor.event;

import android.content.Intent;

public class ChatSendEvent {
	public int resultCode;
	public String resultData;

	public ChatSendEvent() {
	}

	public ChatSendEvent(int arg0, Intent arg1) {
	}
}
