package com.ralvodor.sharelibrary.tree.item;

import com.ralvodor.sharelibrary.tree.adpater.TreeViewHolder;

/**
 * One item of a TreeRecyclerAdapter: its data, its layout, how it fills its row, how many grid
 * columns it takes and what a tap on it does.
 */
public abstract class TreeItem<D> {

	public interface OnItemClickListener {
		void onClick();
	}

	public D data;
	private int spanSize = 1;
	private OnItemClickListener onItemClickListener;

	public TreeItem(D data) {
		this.data = data;
	}

	public abstract int getLayoutId();

	public abstract void bindView(TreeViewHolder holder);

	public int getSpanSize() {
		return spanSize;
	}

	public TreeItem<D> setSpanSize(int spanSize) {
		this.spanSize = spanSize;
		return this;
	}

	public OnItemClickListener getOnItemClickListener() {
		return onItemClickListener;
	}

	public TreeItem<D> setOnItemClickListener(OnItemClickListener listener) {
		this.onItemClickListener = listener;
		return this;
	}
}
