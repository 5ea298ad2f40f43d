package com.ralvodor.event;

import android.content.Intent;

/**
 * The chat screen closed with this result.
 */
public class ChatSendEvent {
	public int resultCode;
	public Intent resultData;

	public ChatSendEvent(int resultCode, Intent resultData) {
		this.resultCode = resultCode;
		this.resultData = resultData;
	}
}
