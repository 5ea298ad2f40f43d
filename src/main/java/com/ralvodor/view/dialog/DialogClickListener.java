package com.ralvodor.view.dialog;

import android.view.View;

/**
 * Told which button of a dialog was tapped (the view and its index). Screens override the
 * one of these callbacks they use: each one the dialog's tap reaches first passes it on to
 * the next, so whichever is overridden receives it.
 */
public abstract class DialogClickListener {

	public void onClick(View v, int which) {
		onClickBtn(v, which);
	}

	public void onClickBtn(View v, int which) {
		onButtonClick(v, which);
	}

	public void onButtonClick(View v, int which) {
		onDialogClick(v, which);
	}

	public void onDialogClick(View v, int which) {
		onBtnClick(v, which);
	}

	public void onBtnClick(View v, int which) {
		onOptionClick(v, which);
	}

	public void onOptionClick(View v, int which) {
	}

	/** A dialog with an input: the tapped button, the text entered and the dialog's extra data. */
	public void onClick(View v, String content, Object extra) {
	}
}
