package com.ralvodor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter for a RecyclerView whose rows are BaseViewHolders: each view type is a layout
 * with its holder class, registered in order (the first one is type 0). A row whose type has no
 * registration uses the default holder. Holders get the adapter and its extras once, when made.
 */
public class TimelineAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private final Context context;
	private final List<T> items = new ArrayList<T>();
	private final List<Integer> layouts = new ArrayList<Integer>();
	private final List<Class<?>> holders = new ArrayList<Class<?>>();
	private int defaultType;
	private Object[] extras = new Object[0];

	public TimelineAdapter(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	/** Registers the next view type; isDefault makes it the one for unregistered types. */
	public void addItemType(int layoutId, Class<? extends BaseViewHolder> holderClass, boolean isDefault) {
		if (isDefault) {
			defaultType = layouts.size();
		}
		layouts.add(layoutId);
		holders.add(holderClass);
	}

	public void registerDefaultViewHolder(int layoutId, Class<? extends BaseViewHolder> holderClass, boolean isDefault) {
		addItemType(layoutId, holderClass, isDefault);
	}

	public void registerViewHolder(int layoutId, Class<? extends BaseViewHolder> holderClass) {
		addItemType(layoutId, holderClass, false);
	}

	/** Handed to every holder made from now on. */
	public void setExtras(Object... extras) {
		this.extras = extras;
	}

	/** The view type of the row; by default the type of its data. */
	public int getViewType(int position) {
		return getDataViewType(position);
	}

	public int getDataViewType(int position) {
		return 0;
	}

	public List<T> getItems() {
		return items;
	}

	public List<T> getDataList() {
		return items;
	}

	public T getItem(int position) {
		return position >= 0 && position < items.size() ? items.get(position) : null;
	}

	public int getDataCount() {
		return items.size();
	}

	public void addData(List<T> data) {
		if (data != null) {
			items.addAll(data);
		}
	}

	public void clearData() {
		items.clear();
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public int getItemViewType(int position) {
		return getViewType(position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		int type = viewType >= 0 && viewType < layouts.size() ? viewType : defaultType;
		View view = LayoutInflater.from(parent.getContext()).inflate(layouts.get(type), parent, false);
		BaseViewHolder<T> holder = newHolder(holders.get(type), view);
		RowHolder row = new RowHolder(view, holder);
		holder.recyclerHolder = row;
		holder.setup(this, extras);
		return row;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		((RowHolder) holder).holder.bindData(position, getItem(position));
	}

	@SuppressWarnings("unchecked")
	private BaseViewHolder<T> newHolder(Class<?> holderClass, View view) {
		try {
			Constructor<?> constructor = holderClass.getDeclaredConstructor(View.class);
			constructor.setAccessible(true);
			return (BaseViewHolder<T>) constructor.newInstance(view);
		} catch (Exception e) {
			throw new IllegalStateException("cannot make " + holderClass.getName(), e);
		}
	}

	private class RowHolder extends RecyclerView.ViewHolder {

		final BaseViewHolder<T> holder;

		RowHolder(View itemView, BaseViewHolder<T> holder) {
			super(itemView);
			this.holder = holder;
		}
	}
}
