package com.ralvodor.event;

import com.ralvodor.bean.VoiceBroadcastPushBean;

public class VoiceBroadcastEvent {
	public VoiceBroadcastPushBean pushBean;

	public VoiceBroadcastEvent() {
	}

	public VoiceBroadcastEvent(VoiceBroadcastPushBean arg0) {
	}

	public VoiceBroadcastPushBean getPushBean() {
		return pushBean;
	}
}
