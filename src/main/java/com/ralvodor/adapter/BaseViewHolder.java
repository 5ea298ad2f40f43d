package com.ralvodor.adapter;

import android.content.Context;
import android.view.View;

/**
 * Holds a row's (or a header's, a dialog's) view and its child views. Subclasses find their
 * views in the constructor, fill them in bindData and handle taps in onClick.
 */
public class BaseViewHolder<T> implements View.OnClickListener {

	public View itemView;

	/** For a holder that sets itemView itself. */
	public BaseViewHolder() {
	}

	public BaseViewHolder(View itemView) {
		this.itemView = itemView;
	}

	public Context getContext() {
		return itemView.getContext();
	}

	/** Shows the item at the position. */
	public void bindData(int position, T data) {
	}

	@Override
	public void onClick(View v) {
	}

	/** The child view of the held view with the id. */
	public View findView(int id) {
		return itemView.findViewById(id);
	}

	/** The RecyclerView row that shows this holder (rows of a TimelineAdapter). */
	android.support.v7.widget.RecyclerView.ViewHolder recyclerHolder;

	/** Called once when a TimelineAdapter makes the holder, with the adapter's extras. */
	public void setup(TimelineAdapter<T> adapter, Object... args) {
	}

	/** The row's position in the adapter, or -1 when it is not a shown row. */
	public int getAdapterPosition() {
		return recyclerHolder == null ? -1 : recyclerHolder.getAdapterPosition();
	}
}
