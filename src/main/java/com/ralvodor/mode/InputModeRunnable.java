package com.ralvodor.mode;

import android.widget.EditText;

/** Input mode of PublishHuodongActivity, run shortly after the panels change: focus the text and open the keyboard. */
class InputModeRunnable implements Runnable {

	private final PublishHuodongActivity activity;

	InputModeRunnable(PublishHuodongActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		EditText content = PublishHuodongActivity.d(activity);
		content.requestFocus();
		PublishHuodongActivity.a(activity, content);
	}
}
