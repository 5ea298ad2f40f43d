package com.ralvodor.teacher.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.adapter.ItemListAdapter;
import com.ralvodor.bean.WebsiteManageBean;

import java.util.List;

/**
 * Rows of the class website management list (icon and title); a tapped row tells its listener the
 * row's index.
 */
public class ManageAdapter extends ItemListAdapter<WebsiteManageBean> {

	public interface ItemClickListener {
		void onItemClick(int position);
	}

	public interface ManageItemListener {
		void openPage(int index);
	}

	private ItemClickListener itemClickListener;
	private ManageItemListener manageItemListener;

	public ManageAdapter(Context context, List<WebsiteManageBean> items, ItemClickListener listener) {
		super(context, items);
		this.itemClickListener = listener;
	}

	public ManageAdapter(Context context, List<WebsiteManageBean> items, ManageItemListener listener) {
		super(context, items);
		this.manageItemListener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			LinearLayout row = newRow(LinearLayout.HORIZONTAL, Gravity.CENTER_VERTICAL);
			int padding = row.getPaddingLeft();
			holder.icon = new ImageView(context);
			row.addView(holder.icon, new LinearLayout.LayoutParams(padding * 3, padding * 3));
			holder.title = new TextView(context);
			holder.title.setPadding(padding, 0, 0, 0);
			holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			holder.title.setTextColor(Color.BLACK);
			row.addView(holder.title);
			convertView = row;
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		WebsiteManageBean item = getItem(position);
		holder.icon.setImageResource(item.iconRes);
		holder.title.setText(item.name);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(position);
				}
				if (manageItemListener != null) {
					manageItemListener.openPage(position);
				}
			}
		});
		return convertView;
	}

	private static class Holder {
		ImageView icon;
		TextView title;
	}
}
