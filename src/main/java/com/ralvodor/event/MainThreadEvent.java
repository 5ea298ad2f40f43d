package com.ralvodor.event;

import android.app.Activity;

public class MainThreadEvent {
	public String exclude;

	public MainThreadEvent() {
	}

	public MainThreadEvent(Activity arg0) {
	}

	public String getExclude() {
		return exclude;
	}
}
