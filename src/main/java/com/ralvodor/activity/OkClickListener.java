package com.ralvodor.activity;

import android.app.Activity;
import android.view.View;

/**
 * The OK button of the home-page guide: closes the guide.
 */
public class OkClickListener implements View.OnClickListener {

	private final Activity activity;

	public OkClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
