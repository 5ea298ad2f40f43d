package com.ralvodor.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.List;

/**
 * A BaseAdapter over a list its screen keeps (none counts as empty); the item's id is its position.
 * Subclasses build the rows.
 */
public abstract class ItemListAdapter<T> extends BaseAdapter {

	protected final Context context;
	protected final List<? extends T> items;

	protected ItemListAdapter(Context context, List<? extends T> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** A new row laid out this way with 12dp padding on every side. */
	protected LinearLayout newRow(int orientation, int gravity) {
		int padding = dp(12);
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(orientation);
		row.setGravity(gravity);
		row.setPadding(padding, padding, padding, padding);
		return row;
	}

	protected int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				context.getResources().getDisplayMetrics());
	}
}
