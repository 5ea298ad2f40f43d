package com.ralvodor.event;

public class TabBadgeEvent {
	public String value;

	public String getValue() {
		return value;
	}
}
