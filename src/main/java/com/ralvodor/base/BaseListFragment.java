package com.ralvodor.base;

import android.view.View;

/**
 * A fragment that shows one list-like view (listView) with a loading view and a load-failed view
 * (tap to retry) in its contentView. After the views, setListeners and initListeners run, then
 * initPresenter.
 */
public abstract class BaseListFragment<T extends View> extends FrameBaseFragment {

	protected View contentView;
	protected T listView;
	protected View loadingView;
	protected View loadingFailView;
	private boolean refreshable = true;
	private CharSequence title;

	@Override
	protected void bindClickListeners() {
		setListeners();
		initListeners();
	}

	@Override
	protected void setupData() {
		initPresenter();
	}

	protected void setListeners() {
	}

	protected void initListeners() {
	}

	protected void initPresenter() {
	}

	public CharSequence getTitle() {
		return title;
	}

	public void setTitle(CharSequence title) {
		this.title = title;
	}

	public void setRefreshable(boolean refreshable) {
		this.refreshable = refreshable;
	}

	public boolean isRefreshable() {
		return refreshable;
	}

	public void showLoading() {
		showLoading(false);
	}

	/** Shows the loading view; hideContent also hides the list while it loads. */
	public void showLoading(boolean hideContent) {
		setVisible(loadingView, true);
		setVisible(loadingFailView, false);
		if (hideContent) {
			setVisible(listView, false);
		}
	}

	public void showContent() {
		setVisible(loadingView, false);
		setVisible(loadingFailView, false);
		setVisible(listView, true);
	}

	/** Shows the load-failed view; a tap on it calls the listener. */
	public void setRetryListener(View.OnClickListener listener) {
		setVisible(loadingView, false);
		setVisible(loadingFailView, true);
		if (loadingFailView != null) {
			loadingFailView.setOnClickListener(listener);
		}
	}

	private static void setVisible(View view, boolean visible) {
		if (view != null) {
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
}
