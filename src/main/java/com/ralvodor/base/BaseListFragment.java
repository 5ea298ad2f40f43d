package com.ralvodor.base;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * A fragment that shows one list-like view (listView, or a viewPager of such pages) with a loading
 * view, a load-failed view (tap to retry; loadFailView or loadingFailView), an empty view and an
 * entrance view (for users without a kindergarten) in its contentView. After the views, setListeners and initListeners run, then
 * initPresenter.
 */
public abstract class BaseListFragment<T extends View> extends FrameBaseFragment {

	protected View contentView;
	protected T listView;
	protected ViewPager viewPager;
	protected View loadingView;
	protected View loadingFailView;
	protected View loadFailView;
	protected View emptyView;
	protected View entranceView;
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
		hideStates();
		if (hideContent) {
			setVisible(listView, false);
			setVisible(viewPager, false);
		}
	}

	public void showContent() {
		setVisible(loadingView, false);
		hideStates();
		setVisible(listView, true);
		setVisible(viewPager, true);
	}

	private void hideStates() {
		setVisible(loadingFailView, false);
		setVisible(loadFailView, false);
		setVisible(emptyView, false);
		setVisible(entranceView, false);
	}

	/** Shows the load-failed view; a tap on it calls the listener. */
	public void setRetryListener(View.OnClickListener listener) {
		setVisible(loadingView, false);
		View failView = loadingFailView != null ? loadingFailView : loadFailView;
		setVisible(failView, true);
		if (failView != null) {
			failView.setOnClickListener(listener);
		}
	}

	private static void setVisible(View view, boolean visible) {
		if (view != null) {
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public T getListView() {
		return listView;
	}
}
