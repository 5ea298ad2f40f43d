package com.ralvodor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/** A layout that shows a spinning progress indicator over its content while something loads. */
public class ProgressLayout extends FrameLayout {

	private final ProgressBar progressBar;

	public ProgressLayout(Context context) {
		this(context, null);
	}

	public ProgressLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		progressBar.setVisibility(GONE);
		addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	/** Shows the layout with its indicator while loading, and hides both when done. */
	public void setLoading(boolean loading) {
		setVisibility(loading ? VISIBLE : GONE);
		setProgressVisible(loading);
	}

	public void setProgressVisible(boolean visible) {
		progressBar.setVisibility(visible ? VISIBLE : GONE);
		if (visible) {
			progressBar.bringToFront();
		}
	}
}
