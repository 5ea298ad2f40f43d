package com.ralvodor.mode;

import android.view.View;

/** Expression mode of PublishHuodongActivity, run once the keyboard is down: show the expression pager and its page dots. */
class ExpressionModeRunnable implements Runnable {

	private final PublishHuodongActivity activity;

	ExpressionModeRunnable(PublishHuodongActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		PublishHuodongActivity.e(activity).setVisibility(View.VISIBLE);
		PublishHuodongActivity.f(activity).setVisibility(View.VISIBLE);
	}
}
