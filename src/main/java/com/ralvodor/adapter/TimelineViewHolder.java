package com.ralvodor.adapter;

import android.view.View;

/**
 * A row of a TimelineAdapter that keeps its adapter; bindAdapter receives the adapter's extras.
 */
public class TimelineViewHolder<T> extends BaseViewHolder<T> {

	protected TimelineAdapter<T> adapter;

	public TimelineViewHolder(View itemView) {
		super(itemView);
	}

	public void bindAdapter(TimelineAdapter<T> adapter, Object... extras) {
		this.adapter = adapter;
		super.setup(adapter, extras);
	}

	@Override
	public void setup(TimelineAdapter<T> adapter, Object... args) {
		bindAdapter(adapter, args);
	}
}
