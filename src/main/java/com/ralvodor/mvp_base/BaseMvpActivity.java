package com.ralvodor.mvp_base;

import android.os.Bundle;

import com.ralvodor.activity.FrameBaseActivity;

/**
 * A screen with a presenter: the presenter comes from initPresenter and is attached to this
 * screen (its view V) before the screen builds itself, and detached when it is destroyed.
 */
public abstract class BaseMvpActivity<V, P extends BasePresenter<V>> extends FrameBaseActivity {

	protected P mPresenter;

	public abstract P initPresenter();

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mPresenter = initPresenter();
		if (mPresenter != null) {
			mPresenter.attachView((V) this);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		if (mPresenter != null) {
			mPresenter.detachView();
		}
		super.onDestroy();
	}
}
