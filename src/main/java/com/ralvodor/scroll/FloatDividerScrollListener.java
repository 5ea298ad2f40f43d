package com.ralvodor.scroll;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Keeps a floating group title (divider) over the top of a grouped list: it names the group of the
 * first visible row and is pushed up by the next group's first row.
 */
public class FloatDividerScrollListener implements AbsListView.OnScrollListener {

	/** Divider state of a row: 0 no divider, 1 a row inside a group, 2 the last row of a group. */
	public interface FloatDividerAdapter {
		int getDividerState(int position);

		/** Fills the floating divider for the row at that list position. */
		void configureDivider(View view, int position, int state);
	}

	/** Like FloatDividerAdapter, told of the first and second visible positions. */
	public interface DividerCallback {
		int getDividerState(int position);

		void updateDivider(View view, int firstItemViewPosition, int secondItemViewPosition);
	}

	private final View dividerView;
	private final ListView listView;
	private FloatDividerAdapter adapter;
	private DividerCallback callback;

	public FloatDividerScrollListener(View dividerView, ListView listView, FloatDividerAdapter adapter) {
		this.dividerView = dividerView;
		this.listView = listView;
		this.adapter = adapter;
	}

	public FloatDividerScrollListener(View dividerView, ListView listView, DividerCallback callback) {
		this.dividerView = dividerView;
		this.listView = listView;
		this.callback = callback;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (dividerView == null) {
			return;
		}
		int state = adapter != null ? adapter.getDividerState(firstVisibleItem)
				: callback != null ? callback.getDividerState(firstVisibleItem) : 0;
		if (state == 0 || visibleItemCount == 0) {
			dividerView.setVisibility(View.GONE);
			return;
		}
		if (adapter != null) {
			adapter.configureDivider(dividerView, firstVisibleItem, state);
		} else {
			callback.updateDivider(dividerView, firstVisibleItem, firstVisibleItem + 1);
		}
		dividerView.setVisibility(View.VISIBLE);
		float offset = 0;
		View first = listView.getChildAt(0);
		if (state == 2 && first != null) {
			// the last row of a group pushes the divider up as it scrolls out
			int bottom = first.getBottom();
			int height = dividerView.getHeight();
			if (bottom < height) {
				offset = bottom - height;
			}
		}
		dividerView.setTranslationY(offset);
	}
}
