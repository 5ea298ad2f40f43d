package com.ralvodor.view.Custom;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * The back button of the title-only layout: closes the screen that holds it.
 */
class OnlyTitleBackClickListener implements View.OnClickListener {

	private final CusRelativeLayoutOnlyTitle layout;

	OnlyTitleBackClickListener(CusRelativeLayoutOnlyTitle layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		Context context = layout.getContext();
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}
}
