package com.ralvodor.event;

public class RefreshClassHomeTitleEvent {
	public String title;
}
