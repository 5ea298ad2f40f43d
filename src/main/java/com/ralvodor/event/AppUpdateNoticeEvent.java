package com.ralvodor.event;

public class AppUpdateNoticeEvent {
	public Message message;

	public static class Message {
		public String alert;
		public String data;
	}
}
