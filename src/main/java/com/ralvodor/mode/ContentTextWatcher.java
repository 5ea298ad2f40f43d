package com.ralvodor.mode;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * PublishHuodongActivity's text field: every change (typing, pasting, an expression) re-checks
 * whether the text can be published.
 */
class ContentTextWatcher implements TextWatcher {

	private final PublishHuodongActivity activity;

	ContentTextWatcher(PublishHuodongActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		PublishHuodongActivity.b(activity);
	}
}
