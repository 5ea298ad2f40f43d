package com.ralvodor.event;

public class UserHomeGuideEvent {
	public CharSequence avatarUrl;
	public CharSequence userName;
}
