package com.ralvodor.helper;

import android.view.View;

import com.ralvodor.scroll.FloatDividerScrollListener;

/**
 * Sticky group headers over a grouped list: the list's adapter names the header type of each row
 * and fills the floating header, which FloatDividerScrollListener keeps on top while scrolling.
 */
public class StickyHeaderHelper {

	/** Header type of a row: 0 none, 1 a row inside a group, 2 the last row of a group. */
	public interface StickyHeaderAdapter extends FloatDividerScrollListener.FloatDividerAdapter {
		int getHeaderType(int position);

		void bindHeader(View headerView, int position, int type);

		@Override
		default int getDividerState(int position) {
			return getHeaderType(position);
		}

		@Override
		default void configureDivider(View view, int position, int state) {
			bindHeader(view, position, state);
		}
	}
}
