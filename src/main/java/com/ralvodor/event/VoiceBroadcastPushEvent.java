package com.ralvodor.event;

import com.ralvodor.bean.VoiceBroadcastPushBean;

public class VoiceBroadcastPushEvent {
	public VoiceBroadcastPushBean pushBean;

	public VoiceBroadcastPushBean getPushBean() {
		return pushBean;
	}
}
