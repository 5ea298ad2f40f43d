package com.ralvodor.event;

import android.app.Activity;

/**
 * Closes open screens on the main thread, except the one given.
 */
public class MainThreadEvent {
	public Activity exclude;

	public MainThreadEvent() {
	}

	public MainThreadEvent(Activity exclude) {
		this.exclude = exclude;
	}

	public Activity getExclude() {
		return exclude;
	}
}
