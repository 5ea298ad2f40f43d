package com.ralvodor.activity;

import com.ralvodor.util.ViewUtils;

/**
 * AddFromClassListAty's load-failed view: a tap shows the loading image and loads the parents again.
 */
class RetryListener implements ViewUtils.LoadingRetryCallback {

	private final AddFromClassListAty aty;

	RetryListener(AddFromClassListAty aty) {
		this.aty = aty;
	}

	@Override
	public void onRetry() {
		ViewUtils.showLoading(AddFromClassListAty.getLoadingImage(aty), true);
		AddFromClassListAty.requestParentsFor(aty, true);
	}
}
