/*
 * Shows every adapter item as a direct child of a linear layout, with no view recycling.
 * setAdapter registers a data observer, and each change removes all children and rebuilds the
 * optional header plus one view per item, giving enabled items a click handler. Divider thickness
 * comes from XML or setDividerSize and stays on the axis of the current orientation. An optional
 * empty view swaps visibility with the list.
 */
package com.ralvodor.viewopt;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.ListAdapter;

import com.ralvodor.teacher.R;

/**
 * 横向/纵向 ListView
 */

public class LinearListView extends IcsLinearLayout {

	/**
	 * These match the platform LinearLayout orientation values, so getOrientation results can be
	 * compared with them directly.
	 */
	private static final int HORIZONTAL = 0;
	private static final int VERTICAL = 1;
	/**
	 * Index 1 of the styled attributes read in the constructor is dividerThickness.
	 */
	private static final int[] ATTRS = new int[] { android.R.attr.entries, R.attr.dividerThickness };
	private ListAdapter adapter;
	private OnItemClickListener onItemClickListener;
	private boolean allItemsEnabled;
	private View emptyView;
	private View headerView;

	/**
	 * Rebuilds all children whenever the registered adapter reports a change or an invalidation,
	 * reusing the header given to setAdapter.
	 */
	private DataSetObserver dataSetObserver = new DataSetObserver() {

		@Override
        public void onChanged() {
			refreshViews(headerView);
		}

		@Override
        public void onInvalidated() {
			refreshViews(headerView);
		}

	};

	public LinearListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
		int dThick = a.getDimensionPixelSize(1, 0);
		// A thickness of zero leaves the divider size untouched.
		if (dThick != 0) {
			setDividerSize(dThick);
		}
		a.recycle();
	}

	public LinearListView(Context context) {
		this(context, null);
	}

	@Override
    public void setOrientation(int orientation) {
		// Swapping keeps the thickness on the axis in use: a vertical list with dividerHeight 4
		// becomes a horizontal one with dividerWidth 4.
		if (orientation != getOrientation()) {
			int ttt = this.dividerHeight;
			this.dividerHeight = dividerWidth;
			dividerWidth = ttt;
		}
		super.setOrientation(orientation);
	}

	/**
	 * 设置间隔的大小
	 * 
	 * @param dThick
	 *            分隔条的厚度，如果方向是 VERTICAL， 则为高度，反之为宽度
	 */
	public void setDividerSize(int dThick) {
		if (getOrientation() == VERTICAL) {
			this.dividerHeight = dThick;
		} else {
			dividerWidth = dThick;
		}
		requestLayout();
	}

	public ListAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Unregistering first stops the previous adapter from triggering rebuilds of this view.
	 */
	public void setAdapter(ListAdapter adapter, View headerView) {
		this.headerView = headerView;
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(this.dataSetObserver);
		this.adapter = adapter;
		if (this.adapter != null) {
			this.adapter.registerDataSetObserver(this.dataSetObserver);
			// This value is cached, so a later change to areAllItemsEnabled only takes effect
			// after setAdapter is called again.
			this.allItemsEnabled = this.adapter.areAllItemsEnabled();
		}
		refreshViews(headerView);
	}
	
	

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public final OnItemClickListener getOnItemClickListener() {
		return this.onItemClickListener;
	}

	/**
	 * Plays the click sound and reports whether a listener handled the click; item taps built by
	 * refreshViews go through ItemClickListener instead and play no sound here.
	 */
	public boolean performItemClick(View view, int position, long id) {
		boolean handled = false;
		if (onItemClickListener != null) {
			playSoundEffect(SoundEffectConstants.CLICK);
			onItemClickListener.onItemClick(this, view, position, id);
			handled = true;
		}
		return handled;
	}

	public void setEmptyView(View emptyView) {
		this.emptyView = emptyView;
		ListAdapter adapter = getAdapter();
		boolean empty = ((adapter == null) || adapter.isEmpty());
		updateEmptyState(empty);
	}

	public View getEmptyView() {
		return this.emptyView;
	}

	private void updateEmptyState(boolean empty) {
		if (empty) {
			if (this.emptyView != null) {
				this.emptyView.setVisibility(View.VISIBLE);
				// When an empty view is set, the list hides itself completely so the empty view
				// takes its place.
				setVisibility(View.GONE);
			} else {
				// If the caller just removed our empty view, make sure the list
				// view is visible
				setVisibility(View.VISIBLE);
			}
		} else {
			if (this.emptyView != null) {
				this.emptyView.setVisibility(View.GONE);
			}
			setVisibility(View.VISIBLE);
		}
	}

	private void refreshViews(View headerView) {
		// Each refresh discards all children and creates fresh item views with a null convertView,
		// so the cost grows with the item count.
		this.removeAllViews();

		ListAdapter adapter = getAdapter();
		boolean empty = ((adapter == null) || adapter.isEmpty());
		updateEmptyState(empty);

		if (this.adapter == null)
			return;
		if (headerView != null)
			addView(headerView, LayoutParams.MATCH_PARENT);
		for (int i = 0; i < this.adapter.getCount(); ++i) {
			View v = this.adapter.getView(i, null, this);
			// Items that are not enabled get no click handler, so taps on them never reach the
			// listener.
			if (allItemsEnabled || this.adapter.isEnabled(i)) {
				v.setOnClickListener(new ItemClickListener(i));
			}
	    	addView(v, LayoutParams.MATCH_PARENT);
		}

		
		
	}

	private class ItemClickListener implements View.OnClickListener {
		int position;

		public ItemClickListener(int position) {
			// The position is fixed when the view is built, and because any data change rebuilds
			// all views, it stays in step with the adapter.
			this.position = position;
		}

		@Override
        public void onClick(View view) {
			if ((onItemClickListener == null) || (LinearListView.this.adapter == null)) {
				return;
			}
			onItemClickListener.onItemClick(LinearListView.this, view, position, LinearListView.this.adapter.getItemId(position));
		}
	};

	public static interface OnItemClickListener {
		void onItemClick(LinearListView parent, View view, int position, long id);
	}

}
