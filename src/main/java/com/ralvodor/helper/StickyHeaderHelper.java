package com.ralvodor.helper;

import android.view.View;

/**
 * Sticky group headers of a list: what an adapter tells about each row's header.
 */
public class StickyHeaderHelper {

	/** An adapter whose rows fall into groups with a header. */
	public interface StickyHeaderAdapter {

		/** 0: no header at this list position; 1: a row inside its group; 2: the last row of its group. */
		int getHeaderType(int position);

		/** Shows the header of the group that holds this list position. */
		void bindHeader(View headerView, int position, int type);
	}
}
