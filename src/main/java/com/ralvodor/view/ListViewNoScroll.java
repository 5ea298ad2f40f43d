package com.ralvodor.view;

import android.content.Context;
import android.util.AttributeSet;

/** A list that shows all its rows at full height and does not scroll itself. */
public class ListViewNoScroll extends CustomListView {

	public ListViewNoScroll(Context context) {
		super(context);
	}

	public ListViewNoScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewNoScroll(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
