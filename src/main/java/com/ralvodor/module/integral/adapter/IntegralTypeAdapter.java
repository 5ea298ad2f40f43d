/*
 * Binds one row per prize type: a title, a more button that opens the list screen for that type,
 * and a grid of its goods. Each bind creates a fresh grid adapter for the row's items and sets it
 * on that row's grid.
 */
package com.ralvodor.module.integral.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvodor.module.integral.activity.IntegralListActivity;
import com.ralvodor.module.integral.bean.IntegralTypeListBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AppUtils;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.view.CustomGridView;

import pull.adapter.BaseListAdapter;

public class IntegralTypeAdapter extends BaseListAdapter<IntegralTypeListBean.IntegralTypeItemBeans> {

	/**
	 * Holds only the grid adapter of the row bound last; each row's grid keeps its own adapter.
	 */
	private GoodsGridAdapter gridAdapter;

	public IntegralTypeAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.integral_list_item, parent, false);
		return new IntegralTypeViewHolder(view);
	}

	@Override
	public void onBindItemViewHolder(ViewHolder viewHolder, final int position) {
		final IntegralTypeViewHolder holder = (IntegralTypeViewHolder) viewHolder;
		final IntegralTypeListBean.IntegralTypeItemBeans item = getDataList().get(position);
		if (item == null) {
			return;
		}
		holder.tvTitle.setText(item.getTitle());
		holder.btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes this row's prize type to the list screen.
				IntegralListActivity.startActivity(getContext(), item.getPrizeType());
			}
		});
		// The width passed is the screen width less 30dp, with the 30dp converted to pixels for
		// the current density.
		gridAdapter = new GoodsGridAdapter(context, holder.gridView, AppUtils.getScreenWidthMinus(context, DensityUtils.dip2px(context, 30.0F)), item.getList());
		holder.gridView.setAdapter(gridAdapter);
	}

	public class IntegralTypeViewHolder extends ViewHolder {
		private final CustomGridView gridView;
		private final TextView tvTitle;
		private final TextView btnMore;

		public IntegralTypeViewHolder(View itemView) {
			super(itemView);
			this.gridView = (CustomGridView) itemView.findViewById(R.id.gridview);
			this.tvTitle = (TextView) itemView.findViewById(com.ralvodor.wallet.R.id.tv_title);
			this.btnMore = (TextView) itemView.findViewById(R.id.btn_more);
		}
	}

}
