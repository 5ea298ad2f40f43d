package com.ralvodor.bean;

public class ChatHomeSelectBean {

	public ChatHomeSelectBean() {
	}

	public ChatHomeSelectBean(ChatUser arg0) {
	}

	public ChatUser toChatUser() {
		// TODO
		return null;
	}
}
