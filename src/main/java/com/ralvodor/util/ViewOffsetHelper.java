package com.ralvodor.util;

import android.view.View;

/** Moves a view away from where its layout put it, by a number of pixels. */
public class ViewOffsetHelper {

	private final View view;

	public ViewOffsetHelper(View view) {
		this.view = view;
	}

	public void setOffset(int x, int y) {
		view.setTranslationX(x);
		view.setTranslationY(y);
	}
}
