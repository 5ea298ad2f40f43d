package com.ralvodor.mode;

import android.view.MotionEvent;
import android.view.View;

/**
 * PublishHuodongActivity's text field: a touch switches the screen to input mode (tool bar and
 * keyboard) unless it is already in it.
 */
class ContentTouchListener implements View.OnTouchListener {

	private final PublishHuodongActivity activity;

	ContentTouchListener(PublishHuodongActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && PublishHuodongActivity.a(activity) != 1) {
			PublishHuodongActivity.a(activity, 1);
		}
		return false;
	}
}
