package com.ralvodor.event;

import com.ralvodor.bean.VoiceBroadcastPushBean;

public class VoiceBroadcastEvent {
	public String pushBean;

	public VoiceBroadcastEvent() {
	}

	public VoiceBroadcastEvent(VoiceBroadcastPushBean arg0) {
	}

	public String getPushBean() {
		return pushBean;
	}
}
