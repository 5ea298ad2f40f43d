package com.ralvodor.viewopt;

import android.view.View;

/** A tap on a cell of ClassHomeGridLayout opens that entry's screen. */
class ManagerItemClickListener implements View.OnClickListener {

	private final ClassHomeGridLayout layout;
	private final int position;

	ManagerItemClickListener(ClassHomeGridLayout layout, int position) {
		this.layout = layout;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		ClassHomeGridLayout.a(layout, position);
	}
}
