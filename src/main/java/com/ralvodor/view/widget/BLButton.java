package com.ralvodor.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** The app's standard button. */
public class BLButton extends Button {

	public BLButton(Context context) {
		super(context);
	}

	public BLButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BLButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
