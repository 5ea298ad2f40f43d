package com.ralvodor.fragment.tab1.life_headview;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.Kindergarten;
import com.ralvodor.teacher.R;

import java.util.List;

/**
 * One page of the service grid: a ServiceItemHolder per item, working for the class (teacher view)
 * or for the kindergarten (manager view), whichever is set.
 */
class LifeHeadAdapter extends RecyclerView.Adapter<ServiceItemHolder> {

	private final List<HeadItem> items;
	private final Context context;
	private Fragment fragment;
	Kindergarten.KindergartenClass kindergartenClass;
	Kindergarten kindergarten;

	LifeHeadAdapter(List<HeadItem> items, Context context) {
		this.items = items;
		this.context = context;
	}

	LifeHeadAdapter(List<HeadItem> items, Fragment fragment) {
		this(items, fragment.getContext());
		this.fragment = fragment;
	}

	@Override
	public ServiceItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.layout_life_headview_item, parent, false);
		return fragment == null ? new ServiceItemHolder(view) : new ServiceItemHolder(view, fragment);
	}

	@Override
	public void onBindViewHolder(ServiceItemHolder holder, int position) {
		HeadItem item = items.get(position);
		holder.item = item;
		holder.items = items;
		holder.position = position;
		holder.nameView.setText(item.nameRes != 0 ? context.getString(item.nameRes) : item.name);
		holder.setKindergarten(kindergarten);
		holder.setKindergartenClass(kindergartenClass);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
}
