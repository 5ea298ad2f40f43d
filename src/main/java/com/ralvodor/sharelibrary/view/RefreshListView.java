package com.ralvodor.sharelibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.LayoutAnimationController;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView that refreshes when pulled down from the top and loads the next page from its footer,
 * either when the footer is tapped or, with auto-load on, when the list is scrolled to its end.
 */
public class RefreshListView extends ListView {

	/** Told when the list is pulled to refresh or asks for the next page. */
	public interface RefreshListener {
		void onRefresh();

		void onLoadMore();
	}

	public interface OnRefreshListener extends RefreshListener {
	}

	/** Told when the footer asks for the next page. */
	public interface OnLoadListener {
		void onLoading();
	}

	/** A scroll listener that is also told of every scroll step while the list moves. */
	public interface OnRefreshScrollListener extends AbsListView.OnScrollListener {
		void onScrolling(View view);
	}

	private PullController controller;
	private RefreshListener refreshListener;
	private OnLoadListener loadListener;

	public RefreshListView(Context context) {
		super(context);
		init();
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RefreshListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		controller = new PullController(this, new PullController.Callback() {
			@Override
			public void onRefresh() {
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			}

			@Override
			public void onLoadMore() {
				if (refreshListener != null) {
					refreshListener.onLoadMore();
				}
				if (loadListener != null) {
					loadListener.onLoading();
				}
			}
		});
	}

	public void setRefreshListener(RefreshListener listener) {
		refreshListener = listener;
	}

	public void setOnRefreshListener(RefreshListener listener) {
		refreshListener = listener;
	}

