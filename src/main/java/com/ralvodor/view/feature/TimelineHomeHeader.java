package com.ralvodor.view.feature;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The title bar of the class timeline screens; the screens fill its child views.
 */
public class TimelineHomeHeader extends LinearLayout {

	public TimelineHomeHeader(Context context) {
		super(context);
	}

	public TimelineHomeHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
