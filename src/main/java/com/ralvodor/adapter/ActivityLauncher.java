package com.ralvodor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter base: each row is inflated from getLayoutId, gets a holder from createHolder (kept
 * as the row's tag) and is filled by bindHolder.
 */
public abstract class ActivityLauncher<VH, T> extends BaseAdapter {

	private final Context context;
	private final List<T> data = new ArrayList<T>();

	public ActivityLauncher(Context context, List<T> data) {
		this.context = context;
		if (data != null) {
			this.data.addAll(data);
		}
	}

	public abstract int getLayoutId();

	public abstract VH createHolder(View convertView);

	public abstract void bindHolder(int position, View baseView, VH holder, T item);

	public Context getContext() {
		return context;
	}

	/** Replaces the rows with the given items (none for null). */
	public void setData(List<T> items) {
		data.clear();
		if (items != null) {
			data.addAll(items);
		}
		notifyDataSetChanged();
	}

	public List<T> getData() {
		return data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressWarnings("unchecked")
	public View getView(int position, View convertView, ViewGroup parent) {
		VH holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
			holder = createHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (VH) convertView.getTag();
		}
		bindHolder(position, convertView, holder, getItem(position));
		return convertView;
	}
}
