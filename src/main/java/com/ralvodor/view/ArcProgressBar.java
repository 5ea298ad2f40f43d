package com.ralvodor.view;

import android.content.Context;
import android.util.AttributeSet;

/** An open arc (three quarters of a ring, gap at the bottom) that fills as progress grows. */
public class ArcProgressBar extends RoundProgressBar {

	public ArcProgressBar(Context context) {
		super(context);
	}

	public ArcProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ArcProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected float startAngle() {
		return 135f;
	}

	@Override
	protected float sweepAngle() {
		return 270f;
	}
}
