package com.ralvodor.mode;

import android.view.View;

import com.ralvodor.view.dialog.DialogClickListener;

/** PublishHuodongActivity's "give up this post?" dialog: confirming leaves the screen without publishing. */
class GiveUpDialogListener extends DialogClickListener {

	private final PublishHuodongActivity activity;

	GiveUpDialogListener(PublishHuodongActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v, int which) {
		if (which == 1) {
			PublishHuodongActivity.g(activity);
		}
	}
}