	public void setOnLoadListener(OnLoadListener listener) {
		loadListener = listener;
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		// The controller keeps the list's own scroll listener for auto-load and passes every
		// call on.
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

	// pull refresh

	public void setPullRefreshEnable(boolean enable) {
		controller.setRefreshEnabled(enable);
	}

	public void setPullRefreshEnabled(boolean enable) {
		controller.setRefreshEnabled(enable);
	}

	public void setRefreshEnabled(boolean enable) {
		controller.setRefreshEnabled(enable);
	}

	public void setRefreshEnable(boolean enable) {
		controller.setRefreshEnabled(enable);
	}

	public void setRefreshHeaderEnabled(boolean enable) {
		controller.setRefreshEnabled(enable);
	}

	public void setRefreshing(boolean refreshing) {
		controller.setRefreshing(refreshing);
	}

	public void stopRefresh() {
		controller.stopRefresh();
	}

	public void onRefreshComplete() {
		controller.stopRefresh();
	}

	// load more

	public void setPullLoadEnable(boolean enable) {
		controller.setLoadEnabled(enable);
	}

	public void setPullLoadEnabled(boolean enable) {
		controller.setLoadEnabled(enable);
	}

	public void setLoadMoreEnabled(boolean enable) {
		controller.setLoadEnabled(enable);
	}

	public void setLoadMoreEnable(boolean enable) {
		controller.setLoadEnabled(enable);
	}

	public void setFooterEnabled(boolean enable) {
		controller.setLoadEnabled(enable);
	}

	public void setFooterVisible(boolean visible) {
		controller.setLoadEnabled(visible);
	}

	/** Sets pull-to-refresh and the load-more footer at once. */
	public void setPullEnabled(boolean refreshEnable, boolean loadEnable) {
		controller.setRefreshEnabled(refreshEnable);
		controller.setLoadEnabled(loadEnable);
	}

	/** Sets the load-more footer and pull-to-refresh at once. */
	public void setLoadMoreStatus(boolean loadEnable, boolean refreshEnable) {
		controller.setLoadEnabled(loadEnable);
		controller.setRefreshEnabled(refreshEnable);
	}

	public void setAutoLoadEnable(boolean enable) {
		controller.setAutoLoad(enable);
	}

	public void setAutoLoadEnabled(boolean enable) {
		controller.setAutoLoad(enable);
	}

	public void setAutoLoadMore(boolean enable) {
		controller.setAutoLoad(enable);
	}

	/** With manual load-more the next page loads only when the footer is tapped. */
	public void setManualLoadMore(boolean manual) {
		controller.setAutoLoad(!manual);
	}

	public void stopLoadMore() {
		controller.stopLoadMore();
	}

	public void onLoadMoreComplete() {
		controller.stopLoadMore();
	}

	public void setNoMoreData(boolean noMore) {
		controller.setNoMore(noMore);
	}

	public void setLoadFinished(boolean finished) {
		controller.setNoMore(finished);
	}

	public void setAllLoaded(boolean allLoaded) {
		controller.setNoMore(allLoaded);
	}

	public void setLoadMoreFinished(boolean finished) {
		controller.setNoMore(finished);
	}

	public void setLoadMoreEnd(boolean end) {
		controller.setNoMore(end);
	}

	public void showNoMoreFooter(boolean show) {
		controller.setNoMore(show);
	}

	public void setHasMore(boolean hasMore) {
		controller.setNoMore(!hasMore);
	}

	/** Shows or hides the "no result" line in the footer. */
	public void showNoResult(boolean show) {
		controller.showNoResult(show);
	}

	// look

	public void setOverScrollEnable(boolean enable) {
		setOverScrollMode(enable ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
	}

	/** Items fade in when the list lays them out. */
	public void setTransitionEffect(boolean enable) {
		if (enable) {
			AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
			fadeIn.setDuration(200);
			setLayoutAnimation(new LayoutAnimationController(fadeIn, 0.1f));
		} else {
			setLayoutAnimation(null);
		}
	}

	/** The list lies under a title bar: the refresh header is pushed below the bar. */
	public void setTitleBarOverlay(boolean overlay) {
		controller.setHeaderTopOffset(overlay ? PullController.dp(getContext(), 48) : 0);
	}

	/**
	 * Pull-to-refresh header, load-more footer and auto-load for a ListView (shared with
	 * XExpandableListView).
	 */
	static class PullController implements AbsListView.OnScrollListener {

		interface Callback {
			void onRefresh();

			void onLoadMore();
		}

		private static final int STATE_NORMAL = 0;
		private static final int STATE_READY = 1;
		private static final int STATE_REFRESHING = 2;

		private final ListView listView;
		private final Callback callback;
		private final TextView headerView;
		private final TextView footerView;
		private final int refreshHeight;
		private OnScrollListener scrollListener;
		private View zoomHeader;
		private int zoomHeight;

		private boolean refreshEnabled = true;
		private boolean loadEnabled = true;
		private boolean autoLoad = true;
		private boolean noMore;
		private boolean noResult;
		private boolean loading;
		private boolean arrowVisible = true;
		private int headerState = STATE_NORMAL;
		private int headerTopOffset;
		private float lastY = -1;

		PullController(ListView listView, Callback callback) {
			this.listView = listView;
			this.callback = callback;
			Context context = listView.getContext();
			refreshHeight = dp(context, 60);

			headerView = new TextView(context);
			headerView.setGravity(Gravity.CENTER);
			headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
			headerView.setMaxHeight(0);
			listView.addHeaderView(headerView, null, false);

			footerView = new TextView(context);
			footerView.setGravity(Gravity.CENTER);
			footerView.setPadding(0, dp(context, 12), 0, dp(context, 12));
			footerView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
			listView.addFooterView(footerView, null, false);
			updateFooter();
			listView.setOnScrollListener(this);
		}

		static int dp(Context context, float dp) {
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
					context.getResources().getDisplayMetrics());
		}

		void setScrollListener(OnScrollListener listener) {
			scrollListener = listener;
		}

		void setRefreshEnabled(boolean enabled) {
			refreshEnabled = enabled;
			if (!enabled) {
				stopRefresh();
			}
		}

		void setLoadEnabled(boolean enabled) {
			loadEnabled = enabled;
			updateFooter();
		}

		void setAutoLoad(boolean enabled) {
			autoLoad = enabled;
		}

		void setNoMore(boolean noMore) {
			this.noMore = noMore;
			loading = false;
			updateFooter();
		}

		void showNoResult(boolean show) {
			noResult = show;
			updateFooter();
		}

		void setArrowVisible(boolean visible) {
			arrowVisible = visible;
			updateHeader();
		}

		void setHeaderTopOffset(int offset) {
			headerTopOffset = offset;
			headerView.setPadding(0, offset, 0, 0);
		}

		/** A header under the refresh header that stretches while the list is pulled. */
		void setZoomHeader(View header, int height) {
			zoomHeader = header;
			zoomHeight = height;
			header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
			listView.addHeaderView(header);
		}

		void setRefreshing(boolean refreshing) {
			if (refreshing) {
				headerState = STATE_REFRESHING;
				setHeaderHeight(refreshHeight);
				updateHeader();
			} else {
				stopRefresh();
			}
		}

		boolean isRefreshing() {
			return headerState == STATE_REFRESHING;
		}

		void stopRefresh() {
			headerState = STATE_NORMAL;
			setHeaderHeight(0);
			updateHeader();
		}

		void stopLoadMore() {
			loading = false;
			updateFooter();
		}

		private void startLoadMore() {
			if (!loadEnabled || noMore || loading || isRefreshing()) {
				return;
			}
			loading = true;
			updateFooter();
			callback.onLoadMore();
		}

		private void setHeaderHeight(int height) {
			ViewGroup.LayoutParams lp = headerView.getLayoutParams();
			lp.height = Math.max(0, height) + (height > 0 ? headerTopOffset : 0);
			headerView.setMaxHeight(lp.height);
			headerView.setLayoutParams(lp);
		}

		private void updateHeader() {
			if (headerState == STATE_REFRESHING) {
				headerView.setText("正在刷新...");
			} else if (headerState == STATE_READY) {
				headerView.setText(arrowVisible ? "↑ 松开刷新" : "松开刷新");
			} else {
				headerView.setText(arrowVisible ? "↓ 下拉刷新" : "下拉刷新");
			}
		}

		private void updateFooter() {
			if (noResult) {
				footerView.setVisibility(VISIBLE);
				footerView.setText(listView.getCount() > listView.getHeaderViewsCount() + listView.getFooterViewsCount() ? "没有更多了" : "暂无结果");
			} else if (!loadEnabled) {
				footerView.setVisibility(GONE);
			} else {
				footerView.setVisibility(VISIBLE);
				footerView.setText(noMore ? "没有更多了" : loading ? "正在加载..." : "加载更多");
			}
		}

		/** Returns true when the move was taken as a pull. */
		boolean onTouchEvent(MotionEvent ev) {
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastY = ev.getRawY();
					return false;
				case MotionEvent.ACTION_MOVE:
					if (lastY < 0) {
						lastY = ev.getRawY();
						return false;
					}
					float deltaY = ev.getRawY() - lastY;
					lastY = ev.getRawY();
					boolean atTop = listView.getFirstVisiblePosition() == 0;
					ViewGroup.LayoutParams lp = headerView.getLayoutParams();
					if (refreshEnabled && atTop && headerState != STATE_REFRESHING
							&& (deltaY > 0 || lp.height > 0)) {
						int height = (int) (Math.max(0, lp.height - headerTopOffset) + deltaY / 2);
						setHeaderHeight(height);
						headerState = height > refreshHeight ? STATE_READY : STATE_NORMAL;
						updateHeader();
						if (zoomHeader != null) {
							zoomHeader.getLayoutParams().height = zoomHeight + Math.max(0, height);
							zoomHeader.requestLayout();
						}
						return true;
					}
					return false;
				default:
					lastY = -1;
					if (zoomHeader != null && zoomHeader.getLayoutParams().height != zoomHeight) {
						zoomHeader.getLayoutParams().height = zoomHeight;
						zoomHeader.requestLayout();
					}
					if (headerState == STATE_READY) {
						setRefreshing(true);
						callback.onRefresh();
					} else if (headerState == STATE_NORMAL) {
						setHeaderHeight(0);
					}
					return false;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == SCROLL_STATE_IDLE && autoLoad
					&& view.getLastVisiblePosition() >= view.getCount() - 1) {
				startLoadMore();
			}
			if (scrollListener != null) {
				scrollListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (scrollListener != null) {
				scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				if (scrollListener instanceof RefreshListView.OnRefreshScrollListener) {
					((RefreshListView.OnRefreshScrollListener) scrollListener).onScrolling(view);
				}
				if (scrollListener instanceof XExpandableListView.OnXScrollListener) {
					((XExpandableListView.OnXScrollListener) scrollListener).onXScrolling(view);
				}
			}
		}
	}
}
