package com.ralvodor.notification;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvodor.sharelibrary.bean.notification.NotificationListBean;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.tracker.worker.TrackerTask;

import java.util.List;

/**
 * 通知列表页：一个可下拉刷新、上拉加载的列表，数据来自子类给的 NotificationDataSource
 */
public abstract class NotificationBaseFragment extends Fragment {

	/** What the data source tells the list. */
	public interface Loader {
		void showList(List<NotificationListBean> items, boolean hasMore);

		void stopRefresh();

		void stopLoadMore();

		void reset();
	}

	protected RefreshListView listView;
	protected NotificationListAdapter adapter;
	protected NotificationDataSource dataSource;
	protected Loader loader;
	private TrackerTask tracker;

	public abstract NotificationListAdapter createListAdapter(Context context);

	public abstract NotificationDataSource createDataSource();

	public void setTracker(TrackerTask tracker) {
		this.tracker = tracker;
	}

	/** Reads the fragment's arguments; subclasses hand them to their data source. */
	public void loadArguments() {
	}

	protected View createView(LayoutInflater inflater) {
		listView = new RefreshListView(inflater.getContext());
		return listView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = createView(inflater);
		adapter = createListAdapter(getContext());
		listView.setAdapter(adapter);
		loader = new ListLoader();
		listView.setOnRefreshListener(new RefreshListView.RefreshListener() {
			@Override
			public void onRefresh() {
				listView.setLoadMoreEnabled(true);
				dataSource.start();
			}

			@Override
			public void onLoadMore() {
				dataSource.loadMore();
			}
		});
		dataSource = createDataSource();
		loadArguments();
		return view;
	}

	private class ListLoader implements Loader {

		@Override
		public void showList(List<NotificationListBean> items, boolean hasMore) {
			if (items == null) {
				adapter.setData(null);
			}
			listView.stopRefresh();
			listView.setLoadMoreEnabled(hasMore);
		}

		@Override
		public void stopRefresh() {
			listView.stopRefresh();
		}

		@Override
		public void stopLoadMore() {
			listView.stopLoadMore();
		}

		@Override
		public void reset() {
			adapter.setData(null);
			listView.setLoadMoreEnabled(true);
		}
	}
}
