package com.ralvodor.teacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvodor.adapter.ItemListAdapter;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.teacher.R;

import java.util.List;

/**
 * The classes a member's page lists, one row each ("kindergarten class"); a tap hands the row
 * (rel_item_publish, tagged with its check-in) to the screen, which opens that person's posts there.
 */
public class CheckinListAdapter extends ItemListAdapter<CheckinClassBean> {

	public CheckinListAdapter(Context context, List<CheckinClassBean> items) {
		super(context, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		int pad = dp(12);
		row.setPadding(pad, pad, pad, pad);
		row.setId(R.id.rel_item_publish);
		CheckinClassBean bean = getItem(position);
		row.setText(bean.kindergartenname + " " + bean.classname);
		row.setTag(bean);
		row.setOnClickListener((View.OnClickListener) context);
		return row;
	}
}
