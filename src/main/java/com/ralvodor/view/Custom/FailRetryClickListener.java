package com.ralvodor.view.Custom;

import android.view.View;

/**
 * A tap on the failure view: shows the loading view again and asks the retry listener to reload.
 */
class FailRetryClickListener implements View.OnClickListener {

	private final CusRelativeLayout layout;

	FailRetryClickListener(CusRelativeLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		if (layout.retryListener != null) {
			layout.hideFailView();
			layout.showLoadView();
			layout.retryListener.onRetry();
		}
	}
}
