package com.ralvodor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items: every item is inflated from getLayoutId(), the
 * subclass makes the holder for it and binds the item to it. Setting or adding data refreshes the
 * list.
 */
public abstract class BaseListAdapter<T, H extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<H> {

	protected Context mContext;
	private final List<T> data = new ArrayList<T>();

	public BaseListAdapter(Context context) {
		this.mContext = context;
	}

	public abstract int getLayoutId();

	public abstract H onCreateItemHolder(View itemView, int viewType);

	public abstract void onBindItem(int position, View target, H holder, T item);

	/** The view type of an item, from the position-based type the list asks for. */
	public int getItemType(int nativeItemViewType) {
		return 0;
	}

	public List<T> getData() {
		return data;
	}

	public void setData(List<T> list) {
		data.clear();
		if (list != null) {
			data.addAll(list);
		}
		notifyDataSetChanged();
	}

	public void addData(List<T> list) {
		if (list != null) {
			data.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		return getItemType(position);
	}

	@Override
	public int getItemCount() {
		return data.size();
	}

	@Override
	public H onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
		return onCreateItemHolder(itemView, viewType);
	}

	@Override
	public void onBindViewHolder(H holder, int position) {
		onBindItem(position, holder.itemView, holder, data.get(position));
	}
}
