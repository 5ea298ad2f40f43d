package com.ralvodor.view.Custom;

import android.view.View;

/**
 * A tap on the title bar scrolls the refresh list back to its top.
 */
class ListTitleClickListener implements View.OnClickListener {

	private final CusRelativeLayout layout;

	ListTitleClickListener(CusRelativeLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		if (layout.refreshListView != null) {
			layout.refreshListView.setSelection(0);
		}
	}
}
