package com.ralvodor.view;

import android.content.Context;
import android.view.animation.Interpolator;

/** A ViewPager scroller with a fixed scroll duration. */
public class ViewPagerScroller extends FixedSpeedScroller {

	public ViewPagerScroller(Context context) {
		super(context);
	}

	public ViewPagerScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}
}
