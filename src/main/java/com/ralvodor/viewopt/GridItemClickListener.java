package com.ralvodor.viewopt;

import android.view.View;

/** Hands a tap on a cell of ClassHomeGridLayout to the listener set on the grid, with the cell's position. */
class GridItemClickListener implements View.OnClickListener {

	private final ClassHomeGridLayout layout;
	private final ClassHomeGridLayout.OnItemClickListener listener;
	private final int position;

	GridItemClickListener(ClassHomeGridLayout layout, ClassHomeGridLayout.OnItemClickListener listener, int position) {
		this.layout = layout;
		this.listener = listener;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		listener.onItemClick(v, position);
	}
}
