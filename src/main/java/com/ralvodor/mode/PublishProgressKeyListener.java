package com.ralvodor.mode;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.ralvodor.bean.ChatdetailPublish;

/**
 * The progress dialog while PublishHuodongActivity's single picture is published: back closes the
 * dialog and the screen; the post stays with PublishService, which goes on uploading it.
 */
class PublishProgressKeyListener implements DialogInterface.OnKeyListener {

	private final PublishHuodongActivity activity;

	PublishProgressKeyListener(PublishHuodongActivity activity, ChatdetailPublish publish) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		if (event.getAction() == KeyEvent.ACTION_UP) {
			dialog.dismiss();
			PublishHuodongActivity.g(activity);
		}
		return true;
	}
}
