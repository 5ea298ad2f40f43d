package com.ralvodor.view.Custom;

import android.view.View;

/**
 * A tap on the failure view when a state listener is set: the listener shows its state.
 */
class FailStateClickListener implements View.OnClickListener {

	private final CusRelativeLayout layout;

	FailStateClickListener(CusRelativeLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		if (layout.stateListener != null) {
			layout.stateListener.onShowState();
		}
	}
}
