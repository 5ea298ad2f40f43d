package com.ralvodor.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvodor.tracker.page.PageTracker;
import com.ralvodor.tracker.worker.TrackerTask;

/**
 * Base of the app's fragments. The view comes from createView, inflateView, onCreateContentView or
 * getLayoutId (the first that gives one); then the view hooks (initViews, initView), the listener
 * hooks (bindClickListeners, initListener) and the data hooks (initCourseList, setupData, initData,
 * onDataReady) run in that order, then reload. onShow is called by the host when the fragment's tab is shown.
 */
public abstract class FrameBaseFragment extends Fragment {

	protected View rootView;
	private TrackerTask trackerTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = createView(inflater, container);
		if (view == null) {
			view = inflateView(inflater, container);
		}
		if (view == null) {
			view = onCreateContentView(inflater, container);
		}
		if (view == null && getLayoutId() != 0) {
			view = inflater.inflate(getLayoutId(), container, false);
		}
		rootView = view;
		initViews();
		initView();
		bindClickListeners();
		initListener();
		initCourseList();
		setupData();
		initData();
		onDataReady();
		// made when its tab is first shown, after the host's onShow: the page loads now
		reload();
		return view;
	}

	protected View createView(LayoutInflater inflater, ViewGroup container) {
		return null;
	}

	protected View inflateView(LayoutInflater inflater, ViewGroup container) {
		return null;
	}

	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		return null;
	}

	public int getLayoutId() {
		return 0;
	}

	protected void initViews() {
	}

	protected void initView() {
	}

	protected void bindClickListeners() {
	}

	protected void initListener() {
	}

	protected void initCourseList() {
	}

	protected void setupData() {
	}

	protected void initData() {
	}

	protected void onDataReady() {
	}

	/** Called by the host each time this fragment's tab is shown: the page reloads. */
	public void onShow() {
		runTracker();
		onPageShown();
		reload();
	}

	protected void onPageShown() {
	}

	public void refresh(Object... params) {
	}

	public void refreshData(Object... params) {
	}

	public void reload(Object... params) {
	}

	protected View findView(int id) {
		return rootView == null ? null : rootView.findViewById(id);
	}

	public View findView(View parent, int id) {
		return parent == null ? null : parent.findViewById(id);
	}

	public View findChildView(View parent, int id) {
		return findView(parent, id);
	}

	protected void setWindowBackground(int resId) {
		if (getActivity() != null) {
			getActivity().getWindow().setBackgroundDrawableResource(resId);
		}
	}

	/** The tracking job run each time this page is shown; null tracks nothing. */
	public void setTrackerTask(TrackerTask task) {
		this.trackerTask = task;
	}

	/** Tracks this page under the given name each time it is shown. */
	public void setTrackerTask(final String pageName) {
		setTrackerTask(pageName == null ? null : new TrackerTask() {
			@Override
			public void run() {
				PageTracker.getInstance().onPageStart(pageName);
			}
		});
	}

	public void setTracker(TrackerTask task) {
		setTrackerTask(task);
	}

	private void runTracker() {
		if (trackerTask != null) {
			trackerTask.run();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isHidden()) {
			runTracker();
		}
	}

	/** Clicks on this fragment's views; a fragment that listens overrides it. */
	public void onClick(View view) {
	}

	/** Told by its host that the page's content should be brought up to date; pages that can, override it. */
	public void onUpdate(Object... args) {
	}

	/** A fragment receives the app's events (its onEvent methods) while it exists, as the activities do. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		com.ralvodor.event.EventBus.register(this);
	}

	@Override
	public void onDestroyView() {
		rootView = null;
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		com.ralvodor.event.EventBus.unregister(this);
		super.onDestroy();
	}

	/** The fragment's view; while the view hooks run inside onCreateView, the view just made. */
	@Override
	public View getView() {
		View view = super.getView();
		return view != null ? view : rootView;
	}
}
