package com.ralvodor.sharelibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.List;

/**
 * An ExpandableListView that refreshes when pulled down from the top and loads the next page from
 * its footer (tapped, or reached by scrolling).
 */
public class XExpandableListView extends ExpandableListView {

	/** Told when the list is pulled to refresh or asks for the next page. */
	public interface ExpandListener {
		void onRefresh();

		void onLoadMore();
	}

	public interface ListViewListener extends ExpandListener {
	}

	public interface OnLoadListener extends ExpandListener {
	}

	/** A scroll listener that is also told of every scroll step while the list moves. */
	public interface OnXScrollListener extends AbsListView.OnScrollListener {
		void onXScrolling(View view);
	}

	private RefreshListView.PullController controller;
	private ExpandListener listener;
	private List<?> data;

	public XExpandableListView(Context context) {
		super(context);
		init();
	}

	public XExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public XExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		controller = new RefreshListView.PullController(this, new RefreshListView.PullController.Callback() {
			@Override
			public void onRefresh() {
				if (listener != null) {
					listener.onRefresh();
				}
			}

			@Override
			public void onLoadMore() {
				if (listener != null) {
					listener.onLoadMore();
				}
			}
		});
	}

	public void setExpandListener(ExpandListener listener) {
		this.listener = listener;
	}

	public void setXListViewListener(ExpandListener listener) {
		this.listener = listener;
	}

	public void setListViewListener(ExpandListener listener) {
		this.listener = listener;
	}

	public void setLoadListener(ExpandListener listener) {
		this.listener = listener;
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		if (controller == null) {
			super.setOnScrollListener(listener);
		} else {
			controller.setScrollListener(listener);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (controller.onTouchEvent(ev)) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	public void setPullRefreshEnable(boolean enable) {
		controller.setRefreshEnabled(enable);
	}

	public void setPullLoadEnable(boolean enable) {
		controller.setLoadEnabled(enable);
	}

	public void setLoadMoreEnable(boolean enable) {
		controller.setLoadEnabled(enable);
	}

	public void setRefreshing(boolean refreshing) {
		controller.setRefreshing(refreshing);
	}

	public void setArrowVisible(boolean visible) {
		controller.setArrowVisible(visible);
	}

	public void stopRefresh() {
		controller.stopRefresh();
	}

	public void stopLoadMore() {
		controller.stopLoadMore();
	}

	public void setNoMoreData(boolean noMore) {
		controller.setNoMore(noMore);
	}

	public void setNoMore(boolean noMore) {
		controller.setNoMore(noMore);
	}

	public void setLoadFinished(boolean finished) {
		controller.setNoMore(finished);
	}

	/** Adds a cover header of the given height that stretches while the list is pulled. */
	public void setHeader(View header, int height) {
		controller.setZoomHeader(header, height);
	}

	public void setZoomHeaderView(View header, int height) {
		controller.setZoomHeader(header, height);
	}

	/** Keeps the items last shown, counted by getDataCount while no adapter is set. */
	public void setData(List<?> data) {
		this.data = data;
	}

	/** The number of groups the list shows. */
	public int getDataCount() {
		ExpandableListAdapter adapter = getExpandableListAdapter();
		if (adapter != null) {
			return adapter.getGroupCount();
		}
		return data == null ? 0 : data.size();
	}
}
