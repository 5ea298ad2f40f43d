package com.ralvodor.livestream.activity;

import com.ralvodor.util.LogUtil;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * The share made before a live starts: whatever its outcome, the live starts once it is over.
 */
class ShareResultListener implements UMShareListener {

	private final LiveStreamPresenter presenter;

	ShareResultListener(LiveStreamPresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void onStart(SHARE_MEDIA platform) {
	}

	@Override
	public void onResult(SHARE_MEDIA platform) {
		presenter.startLive();
	}

	@Override
	public void onError(SHARE_MEDIA platform, Throwable throwable) {
		LogUtil.e("Live stream share error: " + throwable);
		presenter.startLive();
	}

	@Override
	public void onCancel(SHARE_MEDIA platform) {
		presenter.startLive();
	}
}
