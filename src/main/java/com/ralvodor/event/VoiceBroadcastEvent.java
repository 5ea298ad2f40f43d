package com.ralvodor.event;

import com.ralvodor.bean.VoiceBroadcastPushBean;

/**
 * A voice broadcast push arrived.
 */
public class VoiceBroadcastEvent {
	public VoiceBroadcastPushBean pushBean;

	public VoiceBroadcastEvent(VoiceBroadcastPushBean pushBean) {
		this.pushBean = pushBean;
	}

	public VoiceBroadcastPushBean getPushBean() {
		return pushBean;
	}
}
