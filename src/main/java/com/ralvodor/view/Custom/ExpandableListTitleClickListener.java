package com.ralvodor.view.Custom;

import android.view.View;

/**
 * A tap on the title bar scrolls the expandable list back to its top.
 */
class ExpandableListTitleClickListener implements View.OnClickListener {

	private final CusRelativeLayout layout;

	ExpandableListTitleClickListener(CusRelativeLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		if (layout.expandableListView != null) {
			layout.expandableListView.setSelection(0);
		}
	}
}
