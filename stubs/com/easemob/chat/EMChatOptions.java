// Stand-in for the Easemob IM SDK 2.x (com.easemob), which no registry serves: a small in-memory replacement.
package com.easemob.chat;

public class EMChatOptions {

	private boolean noticeBySound = true;
	private boolean noticedByVibrate = true;
	private boolean notificationEnable = true;
	private boolean useSpeaker = true;
	private boolean acceptInvitationAlways = true;
	private boolean requireAck;
	private boolean requireDeliveryAck;

	public void setNoticeBySound(boolean noticeBySound) {
		this.noticeBySound = noticeBySound;
	}

	public void setNoticedByVibrate(boolean noticedByVibrate) {
		this.noticedByVibrate = noticedByVibrate;
	}

	public void setNotificationEnable(boolean notificationEnable) {
		this.notificationEnable = notificationEnable;
	}

	public void setUseSpeaker(boolean useSpeaker) {
		this.useSpeaker = useSpeaker;
	}

	public void setAcceptInvitationAlways(boolean acceptInvitationAlways) {
		this.acceptInvitationAlways = acceptInvitationAlways;
	}

	public void setRequireAck(boolean requireAck) {
		this.requireAck = requireAck;
	}

	public void setRequireDeliveryAck(boolean requireDeliveryAck) {
		this.requireDeliveryAck = requireDeliveryAck;
	}

	public boolean getRequireDeliveryAck() {
		return requireDeliveryAck;
	}
}
