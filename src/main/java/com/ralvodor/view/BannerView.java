package com.ralvodor.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner: pages in a ViewPager that turn by themselves every few seconds, with an optional
 * indicator view at the bottom, and a listener told which page (and item) is shown.
 */
public class BannerView extends FrameLayout {

	private static final long SCROLL_INTERVAL_MS = 4000;

	private final ViewPager viewPager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private PagerAdapter adapter;
	private IndicatorAdapter indicatorAdapter;
	private View indicatorView;
	private OnSelectedListener selectedListener;
	private boolean autoScroll;

	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			if (!autoScroll || !canAutoScroll()) {
				return;
			}
			viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % adapter.getCount(), true);
			handler.postDelayed(this, SCROLL_INTERVAL_MS);
		}
	};

	public BannerView(Context context) {
		this(context, null);
	}

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ViewPager(context);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				notifySelected(position);
			}
		});
	}

	public void setAdapter(PagerAdapter adapter) {
		setAdapter(adapter, null);
	}

	/** Shows the adapter's pages; the indicator adapter, if any, builds the indicator at the bottom. */
	public void setAdapter(PagerAdapter adapter, IndicatorAdapter indicatorAdapter) {
		this.adapter = adapter;
		this.indicatorAdapter = indicatorAdapter;
		if (indicatorView != null) {
			removeView(indicatorView);
			indicatorView = null;
		}
		viewPager.setAdapter(adapter);
		if (indicatorAdapter != null && adapter != null) {
			indicatorView = indicatorAdapter.createIndicator(adapter.getCount());
			if (indicatorView != null) {
				addView(indicatorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
						Gravity.BOTTOM));
			}
		}
		if (adapter != null && adapter.getCount() > 0) {
			notifySelected(viewPager.getCurrentItem());
		}
		if (autoScroll) {
			startAutoScroll();
		}
	}

	public void setBannerAdapter(PagerAdapter adapter) {
		setAdapter(adapter);
	}

	public PagerAdapter getAdapter() {
		return adapter;
	}

	public void setOnSelectedListener(OnSelectedListener listener) {
		this.selectedListener = listener;
	}

	public void setOnBannerSelectedListener(OnBannerSelectedListener listener) {
		this.selectedListener = listener;
	}

	private void notifySelected(int position) {
		if (indicatorAdapter != null) {
			indicatorAdapter.onPageSelected(position);
		}
		if (selectedListener != null) {
			Object item = null;
			if (adapter instanceof BannerPagerAdapter) {
				item = ((BannerPagerAdapter<?>) adapter).getItem(position);
			}
			selectedListener.onSelected(position, item);
		}
	}

	/** True when there is more than one page to turn. */
	public boolean canAutoScroll() {
		return adapter != null && adapter.getCount() > 1;
	}

	public boolean isAutoScrollEnabled() {
		return canAutoScroll();
	}

	public boolean isAutoScrollable() {
		return canAutoScroll();
	}

	public boolean isAutoPlay() {
		return autoScroll;
	}

	public boolean isAutoPlayEnabled() {
		return canAutoScroll();
	}

	public boolean needLoop() {
		return canAutoScroll();
	}

	public void startAutoScroll() {
		autoScroll = true;
		handler.removeCallbacks(scrollTask);
		handler.postDelayed(scrollTask, SCROLL_INTERVAL_MS);
	}

	public void stopAutoScroll() {
		autoScroll = false;
		handler.removeCallbacks(scrollTask);
	}

	public void startAutoPlay() {
		startAutoScroll();
	}

	public void stopAutoPlay() {
		stopAutoScroll();
	}

	public void startLoop() {
		startAutoScroll();
	}

	public void stopLoop() {
		stopAutoScroll();
	}

	/** Stops turning pages and lets go of the pages and listeners. */
	public void release() {
		stopAutoScroll();
		selectedListener = null;
		indicatorAdapter = null;
		viewPager.setAdapter(null);
		adapter = null;
	}

	public void destroy() {
		release();
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(scrollTask);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoScroll) {
			startAutoScroll();
		}
	}

	/** Builds the page view of one item. */
	public interface BannerViewFactory<T> {
		View createView(T item);
	}

	/** Pages made from a list of items by a BannerViewFactory. */
	public static class BannerPagerAdapter<T> extends PagerAdapter {

		protected final Context context;
		private final List<T> items;
		private final BannerViewFactory<T> factory;

		public BannerPagerAdapter(Context context, List<T> items, BannerViewFactory<T> factory) {
			this.context = context;
			this.items = items == null ? new ArrayList<T>() : items;
			this.factory = factory;
		}

		public T getItem(int position) {
			return position >= 0 && position < items.size() ? items.get(position) : null;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = factory.createView(items.get(position));
			if (view == null) {
				view = new View(context);
			}
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/** Builds the indicator for a number of pages and follows the shown page. */
	public interface IndicatorAdapter {
		View createIndicator(int count);

		void onPageSelected(int position);
	}

	public interface BannerPageListener extends IndicatorAdapter {
	}

	/** Told which page is shown and the item it shows (null for other adapters). */
	public interface OnSelectedListener {
		void onSelected(int position, Object item);
	}

	public interface OnBannerSelectedListener extends OnSelectedListener {
	}
}
