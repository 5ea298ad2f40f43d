package com.ralvodor.view.Custom;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * The title bar's back button: closes the screen that holds the layout.
 */
class BackClickListener implements View.OnClickListener {

	private final View layout;

	BackClickListener(View layout) {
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
