package com.ralvodor.viewopt;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout with an empty gap between its children: dividerHeight pixels when vertical,
 * dividerWidth when horizontal.
 */
public class IcsLinearLayout extends LinearLayout {

	protected int dividerWidth;
	protected int dividerHeight;
	private int gap = -1;

	public IcsLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = getOrientation() == VERTICAL ? dividerHeight : dividerWidth;
		if (size != gap) {
			gap = size;
			GradientDrawable divider = new GradientDrawable();
			divider.setSize(size, size);
			setDividerDrawable(size > 0 ? divider : null);
			setShowDividers(size > 0 ? SHOW_DIVIDER_MIDDLE : SHOW_DIVIDER_NONE);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
