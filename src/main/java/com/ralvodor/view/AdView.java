package com.ralvodor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The place of a feed ad in a list row; the ad's own view is put inside it. */
public class AdView extends FrameLayout {

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
