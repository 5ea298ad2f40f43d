// Stand-in for the pull-to-refresh list library (pull.pullableview / pull.adapter), which no registry serves.
// A RecyclerView with header and footer views. Dragging down from the top calls onRefresh; dragging up at the
// end, or (with auto load more) scrolling to the end, calls onLoadMore.
package pull.pullableview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class RefreshLayout extends FrameLayout {

	public interface OnRefreshListener {

		void onRefresh();

		void onLoadMore();
	}

	public interface OnPullListener {

		void onRefresh();

		void onLoadMore();
	}

	private final RecyclerView recyclerView;
	private final List<View> headerViews = new ArrayList<View>();
	private final List<View> footerViews = new ArrayList<View>();
	private final WrapperAdapter wrapperAdapter = new WrapperAdapter();
	private final int pullDistance;
	private OnRefreshListener onRefreshListener;
	private OnPullListener onPullListener;
	private boolean refreshEnabled = true;
	private boolean loadMoreEnabled = true;
	private boolean autoLoadMore = true;
	private boolean noMoreData;
	private boolean refreshing;
	private boolean loadingMore;
	private float downY;

	public RefreshLayout(Context context) {
		this(context, null);
	}

	public RefreshLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		pullDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
		recyclerView = new RecyclerView(context);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		addView(recyclerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView view, int dx, int dy) {
				if (autoLoadMore && dy > 0 && !view.canScrollVertically(1)) {
					loadMore();
				}
			}
		});
	}

	public RecyclerView getRecyclerView() {
		return recyclerView;
	}

	public void setAdapter(RecyclerView.Adapter adapter) {
		wrapperAdapter.setInner(adapter);
		recyclerView.setAdapter(wrapperAdapter);
	}

	public void addHeaderView(View view) {
		headerViews.add(view);
		wrapperAdapter.notifyDataSetChanged();
	}

	public void addFooterView(View view) {
		footerViews.add(view);
		wrapperAdapter.notifyDataSetChanged();
	}

	public void removeFooterView(View view) {
		footerViews.remove(view);
		wrapperAdapter.notifyDataSetChanged();
	}

	public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
		recyclerView.addOnScrollListener(listener);
	}

	public void scrollToPosition(int position) {
		recyclerView.scrollToPosition(position);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void setOnPullListener(OnPullListener listener) {
		onPullListener = listener;
	}

	public void setRefreshEnabled(boolean enabled) {
		refreshEnabled = enabled;
	}

	public void setRefreshEnable(boolean enabled) {
		refreshEnabled = enabled;
	}

	public void setPullDownEnabled(boolean enabled) {
		refreshEnabled = enabled;
	}

	public void setLoadMoreEnabled(boolean enabled) {
		loadMoreEnabled = enabled;
	}

	public void setLoadMoreEnable(boolean enabled) {
		loadMoreEnabled = enabled;
	}

	public void setPullUpEnabled(boolean enabled) {
		loadMoreEnabled = enabled;
	}

	/** Both directions on or off. */
	public void setPullEnabled(boolean enabled) {
		refreshEnabled = enabled;
		loadMoreEnabled = enabled;
	}

	public void setPullEnabled(boolean pullDown, boolean pullUp) {
		refreshEnabled = pullDown;
		loadMoreEnabled = pullUp;
	}

	public void setPullMode(boolean pullDown, boolean pullUp) {
		setPullEnabled(pullDown, pullUp);
	}

	public void setPullModes(boolean pullDown, boolean pullUp) {
		setPullEnabled(pullDown, pullUp);
	}

	public void setPullOptions(boolean pullDown, boolean pullUp) {
		setPullEnabled(pullDown, pullUp);
	}

	public void setAutoLoadMore(boolean autoLoadMore) {
		this.autoLoadMore = autoLoadMore;
	}

	/** With no more data, onLoadMore is not called until a refresh. */
	public void setNoMoreData(boolean noMoreData) {
		this.noMoreData = noMoreData;
	}

	public void finishRefresh() {
		refreshing = false;
	}

	public void finishLoadMore() {
		loadingMore = false;
	}

	public void finishLoading() {
		refreshing = false;
		loadingMore = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = event.getY() - downY;
				if (dy > pullDistance && atTop()) {
					return true;
				}
				if (dy < -pullDistance && !recyclerView.canScrollVertically(1)) {
					return true;
				}
				break;
			default:
				break;
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
			return true;
		}
		if (action == MotionEvent.ACTION_UP) {
			float dy = event.getY() - downY;
			if (dy > pullDistance) {
				refresh();
			} else if (dy < -pullDistance) {
				loadMore();
			}
			return true;
		}
		return action == MotionEvent.ACTION_MOVE || super.onTouchEvent(event);
	}

	/** No rows, or row 0 laid out at the top padding (a 0 px header row counts for canScrollVertically as scrolled away). */
	private boolean atTop() {
		RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
		View first = manager.findViewByPosition(0);
		return manager.getItemCount() == 0 || first != null && first.getTop() >= recyclerView.getPaddingTop();
	}

	private void refresh() {
		if (!refreshEnabled || refreshing) {
			return;
		}
		refreshing = true;
		noMoreData = false;
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh();
		}
		if (onPullListener != null) {
			onPullListener.onRefresh();
		}
	}

	private void loadMore() {
		if (!loadMoreEnabled || loadingMore || noMoreData) {
			return;
		}
		loadingMore = true;
		if (onRefreshListener != null) {
			onRefreshListener.onLoadMore();
		}
		if (onPullListener != null) {
			onPullListener.onLoadMore();
		}
	}

	/** Shows the header views, then the adapter's items, then the footer views. */
	private class WrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private static final int TYPE_HEADER = Integer.MIN_VALUE;
		private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;

		private RecyclerView.Adapter inner;

		private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onItemRangeChanged(int positionStart, int itemCount) {
				notifyItemRangeChanged(positionStart + headerViews.size(), itemCount);
			}

			@Override
			public void onItemRangeInserted(int positionStart, int itemCount) {
				notifyItemRangeInserted(positionStart + headerViews.size(), itemCount);
			}

			@Override
			public void onItemRangeRemoved(int positionStart, int itemCount) {
				notifyItemRangeRemoved(positionStart + headerViews.size(), itemCount);
			}

			@Override
			public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
				notifyDataSetChanged();
			}
		};

		void setInner(RecyclerView.Adapter adapter) {
			if (inner != null) {
				inner.unregisterAdapterDataObserver(observer);
			}
			inner = adapter;
			if (inner != null) {
				inner.registerAdapterDataObserver(observer);
			}
			notifyDataSetChanged();
		}

		private int innerCount() {
			return inner == null ? 0 : inner.getItemCount();
		}

		private boolean isHeaderOrFooter(int position) {
			return position < headerViews.size() || position >= headerViews.size() + innerCount();
		}

		@Override
		public int getItemCount() {
			return headerViews.size() + innerCount() + footerViews.size();
		}

		@Override
		public int getItemViewType(int position) {
			if (position < headerViews.size()) {
				return TYPE_HEADER;
			}
			if (position >= headerViews.size() + innerCount()) {
				return TYPE_FOOTER;
			}
			return inner.getItemViewType(position - headerViews.size());
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
				FrameLayout container = new FrameLayout(parent.getContext());
				container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				return new RecyclerView.ViewHolder(container) {
				};
			}
			return inner.onCreateViewHolder(parent, viewType);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			if (isHeaderOrFooter(position)) {
				View view = position < headerViews.size() ? headerViews.get(position)
						: footerViews.get(position - headerViews.size() - innerCount());
				FrameLayout container = (FrameLayout) holder.itemView;
				container.removeAllViews();
				if (view.getParent() instanceof ViewGroup) {
					((ViewGroup) view.getParent()).removeView(view);
				}
				container.addView(view);
				return;
			}
			inner.onBindViewHolder(holder, position - headerViews.size());
		}

		@Override
		public void onAttachedToRecyclerView(RecyclerView view) {
			RecyclerView.LayoutManager manager = view.getLayoutManager();
			if (manager instanceof GridLayoutManager) {
				final GridLayoutManager grid = (GridLayoutManager) manager;
				final GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
				grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
					@Override
					public int getSpanSize(int position) {
						if (isHeaderOrFooter(position)) {
							return grid.getSpanCount();
						}
						return lookup.getSpanSize(position - headerViews.size());
					}
				});
			}
			if (inner != null) {
				inner.onAttachedToRecyclerView(view);
			}
		}
	}
}
