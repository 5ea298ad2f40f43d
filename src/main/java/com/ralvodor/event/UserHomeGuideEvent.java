package com.ralvodor.event;

public class UserHomeGuideEvent {
	public String avatarUrl;
	public String userName;
}
