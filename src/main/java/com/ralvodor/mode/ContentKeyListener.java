package com.ralvodor.mode;

import android.view.KeyEvent;
import android.view.View;

/**
 * PublishHuodongActivity's text field: each key typed re-checks whether the text can be published.
 */
class ContentKeyListener implements View.OnKeyListener {

	private final PublishHuodongActivity activity;

	ContentKeyListener(PublishHuodongActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_UP) {
			PublishHuodongActivity.b(activity);
		}
		return false;
	}
}
